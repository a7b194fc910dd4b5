package com.hg.authorize;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * QQ sign-in. The result arrives later on the main looper, so the listener may be set after
 * LoginQQ; code LOGIN_OK carries the profile Bundle in msg.obj.
 */
public class QqAuthorize {

	public static final int LOGIN_OK = 1;
	public static final int LOGIN_CANCEL = 2;

	private static final String[] PROFILE_KEYS = {"nickname", "figureurl", "gender", "province", "city"};

	private QQLoginListener mListener;

	public interface QQLoginListener {
		void onLogin(int code, String reason, Message msg);
	}

	public void setListener(QQLoginListener listener) {
		mListener = listener;
	}

	/**
	 * The listener must be set before a result arrives, since onComplete and onCancel call it
	 * without a null check.
	 */
	public void LoginQQ(Activity activity) {
		new Tencent().login(activity, "get_user_info", new IUiListener() {
			@Override
			public void onComplete(JSONObject profile) {
				Bundle bundle = new Bundle();
				// A key missing from the profile is stored as null, so readers of the Bundle must
				// allow null values.
				for (String key : PROFILE_KEYS) {
					bundle.putString(key, profile.optString(key, null));
				}
				Message msg = Message.obtain();
				msg.obj = bundle;
				mListener.onLogin(LOGIN_OK, null, msg);
			}

			@Override
			public void onCancel() {
				// A cancel carries an empty Message, with the reason "cancel".
				mListener.onLogin(LOGIN_CANCEL, "cancel", Message.obtain());
			}
		});
	}
}
