// Stand-in for the QQ sign-in SDK: login answers on the main looper with the profile set by setProfile, else cancels.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {

	private static JSONObject sProfile;

	public static void setProfile(JSONObject profile) {
		sProfile = profile;
	}

	/**
	 * Shows no QQ sign-in, unlike the SDK.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject profile = sProfile;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (profile != null) {
					listener.onComplete(profile);
				} else {
					listener.onCancel();
				}
			}
		});
	}
}
