/*
 * Static helpers that read and write the article table through the content provider URI, so
 * callers never build a full SQL statement. Each read builds a selection string on message_id and
 * runs a ContentResolver query. Rows are turned into objects with
 * ArticleEntity.getInstanceFormCursor, and the cursor is closed in a finally block.
 * getMaxMessageID and getMinMessageID give the range of ids already cached, which
 * readArticleFromDB can then page through downward. Writes go the other way: an ArticleEntity
 * becomes ContentValues for insert, or only its like and comment counts are updated.
 */
package com.hg.englishcorner.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hg.log.HLog;

import java.util.List;

public class ArticleContentProviderHelper {
	
	
	private static final String TAG = "ArticleContentProviderHelper";
	/**
	 * 
	 * @param lowId It means we search record between lowId and highId, or -1 for no lower bound
	 * @param highId Upper bound (exclusive) of the searched message ids
	 * @return The amount of articles read, or -1 on error
	 */
	public static int readArticleFromDB(Context context,List<ArticleEntity> articleList,int lowId,int highId,int limits){
		Uri uri;
		ContentResolver resolver;
		String where;
		String limit;
		Cursor cursor=null;
		int count=0;
		
		uri=ECDatabaseMetaData.ArticleTableMetaData.CONTENT_URI;
		resolver=context.getContentResolver();
		try{
			// Both bounds are exclusive: lowId=10, highId=20 matches ids 11 to 19, and with lowId
			// -1 every id below highId matches.
			if(lowId != -1){
				where = "message_id"+"<"+highId+ " and "+
						 "message_id"+">"+lowId;
			}else{				
				where = "message_id"+"<"+highId;
			}
			// The sort-order argument carries both the descending order and the LIMIT clause, so
			// the newest rows come first; with limits=5 and ids 11..19 the list gains 19, 18, 17,
			// 16, 15.
			limit=" "+"message_id"+" DESC LIMIT "+String.valueOf(limits);
			HLog.d(TAG,"[readArticleFromDB] db read sql where = "+ where +" limit = "+ limit);
			cursor = resolver.query(uri, null, where, null, limit);
			// Rows are appended to the caller's list rather than replacing its contents, and count
			// is only the number added by this call.
			while(cursor.moveToNext()){
				ArticleEntity tmp=ArticleEntity.getInstanceFormCursor(cursor);
				articleList.add(tmp);
				count++;
			}
		}catch(Exception e){
			// Any exception, including one from a null cursor, yields -1; rows appended before the
			// failure stay in the list.
			return -1;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Returns the largest cached message_id, or 0 if the query throws; MAX gives a single row, so
	 * the loop reads it once.
	 */
	public static int getMaxMessageID(Context context){
		Uri uri;
		ContentResolver resolver;
		int selectId = 0;
		Cursor cursor = null;
		String selection;
		
		
		uri=ECDatabaseMetaData.ArticleTableMetaData.CONTENT_URI;
		resolver=context.getContentResolver();
		try{
			selection = "MAX("+"message_id"+")";
			cursor = resolver.query(uri, 
					new String[]{selection}, 
					null, 
					null, 
					null);
			while(cursor.moveToNext()){
				// The column is looked up by the same expression text used in the projection,
				// since SQLite names an unaliased result column after that expression.
				selectId = cursor.getInt(cursor.getColumnIndex(selection));
			}
		}catch(Exception e){
			return selectId;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return selectId;
	}
	/**
	 * True when at least one row has this message_id; false when none does or the query fails.
	 */
	public static boolean isExistMessageID(Context context,int messageID){
		Uri uri;
		ContentResolver resolver;
		boolean bFound = false;
		Cursor cursor = null;
		String where;
		
		
		
		uri=ECDatabaseMetaData.ArticleTableMetaData.CONTENT_URI;
		resolver=context.getContentResolver();
		try{
			where="message_id"+"=="+messageID;
			cursor = resolver.query(uri, 
					null, 
					where, 
					null, 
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
	 * Mirror of getMaxMessageID using MIN, with the same 0 result on failure.
	 */
	public static int getMinMessageID(Context context){
		Uri uri;
		ContentResolver resolver;
		int selectId = 0;
		Cursor cursor = null;
		String selection;
		
		
		uri=ECDatabaseMetaData.ArticleTableMetaData.CONTENT_URI;
		resolver=context.getContentResolver();
		try{
			selection = "MIN("+"message_id"+")";
			cursor = resolver.query(uri, 
					new String[]{selection}, 
					null, 
					null, 
					null);
			while(cursor.moveToNext()){
				selectId = cursor.getInt(cursor.getColumnIndex(selection));
			}
		}catch(Exception e){
			return selectId;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return selectId;
	}
	/**
	 * Inserts every column produced by ArticleEntity.getContentValues without checking for an
	 * existing row; isExistMessageID is the separate check for that.
	 */
	public static void insertArticleToDB(Context context,ArticleEntity adb){
		Uri uri;
		ContentResolver resolver;
		ContentValues values;
		
		uri = ECDatabaseMetaData.ArticleTableMetaData.CONTENT_URI;
		resolver = context.getContentResolver();
		values = adb.getContentValues();
		resolver.insert(uri, values);
	}
	
	/**
	 * Rewrites only the like and comment columns of the row matching the article's message_id,
	 * storing both counts as text and leaving other columns as they were.
	 */
	public static void updateArticlePost(Context context,ArticleEntity adb){
		Uri uri = ECDatabaseMetaData.ArticleTableMetaData.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv;
		String where;
		String whereArgs[];
		cv = new ContentValues();
		
		HLog.d(TAG,"[updateArticlePost] update messgeId = "+adb.getMessageId()+" like = "+adb.getLikeCount()+" comment = "+adb.getCommentCount());
		cv.put("like", String.valueOf(adb.getLikeCount()));
		cv.put("comment", String.valueOf(adb.getCommentCount()));
		where = "message_id"+"=?";
		whereArgs= new String[]{String.valueOf(adb.getMessageId())}; 
		resolver.update(uri, cv, where, whereArgs);
	}
	
	/**
	 * Returns the first row whose message_id matches, or null when none matches or the query
	 * fails, and logs how many milliseconds the lookup took.
	 */
	public static ArticleEntity readArticleByMessageId(Context context,int messageId){
		Uri uri;
		ContentResolver resolver;
		String where;
		Cursor cursor=null;
		ArticleEntity tmp = null;
		long start_time;
		long end_time;
		long spend_time;
		
		start_time = System.currentTimeMillis();
		uri=ECDatabaseMetaData.ArticleTableMetaData.CONTENT_URI;
		resolver=context.getContentResolver();
		try{
			where = "message_id"+"=="+messageId;
			HLog.d(TAG,"[readArticleByMessageId] db read sql where = "+ where );
			cursor = resolver.query(uri, null, where, null, null);
			while(cursor.moveToNext()){
				tmp=ArticleEntity.getInstanceFormCursor(cursor);
				break;
			}
		}catch(Exception e){
			return null;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		// Timing is logged only on the success path, because the catch block returns early.
		end_time = System.currentTimeMillis();
		spend_time = end_time - start_time;
		HLog.i(TAG,"get one recored from db = "+spend_time);
		return tmp;
	}
}
