package com.hg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.provider.Settings;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalCloud;
import com.hg.application.EnglishCornerApp;
import com.hg.control.pulltorefresh.PullToRefreshListView;
import com.hg.englishcorner.ArticleReaderActivity;
import com.hg.englishcorner.Config;
import com.hg.englishcorner.MainActivityUsingTab;
import com.hg.englishcorner.R;
import com.hg.englishcorner.entity.ECSQLiteOpenHelper;
import com.hg.englishcorner.entity.UserContentProviderHelper;
import com.hg.englishcorner.entity.UserEntity;
import com.tencent.tauth.Tencent;
import com.sina.weibo.sdk.auth.SsoHandler;
import com.umeng.analytics.MobclickAgent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import articles.feed.FeedServer;

/**
 * What the host does for the app in tests and the start: stand-ins with sample data, a device id,
 * fresh process-wide state, and waiting for background work.
 */
public final class AppTestSupport {
	public static final File DATA = new File("stubs/data");
	private static FeedServer sFeed;

	/** Fresh stand-ins and app singletons, the feed on 127.0.0.1, the cloud's sample data and a device id. */
	public static void startHost() throws Exception {
		// Clears the singletons left by the previous test, so each test starts with a new database
		// helper and no network dialog.
		ReflectionHelpers.setStaticField(ECSQLiteOpenHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(EnglishCornerApp.class, "mNetworkDialog", null);
		LocalCloud.reset();
		LocalCloud.load(new File(DATA, "leancloud.json"));
		MobclickAgent.clearConfigParams();
		Tencent.setProfile(null);
		SsoHandler.setProfile(null);
		// Started once and kept for the whole run; later calls only point Config.HTTP_URL at it
		// again.
		if (sFeed == null) {
			sFeed = new FeedServer(DATA, 0);
			sFeed.start();
		}
		Config.HTTP_URL = sFeed.getFeedUrl();
		// A fixed ANDROID_ID gives code that reads the device id a known value.
		Settings.Secure.putString(EnglishCornerApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "device-0001");
	}

	public static String feedBaseUrl() {
		return sFeed.getBaseUrl();
	}

	/** Idles the main looper until the condition holds, for at most 20 s. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// A wall-clock deadline of 20 s. The 10 ms sleep lets background threads make progress
		// between looper idles.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle, so work posted just as the condition turned true also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the user in through the cloud and makes it the app's account. */
	public static AVUser signIn(String username, String password) throws Exception {
		// An array so the anonymous callback can store the result. A failed login leaves it null,
		// so the wait then ends only by timeout.
		final AVUser[] user = new AVUser[1];
		AVUser.logInInBackground(username, password, new com.avos.avoscloud.LogInCallback<AVUser>() {
			@Override
			public void done(AVUser avUser, com.avos.avoscloud.AVException e) {
				user[0] = avUser;
			}
		});
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return user[0] != null;
			}
		});
		EnglishCornerApp.getInstance().setMyAccount(user[0]);
		return user[0];
	}

	/** Signs the user in and saves the app's local user row, as the start does. */
	public static AVUser signInWithLocalRow(String username, String password) throws Exception {
		EnglishCornerApp app = EnglishCornerApp.getInstance();
		AVUser user = signIn(username, password);
		// A new local row each time, filled with the given credentials before saving.
		app.mUserEntity = new UserEntity();
		app.mUserEntity.mUserName = username;
		app.mUserEntity.mPassWord = password;
		UserContentProviderHelper.saveUserInfoToLocal(app, user, app.mUserEntity);
		return user;
	}

	/** Opens the main screen, taps the article row of the message id and opens the reader it starts. */
	public static ActivityController<ArticleReaderActivity> openReader(int messageId) throws Exception {
		MainActivityUsingTab main = Robolectric.buildActivity(MainActivityUsingTab.class).setup().get();
		final ListView rows = ((PullToRefreshListView) main.findViewById(R.id.ec_find_refresh_list)).getRefreshableView();
		final ListAdapter items = rows.getAdapter();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return items.getCount() > 0;
			}
		});
		int position = 0;
		// Items are matched as Integer message ids. An id that is not present runs past the end
		// and fails in getItem.
		while (!Integer.valueOf(messageId).equals(items.getItem(position))) {
			position++;
		}
		rows.performItemClick(items.getView(position, null, rows), position, items.getItemId(position));
		// The click only records the started intent, so the reader is built from that intent
		// below.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleReaderActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ArticleReaderActivity.class, intent).setup();
	}

	/** Runs the action with System.exit kept from ending the JVM; true when the action tried to exit. */
	public static boolean exitAttempted(Runnable action) {
		System.setSecurityManager(new SecurityManager() {
			// Allowing every permission means only exit is blocked.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit");
			}
		});
		try {
			action.run();
			return false;
		} catch (SecurityException e) {
			// A SecurityException with any other message counts as no exit attempt.
			return "System.exit".equals(e.getMessage());
		} finally {
			// Removed in finally, so later tests run without it.
			System.setSecurityManager(null);
		}
	}
}
