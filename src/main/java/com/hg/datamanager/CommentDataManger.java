/*
 * Loads comments for the article being read when the manager is built, and refreshes an expandable
 * list adapter from the local database after each loader callback. Paging is tracked by a page
 * index. Each callback clears the list and re-reads up to page size times that index, so the list
 * grows by reloading rather than by appending. The strings passed to onDataFinish are not read.
 */
package com.hg.datamanager;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.hg.application.EnglishCornerApp;
import com.hg.dataloader.CommentDataLoader;
import com.hg.dataloader.IDataLoader;
import com.hg.englishcorner.entity.CommentContentProviderHelper;
import com.hg.englishcorner.entity.CommentEntity;
import com.hg.log.HLog;

import java.util.ArrayList;
import java.util.List;

public class CommentDataManger implements IDataManager<CommentEntity>,IDataListener<String>
{
	private final String TAG = "ArticleDataManger";
	private List<CommentEntity> mListData = new ArrayList<CommentEntity>();
	private BaseExpandableListAdapter mViewAdapter = null;;
	private CommentDataLoader mDataLoader = null;
	private Context mContext = null;
	private IDataListener<CommentEntity> mDataListerner = null;;
	private int mPageItemCount = 15;
	private String mPostObjectId = null;
	private int mPageIndex = 1;
	private EnglishCornerApp mApp = null;
	
	public CommentDataManger(Context context)
	{
		mContext = context;
		mApp = EnglishCornerApp.getInstance();
		// The post id is fixed here, so one manager serves a single article for its lifetime.
		mPostObjectId = mApp.getReadingArticle().getPostObjectId();
	}
	
	@Override
	public boolean getFirstPage()
	{
		HLog.d(TAG,"get first page");
		mPageIndex = 1;
		mDataLoader.getFirstPage(mPageItemCount);
		return false;
	}

	@Override
	public boolean getNextPage()
	{
		HLog.d(TAG,"get next page");
		// Because of the post-increment, the first call after getFirstPage passes 15 (15×1) and
		// leaves the index at 2, and the next call passes 30.
		mDataLoader.getNextPage(mPageItemCount*(mPageIndex++),65535);
		return false;
	}

	@Override
	public List<CommentEntity> getDataSource()
	{
		return mListData;
	}

	@Override
	public void setViewAdapter(BaseAdapter adapter)
	{
	}

	@Override
	public void setViewAdapter(BaseExpandableListAdapter adapter) {
		mViewAdapter = adapter;
	}

	@Override
	public void setDataLoader(IDataLoader loader)
	{
		// The cast requires a CommentDataLoader, and any other IDataLoader throws
		// ClassCastException.
		mDataLoader = (CommentDataLoader) loader;
		mDataLoader.registerDataListener(this);
	}

	@Override
	public void onDataFinish(boolean status,String faultReason,List<String> statement, Object reserve)
	{
		// The list is cleared whatever the status, since the read below fills it again from the
		// database.
		mListData.clear();

		// Reads up to page size times the current index, so after one next-page call (index 2) at
		// most 30 comments are loaded.
		int readCount = CommentContentProviderHelper.readCommentFromDB(mContext,mListData, mPostObjectId,mPageItemCount*mPageIndex);
		HLog.d(TAG, "[onDataFinish] get next page data finish ,read " + readCount +" items from db");
			

		if(mListData.size() > 0)
		{
			mViewAdapter.notifyDataSetChanged();
		}
		mDataListerner.onDataFinish(status,faultReason,mListData, null);
	}


	@Override
	public void registerDataListener(IDataListener<CommentEntity> listener)
	{
		mDataListerner = listener;
	}

}
