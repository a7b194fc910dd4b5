/*
 * Exercises application-wide services under Robolectric: ANR trace upload, the network flag and
 * dialog, log filtering, shake detection, database upgrade and item-URI deletion. Each test starts
 * the host through AppTestSupport and works against the application singleton. Results are checked
 * through Robolectric shadows (toasts, dialogs, log entries, sensors) or by reading the cloud
 * store and the local database back. tearDown removes the trace file and resets HLog's static
 * filter list and enabled flag, so no test sees another's leftovers.
 */
package com.hg.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.hg.AppTestSupport;
import com.hg.debug.ShakeListener;
import com.hg.diagnosis.ANRDiagnosis;
import com.hg.englishcorner.LeanCloudActivity;
import com.hg.englishcorner.R;
import com.hg.englishcorner.entity.ArticleContentProviderHelper;
import com.hg.englishcorner.entity.CommentContentProviderHelper;
import com.hg.englishcorner.entity.ECDatabaseMetaData;
import com.hg.englishcorner.entity.ECSQLiteOpenHelper;
import com.hg.englishcorner.entity.UserContentProviderHelper;
import com.hg.englishcorner.entity.UserEntity;
import com.hg.log.HLog;
import com.hg.log.LogFilter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
	/**
	 * Fixed location the ANR upload reads; tests write it directly and tearDown deletes it.
	 */
	private static final File TRACES = new File("/data/anr/traces.txt");
	private EnglishCornerApp app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startHost();
		// Read only after startHost, so every test uses the instance that setup prepared.
		app = EnglishCornerApp.getInstance();
	}

	@After
	public void tearDown() {
		TRACES.delete();
		((List<?>) ReflectionHelpers.getStaticField(HLog.class, "sFilters")).clear();
		HLog.setEnabled(false);
	}

	// Job 14: a 15-byte trace only gets the toast; a 16-byte one is uploaded with its metadata and deleted.
	@Test
	public void anrTraceUpload() throws Exception {
		TRACES.getParentFile().mkdirs();
		// 15 bytes, one short of the 16-byte case below that is accepted; only the rejection toast
		// should follow.
		Files.write(TRACES.toPath(), "0123456789abcde".getBytes("UTF-8"));
		new ANRDiagnosis(app).uploadANR("device-0001");
		// The toast is posted to the main looper, so that work is run before the toast text is
		// read.
		idle();
		assertEquals("ANR Lenght Invalid", ShadowToast.getTextOfLatestToast());
		assertTrue(TRACES.exists());
		// Nothing named traces.txt may exist in the cloud file class after the rejected attempt.
		assertTrue(new AVQuery<AVObject>("_File").whereEqualTo("name", "traces.txt").find().isEmpty());
		byte[] trace = "0123456789abcdef".getBytes("UTF-8");
		Files.write(TRACES.toPath(), trace);
		new ANRDiagnosis(app).uploadANR("device-0001");
		// The upload runs in the background; the success toast marks its end, and only then are
		// the file deletion and the stored record checked.
		AppTestSupport.idleUntil(() -> "ANR upload OK".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(TRACES.exists());
		List<AVObject> files = new AVQuery<AVObject>("_File").whereEqualTo("name", "traces.txt").find();
		assertEquals(1, files.size());
		// The device id passed to uploadANR ends up under the stored file's metaData as "profile".
		assertEquals("device-0001", ((Map<?, ?>) files.get(0).get("metaData")).get("profile"));
		// Downloads the stored file from its url and compares it with the 16 bytes written, so the
		// content is checked and not just the name.
		try (InputStream in = new URL(files.get(0).getString("url")).openStream()) {
			assertEquals(new String(trace, "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
		}
	}

	// Job 15: broadcasts set the flag, isOpenNetwork follows the active network, one network dialog at a time.
	@Test
	public void networkState() throws Exception {
		// Broadcasts are delivered through the main looper, so each one is followed by idle()
		// before the flag is read.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		idle();
		assertFalse(app.mIsNetWork);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		idle();
		assertTrue(app.mIsNetWork);
		assertTrue(app.isOpenNetwork());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A present but disconnected Wi-Fi network counts as offline, and so does having no active
		// network at all.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(app.isOpenNetwork());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(app.isOpenNetwork());
		LeanCloudActivity activity = Robolectric.buildActivity(LeanCloudActivity.class).setup().get();
		// Three calls in a row must leave exactly one network dialog showing.
		for (int i = 0; i < 3; i++) {
			EnglishCornerApp.alertNetworkNotAvaliable(activity);
		}
		idle();
		int showing = 0;
		// getShownDialogs can include dialogs already dismissed, so only those still showing are
		// counted.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			showing += d.isShowing() ? 1 : 0;
		}
		assertEquals(1, showing);
	}

	// Job 16: level, tag and content filters decide what reaches android.util.Log; disabled writes nothing.
	@Test
	public void logFilters() {
		HLog.setEnabled(true);
		// Clears earlier entries so only this test's writes are compared.
		ShadowLog.reset();
		HLog.d("A", "plain");
		// Trace: with no filter "plain" passes; INFO drops the debug line; the content filter
		// drops "hay" under tag A but passes tag "needleTag" with "hay", so it matches the tag
		// too; the tag filter then drops tag needleTag; disabling drops "needle 3". Every added
		// filter must accept a line for it to be written.
		HLog.addFilter(new LogFilter.LevelFilter(HLog.LEVEL.INFO));
		HLog.d("A", "debug");
		HLog.i("A", "info");
		HLog.addFilter(new LogFilter.ContentFilter("needle"));
		HLog.w("A", "hay");
		HLog.w("A", "a needle");
		HLog.w("needleTag", "hay");
		HLog.addFilter(new LogFilter.TagFilter("A"));
		HLog.e("needleTag", "needle");
		HLog.e("A", "needle 2");
		HLog.setEnabled(false);
		HLog.e("A", "needle 3");
		List<String> written = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Only the two tags used here are kept, since other code may log during the test.
			if (item.tag.equals("A") || item.tag.equals("needleTag")) {
				written.add(item.type + " " + item.tag + " " + item.msg);
			}
		}
		// The numbers are android.util.Log priorities: 3 debug, 4 info, 5 warn, 6 error.
		assertEquals(Arrays.asList("3 A plain", "4 A info", "5 A a needle", "5 needleTag hay", "6 A needle 2"), written);
	}

	// Job 17: a shake (not a small change) shows the device-info toast.
	@Test
	public void shakeShowsDeviceInfo() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The shake listener can only register for an accelerometer that the sensor manager
		// reports.
		shadowOf(sm).addSensor(accelerometer);
		// The application itself receives the shake callback that shows the toast.
		new ShakeListener(app).setOnShakeListener(app);
		// A reading at rest and then a change of 3 and 2 on two axes is too small to count as a
		// shake, so no toast appears yet.
		for (float[] values : new float[][] {{0f, 0f, 9.8f}, {3f, 2f, 9.8f}}) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
		}
		assertEquals(0, ShadowToast.shownToastCount());
		// From (3, 2, 9.8) to (15, 10, -5) every axis changes by at least 8, which the test
		// expects to trigger the toast.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {15f, 10f, -5f}).build());
		String text = ShadowToast.getTextOfLatestToast();
		assertTrue(text, text.startsWith("设备信息"));
		// The text after the four-character prefix is JSON carrying the device id.
		assertEquals("device-0001", new JSONObject(text.substring(4)).getString("device_id"));
	}

	// Issue 11: opening a version-4 database upgrades it and keeps the user row.
	@Test
	public void upgradeKeepsUser() throws Exception {
		File path = app.getDatabasePath(app.getString(R.string.config_db_name));
		path.getParentFile().mkdirs();
		// Builds the old database by hand with the current table definitions and marks it version
		// 4, so the next open through the helper runs its upgrade.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL(ECDatabaseMetaData.ArticleTableMetaData.getCreateSQL());
		old.execSQL(ECDatabaseMetaData.UserTableMetaData.getCreateSQL());
		old.execSQL(ECDatabaseMetaData.CommentTableMetaData.getCreateSQL());
		old.execSQL(ECDatabaseMetaData.MessageTableMetaData.getCreateSQL());
		ContentValues user = new ContentValues();
		user.put("username", "device-0001");
		user.put("displayName", "alice");
		// This user row must survive the upgrade, while the article row inserted next must not.
		old.insert("user", null, user);
		ContentValues article = new ContentValues();
		article.put("message_id", 101);
		old.insert("Article", null, article);
		old.setVersion(4);
		old.close();
		UserEntity entity = new UserEntity();
		entity.mUserName = "device-0001";
		// Opening through the helper triggers the upgrade to version 5 that is checked below.
		UserContentProviderHelper.getUserInfoFromLocal(app, entity);
		assertEquals("alice", entity.mDisplayName);
		// The article row is gone after the upgrade, unlike the user row.
		assertFalse(ArticleContentProviderHelper.isExistMessageID(app, 101));
		assertEquals(5, ECSQLiteOpenHelper.getInstance(app).getReadableDatabase().getVersion());
	}

	// Deleting a comment by its item URI removes that row alone.
	@Test
	public void deleteByItemUriRemovesOneRow() {
		List<Uri> rows = new ArrayList<Uri>();
		for (String id : new String[] {"c1", "c2"}) {
			ContentValues comment = new ContentValues();
			comment.put("objectId", id);
			// Each insert returns the URI of the new row, which is then used as an item URI for
			// deletion.
			rows.add(app.getContentResolver().insert(ECDatabaseMetaData.CommentTableMetaData.CONTENT_URI, comment));
		}
		app.getContentResolver().delete(rows.get(0), null, null);
		assertFalse(CommentContentProviderHelper.isExistObjectID(app, "c1"));
		assertTrue(CommentContentProviderHelper.isExistObjectID(app, "c2"));
	}

	private static void idle() {
		// Runs only work already queued on the main looper; the clock is not advanced.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
