/*
 * Moves message records between remote LeanCloud comment objects and the local message table,
 * reached through a ContentResolver. getMessageDBFromAVOS turns an AVCommentObject into a
 * MessageEntity. insertCommentToDB stores that entity through its ContentValues, and
 * updateCommentPost later refreshes the row with the same comment_id. isExistObjectID reports
 * whether such a row is already present, and readUnReadMessageFromDB reads unread rows back as
 * entities. All methods are static and share no state beyond the content provider.
 */
package com.hg.englishcorner.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.hg.leancloud.AVCommentObject;
import com.hg.log.HLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MessageContentProviderHelper {

	private static final String TAG = "MessageContentProviderHelper";

	/**
	 * Appends each row whose is_read is '0' to msgArray, newest updated_at first, and returns how
	 * many were added. Any failure, including a null cursor, returns -1, but entries added before
	 * the failure stay in msgArray.
	 */
	public static int readUnReadMessageFromDB(Context context,
			List<MessageEntity> msgArray) {

		Uri uri = ECDatabaseMetaData.MessageTableMetaData.CONTENT_URI;

		ContentResolver contentR = context.getContentResolver();
		Cursor c = null;
		int nCount = 0;

		try {
			c = contentR.query(uri, null, "is_read==\'0\'", null,
					"updated_at DESC");

			while (c.moveToNext()) {

				MessageEntity tmp = MessageEntity.getInstanceFormCursor(c);
				msgArray.add(tmp);
				nCount++;
			}

		} catch (Exception e) {
			return -1;
		} finally {

			if (c != null) {
				c.close();
			}
		}

		return nCount;
	}

	/**
	 * Works on the comment table rather than the message table, removing every row whose objectId
	 * equals the argument; an unknown id deletes nothing.
	 */
	public static void deleteCommentFromObjectId(final Context context,
			String objectId) {

		Uri uri = ECDatabaseMetaData.CommentTableMetaData.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();

		String where = "objectId=?";
		String[] selectionArg = { objectId };

		resolver.delete(uri, where, selectionArg);

	}

	/**
	 * 插入一条数据到数据库
	 * 
	 * @param context
	 * @param comment
	 */
	public static void insertCommentToDB(final Context context,
			MessageEntity comment) {

		// Stores the whole entity as a new message row without checking whether its comment_id
		// already exists; getContentValues joins who and who_name in the layout
		// getInstanceFormCursor splits.
		Uri uri = ECDatabaseMetaData.MessageTableMetaData.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = comment.getContentValues();
		resolver.insert(uri, values);

	}

	/**
	 * 更新数据库数据
	 * 
	 * @param context
	 * @param commentTmp
	 */
	public static void updateCommentPost(Context context,
			MessageEntity commentTmp) {

		// Rewrites only updated_at, who, who_name and is_read of rows matching the entity's
		// comment id; text, audio and type keep their stored values.
		Uri uri = ECDatabaseMetaData.MessageTableMetaData.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();

		ContentValues values = new ContentValues();

		values.put("updated_at", commentTmp.getUpdateTime());
		// Puts @!# after every entry, the same layout getContentValues writes, so
		// getInstanceFormCursor can read it back; the list [a, b] becomes a@!#b@!#.
		String who = "";
		for (String id : commentTmp.getWho()) {
			who += id;
			who += "@!#";

		}

		values.put("who", who);
		// Reset before the buffer is reused for names, otherwise who_name would start with the
		// ids.
		who = "";

		for (String id : commentTmp.getWhoName()) {
			who += id;
			who += "@!#";

		}
		values.put("who_name", who);

		values.put("is_read", commentTmp.getIsRead());

		resolver.update(uri, values, "comment_id=?",
				new String[] { String.valueOf(commentTmp.getCommentId()) });
	}

	/**
	 * 是否存在ObjectID
	 * 
	 * @param context
	 * @param objectID
	 * @return
	 */
	public static boolean isExistObjectID(Context context, String objectID) {

		// Returns true when at least one message row has this comment_id; a query error or a null
		// cursor is swallowed and reported as false.
		Uri uri = ECDatabaseMetaData.MessageTableMetaData.CONTENT_URI;
		ContentResolver contentR = context.getContentResolver();
		Cursor c = null;

		boolean bFound = false;

		try {

			String where = "comment_id=?";

			c = contentR.query(uri, null, where,
					new String[] { String.valueOf(objectID) }, null);

			while (c.moveToNext()) {

				bFound = true;

			}

		} catch (Exception e) {

		} finally {

			if (c != null) {
				c.close();
			}
		}

		return bFound;

	}

	/**
	 * Builds an unsaved MessageEntity from a remote comment, leaving is_read null. Returns null if
	 * any step throws, for example an audio file present without a duration.
	 */
	public static MessageEntity getMessageDBFromAVOS(AVCommentObject object,
			String type) {

		MessageEntity tmpDb = new MessageEntity();
		try {

			tmpDb.setType(type);
			tmpDb.setPostId(object.getPostId());
			tmpDb.setCommentId(object.getObjectId());

			// An attached audio file takes precedence: its URL and duration are kept and the text
			// is not copied, and only without audio is the text stored.
			AVFile avAudio = object.getAVFile("audio");
			if (avAudio != null) {
				String avAudioUrl = avAudio.getUrl();
				tmpDb.setAudio(avAudioUrl);
				Number duration = object.getAudioDuration();
				// Stored as the float's string form, so a duration of 3 becomes 3.0.
				tmpDb.setAudioDuration(String.valueOf(duration.floatValue()));
			} else {
				tmpDb.setText(object.getText());
			}
			/*
			 * 针对type进行区分
			 */
			if (MessageEntity.TYPE_REPLY.equals(type)) {

				// A reply is stamped with its creation time and credited to the single source
				// user; any other type takes the like branch below.
				Date updatedAt = object.getCreatedAt();
				Calendar cal = Calendar.getInstance();
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				cal.setTime(updatedAt);

				// Calendar and formatter both use GMT+8, so an instant at 16:30 UTC is written as
				// 00:30 of the next day; this fixed-width text sorts in time order for the
				// updated_at DESC query.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

				tmpDb.setUpdateTime(df.format(cal.getTime()));

				// 添加评论者

				String userObjectId = object
						.getSource().getObjectId();

				List<String> userList = new ArrayList<String>();
				userList.add(userObjectId);
				tmpDb.setWho(userList);

				String userName = object
						.getSource().getString("displayName");
				List<String> userNameList = new ArrayList<String>();
				userNameList.add(userName);

				tmpDb.setWhoName(userNameList);

				HLog.e(TAG, "添加评论用户" + userObjectId + "-" + userName);

			} else {

				// A like message uses the object's last update time and lists every user in likes,
				// keeping ids and display names at matching positions.
				Date updatedAt = object.getUpdatedAt();
				Calendar cal = Calendar.getInstance();
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				cal.setTime(updatedAt);

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

				tmpDb.setUpdateTime(df.format(cal.getTime()));

				/*
				 * 取所有Likes的用户
				 */
				List<AVUser> likeUsers = object.getList("likes");

				// Without a likes list the entity keeps its initial empty who and who_name lists.
				if (likeUsers != null) {

					List<String> userList = new ArrayList<String>();
					List<String> userNameList = new ArrayList<String>();
					for (AVUser tmp : likeUsers) {

						userList.add(tmp.getObjectId());

						String name = tmp
								.getString("displayName");
						userNameList.add(name);

						HLog.e(TAG, "添加喜爱用户" + tmp.getObjectId() + "-" + name);

					}

					tmpDb.setWho(userList);
					tmpDb.setWhoName(userNameList);

				} else {

					HLog.e(TAG, "调试用户信息" + object.getObjectId());
				}

			}
			return tmpDb;
		} catch (Exception e) {

			e.printStackTrace();

			HLog.e(TAG, e.getMessage());
			return null;
		}
	}

}
