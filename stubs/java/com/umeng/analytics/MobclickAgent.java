// Stand-in for the analytics agent and its online parameters: records nothing; parameters come from putConfigParam.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final Map<String, String> sConfigParams = new HashMap<String, String>();

	public static void putConfigParam(String key, String value) {
		sConfigParams.put(key, value);
	}

	public static void clearConfigParams() {
		sConfigParams.clear();
	}

	public static String getConfigParams(Context context, String key) {
		String value = sConfigParams.get(key);
		return value == null ? "" : value;
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean open) {
	}

	/**
	 * Fetches nothing, unlike the SDK; parameters change only through putConfigParam.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onKillProcess(Context context) {
	}
}
