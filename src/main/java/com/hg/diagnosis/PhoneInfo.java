/*
 * Reads the Android ID from the secure settings through the context's content resolver.
 */
package com.hg.diagnosis;

import android.content.Context;
import android.provider.Settings;

public class PhoneInfo {

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
