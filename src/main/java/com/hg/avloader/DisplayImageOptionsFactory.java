package com.hg.avloader;

import com.hg.englishcorner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayImageOptionsFactory {
	private static DisplayImageOptions mDefault;

	/**
	 * Cached in memory and on disk, with the empty picture while loading and on failure.
	 */
	public static synchronized DisplayImageOptions getDefault() {
		// Built once on first use; every later caller gets the same options object.
		if (mDefault == null) {
			mDefault = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.homepage_picture_empt)
					.showImageForEmptyUri(R.drawable.homepage_picture_empt)
					.showImageOnFail(R.drawable.homepage_picture_empt)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return mDefault;
	}
}
