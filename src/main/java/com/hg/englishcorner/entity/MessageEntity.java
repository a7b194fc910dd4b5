/*
 * Holds one message row, a reply or a like, and converts it both ways. getInstanceFormCursor reads
 * a cursor row into fields, and getContentValues writes the fields back under the same column
 * names. The who and who_name lists are flattened into single text columns with @!# after each
 * entry, and addEntries undoes that flattening on read. Both lists start empty, so a fresh entity
 * writes empty strings for them.
 */
package com.hg.englishcorner.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageEntity extends DBEntity {

	/**
	 * getMessageDBFromAVOS treats only TYPE_REPLY specially; any other type string, TYPE_LIKE
	 * included, takes its like branch.
	 */
	public static final String TYPE_REPLY = "reply";
	public static final String TYPE_LIKE = "like";

	public String mType;
	public String mAudio;
	public String mText;
	public String mPostId;
	/**
	 * Kept as text; readUnReadMessageFromDB selects rows where it equals 0.
	 */
	public String mIsRead;
	public String mAudioDuration;
	public String mUpdateTime;
	public String mCommentId;
	/**
	 * User ids, paired by position with the display names in mWhoName, one per replier or liker.
	 */
	public List<String> mWho = new ArrayList<String>();

	public List<String> mWhoName = new ArrayList<String>();

	public static MessageEntity getInstanceFormCursor(Cursor c) {

		MessageEntity db = new MessageEntity();

		db.mAudio = c.getString(c.getColumnIndex("audio_url"));
		db.mText = c.getString(c.getColumnIndex("text"));
		db.mIsRead = c.getString(c.getColumnIndex("is_read"));
		db.mAudioDuration = c.getString(c.getColumnIndex("audioDuration"));
		db.mType = c.getString(c.getColumnIndex("message_type"));
		db.mUpdateTime = c.getString(c.getColumnIndex("updated_at"));
		db.mPostId = c.getString(c.getColumnIndex("post_id"));
		db.mCommentId = c.getString(c.getColumnIndex("comment_id"));

		// who / who_name hold each entry followed by "@!#", as getContentValues writes them
		String who = c.getString(c.getColumnIndex("who"));

		List<String> whoList = new ArrayList<String>();
		addEntries(who, whoList);

		db.mWho = whoList;

		String whoName = c.getString(c.getColumnIndex("who_name"));

		List<String> whoNameList = new ArrayList<String>();
		addEntries(whoName, whoNameList);

		db.mWhoName = whoNameList;

		return db;
	}

	/**
	 * Splits with limit -1 so trailing empty parts are kept, then drops the last part, the empty
	 * text after the final separator. For example, a@!#b@!# gives [a, b, ""] and then [a, b]. A
	 * null or empty column adds nothing.
	 */
	private static void addEntries(String joined, List<String> entries) {
		if (!TextUtils.isEmpty(joined)) {
			String[] parts = joined.split("@!#", -1);
			entries.addAll(Arrays.asList(parts).subList(0, parts.length - 1));
		}
	}

	@Override
	public ContentValues getContentValues() {

		ContentValues values = new ContentValues();

		// These column names must match the ones read in getInstanceFormCursor for a stored entity
		// to come back with the same fields.
		values.put("message_type", mType);
		values.put("post_id", mPostId);
		values.put("updated_at", mUpdateTime);

		// Uses the same joined layout that updateCommentPost builds.
		String who = "";

		for (String id : mWho) {
			who += id;
			who += "@!#";
		}
		values.put("who", who);
		who = "";
		for (String id : mWhoName) {
			who += id;
			who += "@!#";
		}
		values.put("who_name", who);

		values.put("text", mText);
		values.put("audio_url", mAudio);

		values.put("is_read", mIsRead);
		values.put("audioDuration", mAudioDuration);

		values.put("comment_id", mCommentId);

		return values;
	}

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public List<String> getWho() {
		return mWho;
	}

	public void setWho(List<String> mWho) {
		this.mWho = mWho;
	}

	public String getAudio() {
		return mAudio;
	}

	public void setAudio(String mAudio) {
		this.mAudio = mAudio;
	}

	public String getText() {
		return mText;
	}

	public void setText(String mText) {
		this.mText = mText;
	}

	public String getPostId() {
		return mPostId;
	}

	public void setPostId(String mPostId) {
		this.mPostId = mPostId;
	}

	public String getIsRead() {
		return mIsRead;
	}

	public void setIsRead(String isRead) {
		this.mIsRead = isRead;
	}

	public String getAudioDuration() {
		return mAudioDuration;
	}

	public void setAudioDuration(String mAudioDuration) {
		this.mAudioDuration = mAudioDuration;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.mUpdateTime = updateTime;
	}

	public List<String> getWhoName() {
		return mWhoName;
	}

	public void setWhoName(List<String> whoName) {
		this.mWhoName = whoName;
	}

	public String getCommentId() {
		return mCommentId;
	}

	public void setCommentId(String mCommentId) {
		this.mCommentId = mCommentId;
	}

}
