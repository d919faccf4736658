/*
 * Plays Android's activity task for a Robolectric app and lets a person or test act on the screen.
 * A stack of Screen records mirrors the back stack. launch resolves and builds activities, and
 * bringToFront reuses running ones according to launch mode. follow, run from settle, turns the
 * activities' startActivity calls into launches and their finishing into pops, handing results to
 * the caller. settle alternates main-looper idling with waiting on AsyncTask work until several
 * quiet rounds pass. The input methods act on the frontmost window (popup, dialog or activity) and
 * settle afterwards.
 */
package com.gallelor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part of the phone: it starts activities as Android would, follows the intents they
 * send, hands results back, and lets a person (or a test) look at the screen and touch it.
 */
public class Phone {

	/**
	 * One back-stack entry. caller and requestCode route a result back, and intent is the intent
	 * as it was started, before resolution. stopped records whether onStop has run, so lifecycle
	 * calls are not repeated.
	 */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Screen caller;
		int requestCode;
		Intent intent;
		boolean stopped;
	}

	/**
	 * Index 0 is the bottom and the last entry is the visible activity; an empty stack means the
	 * program has ended.
	 */
	private final List<Screen> stack = new ArrayList<Screen>();

	/** AsyncTasks given to the serial executor and not yet done */
	private static final AtomicInteger tasks = new AtomicInteger();

	/** AsyncTask's own serial executor, counting what it has still to do */
	private static final Executor counted = command -> {
		// Counted before the hand-off, so settle sees the task as pending even before the serial
		// executor starts it. The decrement in finally counts a task that throws as done.
		tasks.incrementAndGet();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				command.run();
			} finally {
				tasks.decrementAndGet();
			}
		});
	};

	public static Phone start(Class<? extends Activity> activityClass) {
		return start(new Intent(RuntimeEnvironment.getApplication(), activityClass));
	}

	public static Phone start(Intent intent) {
		// Every AsyncTask then runs through counted, so settle can see pending work; it is set
		// before the first activity so that activity's tasks are counted too.
		ShadowPausedAsyncTask.overrideExecutor(counted);
		Phone phone = new Phone();
		// No caller and request code -1 mean no result is handed back when this screen finishes.
		phone.launch(intent, null, -1);
		phone.settle();
		return phone;
	}

	/** The launcher activity of the manifest. */
	public static Intent launcher() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		return main;
	}

	/** Starts another activity on top, as the system does for an intent. */
	public void open(Intent intent) {
		launch(intent, null, -1);
		settle();
	}

	private void launch(Intent intent, Screen caller, int requestCode) {
		// the result goes back for the intent as it was started
		Intent started = intent;
		ComponentName component = intent.getComponent();
		if (component == null) {
			// Implicit intents go through the package manager, e.g. the ACTION_IMAGE_CAPTURE
			// filter that Cameras registers.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				// an app of the device (e.g. the package installer) that this phone does not have
				System.out.println("no activity on the phone handles " + intent);
				// The intent is dropped without a screen, and the caller gets no result.
				return;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent = new Intent(intent).setComponent(component);
		}
		Class<? extends Activity> cls;
		try {
			// The class must load and be an Activity; otherwise IllegalStateException or
			// ClassCastException escapes to the caller.
			cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (bringToFront(intent, cls)) {
			return;
		}
		// The order follows Android: the old top pauses, setup creates, starts and resumes the new
		// activity, and only then does the old top stop.
		Screen top = top();
		if (top != null && !top.stopped) {
			top.controller.pause();
		}
		Screen screen = new Screen();
		screen.caller = caller;
		screen.requestCode = requestCode;
		screen.intent = started;
		screen.controller = Robolectric.buildActivity(cls, intent);
		stack.add(screen);
		screen.controller.setup();
		if (top != null && !top.stopped) {
			top.controller.stop();
			top.stopped = true;
		}
	}

	/** singleTask, singleTop and FLAG_ACTIVITY_CLEAR_TOP: the running one gets the intent. */
	private boolean bringToFront(Intent intent, Class<? extends Activity> cls) {
		// An unknown component makes this return false, so a new screen is always built for it.
		int mode;
		try {
			mode = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		// Clear-top applies to singleTask, singleInstance or FLAG_ACTIVITY_CLEAR_TOP. singleTop
		// matches only when the same class is already on top.
		boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		// Searches from the top, so the newest matching instance is reused; instances that are
		// finishing are skipped.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (screen.controller.get().getClass() != cls || screen.controller.get().isFinishing()
					|| !(clearTop || mode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1)) {
				continue;
			}
			// Everything above the match is popped and destroyed without handing back results.
			// With stack A,B,C and a singleTask A, only A is left.
			while (stack.size() > i + 1) {
				Screen above = stack.remove(stack.size() - 1);
				if (!above.stopped) {
					above.controller.pause().stop();
				}
				above.controller.destroy();
			}
			// A stopped activity is restarted before onNewIntent and resumed after it; a running
			// top activity gets the intent directly.
			if (screen.stopped) {
				screen.controller.restart();
			}
			screen.controller.newIntent(intent);
			if (screen.stopped) {
				screen.controller.resume();
				screen.stopped = false;
			}
			return true;
		}
		return false;
	}

	private Screen top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Runs the main looper and waits for background work until nothing is left to do. */
	public void settle() {
		// Each round idles the main looper, follows starts and finishes, and checks AsyncTask
		// work. Settling ends only after 8 rounds in a row with nothing busy or changed, or after
		// 3000 rounds in all. It sleeps 5 ms while busy and 15 ms while counting quiet rounds, so
		// an already quiet phone takes about 7 × 15 = 105 ms.
		int quiet = 0;
		for (int round = 0; round < 3000 && quiet < 8; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = follow();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// Busy covers tasks still in the counted serial executor, running or queued work in
			// the shared pool, and main-looper messages posted during the round.
			boolean busy = tasks.get() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy || changed ? 0 : quiet + 1;
			if (quiet < 8) {
				try {
					Thread.sleep(busy ? 5 : 15);
				} catch (InterruptedException e) {
					// An interrupt stops settling at once.
					return;
				}
			}
		}
	}

	/** Starts what the activities asked for and closes what they finished. */
	private boolean follow() {
		boolean changed = false;
		// Robolectric keeps one list of started activities; the one on top started them
		ShadowActivity.IntentForResult next;
		// Each recorded start is launched with the current top as caller. Because each launch
		// pushes a new top, several starts found in one round chain onto one another.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
			launch(next.intent, top(), next.requestCode);
			changed = true;
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Walks from the top down, so removing index i leaves the lower indices valid.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			Activity activity = screen.controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (!screen.stopped) {
				screen.controller.pause().stop();
			}
			screen.controller.destroy();
			Screen below = top();
			// Only a finishing top brings back the screen below; a finishing screen in the middle
			// leaves the top alone. The one below is restarted before the result and resumed
			// after, so onActivityResult runs between onStart and onResume.
			if (wasTop && below != null && below.stopped) {
				below.controller.restart();
			}
			// A result goes only to a caller still on the stack and only for a non-negative
			// request code. screen.intent is the intent as first started.
			if (screen.caller != null && screen.requestCode >= 0 && stack.contains(screen.caller)) {
				ShadowActivity result = shadowOf(activity);
				shadowOf(screen.caller.controller.get()).receiveResult(screen.intent,
						result.getResultCode(), result.getResultIntent());
			}
			if (wasTop && below != null && below.stopped) {
				below.controller.resume();
				below.stopped = false;
			}
			changed = true;
		}
		return changed;
	}

	public boolean ended() {
		return stack.isEmpty();
	}

	/** The activity on top, or null when the program has ended. */
	public Activity current() {
		Screen top = top();
		return top == null ? null : top.controller.get();
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The newest dialog that is still showing, or null. */
	public Dialog dialog() {
		// Newest first: returns the first dialog that is showing or still attached, and that
		// belongs to the current activity or to no activity.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			// a dialog some code keeps open by marking it not showing is still on the screen
			// a dialog of an activity below the one on top is hidden by it
			if ((dialog.isShowing() || dialog.getWindow().getDecorView().isAttachedToWindow())
					&& (owner(dialog) == null || owner(dialog) == current())) {
				return dialog;
			}
		}
		return null;
	}

	private static Activity owner(Dialog dialog) {
		Context context = dialog.getContext();
		// Unwraps ContextWrapper layers until an Activity is found. A dialog built on a
		// non-activity context gives null and is treated as being on top.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	private PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Only the latest popup is checked, so an older popup still showing behind it is not
		// found.
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** Where a finger can reach now: a popup, a dialog, or the activity. */
	private View window() {
		// A popup comes before a dialog, and a dialog before the activity. current() must be
		// non-null when this is reached.
		if (popup() != null) {
			return popup().getContentView().getRootView();
		}
		if (dialog() != null) {
			return dialog().getWindow().getDecorView();
		}
		return current().getWindow().getDecorView();
	}

	/** The id's resource name, or its number for an id that the code gives; null without an id. */
	private String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return null;
		}
		// Ids with a zero top byte, such as setId(5) or View.generateViewId, are not resource ids
		// and are named by number. Resource ids carry a package byte in those top 8 bits.
		if (view.getId() >>> 24 == 0) {
			return String.valueOf(view.getId());
		}
		try {
			String packageName = view.getResources().getResourcePackageName(view.getId());
			// Framework ids (package "android") count as no id, so only app ids are named; a
			// failed lookup also gives null.
			return packageName.equals("android") ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void collect(View view, List<View> out) {
		// A hidden view is skipped together with all its children. The list is in depth-first
		// pre-order, so a parent comes before its children.
		if (!view.isShown()) {
			return;
		}
		out.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** A shown view by id name, else by its text; lists are scrolled to find it. */
	public View find(String name) {
		// First a direct search. If it fails, each shown list is scrolled page by page until the
		// name appears.
		View view = search(name);
		List<View> views = new ArrayList<View>();
		collect(window(), views);
		for (View list : views) {
			if (view != null || !(list instanceof AbsListView)) {
				continue;
			}
			AbsListView scroll = (AbsListView) list;
			// The step is the visible child count minus one, so pages overlap by a row: 6 visible
			// rows move 5 positions at a time. The step is at least 1.
			for (int p = 0; view == null && p < scroll.getCount(); p += Math.max(1, scroll.getChildCount() - 1)) {
				scroll.setSelection(p);
				// Idling 50 ms lets the list lay out the newly selected rows before the next
				// search.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				view = search(name);
			}
		}
		if (view == null) {
			throw new IllegalArgumentException("No view, button or entry named " + name);
		}
		return view;
	}

	/**
	 * Order of preference: id name, then a Button's text, then any TextView's text. Within each
	 * step the first match in tree order wins.
	 */
	private View search(String name) {
		List<View> views = new ArrayList<View>();
		collect(window(), views);
		for (View view : views) {
			if (name.equals(idName(view))) {
				return view;
			}
		}
		for (View view : views) {
			// a button before other text (a dialog's title may read like its button)
			if (view instanceof Button && name.contentEquals(((TextView) view).getText())) {
				return view;
			}
		}
		for (View view : views) {
			if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
				return view;
			}
		}
		// a view with neither id nor text, such as a dialog's edit box, by its class
		for (View view : views) {
			if (view.getId() == View.NO_ID && name.equals(view.getClass().getSimpleName())) {
				return view;
			}
		}
		return null;
	}

	public void tap(String name) {
		tap(find(name));
	}

	private void tap(View view) {
		// A non-clickable view first gets a real touch; if the view takes it, nothing more is
		// done.
		if (!view.isClickable() && touch(view)) {
			settle();
			return;
		}
		View target = view;
		// Climbs to the nearest clickable ancestor. Reaching a list row instead clicks that item
		// through the AdapterView, so the list's item listener fires.
		while (!target.isClickable() && target.getParent() instanceof View) {
			View parent = (View) target.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			target = parent;
		}
		(target.isClickable() ? target : view).performClick();
		settle();
	}

	/** A finger down and up in the middle of a view that is not clickable: true when it took the touch. */
	private boolean touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Coordinates are relative to the view, at its centre. A view not yet laid out has size 0
		// and is touched at 0,0.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		boolean used = view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event is always sent so the gesture is complete; what it returns is ignored.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		return used;
	}

	public void type(String name, String text) {
		((TextView) find(name)).setText(text);
		settle();
	}

	/** Clicks row n of a list. */
	public void item(String name, int n) {
		item(name, n, null);
	}

	/** Clicks row n of a list, or with a view name, taps that view inside row n. */
	public void item(String name, int n, String inside) {
		AdapterView<?> list = (AdapterView<?>) find(name);
		if (inside != null) {
			// Scrolling to row n makes it a child, so its views exist. Its child index is n minus
			// the first visible position: row 12 with 10 first visible is child 2.
			list.setSelection(n);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			View shownRow = list.getChildAt(n - list.getFirstVisiblePosition());
			List<View> views = new ArrayList<View>();
			if (shownRow != null) {
				collect(shownRow, views);
			}
			for (View view : views) {
				if (inside.equals(idName(view))) {
					tap(view);
					return;
				}
			}
			throw new IllegalArgumentException("No view named " + inside + " in row " + n + " of " + name);
		}
		// With no view inside to tap, a fresh row is built from the adapter and the item click is
		// performed without scrolling, so row n need not be on screen.
		View row = list.getAdapter().getView(n, null, list);
		list.performItemClick(row, n, list.getItemIdAtPosition(n));
		settle();
	}

	public void back() {
		// Closes the frontmost layer: a popup is dismissed, a dialog gets onBackPressed, and
		// otherwise the activity gets a full back key press.
		if (popup() != null) {
			popup().dismiss();
		} else if (dialog() != null) {
			dialog().onBackPressed();
		} else {
			Activity activity = current();
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			activity.dispatchKeyEvent(down);
			// the key goes up tracked when the activity asked for it on the way down, as the window does
			int tracked = (down.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0 ? KeyEvent.FLAG_TRACKING : 0;
			// Arguments in order: down time 0, event time 0, action, key code, repeat 0, meta
			// state 0, device id -1, scan code 0, then the flags.
			activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, -1, 0, tracked));
		}
		settle();
	}

	/** The screen as text: the activity, the open dialog, the latest toast, the shown views with an id. */
	public String show() {
		// Output is an activity line, optional dialog and toast lines, then one indented line per
		// view. Each view line gives the id or "-", the class, quoted text, web view text, check
		// state and "disabled". While a dialog is open, views with text but no id, and edit boxes,
		// are listed too, so a dialog's message and input can be named.
		StringBuilder out = new StringBuilder();
		out.append("activity: ").append(current().getClass().getName()).append('\n');
		Dialog dialog = dialog();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			out.append("dialog: ").append(shadowOf(alert).getTitle()).append(" | ")
					.append(shadowOf(alert).getMessage()).append(" |");
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
				// Only buttons that are shown are listed, in positive, neutral, negative order,
				// e.g. "dialog: Delete? | Sure? | [OK] [Cancel]".
				if (alert.getButton(which) != null && alert.getButton(which).isShown()) {
					out.append(" [").append(alert.getButton(which).getText()).append(']');
				}
			}
			out.append('\n');
		} else if (dialog != null) {
			out.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
		}
		if (toast() != null) {
			out.append("toast: ").append(toast()).append('\n');
		}
		List<View> views = new ArrayList<View>();
		collect(window(), views);
		for (View view : views) {
			String id = idName(view);
			boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
			if (id == null && !(dialog != null && (text || view instanceof EditText))) {
				continue;
			}
			out.append("  ").append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
			if (text) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			ShadowWebView.LoadDataWithBaseURL loaded = view instanceof WebView
					? shadowOf((WebView) view).getLastLoadDataWithBaseURL() : null;
			if (loaded != null) {
				// what was last loaded into it, as text: tags dropped, a line break as " / "
				out.append(" \"").append(Html.fromHtml(loaded.data, Html.FROM_HTML_MODE_LEGACY).toString().trim()
						.replaceAll("\\s*\n\\s*", " / ")).append('"');
			}
			if (view instanceof Checkable) {
				out.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
			}
			if (!view.isEnabled()) {
				out.append(" disabled");
			}
			out.append('\n');
		}
		return out.toString();
	}

	/** The current window as a picture. */
	public void png(String file) throws Exception {
		// The size is at least 1x1 because a bitmap with zero width or height cannot be created.
		View root = window();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
