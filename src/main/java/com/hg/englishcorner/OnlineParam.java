/*
 * Reads four MobclickAgent online config values into update rules: a force flag, the newest
 * version code, a min:max range of version codes, and a channel list or wildcard. Call getParam
 * before the getters; until then, and for any empty value, the fields keep their defaults of
 * false, -1 and null.
 */
package com.hg.englishcorner;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

public class OnlineParam {
	private boolean mForceUpdate = false;
	private int mNewVersion = -1;
	private int mMinVersion = -1;
	private int mMaxVersion = -1;
	private String[] mChannels;
	/**
	 * Set only when Update_Channel is exactly "*", in which case mChannels stays null.
	 */
	private boolean mAllChannels = false;

	public boolean isForceUpdate() {
		return mForceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.mForceUpdate = forceUpdate;
	}

	public int getNewVersion() {
		return mNewVersion;
	}

	public void setNewVersion(int newVersion) {
		this.mNewVersion = newVersion;
	}

	public int getMinVersion() {
		return mMinVersion;
	}

	public void setMinVersion(int minVersion) {
		this.mMinVersion = minVersion;
	}

	public int getMaxVersion() {
		return mMaxVersion;
	}

	public void setMaxVersion(int maxVersion) {
		this.mMaxVersion = maxVersion;
	}

	public String[] getChannls() {
		return mChannels;
	}



	public boolean getAllUpdate() {
		return mAllChannels;
	}

	public void getParam(Context context) {
		String forceUpdate = MobclickAgent.getConfigParams(context,
				"Update_Force");
		String newestVersion = MobclickAgent.getConfigParams(context,
				"Newest_Version");
		String updateRange = MobclickAgent.getConfigParams(context,
				"Update_Range");
		String channel = MobclickAgent.getConfigParams(context, "Update_Channel");
		if (!TextUtils.isEmpty(forceUpdate))
			mForceUpdate = forceUpdate.equals("True");
		if (!TextUtils.isEmpty(newestVersion)) {
			// Integer.valueOf throws NumberFormatException on non-numeric text, and getParam does
			// not catch it.
			mNewVersion = Integer.valueOf(newestVersion);
		}

		if (!TextUtils.isEmpty(updateRange)) {
			String[] rangeArray = updateRange.split(":");
			// "10:15" gives min 10 and max 15. Any other part count, such as "10" or "10:12:15",
			// leaves both at -1.
			if (rangeArray.length == 2) {
				mMinVersion = Integer.valueOf(rangeArray[0]);
				mMaxVersion = Integer.valueOf(rangeArray[1]);
			}
		}
		if(!TextUtils.isEmpty(channel)){
			if(channel.equals("*")){
				mAllChannels = true;
			}else{
				// "a:b" yields {"a", "b"}, which StartUpActivity compares exactly against the
				// install's channel.
				mChannels = channel.split(":");
			}
		}
	}
}
