/*
 * Holds one row of the local comment table and converts it in both directions.
 * getInstanceFormCursor builds an instance from the current cursor row, and getContentValues turns
 * the fields back into values that the content provider can insert or update. Both directions use
 * the column names from CommentTableMetaData, so a new column must be added to both. setLikeUsers
 * packs a list of AVUser objects into the single likes-user text column, and getSourceProfileImage
 * adds a fixed query suffix to the stored image URL when it is read.
 */
package com.hg.englishcorner.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.avos.avoscloud.AVUser;
import com.google.gson.Gson;
import com.hg.englishcorner.entity.ECDatabaseMetaData.CommentTableMetaData;

import java.util.List;

public class CommentEntity extends DBEntity {
    private int mMessageId;
    private String mPostId;
    private String mUpdateTime;
    private String mObjectId;
    private String mSourceDisplayName;
    private String mSourceObjectId;
    private String mSourceProfileImage; // The profileImage URL of  comment's creator of the message
    private String mLikeCount; // record the like count;
    private String mAudioUrl;
    private String mTextContent;
    private String mReplyToDisplayName;
    private String mType;
    private float mAudioDuration;
    private String mMyLike;
    /**
     * Text made of "objectId@imageUrl;" entries when filled by setLikeUsers, or any text passed to
     * setLikesUsers.
     */
    private String mLikesUsers;

    /**
     * Reads only the row the cursor currently points at, so the caller must first move it to a
     * valid row. Each of the fifteen columns is looked up by name, so a query projection must
     * include every one of them. The row's _id is not read.
     */
    public static CommentEntity getInstanceFormCursor(Cursor c) {
        CommentEntity db = new CommentEntity();
        db.mMessageId = c.getInt(c.getColumnIndex(CommentTableMetaData.MESSAGE_ID));
        db.mPostId = c.getString(c.getColumnIndex(CommentTableMetaData.POST_ID));
        db.mObjectId = c.getString(c.getColumnIndex(CommentTableMetaData.COMMENT_AVOS_ID));
        db.mUpdateTime = c.getString(c.getColumnIndex(CommentTableMetaData.UPDATED_AT));
        db.mSourceObjectId = c.getString(c.getColumnIndex(CommentTableMetaData.SOURCE_OBJECTID));
        db.mSourceDisplayName = c.getString(c.getColumnIndex(CommentTableMetaData.DISPLAY_NAME));
        db.mSourceProfileImage = c.getString(c.getColumnIndex(CommentTableMetaData.PROFILE_URL));
        db.mAudioUrl = c.getString(c.getColumnIndex(CommentTableMetaData.AUDIO));
        db.mTextContent = c.getString(c.getColumnIndex(CommentTableMetaData.TEXT));
        db.mReplyToDisplayName = c.getString(c.getColumnIndex(CommentTableMetaData.REPLY_TO));
        // The likes_count column is declared INTEGER, but it is read as text: a stored 12 comes
        // back as "12".
        db.mLikeCount = c.getString(c.getColumnIndex(CommentTableMetaData.LIKES_COUNT));
        db.mType=c.getString(c.getColumnIndex(CommentTableMetaData.TYPE));
        db.mAudioDuration=c.getFloat(c.getColumnIndex(CommentTableMetaData.AUDIO_DURATION));
        db.mMyLike=c.getString(c.getColumnIndex(CommentTableMetaData.MY_LIKE));
        db.mLikesUsers=c.getString(c.getColumnIndex(CommentTableMetaData.LIKES_USER));
        return db;
    }

    /**
     * Writes every field, nulls included, under its column name. It stores the raw
     * mSourceProfileImage rather than getSourceProfileImage(), so the suffix is not written and a
     * read-then-write round trip leaves the URL unchanged. _id is not included, so SQLite assigns
     * it on insert.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(CommentTableMetaData.MESSAGE_ID, mMessageId);
        cv.put(CommentTableMetaData.POST_ID, mPostId);
        cv.put(CommentTableMetaData.COMMENT_AVOS_ID, mObjectId);
        cv.put(CommentTableMetaData.UPDATED_AT, mUpdateTime);
        cv.put(CommentTableMetaData.SOURCE_OBJECTID, mSourceObjectId);
        cv.put(CommentTableMetaData.DISPLAY_NAME, mSourceDisplayName);
        cv.put(CommentTableMetaData.PROFILE_URL, mSourceProfileImage);
        cv.put(CommentTableMetaData.AUDIO, mAudioUrl);
        cv.put(CommentTableMetaData.TEXT,mTextContent);
        cv.put(CommentTableMetaData.REPLY_TO, mReplyToDisplayName);
        cv.put(CommentTableMetaData.LIKES_COUNT, mLikeCount);
        cv.put(CommentTableMetaData.TYPE, mType);
        cv.put(CommentTableMetaData.AUDIO_DURATION, mAudioDuration);
        cv.put(CommentTableMetaData.MY_LIKE, mMyLike);
        cv.put(CommentTableMetaData.LIKES_USER, mLikesUsers);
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

    public void setSourceDisplayName(String mSourceDisplayName) {
        this.mSourceDisplayName = mSourceDisplayName;
    }

    public String getSourceObjectId() {
        return mSourceObjectId;
    }

    public void setSourceObjectId(String sourceObjectId) {
        mSourceObjectId = sourceObjectId;
    }

    public String getSourceProfileImage() {
        if(mSourceProfileImage!=null && mSourceProfileImage.length()>5) {
            return mSourceProfileImage + "?imageView2/1/w/160/h/160";
        }else{
            return mSourceProfileImage;
        }
    }

    public void setSourceProfileImage(String profileImage) {
        mSourceProfileImage = profileImage;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public void setAudioUrl(String mAudioUrl) {
        this.mAudioUrl = mAudioUrl;
    }

    public String getTextContent() {
        return mTextContent;
    }

    public void setTextContent(String mTextContent) {
        this.mTextContent = mTextContent;
    }

    public String getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(String mLikeCount) {
        this.mLikeCount = mLikeCount;
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String mPostId) {
        this.mPostId = mPostId;
    }

    public String getReplyToDisplayName() {
        return mReplyToDisplayName;
    }

    public void setReplyToDisplayName(String mReplyToDisplayName) {
        this.mReplyToDisplayName = mReplyToDisplayName;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public float getAudioDuration() {
        return mAudioDuration;
    }

    public void setAudioDuration(float audioDuration) {
        this.mAudioDuration = audioDuration;
    }

    public String getMyLike() {
        return mMyLike;
    }

    public void setMyLike(String mylike) {
        this.mMyLike = mylike;
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public String getLikesUsers() {
        return mLikesUsers;
    }

    public void setLikesUsers(String likesUser) {
        mLikesUsers = likesUser;
    }

    public void setLikeUsers(List<AVUser> avUsers){
        StringBuilder sb= new StringBuilder();
        for(AVUser user: avUsers){
            String imageUrl=user.getString("profileImageUrl")==null?null:user.getString("profileImageUrl")+"?imageView2/1/w/160/h/160";
            sb.append(user.getObjectId()+"@"+imageUrl+";");
        }
        setLikesUsers(sb.toString());
    }

    /**
     * Serialises the object with Gson's default reflection, so the JSON keys are the field names
     * such as mPostId. The profile image appears without the suffix, because the field is read
     * directly.
     */
    public String dump() {
        return new Gson().toJson(this);
    }
}
