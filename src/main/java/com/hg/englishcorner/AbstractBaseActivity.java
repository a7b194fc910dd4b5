package com.hg.englishcorner;

import android.app.Activity;
import android.os.Bundle;

import com.hg.application.EnglishCornerApp;

/**
 * Base of the plain screens: registers itself in the application's activity list while alive.
 */
public abstract class AbstractBaseActivity extends Activity {
	protected final String TAG = getClass().getSimpleName();
	protected EnglishCornerApp mApp = EnglishCornerApp.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added after super.onCreate and removed before super.onDestroy, so the app's list holds
		// only activities between those two calls.
		mApp.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		mApp.removeActivity(this);
		super.onDestroy();
	}
}
