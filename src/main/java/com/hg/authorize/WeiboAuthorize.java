package com.hg.authorize;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.hg.englishcorner.LoginActivityFragment;
import com.sina.weibo.sdk.auth.SsoHandler;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Weibo sign-in. The profile Bundle (nickname, figureurl, gender, province, city) goes to the
 * login fragment, found by tag "login" in the hosting activity; a cancel does nothing.
 */
public class WeiboAuthorize {

	private final Activity mActivity;

	public WeiboAuthorize(Activity activity) {
		mActivity = activity;
	}

	/**
	 * When the result arrives, mActivity must be a FragmentActivity that holds a
	 * LoginActivityFragment under the tag "login". Otherwise the cast or the call throws.
	 */
	public void authorize() {
		new SsoHandler(mActivity).authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle profile) {
				LoginActivityFragment fragment = (LoginActivityFragment) ((FragmentActivity) mActivity)
						.getSupportFragmentManager().findFragmentByTag("login");
				fragment.saveUersInfo(profile);
			}

			@Override
			public void onCancel() {
			}
		});
	}
}
