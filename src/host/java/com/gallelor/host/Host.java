/*
 * Drives the app from a line-based console. main runs the one run test through JUnit so that
 * Robolectric builds its Android environment; it prints each failure's stack trace and exits with
 * 0 or 1. run starts ApiServer, contacts, mounted storage and cameras, launches the launcher
 * activity, then reads UTF-8 lines until input ends or no activity is left. Before each command it
 * advances the main looper by the real time that passed and settles the phone; command then hands
 * the words to Phone.
 */
package com.gallelor.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.gallelor.stub.ApiServer;
import com.gallelor.stub.ContactsProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: runs the launcher activity in Robolectric with the API stand-in, then reads one command a
 * line from standard input (see the README) and lets the phone settle after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

	public static void main(String[] args) {
		// Going through JUnitCore instead of calling run directly is what applies
		// RobolectricTestRunner and its Android environment.
		Result result = new JUnitCore().run(Request.method(Host.class, "run"));
		for (Failure failure : result.getFailures()) {
			failure.getException().printStackTrace();
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// All of this is registered before the first activity starts, so its onCreate already
		// finds the server, contacts, storage and cameras.
		ApiServer.start();
		ContactsProvider.register();
		// the phone has a memory card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Cameras.register();
		Phone phone = Phone.start(Phone.launcher());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		long last = System.nanoTime();
		String line;
		while (!phone.ended() && (line = in.readLine()) != null) {
			// the phone's clock moves on with the person's
			long now = System.nanoTime();
			// Runs the main-looper tasks that fell due in the wall-clock gap; 2.5 s between two
			// lines runs delayed posts due within 2.5 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
			phone.settle();
			last = now;
			// Splits into at most three parts: "tap Sign in now" gives "tap", "Sign" and "in now".
			// tap and view join the last two back, so names and uris may hold spaces.
			String[] words = line.trim().split(" ", 3);
			try {
				command(phone, words);
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
			System.out.flush();
		}
	}

	private void command(Phone phone, String[] words) throws Exception {
		String verb = words[0];
		// Missing words become empty strings; an empty line gives verb "", which the last branch
		// ignores.
		String arg = words.length > 1 ? words[1] : "";
		String rest = words.length > 2 ? words[2] : "";
		if (verb.equals("show")) {
			System.out.print(phone.show());
		} else if (verb.equals("tap")) {
			phone.tap(words.length > 2 ? arg + " " + rest : arg);
		} else if (verb.equals("type")) {
			phone.type(arg, rest);
		} else if (verb.equals("item")) {
			// "item list 3 del" taps the view with id del in row 3, and "item list 3" clicks row 3
			// itself. A row that is not a number throws NumberFormatException, which is printed as
			// an error.
			String[] row = rest.trim().split(" ");
			phone.item(arg, Integer.parseInt(row[0]), row.length > 1 ? row[1] : null);
		} else if (verb.equals("back")) {
			phone.back();
		} else if (verb.equals("start")) {
			// Takes a class name followed by space-separated extras, e.g. "start com.x.Main
			// id:int=5 name=Bob".
			Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), arg);
			for (String pair : rest.isEmpty() ? new String[0] : rest.split(" ")) {
				extra(intent, pair);
			}
			phone.open(intent);
		} else if (verb.equals("view")) {
			phone.open(new Intent(Intent.ACTION_VIEW, Uri.parse(words.length > 2 ? arg + " " + rest : arg)));
		} else if (verb.equals("png")) {
			phone.png(arg);
		} else if (!verb.isEmpty()) {
			System.out.println("error: unknown command " + verb);
		}
	}

	/** key=value puts a String; key:int=5, key:long=5 and key:bool=true put those types. */
	private void extra(Intent intent, String pair) {
		// Splits at the first '=', so a value may itself contain '='. The type suffix is cut from
		// the key: "count:long=7" puts long 7 under "count". A pair with no '=' gives eq -1, and
		// substring throws.
		int eq = pair.indexOf('=');
		String key = pair.substring(0, eq);
		String value = pair.substring(eq + 1);
		if (key.endsWith(":int")) {
			intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
		} else if (key.endsWith(":long")) {
			intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
		} else if (key.endsWith(":bool")) {
			intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
		} else {
			intent.putExtra(key, value);
		}
	}
}
