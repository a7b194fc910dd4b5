package com.hg.application;

import android.content.Context;

import com.hg.util.Util;

/**
 * Checks that MD5 hashing works and a cache directory is available.
 */
public class SupportCheckPoint {
	
	/**
	 * True when hashing a fixed string yields a non-null result.
	 */
	public static boolean Md5CheckoutPoint() {
		String value = Util.md5("md5checkpoint");
		return (value != null);
	}
	
	/**
	 * Stores the cache path only when both checks pass; needs the application already created.
	 */
	public static boolean check(Context context) {
		if( Md5CheckoutPoint() ) {
			String dir = Util.getCachePath(context);
			if( dir != null ) {
				EnglishCornerApp.getInstance().setBaseCacheDir(dir);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
