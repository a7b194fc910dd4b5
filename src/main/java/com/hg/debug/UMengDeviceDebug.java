/*
 * Builds the device-info JSON from the Android ID and the Wi-Fi MAC address. Any exception gives
 * null instead of text.
 */
package com.hg.debug;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.hg.diagnosis.PhoneInfo;

import org.json.JSONObject;

public class UMengDeviceDebug {

	/**
	 * The device id and MAC address as a short JSON text.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			json.put("device_id", PhoneInfo.getAndroidID(context));
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// JSONObject.put with a null value removes the key, so without a Wi-Fi service the
			// text has no mac entry.
			json.put("mac", wifi == null ? null : wifi.getConnectionInfo().getMacAddress());
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
