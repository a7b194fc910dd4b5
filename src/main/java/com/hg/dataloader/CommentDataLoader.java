/*
 * Fetches the comments on the article currently being read from the LeanCloud backend and mirrors
 * them into the local comment provider. It reports their object ids to a registered listener. The
 * constructor captures the reading article and its post object id once. Both page methods start
 * the same background query for that post, or alert and report failure at once when offline. The
 * task inserts or updates each comment by object id and deletes local rows the helper flags. It
 * collects the ids in a list owned by the loader.
 */
package com.hg.dataloader;

import android.content.Context;
import android.os.AsyncTask;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.hg.application.EnglishCornerApp;
import com.hg.datamanager.IDataListener;
import com.hg.englishcorner.entity.ArticleEntity;
import com.hg.englishcorner.entity.CommentContentProviderHelper;
import com.hg.englishcorner.entity.CommentEntity;
import com.hg.leancloud.AVCommentObject;
import com.hg.leancloud.AVPostObject;
import com.hg.log.HLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentDataLoader implements IDataLoader {
	
	private final String TAG = "ArticleDataLoader";
	/**
	 * Shared by every task of this loader and emptied only by getFirstPage; synchronizedList makes
	 * each single add or clear atomic across the UI and task threads.
	 */
	public List<String> mUpdateStatement = Collections.synchronizedList(new ArrayList<String>());
	public Context mContext = null;
	private IDataListener mDataListener = null;
	private boolean mUpdateNewest = false;
	private EnglishCornerApp mApp = null;
	private String mPostObjectId = null;
	private ArticleEntity mArticle = null;
	
	public CommentDataLoader(Context context) {
		mContext = context;
		mApp = EnglishCornerApp.getInstance();
		// Needs the app to have a reading article set when the loader is built; a later change of
		// article doesn't reach this loader.
		mArticle = mApp.getReadingArticle();
		mPostObjectId = mArticle.getPostObjectId();
	}

	@Override
	public boolean getFirstPage(int itemCount) {
		mUpdateNewest = true;
		// Clearing here means a first page reports only ids gathered after this call.
		mUpdateStatement.clear();
		if (!mApp.isOpenNetwork()) {
			HLog.v(TAG, "[getFirstPage] network is offline, directly call OnDataFinish");
			EnglishCornerApp.alertNetworkNotAvaliable(mContext);
			mDataListener.onDataFinish(false, "network not avaliable", null, mUpdateNewest);
		} else {
			UpdateCommentAsyncTask updateTask = new UpdateCommentAsyncTask();
			try {
				// Builds a reference to the post from its id alone; if that throws, the error is
				// logged and the listener is never called.
				AVPostObject postObj = AVPostObject.createWithoutData(AVPostObject.class, mPostObjectId);
				updateTask.execute(postObj);
			} catch (Exception ex) {
				ex.printStackTrace();
				HLog.v(TAG, "create AVPostObject fault");
			}
		}
		return true;
	}

	@Override
	public boolean getNextPage(int itemCount, int maxId) {
		// itemCount and maxId are unused: the next page runs the same full query as the first.
		mUpdateNewest = false;
		if (!mApp.isOpenNetwork()) {
			HLog.v(TAG, "[getNextPage] network is offline, directly call OnDataFinish");
			EnglishCornerApp.alertNetworkNotAvaliable(mContext);
			mDataListener.onDataFinish(false, "network not avaliable", null, mUpdateNewest);
		} else {
			UpdateCommentAsyncTask updateTask = new UpdateCommentAsyncTask();
			try {
				AVPostObject postObj = AVPostObject.createWithoutData(AVPostObject.class, mPostObjectId);
				updateTask.execute(postObj);
			} catch (Exception ex) {
				ex.printStackTrace();
				HLog.v(TAG, "create AVPostObject fault");
			}
		}
		return false;
	}
	
	
	class UpdateCommentAsyncTask extends AsyncTask<AVPostObject, Integer, Boolean> {
		
		private String  faultReason;
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

		@Override
		protected Boolean doInBackground(AVPostObject... params) {
			AVPostObject postObject = params[0];
			
			AVQuery<AVCommentObject> queryComment = AVObject.getQuery(AVCommentObject.class);
			// Matches comments by the post's object id, newest update first, straight from the
			// network without the cache; the include calls ask for those related fields to come
			// back with each comment.
			queryComment.whereEqualTo("postObjectId", postObject.getObjectId());
			queryComment.setPolicy(AVQuery.CachePolicy.NETWORK_ONLY);
			queryComment.orderByDescending("updatedAt");
			queryComment.include("source");
			queryComment.include("likes");
			queryComment.include("likesCount");
			queryComment.include("replyTo");
			queryComment.include("toComment");
			try {
				List<AVCommentObject> results = queryComment.find();
				for (AVCommentObject tmp : results) {
					// One-element array the helper writes into; when it leaves 1 there and returns
					// null, the comment's local row is deleted below.
					int[] delete = {0};
					CommentEntity cdb = CommentContentProviderHelper.getCommentDBFromAVOS(tmp, mArticle, delete);
					if (cdb == null) {
						faultReason = "无法获取评论对象详细信息";
						if (delete[0] == 1) {
							HLog.e(TAG, "无法获取从LeanCloud中获取CommendDB对象,此用户内容被屏蔽");
							CommentContentProviderHelper.deleteCommentFromObjectId(mContext, tmp.getObjectId());
						} else {
							HLog.e(TAG, "无法获取从LeanCloud中获取CommendDB对象,内部错误");
						}
						// An unmappable comment is skipped but still sets faultReason, so a
						// successful run can report a non-null reason.
						continue;
					}
					
					if (!CommentContentProviderHelper.isExistObjectID(mContext, cdb.getObjectId())) {				
						CommentContentProviderHelper.insertCommentToDB(mContext, cdb);				
					} else {
						CommentContentProviderHelper.updateCommentPost(mContext, cdb);
					}
					
					// Added only for comments that were inserted or updated, never for skipped
					// ones.
					mUpdateStatement.add(cdb.getObjectId());
				}
				
			} catch (AVException e) {
				e.printStackTrace();
				HLog.e(TAG, "用户评论获取AV异常");
				faultReason = e.getMessage();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				HLog.e(TAG, "用户评论获取内部错误");
				faultReason = e.getMessage();
				return false;
			}
			return true;
		}
		
		@Override 
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The page-kind argument is null here for both outcomes, unlike the article
				// loader.
				mDataListener.onDataFinish(true, faultReason, mUpdateStatement, null);
			} else {
				mDataListener.onDataFinish(false, faultReason, null, null);
			}
		}
	}
			

	@Override
	public void registerDataListener(IDataListener listerner) {
		mDataListener = listerner;
	}



}
