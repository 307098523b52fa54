/*
 * Static helpers shared across the app: recursive folder size and readable size strings,
 * current-time formatting and a six-hour gap check using the same "yyyy-M-d HH:mm:ss" pattern,
 * HTML escaping, whitespace and segment stripping, and a device id made by hashing telephony,
 * Settings and Wi-Fi identifiers into SHA-1 hex. The methods keep no state between calls.
 * getCurrentTime produces strings in the shape isMoreThanSixHoursApart parses, and
 * getDeviceUniqueId relies on the private getSerialNumber and sha1Hex.
 */
package com.obvinia.hxz.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.regex.Pattern;

/**
 * 公用工具类
 * 
 * 
 */
public class CommonUtils {

	/**
	 * Public and non-final, so any caller can reassign it for every other user.
	 */
	public static String emptyString = "";

	/**
	 * Recursively sums file lengths under a directory; listFiles returns null for a missing,
	 * non-directory or unreadable path, which counts as 0.
	 */
	public static long getFolderSize(File file) {

		long size = 0;
		File[] fileList = file.listFiles();
		if (fileList == null)
			return size;
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}

	/**
	 * 方法描述：格式化日期时间
	 * 
	 * @return string
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime() {
		// Month and day are not zero-padded, and the default locale and time zone apply, so the
		// result matches what isMoreThanSixHoursApart parses.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Returns true only when time2 lies more than six hours after time1, and a later time1 gives
	 * false. A gap of exactly 6 h yields 6.0 and false, while 6 h plus one second yields about
	 * 6.0003 and true. Unparseable input throws ParseException.
	 */
	public static boolean isMoreThanSixHoursApart(String time1, String time2)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		Date t1;

		t1 = sdf.parse(time1);

		Date t2 = sdf.parse(time2);
		long between = (t2.getTime() - t1.getTime());
		if (between < 0) {
			return false;
		}
		double hour = between * 1.0 / (1000 * 3600);
		return !(hour <= 6);
	}

	/**
	 * Picks the unit by range in powers of 1024 and keeps two decimals: 512 gives "512.00B", 1536
	 * gives "1.50K", and 3221225472 gives "3.00G". Zero is special-cased to "0KB", and a negative
	 * size falls into the byte branch.
	 */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			return "0KB";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * @return 设备唯一id
	 */
	public static final String getDeviceUniqueId(Context context) {

		// The parts are joined as telephony id, Android ID, serial, then Wi-Fi MAC, each empty
		// when null, so changing the order or any source changes the hash. Reading the telephony
		// id needs the phone-state permission.
		String telephonyDeviceId = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (telephonyDeviceId == null) {
			telephonyDeviceId = "";
		}
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = "";
		}
		String sn = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (Build.SERIAL != null) {
				sn = "";
			} else
				sn = "";
		} else {
			sn = getSerialNumber();
		}
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		String mac = "";
		if (wifiInfo != null) {
			mac = wifiInfo.getMacAddress();
			if (mac == null)
				mac = "";
		}
		String deviceId = null;
		try {
			// A missing SHA-1 provider is only logged, and the method then returns null.
			deviceId = sha1Hex(telephonyDeviceId + androidId + sn + mac);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	public static String escapeHtml(CharSequence text) {
		StringBuilder out = new StringBuilder();
		// A null text throws NullPointerException from length().
		appendEscapedHtml(out, text, 0, text.length());
		return out.toString();
	}

	/*
	 * Striping whitespace from string
	 */
	public static String removeWhitespace(String text) {
		// The first alternative already matches any whitespace run, including empty matches, so
		// every space, tab and line break is removed. Null yields an empty string.
		text = text != null ? Pattern.compile("\\s*|\t|\r|\n").matcher(text)
				.replaceAll("") : "";
		return text;
	}

	/*
	 * Removes every segment that starts with leftString and runs up to and
	 * including the next rightString (or to the end of the text)
	 */
	public static String removeSegments(String baseString, String leftString,
			String rightString) {
		// fromIndex stays 0 while matches exist, so each deletion is followed by a fresh search
		// from the front. For "a[x]b[y" with "[" and "]", "[x]" goes first, then "[y" runs to the
		// end, leaving "ab".
		StringBuffer buf = new StringBuffer(baseString);
		int fromIndex = 0;
		while (fromIndex < buf.length()) {
			int index = buf.indexOf(leftString, fromIndex);
			if (index != -1) {
				int endIndex = buf.indexOf(rightString, index
						+ leftString.length());
				buf.delete(index, endIndex != -1 ? endIndex
						+ rightString.length() : buf.length());
			} else {
				fromIndex = buf.length();
			}
		}
		return buf.toString();
	}

	private static void appendEscapedHtml(StringBuilder out,
			CharSequence cs, int start, int end) {
		for (int i = start; i < end; i++) {
			char c = cs.charAt(i);
			if (c == '<') {
				out.append("&lt;");
			} else if (c == '>') {
				out.append("&gt;");
			} else if (c == '&') {
				out.append("&amp;");
			} else if (c > 0x7E || c < ' ') {
				// Characters outside printable ASCII become decimal references: é (233) gives
				// "&#233;" and a tab gives "&#9;".
				out.append("&#").append((int) c).append(";");
			} else if (c == ' ') {
				// A run of n spaces becomes n-1 "&nbsp;" followed by one plain space, so the run
				// keeps its width in HTML.
				while (i + 1 < end && cs.charAt(i + 1) == ' ') {
					out.append("&nbsp;");
					i++;
				}

				out.append(' ');
			} else {
				out.append(c);
			}
		}
	}

	/*
	 * Reads ro.serialno through the hidden Build.getString method
	 */
	private static final String getSerialNumber() {
		String serial = "";

		try {
			Class<?> c = Class.forName("android.os.Build");
			Method get = c.getDeclaredMethod("getString",
					Class.forName("java.lang.String"));
			if (!get.isAccessible()) {
				get.setAccessible(true);
			}
			// getString is static, so invoke ignores the new Build() receiver. Any reflection
			// failure is only logged and leaves the empty default.
			serial = (String) get.invoke(new Build(), "ro.serialno");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return serial;
	}

	private static final String sha1Hex(String s)
			throws NoSuchAlgorithmException {

		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		// getBytes uses the platform default charset. Each of the 20 digest bytes becomes two
		// lowercase hex digits, giving a 40-character string.
		byte[] result = digest.digest(s.getBytes());

		Formatter formatter = new Formatter();
		for (byte b : result) {
			formatter.format("%02x", b);
		}
		return formatter.toString();
	}
}
