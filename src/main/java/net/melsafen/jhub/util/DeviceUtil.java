/*
 * Builds 15-character device identifiers, converts digits to Persian and reads Android system
 * properties through reflection. getDeviceId prefers the telephony id and falls back to a number
 * derived from the hardware serial, which it reads through getSystemProperty.
 */
package net.melsafen.jhub.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Locale;

public final class DeviceUtil {

	public static String getFingerprintId() {
		String fingerprintId;
		try {
			// Reads the fingerprint bytes as a signed big-endian number, scales it by the string
			// hash and keeps the non-negative remainder below 10^13. "00" plus 13 zero-padded
			// digits gives 15 characters.
			BigInteger b = new BigInteger(Build.FINGERPRINT.getBytes());
			b = b.multiply(BigInteger.valueOf(Build.FINGERPRINT.hashCode()));
			b = b.mod(BigInteger.valueOf(10000000000000L));
			fingerprintId = String.format(Locale.US, "00%013d", b.longValue());
		} catch (Exception e) {
			fingerprintId = "111111111111111";
		}
		return fingerprintId;
	}

	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			deviceId = ((TelephonyManager) (context).getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception ex) {
			// ignore
		}
		if (deviceId == null) {
			// Tries ro.serialno first, then ril.serialnumber, then the 15-zero default, which is
			// returned unchanged.
			deviceId = getSystemProperty("ro.serialno", getSystemProperty("ril.serialnumber", "000000000000000"));
			if (!"000000000000000".equals(deviceId)) {
				char[] sn = deviceId.toCharArray();
				BigInteger biSN = BigInteger.ONE;
				// Each character code is added at weight 10^i to a sum that starts at 1 and is
				// kept below 10^13. "AB" gives 1+65=66, then 66+66*10=726, so the id is
				// 990000000000726.
				for (int i = 0; i < sn.length; i++) {
					long tBigN = biSN.longValue();
					int tSN = sn[i];
					double d = Math.pow(10, i);
					long res = (long) (tBigN + tSN * d);
					biSN = BigInteger.valueOf(res % 10000000000000L);
				}
				deviceId = String.format(Locale.US, "99%013d", biSN.longValue());
			}
		}
		return deviceId;
	}


	public static String toPersianDigits(String s) {
		if (s != null) {
			StringBuffer t = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (ch >= '0' && ch <= '9') {
					// 1776 is U+06F0, the Extended Arabic-Indic zero, so '5' (53) becomes 1781.
					// Each char maps to exactly one char, so string length and span offsets stay
					// the same.
					ch = (char) (ch + (1776 - 48));
				}
				t.append(ch);
			}
			return t.toString();
		}
		return s;
	}

	public static String getSystemProperty(String key, String defaultValue) {
		String value = defaultValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			// get is static, so the object passed as receiver is ignored. Any failure to reflect
			// or invoke leaves defaultValue.
			value = (String) (get.invoke(c, key, defaultValue));
		} catch (Exception e2) {
		}
		return value;
	}

}
