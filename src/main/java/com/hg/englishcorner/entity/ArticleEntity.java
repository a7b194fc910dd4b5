/*
 * Data holder for one article, with three conversions that keep the remote object, the database
 * row and the in-memory fields in step. getInstanceFormAVOS fills it from a fetched ArticleAVOS,
 * and getInstanceFormCursor fills it from a stored row. getContentValues writes it back under the
 * same column names the cursor reader uses. Like and comment totals are kept as decimal strings,
 * matching how the helper stores them, and the users who liked an article are packed into one
 * delimited string. Dub name and image exist only in memory: no conversion to or from the database
 * touches them.
 */
package com.hg.englishcorner.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.avos.avoscloud.AVUser;
import com.hg.avos.ArticleAVOS;

import java.util.List;

public class ArticleEntity extends DBEntity {

	private int							mMessageId;
	private String						mObjectId;
	private String						mAudioUrl;
	private String						mImageUrl;
	private String						mSourceDisplayName;
	private String						mSourceUserName;
	private String						mUpdateTime;
	private String						mTextContent;
	private String						mPostObjectId;
	/**
	 * Count of likes as a decimal string, e.g. "3"; null when built from a remote article that has
	 * no post.
	 */
	private String						mLikeCount;
	private String						mCommentCount;
	/**
	 * Packed list of liking users, one objectId@profileImageUrl; entry per user, as built by
	 * setLikeUsers(List).
	 */
	private String						mLikeUsers;
	private String						mDubName;
	private String						mDubImageUrl;
	
	/**
	 * Copies fields from the remote article; the chained getData, getSource and getImage calls
	 * expect those parts to be present. When a post exists, the like and comment counts are the
	 * sizes of its lists, and a null or empty list both give "0". When it is absent, the post id
	 * and both counts stay null.
	 */
	public static ArticleEntity getInstanceFormAVOS(ArticleAVOS aavos) {
		ArticleEntity db = new ArticleEntity();
		
		db.mObjectId = aavos.getId();
		db.mMessageId = aavos.getMessageId();
		db.mUpdateTime = aavos.getUpdatedAt();
		
		db.mSourceDisplayName = aavos.getData().getSource().getDisplayName();
		db.mSourceUserName = aavos.getData().getSource().getUsername();
		db.mAudioUrl = aavos.getData().getUrl();
		db.mImageUrl = aavos.getData().getImage().get_url();
		db.mTextContent = aavos.getData().getText();
		ArticleAVOS.Article_post post;
		post = aavos.getData().getPost();
		if(post != null){
			
			db.mPostObjectId = post.getObjectId();
			List<ArticleAVOS.Aritical_likes> likeList;
			likeList = post.getLikes();
			if(likeList == null || likeList.size() == 0){
				db.mLikeCount = "0";
			}else{
				db.mLikeCount = String.valueOf(likeList.size());  			
			}
			List<ArticleAVOS.Aritical_comment> comments;
			comments = post.getComments();
			if(comments == null || comments.size() == 0){
				db.mCommentCount = "0";
			}else{
				db.mCommentCount = String.valueOf(comments.size());  
			}				
		}	
		return db;
	}

	/**
	 * Each column is found by name, so column order in the table does not matter; the dub fields
	 * are not read and stay null.
	 */
	public static ArticleEntity getInstanceFormCursor(Cursor cursor) {
		ArticleEntity db = new ArticleEntity();

		db.mObjectId = cursor.getString(cursor.getColumnIndex("avos_id"));
		db.mMessageId = cursor.getInt(cursor.getColumnIndex("message_id"));
		db.mUpdateTime = cursor.getString(cursor.getColumnIndex("updated_at"));
		
		db.mSourceDisplayName = cursor.getString(cursor.getColumnIndex("source_display_name"));
		db.mSourceUserName = cursor.getString(cursor.getColumnIndex("source_user_name"));
		db.mAudioUrl = cursor.getString(cursor.getColumnIndex("audio_url"));
		db.mImageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
		db.mLikeCount = cursor.getString(cursor.getColumnIndex("like"));
		db.mCommentCount = cursor.getString(cursor.getColumnIndex("comment"));
		db.mPostObjectId = cursor.getString(cursor.getColumnIndex("post_id"));
		db.mTextContent = cursor.getString(cursor.getColumnIndex("text_content"));	
		db.mLikeUsers = cursor.getString(cursor.getColumnIndex("likes_user"));
		return db;
	}
	
	/**
	 * Keys must match the names read in getInstanceFormCursor, or a stored article would come back
	 * with null fields; mMessageId goes in as an integer while the counts stay strings.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("avos_id",  mObjectId);
		cv.put("message_id", mMessageId);
		cv.put("updated_at", mUpdateTime);
		
		cv.put("source_display_name", mSourceDisplayName);
		cv.put("source_user_name", mSourceUserName);
		cv.put("audio_url", mAudioUrl);
		cv.put("image_url", mImageUrl);
		cv.put("like", mLikeCount);
		cv.put("comment", mCommentCount);	
		cv.put("post_id", mPostObjectId);
		cv.put("text_content", mTextContent);
		cv.put("likes_user", mLikeUsers);

		return cv;
	}

	public int getMessageId() {
		return mMessageId;
	}

	public void setMessageId(int mMessageId) {
		this.mMessageId = mMessageId;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}

	public String getObjectId() {
		return mObjectId;
	}

	public void setObjectId(String mObjectId) {
		this.mObjectId = mObjectId;
	}

	public String getSourceDisplayName() {
		return mSourceDisplayName;
	}

	public void setSourceDisplayName(String mSourceDsiplayName) {
		this.mSourceDisplayName = mSourceDsiplayName;
	}

	public String getSourceUserName() {
		return mSourceUserName;
	}

	public void setSourceUserName(String mSourceUserName) {
		this.mSourceUserName = mSourceUserName;
	}

	public String getAudioUrl() {
		return mAudioUrl;
	}

	public void setAudioUrl(String mAudioUrl) {
		this.mAudioUrl = mAudioUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}
	public String getTextContent() {
		return mTextContent;
	}

	public void setTextContent(String mTextContent) {
		this.mTextContent = mTextContent;
	}
	public String getPostObjectId() {
		return mPostObjectId;
	}

	public void setPostObjectId(String mPostObjectId) {
		this.mPostObjectId = mPostObjectId;
	}
	public String getLikeCount() {
		return mLikeCount;
	}

	public void setLikeCount(String mLikeCount) {
		this.mLikeCount = mLikeCount;
	}
	
	public String getCommentCount() {
		return mCommentCount;
	}

	public void setCommentCount(String mCommentCount) {
		this.mCommentCount = mCommentCount;
	}

	public String getLikeUsers() {
		return mLikeUsers;
	}

	/**
	 * Builds objectId@profileImageUrl; per user, e.g. two users give "a@x;b@y;"; an empty list
	 * stores an empty string, and the list must not be null.
	 */
	public void setLikeUsers(List<AVUser> avUsers) {
		String strUsers = "";
		
		for(AVUser user:avUsers){
			strUsers += (user.getObjectId()+"@"+user.getString("profileImageUrl")+";");
		}
		setLikeUsers(strUsers);
	}

	public void setLikeUsers(String likeUsers) {
		this.mLikeUsers = likeUsers;
	}

	public String getDubName() {
		return mDubName;
	}

	public void setDubName(String dubName) {
		this.mDubName = dubName;
	}

	public String getDubImageUrl() {
		return mDubImageUrl;
	}

	public void setDubImageUrl(String dubImageUrl) {
		this.mDubImageUrl = dubImageUrl;
	}
}
