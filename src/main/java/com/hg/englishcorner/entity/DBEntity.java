package com.hg.englishcorner.entity;

import android.content.ContentValues;

/**
 * Base of the stored entities. The three reserve values hold a row's audio state in the lists:
 * reserve1 progress or buffering, reserve2 playing, reserve3 paused.
 */
public class DBEntity {
	private int mReserve1;
	private int mReserve2;
	private int mReserve3;

	/**
	 * The reserve values are not put into these values.
	 */
	public ContentValues getContentValues() {
		return new ContentValues();
	}

	public int getReserve1() {
		return mReserve1;
	}

	public void setReserve1(int reserve1) {
		mReserve1 = reserve1;
	}

	public int getReserve2() {
		return mReserve2;
	}

	public void setReserve2(int reserve2) {
		mReserve2 = reserve2;
	}

	public int getReserve3() {
		return mReserve3;
	}

	public void setReserve3(int reserve3) {
		mReserve3 = reserve3;
	}
}
