/*
 * Wraps the cloud user calls that sign up, log in, look up and refresh an account keyed by the
 * device id, and reports each outcome to the caller as an Android Message. Every method takes a
 * Handler and an int tag; the callback sets what to AVOS_RESULT or AVOS_EXECPTION, copies the tag
 * into arg1 so one handler can tell requests apart, and puts the payload or the AVException in
 * obj. Login also stores the user in the application singleton. The refresh runs a blocking fetch
 * on a separate thread obtained from RunnableManager.
 */
package com.hg.avos;

import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SignUpCallback;
import com.hg.application.EnglishCornerApp;
import com.hg.log.HLog;
import com.hg.thread.BaseRunnable;
import com.hg.thread.RunnableManager;

import java.util.List;

public class UserOp {
	public static final String DEFAULT_PASSWD = "12345678";
	/**
	 * Column names of the user record on the server.
	 */
	public static final String COLUME_PROFILE_IMAGE = "profileImageUrl";
	public static final String COLUME_GENDER = "gender";
	public static final String COLUME_BLOCKED = "blocked";
	public static final String COLUME_LOCATION = "location";
	public static final String COLUME_DIAMOND_COUNT = "diamondCount";
	public static final String COLUME_OBJECT_ID = "objectId";
	public static final String COLUME_ONLINE = "online";
	public static final String COLUME_DISPLAY_NAME = "displayName";
	/**
	 * Message.what for a failed call; obj then holds the AVException.
	 */
	public static final int AVOS_EXECPTION = -16777215;
	/**
	 * Message.what for a successful call; obj holds the call's result, or null when there is none.
	 */
	public static final int AVOS_RESULT = -16777214;


	/**
	 * Looks up users whose username equals deviceId; on success obj is the list, which is empty
	 * when no account exists for that id.
	 */
	public static void isValidateUser(final String deviceId,final Handler handle, final int arg) {
		AVQuery<AVUser> query = AVUser.getQuery();
		query.whereEqualTo("username", deviceId);
		query.findInBackground(new FindCallback<AVUser>() {
			@Override
			public void done(List<AVUser> avObjects, AVException avException) {
				if (avException == null) {
					Message msg = new Message();
					msg.what = AVOS_RESULT;
					msg.arg1 = arg;
					msg.obj = avObjects;
					handle.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = arg;
					msg.what = AVOS_EXECPTION;
					msg.obj = avException;
					handle.sendMessage(msg);

				}
			}
		});
	}

	/**
	 * Creates the account with deviceId as username; a success message carries a null obj.
	 */
	public static void register(final String deviceId, final String passwd, final Handler handle, final int arg) {
		AVUser user = new AVUser();// 新建 AVUser 对象实例
		user.setUsername(deviceId);
		user.setPassword(passwd);
		user.signUpInBackground(new SignUpCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					Message msg = new Message();
					msg.what = AVOS_RESULT;
					msg.arg1 = arg;
					msg.obj = null;
					handle.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = arg;
					msg.what = AVOS_EXECPTION;
					msg.obj = e;
					handle.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * Success is judged by a non-null user rather than by a null exception; the success message
	 * carries the logged-in AVUser.
	 */
	public static void loginIn(final String deviceId, final String password,final Handler handle, final int arg) {
		AVUser.logInInBackground(deviceId, password, new LogInCallback<AVUser>() {
			@Override
			public void done(AVUser avUser, AVException avException) {
				if (avUser != null) {
					// 从服务器获取AVUser实例

					avUser.fetchInBackground(new GetCallback<AVObject>() {
						@Override
						public void done(AVObject avObject, AVException e) {
							if (e == null) {
								EnglishCornerApp.getInstance().setMyAccount((AVUser) avObject);
							}
						}
					});
					// Stores the login result at once so the account is available right away; the
					// fetch callback above replaces it with the refreshed copy only if that fetch
					// succeeds.
					EnglishCornerApp.getInstance().setMyAccount(avUser);
					Message msg = new Message();
					msg.what = AVOS_RESULT;
					msg.arg1 = arg;
					msg.obj = avUser;
					handle.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = arg;
					msg.what = AVOS_EXECPTION;
					msg.obj = avException;
					handle.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 刷新用户信息
	 */
	public static void getUserDetail(final AVUser user,final Handler handle, final int arg) {
		// The fetch in the runnable is blocking, so it runs on its own thread rather than on the
		// caller's.
		GetUserDetailRunnable getUserDetail = new GetUserDetailRunnable(user, handle, arg);
		Thread thr = RunnableManager.getInstance().attachThread("GetUserDetailRunnable", getUserDetail);
		thr.start();
	}

	private static class GetUserDetailRunnable extends BaseRunnable {
		private static final String TAG = "GetUserDetailRunnable";
		private Handler mHandler=null;
		private AVUser mUser;
		private int mArg;
		public GetUserDetailRunnable(AVUser user,Handler hanlder,int arg) {
			mHandler = hanlder;
			mUser = user;
			mArg = arg;
		}


		@Override
		public void onPrepare() {

		}

		@Override
		public boolean onRunning() {

			try {
				// Synchronous server round trip; it throws AVException on failure, which routes to
				// the error message below.
				mUser.fetch(COLUME_BLOCKED);
				Message msg = new Message();
				msg.what = AVOS_RESULT;
				msg.arg1 = mArg;
				msg.obj = null;
				// Sent from the worker thread; the Handler delivers it on the thread whose looper
				// it belongs to.
				mHandler.sendMessage(msg);
			} catch (AVException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = mArg;
				msg.what = AVOS_EXECPTION;
				msg.obj = e;
				mHandler.sendMessage(msg);
			}

			return false;
		}

		@Override
		public void onEnd() {
			HLog.e(TAG, "=============ExecptionDialogRunnable quit===========");
		}
	}


}
