/*
 * Adds the login fragment to the content area under the tag that WeiboAuthorize looks up.
 */
package com.hg.englishcorner;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts LoginActivityFragment, under the tag "login".
 */
public class LoginActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment, so adding it again would
		// make a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new LoginActivityFragment(), "login").commit();
		}
	}
}
