/*
 * Robolectric tests of the main tab screen's back-key exit and of LeanCloudActivity's layout. The
 * exit test opens a second activity before the main one and sets the app's CachePlayer. Confirming
 * the exit can then be checked to finish both activities, null CachePlayer and leave no top
 * activity.
 */
package com.hg.englishcorner;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hg.AppTestSupport;
import com.hg.application.EnglishCornerApp;
import com.hg.player.CachedMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startHost();
	}

	/** Job 12: back asks first; cancel stays, confirm finishes every activity, releases the player and exits. */
	@Test
	public void backKeyConfirmFinishesAllReleasesPlayerAndExits() throws Exception {
		EnglishCornerApp app = EnglishCornerApp.getInstance();
		LeanCloudActivity other = Robolectric.buildActivity(LeanCloudActivity.class).setup().get();
		MainActivityUsingTab main = Robolectric.buildActivity(MainActivityUsingTab.class).setup().get();
		app.CachePlayer = new CachedMediaPlayer(app);
		// Back is consumed (true) and shows a confirmation dialog rather than finishing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认退出吗？", ask.getTitleText());
		// Cancel only dismisses the dialog; the main screen keeps running.
		ask.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final View confirm = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
		// exitAttempted must report true for the confirm click, after which both activities are
		// finishing.
		assertTrue(AppTestSupport.exitAttempted(() -> confirm.performClick()));
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
		assertNull(app.CachePlayer);
		assertNull(app.getTopActivity());
	}

	/** Job 13: the LeanCloud screen shows its layout without a title. */
	@Test
	public void leanCloudScreenShowsLayoutWithoutTitle() {
		LeanCloudActivity lean = Robolectric.buildActivity(LeanCloudActivity.class).setup().get();
		assertTrue(lean.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// The first child of the content view is a TextView showing app_name.
		View content = ((android.view.ViewGroup) lean.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(lean.getString(R.string.app_name), ((TextView) content).getText().toString());
	}
}
