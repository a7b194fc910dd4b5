package com.hg.util;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;

public class Util {

	/**
	 * Lower-case hex MD5 of the text, or null when no digest is available.
	 */
	public static String md5(String text) {
		try {
			// UTF-8 makes non-ASCII text hash the same on every device. A null text throws inside
			// the try, so the method returns null.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masked to 0..255 so each byte gives two digits: -1 becomes 255, printed "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Path of the app's cache directory, or null when there is none.
	 */
	public static String getCachePath(Context context) {
		File dir = context.getCacheDir();
		return dir == null ? null : dir.getAbsolutePath();
	}
}
