package com.hg.englishcorner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.hg.application.EnglishCornerApp;

/**
 * Base of the screens with a v7 Toolbar as action bar: registers itself in the application's
 * activity list while alive.
 */
public abstract class AbstractBaseFragmentActivity extends AppCompatActivity {
	protected final String TAG = getClass().getSimpleName();
	protected EnglishCornerApp mApp = EnglishCornerApp.getInstance();
	/**
	 * Null until a subclass sets it; nothing here assigns it.
	 */
	protected Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered like the plain base: listed from onCreate until onDestroy.
		mApp.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		mApp.removeActivity(this);
		super.onDestroy();
	}
}
