/*
 * Sets up app-wide state when the process starts and keeps it for the rest of the app. onCreate
 * stores the instance and application context in statics, then registers a connectivity receiver
 * that keeps mIsNetWork current. It also initializes the cloud backend, records screen metrics,
 * installs the crash handler, sets up the shake debugger outside the online build and configures
 * the image loader, then loads the first-launch flag and message update time from preferences.
 * Activities added through addActivity form an ordered list whose last entry is the top activity,
 * which exit() finishes before killing the process.
 */
package com.hg.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.hg.debug.ShakeListener;
import com.hg.debug.UMengDeviceDebug;
import com.hg.englishcorner.BuildConfig;
import com.hg.englishcorner.Config;
import com.hg.englishcorner.LoginActivity;
import com.hg.englishcorner.R;
import com.hg.englishcorner.entity.ArticleEntity;
import com.hg.englishcorner.entity.UserEntity;
import com.hg.leancloud.AVObjectManager;
import com.hg.log.HLog;
import com.hg.player.CachedMediaPlayer;
import com.hg.thread.RunnableManager;
import com.hg.util.SnackbarUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EnglishCornerApp extends Application implements ShakeListener.OnShakeListener{
	private static final String TAG = "EnglishCornerApp";
	/**
	 * Assigned in onCreate, so getInstance returns null before the Application is created.
	 */
	private static EnglishCornerApp mInstance = null;
	private static Context mContext = null;
	public ActivityManager mActivityManager = null;
	public AVUser mAVUser = null;
	public UserEntity mUserEntity = null;
	public ArticleEntity mReadingArticle = null;
	public boolean mIsNetWork = true;
	public boolean mIsFirstIn = false;
	public static int ScreenWidth = 0;
	public static int ScreenHeight = 0;
	public static float ScreenDensity = 0;
	public static int ScreenDensityDpi = 0;
	public CachedMediaPlayer CachePlayer = null;
	/**
	 * Static so that only one network alert exists at a time, across every activity that calls
	 * alertNetworkNotAvaliable.
	 */
	private static SweetAlertDialog mNetworkDialog = null;
	private BroadcastReceiver mNetworkStateIntentReceiver;
	private ShakeListener mShakeDebugger;
	private String mBaseCacheDir;

	/**
	 * Kept in insertion order: getTopActivity treats the last element as the top, and addActivity
	 * skips an activity already present.
	 */
	private List<Activity> activitys = new ArrayList<Activity>();
	/**
	 * Lock for mAVUser, taken by getMyAccount and setMyAccount.
	 */
	private Object mObjectAccountMutex = new Object();

	public boolean mUserLoginBinding = false; // 用户沒拉到用户信息之前的是否绑定过标志
	
	/**
	 * In-memory copy of the "messageUpdate" preference, loaded at the end of onCreate.
	 */
	private long messageUpdateTime;

	public static EnglishCornerApp getInstance() {
		return mInstance;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Any dialog still showing is dismissed first, so repeated calls leave one alert open,
	 * attached to the newest context passed in.
	 */
	public static void alertNetworkNotAvaliable(final Context activityContext) {
		if (mNetworkDialog != null) {
			mNetworkDialog.dismiss();
			mNetworkDialog = null;
		}

		mNetworkDialog = new SweetAlertDialog(activityContext, SweetAlertDialog.NORMAL_TYPE);
		mNetworkDialog
				.setTitleText("网络未连接，请检查您的网络连接")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						// Clearing the static here stops the next call from dismissing a dialog
						// that is already gone.
						mNetworkDialog.dismiss();
						mNetworkDialog = null;
					}
				});
		mNetworkDialog.show();
	}

	public String getBaseCacheDir() {
		return mBaseCacheDir;
	}

	public void setBaseCacheDir(String baseCacheDir) {
		mBaseCacheDir = baseCacheDir;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// These statics must be set before the steps below, since setMessageUpdateTime and
		// isOpenNetwork read mContext.
		mInstance = this;
		mContext = getApplicationContext();

		openLog();

		HLog.d(TAG, "##################################################");
		HLog.d(TAG, "application started......");

		registerNetworkReceiver();
		registerLocalServcie();
		register3thService();
		getScreenMetrics();

		/* 设置全局异常捕获器 */
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		// shake debugging is only enabled outside the online environment
		if (!BuildConfig.ENV_TYPE.equals("online")) {
			mShakeDebugger = new ShakeListener(this);
			mShakeDebugger.setOnShakeListener(this);
		}

		initImageLoader(this);
		
		// 获取首选项参数
        SharedPreferences pref = mContext.getSharedPreferences(getResources().getString(R.string.app_name),Context.MODE_PRIVATE);
        
        // 判断是否是第一次启动
        mIsFirstIn = pref.getBoolean("isFirstIn", true);
        if(mIsFirstIn) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isFirstIn", false);
            editor.commit();
            
            setMessageUpdateTime(0, true);
        }
        
        // toPref is false because the value has just been read from the same preference.
        setMessageUpdateTime(pref.getLong("messageUpdate", 0), false);
	}

	private void openLog() {
		// HLog output is switched off here in every build, so the HLog calls below print nothing.
		HLog.setEnabled(false);
	}

	private void registerLocalServcie() {
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	}

	private void getScreenMetrics() {
		// 获取屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();
		Context appContext = getApplicationContext();
		metric = appContext.getApplicationContext().getResources()
				.getDisplayMetrics();

		ScreenWidth = metric.widthPixels; // 宽度（PX）
		ScreenHeight = metric.heightPixels; // 高度（PX）
		ScreenDensity = metric.density; // 密度（0.75 / 1.0 / 1.5）
		ScreenDensityDpi = metric.densityDpi; // 密度DPI（120 / 160 / 240）
	}

	private void register3thService() {
		// Only the resource value "dev" selects the dev credentials; any other value initializes
		// the production keys.
		if (getResources().getString(R.string.config_app_key_env).equals("dev")) {
			AVOSCloud.initialize(getApplicationContext(),
					Config.DEV_APP_ID, Config.DEV_APP_KEY);
			HLog.d(TAG, "AVOS env dev");
		} else {
			AVOSCloud.initialize(getApplicationContext(),
					Config.PRO_APP_ID, Config.PRO_APP_KEY);
			HLog.d(TAG, "AVOS env pro");
		}
		AVOSCloud.setDebugLogEnabled(false);

		String channelId = AnalyticsConfig
				.getChannel(getApplicationContext());
		HLog.d(TAG, "youmeng channel info=" + channelId);

		/* Register Object Service */
		AVObjectManager.register();
	}

	/**
	 * Queries ConnectivityManager on each call instead of relying on mIsNetWork. It returns false
	 * both when there is no active network and when the active one reports it is not available.
	 */
	public boolean isOpenNetwork() {
		boolean result = true;
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			boolean isOpen = connManager.getActiveNetworkInfo().isAvailable();
			if (isOpen == true) {
				HLog.i(TAG, "[isOpenNetwork]network is avaliable");
			} else {
				HLog.i(TAG, "[isOpenNetwork]network is not avaliable");
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	// register net receiver
	public void registerNetworkReceiver() {
		IntentFilter networkStateChangedFilter = new IntentFilter();
		networkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetworkStateIntentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction()
						.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// With false as the default, a broadcast without EXTRA_NO_CONNECTIVITY is
					// treated as online.
					boolean noConnectivity = intent.getBooleanExtra(
							ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					if (noConnectivity) {
						HLog.i(TAG, "network is offline");
						mIsNetWork = false;
					} else {
						HLog.i(TAG, "network is online");
						mIsNetWork = true;
					}
				}
			}
		};
		registerReceiver(mNetworkStateIntentReceiver,
				networkStateChangedFilter);
	}

	// 注销网络状态广播
	private void unRegisterNetworkReceiver() {
		// Guards against unregistering a receiver that was never created.
		if (mNetworkStateIntentReceiver != null) {
			unregisterReceiver(mNetworkStateIntentReceiver);
		}
	}

	public void addActivity(Activity activity) {
		// An empty list always takes the activity, and a non-empty one takes it only if it is not
		// already present, so duplicates are never stored.
		if ((activitys != null) && (activitys.size() > 0)) {
			if (activitys.contains(activity)) {
			} else {
				activitys.add(activity);
			}
		} else {
			activitys.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		if ((activitys != null) && (activitys.size() > 0)) {
			if (activitys.contains(activity)) {
				activitys.remove(activity);
			}
		}
	}

	/**
	 * Returns null when no activity is tracked, and the login checks pass that value on to
	 * SnackbarUtil.
	 */
	public Activity getTopActivity() {
		if (activitys.size() == 0)
			return null;
		return activitys.get(activitys.size() - 1);
	}

	public void removeAllActivity() {
		HLog.d(TAG, "removeAllActivity activitys.size() is "
				+ activitys.size());
		if (activitys != null && activitys.size() > 0) {
			// Each tracked activity is asked to finish, and the list is then cleared in one step
			// instead of waiting on removeActivity calls.
			for (Activity activity : activitys) {
				HLog.d(TAG, "remove activity " + activity.getClass().toString());
				activity.finish();
			}
		}
		if (activitys != null) {
			activitys.clear();
		}
	}

	/**
	 * Teardown order: release the cached player, detach pending runnables, finish activities,
	 * unregister the network receiver, then let MobclickAgent save its data before the process is
	 * killed.
	 */
	public void exit() {
		if (CachePlayer != null) {
			CachePlayer.release();
			CachePlayer = null;
		}
		RunnableManager.getInstance().detachAll();
		removeAllActivity();
		unRegisterNetworkReceiver();
		MobclickAgent.onKillProcess(mContext);
		android.os.Process.killProcess(android.os.Process.myPid());
		
		HLog.d(TAG, "application terminate......");
		HLog.d(TAG, "##################################################");
		
		System.exit(0);
	}

	public ArticleEntity getReadingArticle() {
		return mReadingArticle;
	}

	/**
	 * The account reference is read under mObjectAccountMutex so a concurrent setMyAccount cannot
	 * interleave.
	 */
	public AVUser getMyAccount() {
		AVUser account = null;
		synchronized (mObjectAccountMutex) {
			account = mAVUser;
		}
		return account;
	}

	public void setMyAccount(AVUser myAccount) {
		synchronized (mObjectAccountMutex) {
			mAVUser = myAccount;
		}
	}

	/**
	 * Returns null when no account has been set yet.
	 */
	public String getMyAccountObjectId() {
		if (mAVUser == null) {
			return null;
		} else {
			return mAVUser.getObjectId();
		}
	}

	@Override
	public void onShake() {
		Toast.makeText(this,
				"设备信息"+UMengDeviceDebug.getDeviceInfo(this),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Uses a 2 MB frequency-limited memory cache holding one size per image, three normal-priority
	 * threads and LIFO order so the newest request loads first. Images go to an unlimited disk
	 * cache in the app's individual cache directory under hash-based file names, with 5 s connect
	 * and 30 s read timeouts.
	 */
	public void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		File cacheDir = StorageUtils.getIndividualCacheDirectory(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(1024, 800) // default = device screen dimensions
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))// connectTimeout (5 s),readTimeout (30 s)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 判断用戶是否登录
	 * 
	 * @param activity
	 */
	public boolean haveLogin(Activity activity) {
		// With no account it shows a network-failure snackbar and returns false. An account with
		// an empty "displayName" opens LoginActivity (only if some activity is tracked) and also
		// returns false; otherwise it returns true. FLAG_ACTIVITY_NEW_TASK is needed because
		// startActivity is called on the Application, not on an activity.
		boolean result = false;
		AVUser user = getMyAccount();
		if (user == null) {
			SnackbarUtil.showSnackbar(getTopActivity(),"用户信息获取失败，请检查网络连接");
		} else {
			String nickname = user.getString("displayName");
			if (TextUtils.isEmpty(nickname)) {
				if(getTopActivity() != null){
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 判断用戶是否登录
	 */
	public boolean haveLogin() {
		// Same decision as haveLogin(Activity) but never opens LoginActivity, so an account with
		// an empty "displayName" simply returns false.
		boolean result = false;
		AVUser user = getMyAccount();
		if (user == null) {
			SnackbarUtil.showSnackbar(getTopActivity(),"用户信息获取失败，请检查网络连接");
		} else {
			String nickname = user.getString("displayName");
			if (TextUtils.isEmpty(nickname)) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 获取系统消息最近更新时间
	 */
	public long getMessageUpdateTime() {
		return messageUpdateTime;
	}
	
	/**
	 * With toPref true the value is also written under "messageUpdate" in the preferences named by
	 * app_name, using commit so the write finishes before the method returns.
	 */
	public void setMessageUpdateTime(long messageUpdateTime, boolean toPref) {
		this.messageUpdateTime = messageUpdateTime;
		if(toPref) {
			SharedPreferences pref = mContext.getSharedPreferences(getResources().getString(R.string.app_name),Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong("messageUpdate", messageUpdateTime);
			editor.commit();
		}
	}

}
