/*
 * Robolectric tests of audio in the article reader: recording, confirming, playing and sending a
 * voice comment, and downloading and playing comment and article audio through AudioLoader. Each
 * test calls openReader first. openReader fills mController, mReader and mAdapter, waits for group
 * 2 of the adapter (its CommentEntity rows) to have children, and installs a loader listener. That
 * listener logs every status into mStatuses and registers a 60-second ShadowMediaPlayer entry for
 * each path before forwarding the status to the reader. awaitDownload reads and clears that log,
 * and tap binds a fresh child view, clicks in it and drains the main looper.
 */
package com.hg.englishcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.hg.AppTestSupport;
import com.hg.application.EnglishCornerApp;
import com.hg.avloader.AudioLoader;
import com.hg.control.InputPanel;
import com.hg.control.pulltorefresh.PullToRefreshExpandableListView;
import com.hg.english.adapter.CommentDBEntityAdapter;
import com.hg.englishcorner.entity.ArticleEntity;
import com.hg.englishcorner.entity.CommentEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	private EnglishCornerApp mApp;
	private ActivityController<ArticleReaderActivity> mController;
	private ArticleReaderActivity mReader;
	private CommentDBEntityAdapter mAdapter;
	/**
	 * Log of loader callbacks, each entry {type, path}; the listener from openReader appends to it
	 * and awaitDownload empties it.
	 */
	private final List<Object[]> mStatuses = new ArrayList<Object[]>();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startHost();
		// Nulls AudioLoader's static mInstance so a test does not start with the loader object,
		// and its listener, left by the test before.
		ReflectionHelpers.setStaticField(AudioLoader.class, "mInstance", null);
		mApp = EnglishCornerApp.getInstance();
		AppTestSupport.signInWithLocalRow("alice", "12345678");
	}

	@After
	public void leaveReader() throws Exception {
		if (mController != null) {
			mController.pause().stop().destroy();
		}
		Thread.sleep(300);
	}

	/** Taps the article row of the main list and opens the reader it starts; records loader statuses. */
	private void openReader(final int messageId) throws Exception {
		mController = AppTestSupport.openReader(messageId);
		mReader = mController.get();
		mAdapter = (CommentDBEntityAdapter) ((PullToRefreshExpandableListView) mReader.findViewById(R.id.Article_reader_list_layout))
				.getRefreshableView().getExpandableListAdapter();
		// Group 2 must hold at least one row before commentIndex, getChild or the loader listener
		// are used.
		AppTestSupport.idleUntil(() -> mAdapter.getChildrenCount(2) > 0);
		AudioLoader.getInstance(mApp).setAudioLoaderListener((type, url, progress, path, tag) -> {
			mStatuses.add(new Object[]{type, path});
			if (path != null) {
				// ShadowMediaPlayer only prepares a data source it has media info for, so each
				// downloaded path gets a 60000 ms entry before onLoadStatus can start playing it.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
			}
			mReader.onLoadStatus(type, url, progress, path, tag);
		});
	}

	private void tap(int group, int child, int id) {
		// A null convertView and a throwaway FrameLayout parent give a newly bound row; idling the
		// main looper afterwards runs the work the click posted, before the caller asserts.
		mAdapter.getChildView(group, child, false, null, new android.widget.FrameLayout(mReader)).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int commentIndex(String objectId) {
		for (int i = 0; i < mAdapter.getChildrenCount(2); i++) {
			if (objectId.equals(((CommentEntity) mAdapter.getChild(2, i)).getObjectId())) {
				return i;
			}
		}
		throw new AssertionError(objectId + " not shown");
	}

	/** Waits for the download to finish and checks statuses 17, 18, 19.., 20 with the path (or null). */
	private String awaitDownload() throws Exception {
		// Polls until the last logged status is 20. A download that yields a path must log 17, 18,
		// 19 first, e.g. [17, 18, 19, 19, 20]; when the final path is null, only 17 and 18 are
		// checked.
		AppTestSupport.idleUntil(() -> !mStatuses.isEmpty() && (Integer) mStatuses.get(mStatuses.size() - 1)[0] == 20);
		assertEquals(17, mStatuses.get(0)[0]);
		assertEquals(18, mStatuses.get(1)[0]);
		String path = (String) mStatuses.get(mStatuses.size() - 1)[1];
		if (path != null) {
			assertEquals(19, mStatuses.get(2)[0]);
		}
		mStatuses.clear();
		return path;
	}

	private boolean playing() {
		return mApp.CachePlayer != null && mApp.CachePlayer.isPlaying();
	}

	@Test
	public void voiceCommentIsRecordedConfirmedPlayedAndSent() throws Exception {
		openReader(102);
		InputPanel panel = (InputPanel) mReader.findViewById(R.id.comment_input_panel);
		RecordHelper recorder = ReflectionHelpers.getField(panel, "mRecorder");
		panel.findViewById(R.id.button_comment_changeto_audio).performClick();
		View mic = panel.findViewById(R.id.recoding_micphone);
		// A start followed at once by a stop, with no clock advance, is rejected as too short: the
		// prompt shows recording_to_short, the recording layout stays up and no sample file is
		// kept.
		mic.performClick();
		assertEquals(RecordHelper.RECORDING_STATE, recorder.state());
		mic.performClick();
		assertEquals(mReader.getString(R.string.recording_to_short),
				((TextView) panel.findViewById(R.id.textview_comment_audio_prompt)).getText().toString());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.recoding_layout).getVisibility());
		assertNull(recorder.sampleFile());

		mic.performClick();
		// Advancing the looper clock 3.2 s between start and stop gives a duration label in whole
		// seconds, 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
		mic.performClick();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.recoding_confirm_layout).getVisibility());
		assertEquals("3秒", ((TextView) panel.findViewById(R.id.audio_duration)).getText().toString());
		// The sample file needs media info before the play button can prepare it; 3000 ms matches
		// the recorded length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorder.sampleFile().getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		panel.findViewById(R.id.audio_play_button).performClick();
		assertEquals(RecordHelper.PLAYING_STATE, recorder.state());

		panel.findViewById(R.id.button_comment_send_audio).performClick();
		// Sending ends when the comment group reaches two rows; the saved row is then read back
		// from the Comment class and its URL compared with the row shown.
		AppTestSupport.idleUntil(() -> mAdapter.getChildrenCount(2) == 2);
		List<AVObject> saved = new AVQuery<AVObject>("Comment").whereEqualTo("postObjectId", "post102").whereEqualTo("type", "audio").find();
		assertEquals(1, saved.size());
		assertEquals(3, saved.get(0).getInt("audioDuration"));
		assertEquals("user001", saved.get(0).getAVUser("source").getObjectId());
		String url = saved.get(0).getAVFile("audio").getUrl();
		assertNotNull(url);
		assertEquals(2, new AVQuery<AVObject>("_File").find().size());
		CommentEntity shown = (CommentEntity) mAdapter.getChild(2, commentIndex(saved.get(0).getObjectId()));
		assertEquals("audio", shown.getType());
		assertEquals(url, shown.getAudioUrl());
	}

	@Test
	public void commentAudioDownloadsPlaysAndStopsOnSecondTap() throws Exception {
		openReader(101);
		final int child = commentIndex("cmt201");
		final CommentEntity comment = (CommentEntity) mAdapter.getChild(2, child);
		// A file: URL, so this download reads a local file whose size is compared below.
		assertTrue(comment.getAudioUrl().startsWith("file:"));
		tap(2, child, R.id.listitem_audio_play_button);
		String path = awaitDownload();
		assertEquals(new File("stubs/data/sample_comment.wav").length(), new File(path).length());
		// The comment's reserve2 is 1 while it plays and goes back to 0 on the second tap.
		AppTestSupport.idleUntil(() -> playing() && comment.getReserve2() == 1);

		tap(2, child, R.id.listitem_audio_play_button);
		assertFalse(playing());
		assertEquals(0, comment.getReserve2());
		assertTrue(mStatuses.isEmpty());
	}

	@Test
	public void articleAudioDownloadsPausesAndResumes_failedDownloadPlaysNothing() throws Exception {
		openReader(102);
		final ArticleEntity article = (ArticleEntity) mAdapter.getChild(0, 0);
		String audio = article.getAudioUrl();
		assertTrue(audio.startsWith("http://"));
		assertEquals(View.VISIBLE, mAdapter.getChildView(0, 0, false, null, new android.widget.FrameLayout(mReader))
				.findViewById(R.id.listitem_layout_playcontrol).getVisibility());
		// Loopback port 1 makes the download end with a null path; nothing plays and reserve2
		// stays 0.
		article.setAudioUrl("http://127.0.0.1:1/none.wav");
		tap(0, 0, R.id.article_play);
		assertNull(awaitDownload());
		assertFalse(playing());
		assertEquals(0, article.getReserve2());

		article.setAudioUrl(audio);
		tap(0, 0, R.id.article_play);
		assertNotNull(awaitDownload());
		AppTestSupport.idleUntil(() -> playing() && article.getReserve2() == 1);
		// With the real URL restored, the third tap pauses (not playing, reserve3 1) and the
		// fourth resumes (playing, reserve3 0), with no new download awaited.
		tap(0, 0, R.id.article_play);
		assertFalse(playing());
		assertEquals(1, article.getReserve3());
		tap(0, 0, R.id.article_play);
		assertTrue(playing());
		assertEquals(0, article.getReserve3());
	}
}
