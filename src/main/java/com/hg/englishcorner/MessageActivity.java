/*
 * Adds the message fragment to the content area only on first creation, because the fragment
 * manager restores it after recreation.
 */
package com.hg.englishcorner;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts MessageActivityFragment.
 */
public class MessageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MessageActivityFragment()).commit();
		}
	}
}
