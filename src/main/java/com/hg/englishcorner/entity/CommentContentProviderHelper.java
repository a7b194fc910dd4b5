/*
 * Static helpers for the comment table behind the content provider, plus a converter from a
 * fetched remote comment to a CommentEntity. getCommentDBFromAVOS builds the row, tying it to its
 * parent article through message id and post id, and precomputes whether the current account liked
 * it. insertCommentToDB stores that row, and isExistObjectID checks whether a comment with the
 * same objectId is already cached. readCommentFromDB pages through a post's comments newest first.
 * updateCommentPost and deleteCommentFromObjectId change or remove a single comment keyed by
 * objectId.
 */
package com.hg.englishcorner.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.hg.application.EnglishCornerApp;
import com.hg.leancloud.AVCommentObject;
import com.hg.log.HLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CommentContentProviderHelper {
	private static final String TAG = "CommentContentProviderHelper";
	
	/**
	 * Appends up to limits comments of the given post to comment_list, newest first, and returns
	 * how many were added, or -1 on failure.
	 */
	public static int readCommentFromDB(Context context, List<CommentEntity> comment_list,
			String postObjectId, int limits) {

		Uri uri;
		ContentResolver resolver;
		String where;
		String[] whereArgs;
		String limit;
		Cursor cursor = null;
		int count = 0;

		uri = ECDatabaseMetaData.CommentTableMetaData.CONTENT_URI;
		resolver = context.getContentResolver();
		try {
			where = "postId" + "==?";
			whereArgs = new String[]{String.valueOf(postObjectId)};
			// Ordering by updated_at works as time order because getCommentDBFromAVOS stores it as
			// fixed-width yyyy-MM-dd HH:mm:ss text, which sorts lexicographically in the same
			// order as time.
			limit = " "+"updated_at"
					+ " DESC LIMIT " + String.valueOf(limits);
			HLog.d(TAG, "[readArticleFromDB] db read sql where = " + where
					+ " limit = " + limit);
			cursor = resolver.query(uri, null, where, whereArgs, limit);
			while (cursor.moveToNext()) {
				CommentEntity tmp = CommentEntity.getInstanceFormCursor(cursor);
				comment_list.add(tmp);
				count++;
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Removes every row whose objectId equals id; when none matches, no row changes.
	 */
	public static void deleteCommentFromObjectId(Context context,String id){
		Uri uri;
		ContentResolver resolver;
		String where;
		String whereArgs[];
		
		uri = ECDatabaseMetaData.CommentTableMetaData.CONTENT_URI;
		resolver = context.getContentResolver();
		where = "objectId"+"=?";
		whereArgs= new String[]{id}; 
		resolver.delete(uri, where, whereArgs);
	}
	
	public static void insertCommentToDB(Context context,CommentEntity adb){
		Uri uri;
		ContentResolver resolver;
		ContentValues values;
		
		uri = ECDatabaseMetaData.CommentTableMetaData.CONTENT_URI;
		resolver = context.getContentResolver();
		values = adb.getContentValues();
		resolver.insert(uri, values);
	}
	
	/**
	 * Rewrites only the like-related columns (liking users, count and my-like flag) of the row
	 * with this objectId, each value turned into text through String.valueOf.
	 */
	public static void updateCommentPost(Context context,CommentEntity adb){
		Uri uri = ECDatabaseMetaData.CommentTableMetaData.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv;
		String where;
		String whereArgs[];
		cv = new ContentValues();
		
		cv.put("likes_user", String.valueOf(adb.getLikesUsers()));
		cv.put("likes_count", String.valueOf(adb.getLikeCount()));
		cv.put("my_like",String.valueOf(adb.getMyLike()));
		where = "objectId"+"=?";
		whereArgs= new String[]{String.valueOf(adb.getObjectId())}; 
		resolver.update(uri, cv, where, whereArgs);
	}
	
	/**
	 * True if a comment with this objectId is cached; false if not or if the query fails.
	 */
	public static boolean isExistObjectID(Context context,String objectId){
		Uri uri;
		ContentResolver resolver;
		boolean bFound = false;
		Cursor cursor = null;
		String where;
		String[] whereArgs;
		
		
		
		uri=ECDatabaseMetaData.CommentTableMetaData.CONTENT_URI;
		resolver=context.getContentResolver();
		try{
			where="objectId"+"==?";
			whereArgs = new String[]{String.valueOf(objectId)};
			cursor = resolver.query(uri, 
					null, 
					where, 
					whereArgs, 
					null);
			while(cursor.moveToNext()){
				bFound = true;
			}
		}catch(Exception e){
			return bFound;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return bFound;
	}
	
	/**
	 * Returns null both on any exception and when the comment has no author. Only the missing
	 * author sets delete[0] to 1, so the caller must pass an array with at least one element and
	 * reset it itself.
	 */
	public static CommentEntity  getCommentDBFromAVOS(AVCommentObject commentObject,ArticleEntity article,int[] delete){
		CommentEntity tmpDb;
		tmpDb = new CommentEntity();
		try{
			tmpDb.setMessageId(article.getMessageId());
		    tmpDb.setPostId(article.getPostObjectId());
		    String objectId = commentObject.getObjectId();
	    	tmpDb.setObjectId(objectId);
	    	
	    	SimpleDateFormat df;
	    	Date updatedAt;
	    	updatedAt = commentObject.getUpdatedAt();
	    	Calendar calendar = Calendar.getInstance();
	    	calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	    	calendar.setTime(updatedAt);
			// The formatter's GMT+8 zone decides the wall-clock time written, e.g. an instant at
			// 02:00 UTC is stored as 10:00.
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	    	tmpDb.setUpdateTime(df.format(calendar.getTime()));
	    	String likesCount;
	    	Number num;
	    	num = commentObject.getLikesCount();
	    	if(num != null){
	    		likesCount = num.toString();
	    		tmpDb.setLikeCount(likesCount);
	    	}else{
	    		tmpDb.setLikeCount("0");
	    	}
	    	
	    	String myObjectId = EnglishCornerApp.getInstance().getMyAccountObjectId();
	    	// Starts at "0" and becomes "1" if the signed-in account's objectId appears among the
	    	// likers; with no signed-in id it stays "0".
	    	tmpDb.setMyLike("0");
	    	List<AVUser> users = commentObject.getList("likes");
	    	if(users != null && users.size() > 0){
	    		String result="";
	    		String usersID;
	    		String usersProfile;
	    		for(AVUser likeUser:users){
	    			usersID = likeUser.getObjectId();
	    			usersProfile = likeUser.getString("profileImageUrl");
	    			// Uses the same objectId@profileImageUrl; packing as
	    			// ArticleEntity.setLikeUsers; with no likers the field is never set.
	    			result += (usersID+"@"+usersProfile+";");
	    			if((myObjectId != null)&&(myObjectId.equals(likeUser.getObjectId()))){
	    				tmpDb.setMyLike("1");
	    			}
	    		}
	    		tmpDb.setLikesUsers(result);
	    	}
	    	String type;
	    	type = commentObject.getType();
	    	tmpDb.setType(type);
	    	AVFile avAudio;
	    	avAudio = commentObject.getAVFile("audio");
	    	if(avAudio == null){
	    		tmpDb.setAudioUrl(null);
	    	}else{
	    		String avAudioUrl; 
	    		avAudioUrl = avAudio.getUrl();
	    		tmpDb.setAudioUrl(avAudioUrl);	
	    	}
	    	// The duration is read whether or not an audio file exists; any exception here goes to
	    	// the catch and the whole conversion returns null.
	    	num = commentObject.getAudioDuration();
	    	tmpDb.setAudioDuration(num.floatValue());
	    	String text;
	    	text = commentObject.getText();
	    	tmpDb.setTextContent(text);
	    	AVUser source;
	    	source = commentObject.getSource();
	    	if(source == null){
	    		// the comment's author is gone, so the comment counts as deleted
	    		HLog.e(TAG,"评论被删除");
	    		delete[0] = 1;
	    		tmpDb = null;
	    	}else{
	    		String userDisplayName;
		    	String userImageUrl;
		    	String userObjectId;
	    		userDisplayName = source.getString("displayName");
	    		userImageUrl = source.getString("profileImageUrl");
		    	userObjectId = source.getObjectId();
	    		tmpDb.setSourceProfileImage(userImageUrl);
	    		tmpDb.setSourceDisplayName(userDisplayName);
	    		tmpDb.setSourceObjectId(userObjectId);
	    		
	    		AVUser replyTo;
	    		replyTo = commentObject.getReplyTo();
	    		// Only the replied-to user's display name is kept; it is null when the comment
	    		// replies to nobody.
	    		if(replyTo != null){
	    			String userReplyName;
	    			userReplyName = replyTo.getString("displayName");
	    			tmpDb.setReplyToDisplayName(userReplyName);
	    		}else{
	    			tmpDb.setReplyToDisplayName(null);
	    		}
	    	}
			return tmpDb;
		}catch(Exception e){
			e.printStackTrace();
			HLog.e(TAG,e.getMessage());
		}
		return null;
	}
}
