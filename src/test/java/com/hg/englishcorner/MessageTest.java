/*
 * Robolectric tests of the rows MessageActivity stores in the message table for the account setUp
 * signs in. openMessages builds the activity, then queues an empty task on
 * AsyncTask.SERIAL_EXECUTOR and waits for it. That executor runs tasks one at a time in order, so
 * any work the activity queued there earlier is done by then. rows reads the table ordered by _id
 * as type, comment id, who and who_name.
 */
package com.hg.englishcorner;

import static org.junit.Assert.assertEquals;
import android.database.Cursor;
import android.os.AsyncTask;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.hg.AppTestSupport;
import com.hg.application.EnglishCornerApp;
import com.hg.englishcorner.entity.ECDatabaseMetaData;
import com.hg.englishcorner.entity.MessageEntity;
import com.hg.leancloud.AVCommentObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private AVUser carol;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startHost();
		carol = AppTestSupport.signIn("carol", "secret99");
	}

	// From the start: the reply to carol and the likes on her liked comment are stored; her own unchanged comment is not.
	@Test
	public void storesRepliesAndLikes() throws Exception {
		// A comment saved now with no likes must not show up in the rows.
		AVCommentObject mine = new AVCommentObject();
		mine.setSource(carol);
		mine.setText("Fresh, unliked");
		mine.setPostObjectId("post102");
		mine.save();
		openMessages();
		// who and who_name hold ids and names, each followed by @!#; the like row lists four users
		// in order.
		assertEquals("[reply cmt203 user001@!# Alice@!#, like cmt202 user001@!#user002@!#user004@!#user003@!# Alice@!#Bob@!#Dave@!#Carol@!#]",
				rows().toString());
		try (Cursor c = EnglishCornerApp.getContext().getContentResolver().query(
				ECDatabaseMetaData.MessageTableMetaData.CONTENT_URI, null, null, null, "_id")) {
			c.moveToLast();
			// getInstanceFormCursor turns the last row back into lists, in the same order.
			MessageEntity like = MessageEntity.getInstanceFormCursor(c);
			assertEquals("[user001, user002, user004, user003]", like.getWho().toString());
			assertEquals("[Alice, Bob, Dave, Carol]", like.getWhoName().toString());
		}
	}

	// After the last update only a comment changed since then counts: a new like on cmt202, not the older reply.
	@Test
	public void onlySinceLastUpdate() throws Exception {
		// An update time 1 ms in the past, followed by a likesCount increment saved after it,
		// leaves cmt202 as the only row stored.
		EnglishCornerApp.getInstance().setMessageUpdateTime(System.currentTimeMillis() - 1, false);
		AVCommentObject liked = AVObject.createWithoutData(AVCommentObject.class, "cmt202");
		liked.increment("likesCount");
		liked.save();
		openMessages();
		assertEquals(1, rows().size());
		assertEquals("like cmt202", rows().get(0).substring(0, 11));
	}

	// A user without a display name is not logged in: nothing is fetched or stored.
	@Test
	public void noDisplayNameStoresNothing() throws Exception {
		// put without save changes only the local user object.
		carol.put("displayName", "");
		openMessages();
		assertEquals(0, rows().size());
	}

	private static void openMessages() throws Exception {
		Robolectric.buildActivity(MessageActivity.class).setup();
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		AppTestSupport.idleUntil(() -> done.getCount() == 0);
	}

	private static List<String> rows() {
		List<String> rows = new ArrayList<>();
		try (Cursor c = EnglishCornerApp.getContext().getContentResolver().query(
				ECDatabaseMetaData.MessageTableMetaData.CONTENT_URI, null, null, null, "_id")) {
			while (c.moveToNext()) {
				rows.add(c.getString(c.getColumnIndex("message_type")) + " " + c.getString(c.getColumnIndex("comment_id"))
						+ " " + c.getString(c.getColumnIndex("who")) + " " + c.getString(c.getColumnIndex("who_name")));
			}
		}
		return rows;
	}
}
