/*
 * Shows the messages screen and, each time it starts while a user is logged in, launches three
 * background queries against the cloud backend for comment objects linked to the current account's
 * object id. All three use the same cutoff, which is the application's stored message update time.
 * Replies addressed to the user are turned into MessageEntity rows tagged "reply", and changed
 * comments written by the user become rows tagged "like". Both kinds are inserted into the local
 * message store. The third query only logs the user's comments created after the cutoff.
 */
package com.hg.englishcorner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.hg.application.EnglishCornerApp;
import com.hg.control.pulltorefresh.PullToRefreshListView;
import com.hg.englishcorner.entity.MessageContentProviderHelper;
import com.hg.englishcorner.entity.MessageEntity;
import com.hg.leancloud.AVCommentObject;
import com.hg.log.HLog;
import com.hg.util.SnackbarUtil;

import java.util.Date;
import java.util.List;

/**
 * The list views are only looked up in onViewCreated, and none of the three tasks reads or writes
 * them.
 */
public class MessageActivityFragment extends AbstractBaseFragment {
	
	protected final Context mContext = this.getActivity();

	private PullToRefreshListView mPullSearchListView;
	private ListView mListView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	          Bundle savedInstanceState) { 				          
	   return inflater.inflate(R.layout.fragment_message, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mPullSearchListView = (PullToRefreshListView) view
				.findViewById(R.id.message_refresh_list);
		mListView = mPullSearchListView.getRefreshableView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Nothing is fetched for a logged-out user. Each task gets the account's object id as its
		// only parameter and reads it as param[0].
		if(mApp.haveLogin()){
			GetAllCommentToMe getAllCommentToMe = new GetAllCommentToMe();
			
			getAllCommentToMe.execute(mApp.getMyAccount().getObjectId());
			
			GetAllCommentArticle getAllCommentArticle = new GetAllCommentArticle();
			getAllCommentArticle.execute(mApp.getMyAccount().getObjectId());
			
			GetAllLikeToMe getAllLikeToMe = new GetAllLikeToMe();
			getAllLikeToMe.execute(mApp.getMyAccount().getObjectId());
		}
	}


	/**
	 * 获取评论我的消息
	 */
	class GetAllCommentToMe extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Keeps the exception message from doInBackground so that onPostExecute can show it on the
		 * UI thread.
		 */
		private String faultReason;
		@Override
		protected Boolean doInBackground(String... param) {
			try {
				 AVQuery<AVCommentObject> queryComment = AVObject
						.getQuery(AVCommentObject.class);
				AVUser tmpUser = AVObject.createWithoutData(
						AVUser.class, param[0]);
				// createWithoutData builds a user pointer from the object id alone, so the account
				// does not need to be fetched before matching replyTo against it.
				queryComment.whereEqualTo("replyTo", tmpUser);
				Date updateTime = new Date();
				 long lastUpdate = EnglishCornerApp.getInstance().getMessageUpdateTime();
				 // The cutoff is in epoch milliseconds and the comparison is strict. A stored
				 // value of 0, for example, matches every reply ever made.
				 updateTime.setTime(lastUpdate);
				 queryComment.whereGreaterThan("createdAt", updateTime);
				// NETWORK_ONLY bypasses the query cache, so each run reads the server's current
				// rows.
				queryComment.setPolicy(AVQuery.CachePolicy.NETWORK_ONLY);
				queryComment.include("postObjectId"); // 同时获取帖子
				// With include, the returned comments carry the fields of the objects these
				// pointers refer to, not just their ids.
				queryComment
						.include("source");
				// find() blocks, which is why it runs inside doInBackground. An empty list inserts
				// nothing and still returns true.
				List<AVCommentObject> list = queryComment.find();
				for (AVCommentObject tmp : list) {
					HLog.w(TAG, "评论我的" + tmp.getObjectId());
					
					MessageEntity msgEntity = MessageContentProviderHelper.getMessageDBFromAVOS(tmp, "reply");
					
					MessageContentProviderHelper
					.insertCommentToDB(
							EnglishCornerApp.getContext(),
							msgEntity);
				}

			} catch (AVException e) {
				e.printStackTrace();
				// Either catch ends the task with false, but rows inserted before the failure stay
				// in the store.
				faultReason = e.getMessage();
				return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				faultReason = ex.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Success shows nothing; only a failure produces a snackbar.
			if (result) {
				
			} else {
				SnackbarUtil.showSnackbar(getActivity(), "获取消息失败[" + faultReason + "]，请稍后再试");
			}
		}
	}
	
	
	
	
	/**
	 * 获取赞我的消息
	 */
	class GetAllLikeToMe extends AsyncTask<String, Integer, Boolean> {

		private String faultReason;
		@Override
		protected Boolean doInBackground(String... param) {
			try {
				 AVQuery<AVCommentObject> queryComment = AVObject
						.getQuery(AVCommentObject.class);
				AVUser tmpUser = AVObject.createWithoutData(
						AVUser.class, param[0]);
				// Matches comments whose source is the user, so these are the user's own comments.
				queryComment.whereEqualTo("source", tmpUser);
				queryComment.setPolicy(AVQuery.CachePolicy.NETWORK_ONLY);
				queryComment.include("postObjectId"); // 同时获取帖子
				
				//只找上次更新消息之后有变动的
				 Date updateTime = new Date();
				 long lastUpdate = EnglishCornerApp.getInstance().getMessageUpdateTime();
				 updateTime.setTime(lastUpdate);
				 // Filtering on updatedAt instead of createdAt also returns older comments that
				 // were modified after the cutoff.
				 queryComment.whereGreaterThan("updatedAt", updateTime);
				 queryComment.include("source");
				 queryComment.include("likes");
				
				List<AVCommentObject> list = queryComment.find();
				for (AVCommentObject tmp : list) {
						// A comment never modified since it was posted has equal timestamps and is
						// only logged. A comment created at T and updated at T+5 min is stored as
						// a "like" message.
						if(tmp.getCreatedAt().equals(tmp.getUpdatedAt())){
							//如果更新时间和创建时间相等，说明是我以前发布的一条消息
							HLog.d(TAG, "这是我以前发布的一条消息，这条评论ID="+tmp.getObjectId());
						}else{
							HLog.w(TAG, "赞我的,这条评论数据ID="+tmp.getObjectId());
							MessageEntity msgEntity = MessageContentProviderHelper.getMessageDBFromAVOS(tmp, "like");
							MessageContentProviderHelper
							.insertCommentToDB(
									EnglishCornerApp.getContext(),
									msgEntity);
						}
				}

			} catch (AVException e) {
				e.printStackTrace();
				faultReason = e.getMessage();
				return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				faultReason = ex.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				
			} else {
				SnackbarUtil.showSnackbar(getActivity(), "获取消息失败[" + faultReason + "]，请稍后再试");
			}
		}
	}
	
	/**
	 * 获取我发布的评论
	 */
	class GetAllCommentArticle extends AsyncTask<String, Integer, Boolean> {

		private String faultReason;
		@Override
		protected Boolean doInBackground(String... param) {
			try {
				 AVQuery<AVCommentObject> queryComment = AVObject
						.getQuery(AVCommentObject.class);
				AVUser tmpUser = AVObject.createWithoutData(
						AVUser.class, param[0]);
				// Uses the same source filter as GetAllLikeToMe but on createdAt, so it finds
				// comments the user posted after the cutoff.
				queryComment.whereEqualTo("source", tmpUser);
				queryComment.setPolicy(AVQuery.CachePolicy.NETWORK_ONLY);
				queryComment.include("postObjectId"); // 同时获取帖子
				
				 Date updateTime = new Date();
				 long lastUpdate = EnglishCornerApp.getInstance().getMessageUpdateTime();
				 updateTime.setTime(lastUpdate);
				 queryComment.whereGreaterThan("createdAt", updateTime);
				 
				List<AVCommentObject> list = queryComment.find();
				for (AVCommentObject tmp : list) {
					HLog.d(TAG, "我发布的" + tmp.getObjectId());
				}

			} catch (AVException e) {
				e.printStackTrace();
				faultReason = e.getMessage();
				return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				faultReason = ex.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Unlike the other two tasks, a failure here shows no snackbar.
			if (result) {
				
			}
		}
	}
	
}
