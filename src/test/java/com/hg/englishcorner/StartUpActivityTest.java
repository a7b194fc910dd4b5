/*
 * Robolectric tests of StartUpActivity: device sign-in and the local user row it writes, the error
 * paths, and the update check driven by MobclickAgent config params. opensMain advances the main
 * looper 100 ms at a time until MainActivityUsingTab is started, then checks that the start screen
 * is finishing. users flattens the user table into username/passwd/objectId/displayName/blocked
 * strings. deviceId sets ANDROID_ID, which the expected username follows, and params replaces all
 * config params with one set of four.
 */
package com.hg.englishcorner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import com.avos.avoscloud.AVUser;
import com.hg.AppTestSupport;
import com.hg.application.EnglishCornerApp;
import com.hg.englishcorner.entity.ECDatabaseMetaData.UserTableMetaData;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Provider;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startHost();
	}

	/** Job 1: first run registers, logs in and saves the device user; a second run only refreshes it. */
	@Test
	public void firstRunRegistersAndSavesUserSecondRunRefreshes() throws Exception {
		opensMain(Robolectric.buildActivity(StartUpActivity.class).setup().get());
		AVUser me = AVUser.getCurrentUser();
		assertEquals("device-0001", me.getString("username"));
		// One row after the first run: the username from the device id, password 12345678, the new
		// objectId, a null displayName and blocked 0.
		assertEquals(Arrays.asList("device-0001/12345678/" + me.getObjectId() + "/null/0"), users());
		// A displayName saved on the cloud user shows up after a second start in the same single
		// row, not in a new one.
		me.put("displayName", "Neo");
		me.save();
		opensMain(Robolectric.buildActivity(StartUpActivity.class).setup().get());
		assertEquals(Arrays.asList("device-0001/12345678/" + me.getObjectId() + "/Neo/0"), users());
	}

	/** Job 1 error paths: failed log-in still opens the main screen, a blocked account gets the toast, a failed check the exit dialog. */
	@Test
	public void failedLoginBlockedAccountAndFailedCheck() throws Exception {
		deviceId("carol");
		// Sign-in with the first id fails, yet the main screen opens, no toast shows and no row is
		// stored.
		opensMain(Robolectric.buildActivity(StartUpActivity.class).setup().get());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(users().isEmpty());
		AppTestSupport.startHost();
		deviceId("dave");
		opensMain(Robolectric.buildActivity(StartUpActivity.class).setup().get());
		// The second id's account is blocked: the toast shows and its row is stored with blocked
		// 1.
		assertEquals("您已经被取消评论权限,请约束自己的言行", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("dave/12345678/user004/Dave/1"), users());

		// all snapshots the provider list; every MD5 MessageDigest provider is then removed, so
		// the start-up check fails while the activity is built.
		Provider[] all = Security.getProviders();
		for (Provider p : Security.getProviders("MessageDigest.MD5")) {
			Security.removeProvider(p.getName());
		}
		final StartUpActivity start;
		try {
			start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		} finally {
			// Each removed provider goes back at its old position, i + 1 because positions are
			// 1-based, so later tests find MD5 again.
			for (int i = 0; i < all.length; i++) {
				if (Security.getProvider(all[i].getName()) == null) {
					Security.insertProviderAt(all[i], i + 1);
				}
			}
		}
		final SweetAlertDialog check = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("能力检测", check.getTitleText());
		assertTrue(AppTestSupport.exitAttempted(() -> check.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick()));
		assertTrue(start.isFinishing());
		// No activity was started, so the failed check does not reach the main screen.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** Job 2: a forced update in range for this channel shows the update dialog; "not now" shows the warning that exits. */
	@Test
	public void forcedUpdateNotNowWarnsAndExits() throws Exception {
		// Version 10013 with range 10000:10012, channel_91 listed and force True leads to the
		// update dialog.
		params("10013", "10000:10012", "channel_91", "True");
		StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		// BUTTON_NEGATIVE is the not-now choice; the warning dialog comes from posted work, so the
		// test polls for it.
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
		final SweetAlertDialog warn = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(SweetAlertDialog.WARNING_TYPE, warn.getAlerType());
		assertTrue(AppTestSupport.exitAttempted(() -> warn.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick()));
		assertTrue(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());
		// No user is signed in once the forced path exits.
		assertNull(AVUser.getCurrentUser());
	}

	/** Job 2 branches: out of range or an unlisted channel skip the dialog; an unforced update goes on after "not now". */
	@Test
	public void updateBranchesLetSignInGoOn() throws Exception {
		// Range 10013:10020 and a channel list without channel_91 each skip the dialog and open
		// the main screen; the null check after both runs shows no alert dialog was shown.
		params("10013", "10013:10020", "channel_91", "True");
		opensMain(Robolectric.buildActivity(StartUpActivity.class).setup().get());
		params("10013", "10000:10012", "channel_360:wandoujia", "True");
		opensMain(Robolectric.buildActivity(StartUpActivity.class).setup().get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// channel_91 also matches as the second entry of a colon-separated list; with force False,
		// not now lets start-up go on to the main screen.
		params("10013", "10000:10012", "channel_360:channel_91", "False");
		StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		opensMain(start);
	}

	private static void params(String version, String range, String channel, String force) {
		// Clearing first keeps values from an earlier call from lingering.
		MobclickAgent.clearConfigParams();
		MobclickAgent.putConfigParam("Newest_Version", version);
		MobclickAgent.putConfigParam("Update_Range", range);
		MobclickAgent.putConfigParam("Update_Channel", channel);
		MobclickAgent.putConfigParam("Update_Force", force);
	}

	private static void deviceId(String id) {
		Settings.Secure.putString(EnglishCornerApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	private static void opensMain(final StartUpActivity start) throws Exception {
		// One-element array so the lambda can keep the intent it found.
		final Intent[] next = new Intent[1];
		// The start screen stays up for up to 2 s, so the clock is moved on while waiting.
		AppTestSupport.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getNextStartedActivity removes the intent from Robolectric's queue, so it is kept in
			// next[0] for the checks below.
			return (next[0] = shadowOf(start).getNextStartedActivity()) != null;
		});
		assertEquals(MainActivityUsingTab.class.getName(), next[0].getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	private static List<String> users() {
		List<String> rows = new ArrayList<String>();
		Cursor c = EnglishCornerApp.getContext().getContentResolver().query(UserTableMetaData.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndex("username")) + "/" + c.getString(c.getColumnIndex("passwd")) + "/"
					+ c.getString(c.getColumnIndex("objectId")) + "/" + c.getString(c.getColumnIndex("displayName")) + "/"
					+ c.getString(c.getColumnIndex("blocked")));
		}
		c.close();
		return rows;
	}
}
