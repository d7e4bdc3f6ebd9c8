/*
 * Static helpers for toasts, alert dialogs, random digit codes, app and phone info, date
 * formatting, dialing the service number and resource lookup. The toast and dialog methods go
 * through runOnMain: when called off the main thread, they post a call to themselves onto the main
 * looper and return, and the re-entered call then shows the UI directly.
 */
package cn.com.lanrator.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.gallelor.android.ActiveMeeting7.R;

/**
 * 公共方法。提示框可在后台线程调用, 会转到主线程显示。
 */
public class CommonUtil {

	/**
	 * Returns false on the main thread, so the caller carries on. On any other thread it posts r
	 * to the main looper and returns true, so the caller returns without showing anything itself.
	 * The posted run re-enters the same method on the main thread, where this returns false, so
	 * the call does not loop.
	 */
	private static boolean runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(r);
		return true;
	}

	public static void showToast(final Context context, final String msg, final int duration) {
		if (runOnMain(new Runnable() {
			public void run() {
				showToast(context, msg, duration);
			}
		})) {
			return;
		}
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		// getString runs on the calling thread; only the display moves to the main thread.
		showToast(context, context.getString(resId), duration);
	}

	// 只有确定按钮的提示框
	public static void showInfoDialog(Context context, String msg) {
		// With no listeners, the OK button only dismisses, and the null cancelText skips the
		// negative button.
		showInfoDialog(context, msg, context.getString(R.string.title),
				context.getString(R.string.btn_confirm), null, null, null);
	}

	public static void showInfoDialog(final Context context, final String msg, final String title,
			final String okText, final DialogInterface.OnClickListener ok,
			final String cancelText, final DialogInterface.OnClickListener cancel) {
		if (runOnMain(new Runnable() {
			public void run() {
				showInfoDialog(context, msg, title, okText, ok, cancelText, cancel);
			}
		})) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setPositiveButton(okText, ok);
		// A cancel listener passed without cancelText is never attached.
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, cancel);
		}
		builder.show();
	}

	// n 位随机数字
	public static String getRandomCode(int n) {
		// Example: n 4 might give "0427"; leading zeros are kept because the digits are appended
		// as text, and an n of 0 or less gives an empty string.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure yields an empty string rather than an exception.
			return "";
		}
	}

	// 本机号码, 取不到时为 null
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can return null or an empty string when the SIM does not provide a
			// number, and an exception such as a missing permission also ends as null.
			return tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isValidMobiNumber(String number) {
		return StringUtils.isPhone(number);
	}

	// 不带秒的时间
	public static String dateTime2StringNotS(Date date) {
		// Builds a new SimpleDateFormat on each call, using the device's default locale and time
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	// 拨打客服电话
	public static void callCompanyTel(Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + context.getString(R.string.imm_company_server_tel)));
		// NEW_TASK lets this start from a context that is not an Activity, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int getResourceID(Context context, String name, String defType, int defValue) {
		int id = context.getResources().getIdentifier(name, defType, context.getPackageName());
		// getIdentifier returns 0 when no resource matches, and that 0 is replaced by defValue.
		return id == 0 ? defValue : id;
	}
}
