/*
 * Tests ArticleReaderActivity against the sample cloud data: the article row, the talent and
 * all-comments groups, paging, liking articles and comments, posting comments and replies, and the
 * refusals. The reader's expandable list has three groups read through CommentDBEntityAdapter:
 * group 0 is the article row, group 1 the talent comments, group 2 all comments. Actions run as
 * AsyncTasks, so each click is followed by awaitTasks or awaitChildren. Rows are rebuilt with
 * row() after every change, because each call makes a fresh view from the adapter's current data.
 * Results are checked both on the rows and by fetching objects back from the cloud store.
 */
package com.hg.englishcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.hg.AppTestSupport;
import com.hg.control.CircleImageView;
import com.hg.control.pulltorefresh.PullToRefreshBase;
import com.hg.control.pulltorefresh.PullToRefreshExpandableListView;
import com.hg.english.adapter.CommentDBEntityAdapter;
import com.hg.englishcorner.entity.CommentEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ArticleReaderTest {
	/**
	 * Set by openReader and used by every helper below.
	 */
	private ArticleReaderActivity reader;
	private ExpandableListView list;
	private CommentDBEntityAdapter adapter;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startHost();
	}

	// Job 4: article row, talent comments with the dub, all comments via the database.
	@Test
	public void showsArticleTalentAndAllComments() throws Exception {
		// Signs in as alice, with a matching local user row, before the reader opens.
		AppTestSupport.signInWithLocalRow("alice", "12345678");
		openReader(101);
		View article = row(0, 0);
		assertEquals("The early bird catches the worm.", text(article, R.id.listitem_content));
		// Article 101 has three likers. Liker avatars fill slots from follower_5 downward, so
		// follower_5 to follower_3 are used and follower_2 stays INVISIBLE.
		assertEquals("3 人喜欢", text(article, R.id.textview_comment_header_likecount));
		assertEquals("", follower(article, R.id.follower_5).getText());
		assertEquals("03", follower(article, R.id.follower_3).getText());
		assertEquals(View.INVISIBLE, follower(article, R.id.follower_2).getVisibility());
		// Here the dub layout is filled; compare pagesCommentsByFifteen, where a talent comment
		// without a dub leaves it INVISIBLE.
		assertEquals("Bob配音:", text(article, R.id.dub_name));
		assertEquals(2, adapter.getChildrenCount(1));
		assertEquals("Bob", text(row(1, 0), R.id.comment_user));
		assertEquals("Carol", text(row(1, 1), R.id.comment_user));
		assertEquals(3, adapter.getChildrenCount(2));
		// In group 2, child 0 is an audio comment of 3 seconds, child 1 a text comment and child 2
		// a reply to Carol.
		assertEquals("Nice reading, thanks!", text(row(2, 1), R.id.comment_detail_text));
		assertEquals("回复Carol", text(row(2, 2), R.id.comment_relay_to));
		assertEquals("3\"", text(row(2, 0), R.id.listitem_audio_time));
	}

	// Job 4: 15 comments a page, the next page by pull up; 4..7 likes make talent but no dub.
	@Test
	public void pagesCommentsByFifteen() throws Exception {
		// Twenty extra comments on post103; only comment 7 gets 5 likes, which puts it alone into
		// the talent group.
		for (int i = 0; i < 20; i++) {
			AVObject c = new AVObject("Comment");
			c.put("postObjectId", "post103");
			c.put("source", AVUser.createWithoutData("_User", "user002"));
			c.put("type", "text");
			c.put("text", "comment " + i);
			c.put("audioDuration", 0);
			c.put("likesCount", i == 7 ? 5 : 0);
			c.save();
		}
		AppTestSupport.signInWithLocalRow("alice", "12345678");
		openReader(103);
		// The first page caps group 2 at 15 of the 20.
		assertEquals(15, adapter.getChildrenCount(2));
		assertEquals(1, adapter.getChildrenCount(1));
		// A talent comment with 5 likes does not bring the dub layout.
		assertEquals(View.INVISIBLE, row(0, 0).findViewById(R.id.layout_dub).getVisibility());
		// The refresh listener is read from the pull layout by reflection and called directly with
		// 2, the pull-up request, instead of dragging.
		PullToRefreshBase.OnRefreshListener refresh = ReflectionHelpers.getField(
				reader.findViewById(R.id.Article_reader_list_layout), "mOnRefreshListener");
		refresh.onRefresh(2);
		awaitTasks();
		// The second page adds the remaining 5, making 20.
		assertEquals(20, adapter.getChildrenCount(2));
	}

	// Job 4 with no account (the start could not sign in): an article with likers still shows its row.
	@Test
	public void showsLikedArticleWithNoAccount() throws Exception {
		// No sign-in here: the row must still build, with the like count and the not-liked icon.
		openReader(101);
		View article = row(0, 0);
		assertEquals("3 人喜欢", text(article, R.id.textview_comment_header_likecount));
		assertEquals(R.drawable.detial_like, imageRes(article, R.id.article_like));
	}

	// Job 5: the like button adds this user once to the post's likes; count and likers follow.
	@Test
	public void likesTheArticleOnce() throws Exception {
		AppTestSupport.signInWithLocalRow("alice", "12345678");
		// Article 102 starts with one liker, user002.
		openReader(102);
		assertEquals("1 人喜欢", text(row(0, 0), R.id.textview_comment_header_likecount));
		// The second pass clicks again as the same user; count, avatars and likers list must stay
		// as after the first click.
		for (int i = 0; i < 2; i++) {
			row(0, 0).findViewById(R.id.article_like).performClick();
			awaitTasks();
			View article = row(0, 0);
			assertEquals("2 人喜欢", text(article, R.id.textview_comment_header_likecount));
			// Two likers fill follower_5 and follower_4 only.
			assertEquals(View.VISIBLE, follower(article, R.id.follower_4).getVisibility());
			assertEquals(View.INVISIBLE, follower(article, R.id.follower_3).getVisibility());
			assertEquals(R.drawable.detial_liked, imageRes(article, R.id.article_like));
			assertEquals("[user002, user001]", ids(cloud("Post", "post102").getList("likes")));
		}
		// A like that fails (a liker's account is gone) leaves the count and likers as they were.
		final boolean[] gone = new boolean[1];
		// Deleting a liker's user object makes the next like fail; the flag is awaited because the
		// delete runs in the background.
		cloud("_User", "user002").deleteInBackground(new DeleteCallback() {
			public void done(AVException e) {
				gone[0] = true;
			}
		});
		AppTestSupport.idleUntil(() -> gone[0]);
		row(0, 0).findViewById(R.id.article_like).performClick();
		awaitTasks();
		assertTrue(snackbars(reader).contains("点赞失败"));
		// After the failed like the row still shows the two earlier likers.
		assertEquals("2 人喜欢", text(row(0, 0), R.id.textview_comment_header_likecount));
		assertEquals(View.VISIBLE, follower(row(0, 0), R.id.follower_4).getVisibility());
	}

	// Job 6: liking a comment updates it in the cloud and on the row; a second like is refused.
	@Test
	public void likesACommentOnce() throws Exception {
		AppTestSupport.signInWithLocalRow("alice", "12345678");
		openReader(101);
		// Child 2 of group 2 is cmt203, which starts with no likes.
		row(2, 2).findViewById(R.id.comment_favor_btn).performClick();
		awaitTasks();
		View comment = row(2, 2);
		assertEquals("1", text(comment, R.id.textview_likescount));
		assertEquals(R.drawable.detial_liked, imageRes(comment, R.id.comment_favor_btn));
		assertEquals(View.VISIBLE, follower(comment, R.id.follower_5).getVisibility());
		assertEquals(1, cloud("Comment", "cmt203").getInt("likesCount"));
		assertEquals("[user001]", ids(cloud("Comment", "cmt203").getList("likes")));
		// Two more attempts follow; the refusal message must appear, and neither cmt203 nor cmt202
		// gains a like in the cloud.
		row(2, 2).findViewById(R.id.textview_likescount).performClick();
		row(1, 1).findViewById(R.id.favor_layout).performClick();
		awaitTasks();
		assertTrue(snackbars(reader).contains("你已经点过赞了啊"));
		assertEquals(1, cloud("Comment", "cmt203").getInt("likesCount"));
		assertEquals(4, cloud("Comment", "cmt202").getInt("likesCount"));
	}

	// Job 7: a text comment and a reply are saved, linked to the post and shown after the reload;
	// a fresh comment shows minutes ago, whatever the device's zone.
	@Test
	public void postsCommentAndReply() throws Exception {
		// Fixes the default zone so the new comment's time is formatted under UTC for the check
		// below.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		AppTestSupport.signInWithLocalRow("alice", "12345678");
		openReader(101);
		send("Lovely text.");
		// Sending reloads the comments; a fourth child in group 2 marks the end of the reload.
		awaitChildren(4);
		assertEquals("Alice", text(row(2, child("Lovely text.")), R.id.comment_user));
		assertEquals("0分钟前", text(row(2, child("Lovely text.")), R.id.comment_user_time));
		// Positions are looked up by text because a comment's place in group 2 is not fixed here.
		int carol = child("Nice reading, thanks!");
		// Clicking a comment row makes the next send a reply to its author, as the input's hint
		// shows.
		list.performItemClick(row(2, carol), list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, carol)), 0);
		assertEquals("回复Carol", ((TextView) reader.findViewById(R.id.edittext_comment_input)).getHint().toString());
		send("Thank you, Carol.");
		awaitChildren(5);
		assertEquals("回复Carol", text(row(2, child("Thank you, Carol.")), R.id.comment_relay_to));
		// The post's comments list holds the three sample comments plus both new ones, the reply
		// last.
		List<AVObject> comments = cloud("Post", "post101").getList("comments");
		assertEquals(5, comments.size());
		AVObject reply = cloud("Comment", comments.get(4).getObjectId());
		assertEquals("Thank you, Carol.", reply.getString("text"));
		assertEquals("user003", ((AVUser) reply.get("replyTo")).getObjectId());
		assertEquals("user001", ((AVUser) reply.get("source")).getObjectId());
		// The network drops once a comment is saved: the reload fails and the list keeps each comment once.
		send("One more.");
		// The network is cut only after the click, so the send has already started when the reload
		// that follows runs offline.
		shadowOf((ConnectivityManager) reader.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppTestSupport.idleUntil(() -> "网络未连接，请检查您的网络连接".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
		assertEquals(5, adapter.getChildrenCount(2));
	}

	// Job 7: no display name opens the login screen, a blocked user or no network is refused.
	@Test
	public void refusesCommentsFromUnnamedBlockedOrOffline() throws Exception {
		// Clearing alice's display name in the cloud makes the send open the login screen instead
		// of posting.
		AVObject alice = AVObject.createWithoutData("_User", "user001");
		alice.put("displayName", null);
		alice.save();
		AppTestSupport.signInWithLocalRow("alice", "12345678");
		openReader(101);
		send("Hello?");
		awaitTasks();
		// The login screen is started through the application, so it is read from the
		// application's shadow, not the reader's.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Signed in as dave, the send is refused with the blocked-user message.
		AppTestSupport.signInWithLocalRow("dave", "12345678");
		send("Hello?");
		awaitTasks();
		assertTrue(snackbars(reader).contains("由于曾经发布过不适当的言论,此用户禁止发布评论"));
		// bob may comment, so here only the missing network refuses the send.
		AppTestSupport.signInWithLocalRow("bob", "12345678");
		ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Activity.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		send("Hello?");
		awaitTasks();
		SweetAlertDialog offline = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offline.isShowing());
		assertEquals("网络未连接，请检查您的网络连接", offline.getTitleText());
		// None of the three attempts reached the cloud: both the post's list and a query on
		// postObjectId still count the three sample comments.
		assertEquals(3, cloud("Post", "post101").getList("comments").size());
		assertEquals(3, new AVQuery<AVObject>("Comment").whereEqualTo("postObjectId", "post101").find().size());
	}

	/**
	 * AppTestSupport.openReader builds the reader for the article with that message id; awaitTasks
	 * then lets its first loads finish before the list is read.
	 */
	private void openReader(int messageId) throws Exception {
		reader = AppTestSupport.openReader(messageId).get();
		list = ((PullToRefreshExpandableListView) reader.findViewById(R.id.Article_reader_list_layout)).getRefreshableView();
		adapter = (CommentDBEntityAdapter) list.getExpandableListAdapter();
		awaitTasks();
	}

	private void send(String text) {
		((TextView) reader.findViewById(R.id.edittext_comment_input)).setText(text);
		// Sending takes the text already placed in the input field.
		reader.findViewById(R.id.button_comment_send_text).performClick();
	}

	/**
	 * A marker runnable on the serial executor runs only after every task queued before it. Three
	 * rounds also drain tasks that those tasks queue in turn, up to three levels deep.
	 */
	private static void awaitTasks() throws Exception {
		for (int i = 0; i < 3; i++) {
			final boolean[] done = new boolean[1];
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				public void run() {
					done[0] = true;
				}
			});
			AppTestSupport.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return done[0];
				}
			});
		}
	}

	private void awaitChildren(final int count) throws Exception {
		// Polls until group 2 reaches exactly this count, so it returns as soon as the reload
		// lands.
		AppTestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getChildrenCount(2) == count;
			}
		});
	}

	/**
	 * Linear search in group 2; the text must be present, since nothing else ends the loop.
	 */
	private int child(String text) {
		int i = 0;
		while (!text.equals(((CommentEntity) adapter.getChild(2, i)).getTextContent())) {
			i++;
		}
		return i;
	}

	/**
	 * Passing null builds a new view each time, so the row always reflects the adapter's current
	 * data.
	 */
	private View row(int group, int child) {
		return adapter.getChildView(group, child, false, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static CircleImageView follower(View row, int id) {
		return (CircleImageView) row.findViewById(id);
	}

	private static int imageRes(View row, int id) {
		// The shadow reports which drawable resource the image was created from, which tells liked
		// and not-liked icons apart.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static AVObject cloud(String cls, String id) throws Exception {
		// Fetched fresh by id on each call, so it shows the store's state after the action.
		return new AVQuery<AVObject>(cls).get(id);
	}

	private static String ids(List<AVObject> objects) {
		// Builds "[a, b]" with ", " between ids, in the same form as List.toString.
		StringBuilder b = new StringBuilder();
		for (AVObject o : objects) {
			b.append(b.length() == 0 ? "" : ", ").append(o.getObjectId());
		}
		return "[" + b + "]";
	}

	private static String snackbars(Activity activity) {
		// Idles first so a pending snackbar is attached before the view tree is walked.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder b = new StringBuilder();
		collect(activity.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// Depth-first walk that collects every snackbar text in the window, one per line, so tests
		// can check with contains.
		if (v.getId() == android.support.design.R.id.snackbar_text) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}
}
