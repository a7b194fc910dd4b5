// Stand-in for the Weibo sign-in SDK: authorize answers on the main looper with the profile set by setProfile, else cancels.
package com.sina.weibo.sdk.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SsoHandler {

	private static Bundle sProfile;

	public static void setProfile(Bundle profile) {
		sProfile = profile;
	}

	public SsoHandler(Activity activity) {
	}

	/**
	 * Never shows Weibo's sign-in, unlike the SDK.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle profile = sProfile;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (profile != null) {
					listener.onComplete(new Bundle(profile));
				} else {
					listener.onCancel();
				}
			}
		});
	}
}
