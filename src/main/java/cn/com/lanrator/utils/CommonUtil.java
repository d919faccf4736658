/*
 * Static helpers for UI prompts and small device or string tasks. Toasts and dialogs go through
 * runOnMain, so they can be called from background threads, for example from network callbacks.
 * The other helpers cover phone-number checks, reading the line number, app version and resource
 * lookup, and splitting and random strings. Their failure paths return null, "" or a supplied
 * default instead of throwing.
 */
package cn.com.lanrator.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 常用工具：提示、对话框、手机号、版本号等
 */
public class CommonUtil {

	// 在主线程执行（后台线程中的回调也可以直接提示）
	private static void runOnMain(Runnable r) {
		// On the main thread the runnable runs at once; from any other thread it is posted to the
		// main looper and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	public static void showToast(final Context context, final String msg, final int duration) {
		runOnMain(new Runnable() {
			public void run() {
				// Any duration other than 0 (Toast.LENGTH_SHORT) shows a long toast.
				Toast.makeText(context, msg, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showToast(Context context, int resId, int duration) {
		// The string is resolved on the caller's thread before being handed on.
		showToast(context, context.getString(resId), duration);
	}

	public static void showInfoDialog(Context context, String message) {
		// Uses the default title and button text with no click listener.
		showInfoDialog(context, message, R.string.comm_dialog_title, R.string.comm_dialog_positive, null);
	}

	public static void showInfoDialog(Context context, String message, int titleId, int positiveId,
			DialogInterface.OnClickListener listener) {
		// The dialog can be dismissed with back unless the six-argument form is called with false.
		showInfoDialog(context, message, titleId, positiveId, listener, true);
	}

	public static void showInfoDialog(final Context context, final String message, final int titleId,
			final int positiveId, final DialogInterface.OnClickListener listener, final boolean cancelable) {
		runOnMain(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle(titleId).setMessage(message)
						.setPositiveButton(positiveId, listener).setCancelable(cancelable).show();
			}
		});
	}

	/** 手机号码：1 开头的 11 位数字 */
	public static boolean isValidMobiNumber(String number) {
		// The pattern also requires the second digit to be 3–9, so an 11-digit number starting
		// "12" fails.
		return number != null && Pattern.matches("^1[3-9]\\d{9}$", number);
	}

	/** 本机号码，取不到时为 null */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing phone permission, makes the method return null.
			String number = tm.getLine1Number();
			if (number == null || number.length() == 0) {
				return null;
			}
			// Strips the +86 country code so the result can be checked with isValidMobiNumber.
			if (number.startsWith("+86")) {
				number = number.substring(3);
			}
			return number;
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A missing version name, or any lookup failure, gives "".
			return pi.versionName == null ? "" : pi.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getApkPackageName(Context context) {
		return context.getPackageName();
	}

	/** 按名称查找资源，找不到时返回 defaultId */
	public static int getResourceID(Context context, String name, String defType, int defaultId) {
		if (name == null || name.length() == 0) {
			return defaultId;
		}
		int id = context.getResources().getIdentifier(name, defType, context.getPackageName());
		// getIdentifier returns 0 when nothing matches, so the default is used.
		return id > 0 ? id : defaultId;
	}

	/** 按分隔符拆分，去掉空项 */
	public static String[] getNode(String s, String sep) {
		List<String> list = new ArrayList<String>();
		if (s != null) {
			// Pattern.quote makes the separator literal. For example, "a||b|" split on "|" gives
			// ["a","b"]. A null input gives an empty array.
			for (String node : s.split(Pattern.quote(sep))) {
				if (node.length() > 0) {
					list.add(node);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/** n 位随机字母数字 */
	public static String getRandomCode(int n) {
		// 36 lowercase letters and digits; n of 0 or less gives "".
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}
}
