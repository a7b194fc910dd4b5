/*
 * Runs the splash screen. With network, it first decides from online config whether this build is
 * offered an update; then, once the device passes a support check, it signs in to the cloud
 * backend and opens the main tab screen. Sign-in is a chain of async UserOp calls whose replies
 * come back to mHandler with a request id in arg1: look up the user named by the Android ID,
 * register if absent, log in, fetch details and store them locally. A failure at any step goes
 * straight to the main screen. Success waits until about START_ACTIVITY_ON_SCREEN ms have passed
 * since sign-in began.
 */
package com.hg.englishcorner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.hg.application.EnglishCornerApp;
import com.hg.application.SupportCheckPoint;
import com.hg.avos.UserOp;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.hg.diagnosis.PhoneInfo;
import com.hg.englishcorner.entity.UserContentProviderHelper;
import com.hg.englishcorner.entity.UserEntity;
import com.hg.log.HLog;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

public class StartUpActivity extends AbstractBaseActivity {

	/**
	 * The minimum time in ms the splash stays up, measured from mStartTime, which onLogin sets.
	 */
	private final int START_ACTIVITY_ON_SCREEN = 2000;
	/**
	 * These request ids are passed to UserOp and come back in msg.arg1 to route each reply.
	 */
	private final int AVOS_QUERY_USER_ID = 1;
	private final int AVOS_REGISTER_ID = 2;
	private final int AVOS_LOGIN_ID = 3;
	private final int AVOS_GET_USER_DETAIL = 4;
	private Context mContext = null;
	/**
	 * True when no local password was found, so the detail step inserts a local record instead of
	 * updating one.
	 */
	private boolean mFisrtIniDb = false;
	private long mStartTime = 0;
	private long mEndTime = 0;
	
