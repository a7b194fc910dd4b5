/*
 * Drives the article list of MainActivityUsingTab end to end: open the screen, wait for its load,
 * then check rows, taps, pull-down and pull-up paging, and failure handling. Pulls are simulated
 * by dispatching raw touch events to the PullToRefreshListView. A load counts as finished when the
 * Loading dialog closes or when the header or footer goes back to GONE. Two tests point the static
 * Config.HTTP_URL at a local feed server or at a dead address before calling open(), so that
 * assignment must come first.
 */
package com.hg.englishcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hg.AppTestSupport;
import com.hg.application.EnglishCornerApp;
import com.hg.control.pulltorefresh.PullToRefreshListView;
import com.hg.util.TimeUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import articles.feed.FeedServer;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {
	/**
	 * Holds the feed file and image served by FeedServer in pullDownAndUpLoadPages; removed after
	 * each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * main, pull and list are all set by open() and read by the helpers below.
	 */
	private MainActivityUsingTab main;
	private PullToRefreshListView pull;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startHost();
	}

	// Job 3: the sample feed's first page shows as rows; a tap opens the reader.
	@Test
	public void firstPageShowsRowsAndTapOpensReader() throws Exception {
		open();
		// Six rows alone is not enough; the Loading dialog must also be closed before rows are
		// read.
		AppTestSupport.idleUntil(() -> list.getCount() == 6 && !showing("Loading"));
		// Rows come newest first by message id.
		assertEquals(Arrays.asList(106, 105, 104, 103, 102, 101), ids());
		for (int i = 0; i < 6; i++) {
			View row = list.getAdapter().getView(i, null, list);
			int id = ids().get(i);
			// Only articles 102 and 105 show the audio button; the other rows keep its space as
			// INVISIBLE.
			assertEquals(id == 102 || id == 105 ? View.VISIBLE : View.INVISIBLE,
					row.findViewById(R.id.listitem_pic_audio_button).getVisibility());
		}
		// Position 4 is article 102. The expected day count is computed from that article's fixed
		// update time to now, so the check holds on whatever day it runs.
		View row = list.getAdapter().getView(4, null, list);
		long days = Duration.between(Instant.parse("2025-05-02T08:30:00.000Z"), Instant.now()).toDays();
		assertEquals(Arrays.asList(days + "天前", "2", "0", "Practice makes perfect.", "#Ben Carter"), texts(row));
		// Row 1 (article 105) shows 4 likes and 1 comment, the likes and comments entries of
		// texts().
		assertEquals(Arrays.asList("4", "1"), texts(list.getAdapter().getView(1, null, list)).subList(1, 3));
		// Child views exist only after a layout pass, and performItemClick needs a real child.
		layout();
		assertTrue(list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleReaderActivity.class.getName(), next.getComponent().getClassName());
		// The tap stores the tapped article on the application before the reader starts.
		assertEquals(106, EnglishCornerApp.getInstance().mReadingArticle.getMessageId());
	}

	// Job 3: pull down loads the first page (20..11), pull up the next one strictly below it (10..1).
	@Test
	public void pullDownAndUpLoadPages() throws Exception {
		File feed = new File(tmp.getRoot(), "feed.json");
		// Starts as an empty array so the first load shows no rows; the real feed is written only
		// after the screen is open.
		Files.write(feed.toPath(), "[]".getBytes("UTF-8"));
		// Feed entries point at /files/article.png, so the image must sit beside the feed file.
		Files.copy(new File(AppTestSupport.DATA, "article.png").toPath(), new File(tmp.getRoot(), "article.png").toPath());
		// Port 0 lets the server pick a free port, read back through getFeedUrl.
		FeedServer server = new FeedServer(tmp.getRoot(), 0);
		server.start();
		try {
			Config.HTTP_URL = server.getFeedUrl();
			open();
			AppTestSupport.idleUntil(() -> !showing("Loading"));
			assertEquals(0, list.getCount());
			StringBuilder json = new StringBuilder("[");
			List<Integer> all = new ArrayList<Integer>();
			for (int id = 1; id <= 20; id++) {
				// Inserting at the front builds the expected order 20, 19, ..., 1.
				all.add(0, id);
				// Article id is updated 60*(20-id)+5 minutes and 10 seconds ago: id 20 is 5 min 10
				// s ago, shown "5分钟前"; id 19 is 65 min 10 s ago, shown "1小时前". The regex strips
				// fractional seconds so the timestamp ends in whole seconds and Z.
				Instant at = Instant.now().minus(Duration.ofMinutes(60 * (20 - id) + 5)).minusSeconds(10);
				json.append(id > 1 ? "," : "").append("{\"id\":\"a").append(id).append("\",\"messageId\":").append(id)
						.append(",\"updatedAt\":\"").append(at.toString().replaceAll("(\\.\\d+)?Z$", "Z"))
						.append("\",\"data\":{\"source\":{\"displayName\":\"S").append(id).append("\",\"username\":\"s\"},\"text\":\"T")
						.append(id).append("\",\"image\":{\"_url\":\"/files/article.png\"},\"post\":{\"objectId\":\"p")
						.append(id).append("\",\"likes\":[],\"comments\":[]}}}");
			}
			Files.write(feed.toPath(), json.append("]").toString().getBytes("UTF-8"));
			// Dragging from near the top to near the bottom is a pull down.
			drag(10, pull.getHeight() - 10);
			// Header and footer are the first and third children of the pull layout.
			View header = pull.getChildAt(0), footer = pull.getChildAt(2);
			assertEquals(View.VISIBLE, header.getVisibility());
			AppTestSupport.idleUntil(() -> header.getVisibility() == View.GONE);
			// The first page is the newest ten, 20 down to 11.
			assertEquals(all.subList(0, 10), ids());
			assertEquals(Arrays.asList("5分钟前", "1小时前"), Arrays.asList(texts(list.getAdapter().getView(0, null, list)).get(0),
					texts(list.getAdapter().getView(1, null, list)).get(0)));
			layout();
			// Moves to the last loaded row before the upward drag that asks for the next page.
			list.setSelection(9);
			layout();
			drag(pull.getHeight() - 10, 10);
			assertEquals(View.VISIBLE, footer.getVisibility());
			AppTestSupport.idleUntil(() -> footer.getVisibility() == View.GONE);
			// The second page appends 10 down to 1, giving all 20 in order with none repeated.
			assertEquals(all, ids());
		} finally {
			server.stop();
		}
	}

	// A time that can't be read shows no gap instead of failing the row.
	@Test
	public void unreadableTimeShowsNoGap() {
		assertEquals("", TimeUtils.getTimeGapFromNowByArticle("2025/05/01 08:00"));
		assertEquals("", TimeUtils.getTimeGapFromNowByCommnet("2025/05/01 08:00"));
	}

	// Job 3: a refused connection, a 404 and being offline all close the dialog and the refresh.
	@Test
	public void failedLoadsCloseDialogAndRefresh() throws Exception {
		int closedPort;
		// Binds a free port and closes it at once, so connecting to that port is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		Config.HTTP_URL = "http://127.0.0.1:" + closedPort + "/feed?s=englishnewss";
		open();
		AppTestSupport.idleUntil(() -> !showing("Loading"));
		// Passing false accepts the Loading dialog although it is already closed; it only has to
		// have been shown.
		assertTrue(dialog("Loading", false));
		// A path the feed server does not serve, giving a 404.
		Config.HTTP_URL = AppTestSupport.feedBaseUrl() + "/nothing?x=1";
		layout();
		drag(10, pull.getHeight() - 10);
		View header = pull.getChildAt(0);
		assertEquals(View.VISIBLE, header.getVisibility());
		AppTestSupport.idleUntil(() -> header.getVisibility() == View.GONE);
		assertEquals(0, list.getCount());
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		drag(10, pull.getHeight() - 10);
		// Offline, the drag never shows the header; the network dialog opens instead.
		assertEquals(View.GONE, header.getVisibility());
		assertTrue(showing("网络未连接，请检查您的网络连接"));
	}

	private void open() {
		main = Robolectric.buildActivity(MainActivityUsingTab.class).setup().get();
		// Runs work queued during setup before the views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		pull = (PullToRefreshListView) main.findViewById(R.id.ec_find_refresh_list);
		list = pull.getRefreshableView();
	}

	private static void layout() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(float fromY, float toY) {
		// All three events share the down time t and are 50 ms apart, with x in the middle of the
		// view.
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
	}

	private List<Integer> ids() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getCount(); i++) {
			// The adapter's items are message ids as Integer.
			ids.add((Integer) list.getItemAtPosition(i));
		}
		return ids;
	}

	private static List<String> texts(View row) {
		List<String> texts = new ArrayList<String>();
		// Fixed order the tests' expected lists rely on: time, likes, comments, content, type.
		for (int id : new int[] {R.id.listitem_time_update, R.id.listitem_favor_count, R.id.listitem_comment_count,
				R.id.listitem_content, R.id.listitem_type}) {
			texts.add(String.valueOf(((TextView) row.findViewById(id)).getText()));
		}
		return texts;
	}

	private static boolean showing(String title) {
		return dialog(title, true);
	}

	/**
	 * With showing true only an open dialog matches; with false any SweetAlertDialog ever shown
	 * with that title matches.
	 */
	private static boolean dialog(String title, boolean showing) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if ((d.isShowing() || !showing) && d instanceof SweetAlertDialog && title.equals(((SweetAlertDialog) d).getTitleText())) {
				return true;
			}
		}
		return false;
	}
}