	private Handler mHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_startup);
		
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		// Without network the update check is skipped entirely.
		if(!EnglishCornerApp.getInstance().isOpenNetwork()){
			onLogin();
		}else{
			OnlineParam onlineParam = new OnlineParam();	
			onlineParam.getParam(this);
			int newVersion = onlineParam.getNewVersion();
			// A missing Newest_Version leaves -1, which skips the update path.
			if (BuildConfig.VERSION_CODE < newVersion) {
				int minVersion = onlineParam.getMinVersion();
				int maxVersion = onlineParam.getMaxVersion();
				
				// Only builds inside [min, max] are offered the update. With range 10:15, builds 9
				// and 16 both go straight to login. If the range is missing, max is -1, so a
				// positive build code always skips the update.
				if (BuildConfig.VERSION_CODE < minVersion || BuildConfig.VERSION_CODE > maxVersion) {
					onLogin();
				}else{
					boolean allChannel = onlineParam.getAllUpdate();
					boolean needUpdate = allChannel;
					// Without the wildcard, the update applies only if this install's channel
					// appears in the list.
					if(!allChannel){
						String channel = AnalyticsConfig.getChannel(getApplicationContext());
						String[] channels = onlineParam.getChannls();
						if(channels != null){
							for(String tmp:channels){
								if(tmp.equals(channel)){
									needUpdate = true;
									break;
								}
							}
						}
					}
					
					if(needUpdate){
						// On the forced path, statuses other than 6 do nothing in the listener, so
						// login is not started from here.
						if(onlineParam.isForceUpdate()){
							// Allows the update prompt on mobile data as well as wifi.
							UmengUpdateAgent.setUpdateOnlyWifi(false);
							UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener(){

								@Override
								public void onClick(int status) {
									// 用户选择了暂不更新
									if(status == 6){
										SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
										pDialog.setCancelable(false);
										pDialog.setTitleText("版本提示信息")
										.setContentText("重要版本，请勿忽略，请在wifi环境下开启程序进行升级")
										.setConfirmText("好吧,听你的也无妨")
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											
											@Override
											public void onClick(SweetAlertDialog sDialog) {
												Intent intent = new Intent();
												// Sends the app's exit broadcast before closing this
												// screen and the application.
												intent.setAction("com.hg.english.exits");
												sendBroadcast(intent);
												finish();
												mApp.exit();
												
											}
										})
										;
										
										pDialog.show();
									}
								}
								});
							UmengUpdateAgent.forceUpdate(this);
						}else{

							UmengUpdateAgent.forceUpdate(this);
							// On the optional path, any button status continues to login.
							UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener(){

								@Override
								public void onClick(int status) {
									onLogin();
								}});
						}
					}else{
						onLogin();
					}
				}
			}else{
				onLogin();
			}
		}
	}

	public void onLogin(){
		// A device that fails the support check gets a non-cancelable dialog whose only action
		// exits, and sign-in never starts.
		boolean isCheckOk = SupportCheckPoint.check(this);
		if(!isCheckOk){
			SweetAlertDialog dialog = new SweetAlertDialog(mContext,SweetAlertDialog.ERROR_TYPE)
			.setTitleText("能力检测")
			.setContentText("您的手机缺少功能组件，无法支持本程序运行，谢谢您的支持")
			.setConfirmText("退出")
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					finish();
					mApp.exit();
				}
			});
			dialog.setCancelable(false);
			dialog.show();
			return;
		}
		
		// Replies from every UserOp call below arrive here; what carries the reply type and arg1
		// carries the request id.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Replies that come after the screen was closed are dropped.
				if (isFinishing()) {
					return;
				}
				if (msg.what == UserOp.AVOS_EXECPTION) {
					dispatchAvosException(msg.obj, msg.arg1);
				} else if (msg.what == UserOp.AVOS_RESULT) {
					dispatchAvosResult(msg.obj, msg.arg1);						
						
				}
			}
			
		};
		//查看本地用户信息是否已经初始化，如果没有初始化，使用默认密码
		mApp.mUserEntity = new UserEntity();
		// The device's Android ID is used as the account's user name before the local store is
		// consulted.
		mApp.mUserEntity.mUserName = PhoneInfo.getAndroidID(mContext);
		UserContentProviderHelper.getUserInfoFromLocal(mContext, mApp.mUserEntity);
		// No stored password means there is no local record yet, so the default password is used
		// and the later save is an insert.
		if(mApp.mUserEntity.mPassWord == null){
			mApp.mUserEntity.mPassWord = UserOp.DEFAULT_PASSWD;
			mFisrtIniDb = true;
		}
		
		//检查录音权限
		openPermission();
		
		//记录开始时间
		mStartTime = System.currentTimeMillis();
		// A cached backend session skips the query, register and login chain and goes straight to
		// the detail fetch.
		AVUser currentUser = AVUser.getCurrentUser();
		if (currentUser == null) {
			//启动登陆
			startLogin();
		}else{
			//如果本地之前有登陆过用户信息，直接从服务器下载用户信息就可以了，无需再次反复注册
			//从服务器获取用户信息
			mApp.setMyAccount(currentUser);
			Thread getDetailUserThread = new Thread(new Runnable(){

				@Override
				public void run() {
					try {
						// The background thread waits 2000 ms before the fetch; an interrupt only
						// cuts the wait short.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					UserOp.getUserDetail(mApp.getMyAccount(), mHandler, AVOS_GET_USER_DETAIL);
				}});
			getDetailUserThread.start();
		}
	}
	
	private void startLogin() {
		UserOp.isValidateUser(mApp.mUserEntity.mUserName,mHandler,AVOS_QUERY_USER_ID);
	}

	private void registerUser(){
		UserOp.register(mApp.mUserEntity.mUserName,mApp.mUserEntity.mPassWord,mHandler, AVOS_REGISTER_ID);
	}
	
	private void loginUser(){
		UserOp.loginIn(mApp.mUserEntity.mUserName,mApp.mUserEntity.mPassWord,mHandler,AVOS_LOGIN_ID);
	}
	private void stopLogin() {
	}
	
	private void dispatchAvosException(Object obj, int request){
		// Every request id ends the same way: the error is logged and the main screen opens
		// without saving user details locally.
		AVException avObj = (AVException) obj;
		if(request == AVOS_QUERY_USER_ID){
			HLog.e(TAG, "query user to server fault. "+avObj.getMessage());
			enterMainAcitivity();
		}else if(request == AVOS_REGISTER_ID){
			HLog.e(TAG, "register user to server fault. "+avObj.getMessage());
			enterMainAcitivity();
		}else if(request == AVOS_LOGIN_ID){
			HLog.e(TAG, "user login to server fault. "+avObj.getMessage());
			enterMainAcitivity();
		}else if(request == AVOS_GET_USER_DETAIL){
			HLog.e(TAG, "user user detai infomation fault. "+avObj.getMessage());
			enterMainAcitivity();
		}
	}
	
	private void dispatchAvosResult(Object obj, int request){
		if(request == AVOS_QUERY_USER_ID){
			@SuppressWarnings("unchecked")
			List<AVUser> result = (List<AVUser>) obj;
			// A null or empty result means the name is free, so the user is registered; any match
			// leads to login.
			if ((result == null) || (result.size() == 0)) {// 用户名在服务器不存在,开始注册用户
				registerUser();
			} else { // 用户名在服务器已经存在，直接登陆
				loginUser();
			}
		}else if(request == AVOS_REGISTER_ID){
			//注册成功了，继续登陆
			HLog.d(TAG, "user register to server ok");
			loginUser();
		}else if(request == AVOS_LOGIN_ID){
			HLog.d(TAG, "user loging to server ok");
			// The logged-in user becomes the app's account, and its details are fetched through
			// the same handler.
			mApp.setMyAccount((AVUser)obj);
			UserOp.getUserDetail((AVUser)obj,mHandler, AVOS_GET_USER_DETAIL);
		}else if(request == AVOS_GET_USER_DETAIL){
			if(mFisrtIniDb){
				UserContentProviderHelper.saveUserInfoToLocal(mContext, mApp.getMyAccount(), mApp.mUserEntity);
			}else{
				UserContentProviderHelper.updateUserInfoToLocal(mContext, mApp.getMyAccount(), mApp.mUserEntity);
			}
			
			mEndTime = System.currentTimeMillis();
			// A sign-in that took 1500 ms leaves 2000 - 1500 = 500 ms of delay, while one that
			// took 2600 ms gives -600.
			int delayTime = (int) (START_ACTIVITY_ON_SCREEN-(mEndTime-mStartTime));
			// The rest of the time on screen is waited out by the handler, not by the main thread; the
			// handler treats a negative delay, time already spent, as none.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					enterMainAcitivity();
					finish();
				}
			}, delayTime);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		HLog.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		HLog.d(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Drops pending replies and the delayed switch, so a destroyed splash does not open
			// the main screen.
			mHandler.removeCallbacksAndMessages(null);
		}
		HLog.d(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopLogin();
			finish();
		}
		// Returns false for every key, so no key is reported as consumed.
		return false;
	}
	
	public void enterMainAcitivity(){
	    AVUser currentUser = mApp.getMyAccount();
	    // A user whose blocked field is 1 is warned but still enters the main screen.
	    if((currentUser!=null)&&(currentUser.getInt("blocked") == 1)){
	    	Toast.makeText(mContext,"您已经被取消评论权限,请约束自己的言行",Toast.LENGTH_LONG).show();
	    }
		Intent intent = new Intent();
		intent.setClass(this, MainActivityUsingTab.class);
		startActivity(intent);
		finish();
	}

	public void openPermission(){
		final PackageManager pm = getPackageManager();
		boolean permission = (PackageManager.PERMISSION_GRANTED == pm
				.checkPermission("android.permission.RECORD_AUDIO",
						mContext.getPackageName()));
		
		// When RECORD_AUDIO is not granted, a MediaRecorder is created and released at once and
		// the permission is checked again. Either result is only logged and does not stop startup.
		if(!permission){
			HLog.e(TAG, mContext.getPackageName()+" miss permission [android.permission.RECORD_AUDIO]");
			MediaRecorder mr = new MediaRecorder();
			mr.release();
		}
		
		permission = PackageManager.PERMISSION_GRANTED == pm
				.checkPermission("android.permission.RECORD_AUDIO",mContext.getPackageName());
		
		if(!permission){
			HLog.e(TAG, mContext.getPackageName()+" miss permission [android.permission.RECORD_AUDIO]");
		}
	}
}
