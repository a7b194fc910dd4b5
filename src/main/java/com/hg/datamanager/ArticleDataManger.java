/*
 * Keeps a descending, duplicate-free list of article message ids that backs a list adapter, and
 * fills it page by page through an IDataLoader. Page requests go to the loader, which calls back
 * onDataFinish. There, server ids are merged in directly, or, when none arrive, articles are read
 * from the local database and their ids merged. After each merge the smallest and largest ids are
 * refreshed so the next request can start below the smallest. setDataLoader must run before any
 * page request, and the adapter and listener must be set before data arrives.
 */
package com.hg.datamanager;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.hg.dataloader.IDataLoader;
import com.hg.englishcorner.entity.ArticleContentProviderHelper;
import com.hg.englishcorner.entity.ArticleEntity;
import com.hg.log.HLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ArticleDataManger implements IDataManager<Integer>,IDataListener<Integer>
{
	private final String TAG = "ArticleDataManger";
	private List<ArticleEntity> mListData = new ArrayList<ArticleEntity>();
	private List<Integer> mListMessageID = new ArrayList<Integer>();
	private BaseAdapter mViewAdapter = null;;
	private IDataLoader mDataLoader = null;
	private Context mContext = null;
	private IDataListener mDataListerner = null;
	private int mPageItemCount = 10;
	
	/**
	 * Both are taken from the ends of the sorted list by updateMinMaxId and stay 0 until a merge
	 * leaves the list non-empty.
	 */
	private int mMaxMessageId = 0;
    private int mMinMessageId = 0;
    private int mMaxIdUpdateAll = 65535; //读取第一页时使用的messageid上限
		
	public ArticleDataManger(Context context)
	{
		mContext = context;
	}
	
	@Override
	public boolean getFirstPage()
	{
		mDataLoader.getFirstPage(mPageItemCount);
		return false;
	}

	@Override
	public boolean getNextPage()
	{
		// The bound sits one below the smallest id already held: with ids down to 41 the loader is
		// given 40.
		mDataLoader.getNextPage(mPageItemCount,mMinMessageId - 1);
		return false;
	}

	@Override
	public List<Integer> getDataSource()
	{
		return mListMessageID;
	}

	@Override
	public void setViewAdapter(BaseAdapter adapter)
	{
		mViewAdapter = adapter;
	}

	@Override
	public void setDataLoader(IDataLoader loader)
	{
		mDataLoader = loader;
		mDataLoader.registerDataListener(this);
	}

	@Override
	public void onDataFinish(boolean status,String faultReason,List<Integer> statement, Object reserve)
	{
		// A null list means the loader returned no ids, so the page is read from the database
		// instead; reserve must then be a Boolean, true for the first page and false for a next
		// page.
		if(statement == null)
		{
			mListData.clear();
			int readCount = 0;
			if((Boolean)reserve) //get first page
			{
				readCount = ArticleContentProviderHelper.readArticleFromDB(mContext,mListData, -1,mMaxIdUpdateAll,mPageItemCount);
				HLog.d(TAG, "[onDataFinish] get first page data finish ,read " + readCount +" items from db");
			}
			else //get the next page
			{
				readCount = ArticleContentProviderHelper.readArticleFromDB(mContext,mListData, -1,mMinMessageId,mPageItemCount);
				HLog.d(TAG, "[onDataFinish] get next page data finish ,read " + readCount +" items from db");
			}
			
			// mListData is cleared on every callback but mListMessageID is not, so ids build up
			// across pages.
			for(int i = 0 ; i < mListData.size() ; ++i)
			{
				mListMessageID.add(mListData.get(i).getMessageId());
			}
		}
		else
		{
			mListMessageID.addAll(statement);//直接加入服务器返回的messageid
		}
		
		// LinkedHashSet drops repeats and keeps first-seen order, and the sort then makes the list
		// descending: [5,3] merged with [4,3] gives [5,3,4], then [5,4,3].
		Set set = new LinkedHashSet(); // 把messageid去重排序一下
		set.addAll(mListMessageID);
		mListMessageID.clear();
		mListMessageID.addAll(set);
		Comparator comp = new SortComparator();
		Collections.sort(mListMessageID, comp); // 按照纯数字降序排列
		// The adapter is notified only when ids exist, but the listener is always called with the
		// status and reason.
		if(mListMessageID.size() > 0)
		{
			updateMinMaxId();
			mViewAdapter.notifyDataSetChanged();
		}
		mDataListerner.onDataFinish(status,faultReason,mListMessageID, null);
	}
	

	
	public class SortComparator implements Comparator 
	{
		@Override
		public int compare(Object lhs, Object rhs)
		{
			Integer a = (Integer) lhs;
			Integer b = (Integer) rhs;
			return  (b-a);
		}
		
	}
	

	@Override
	public void registerDataListener(IDataListener listener)
	{
		mDataListerner = listener;
	}

	@Override
	public void setViewAdapter(BaseExpandableListAdapter adapter) {
	}
	
	/**
	 * Relies on the descending sort, so the first entry is the maximum and the last is the
	 * minimum.
	 */
	private void updateMinMaxId() {
		mMaxMessageId = mListMessageID.get(0);
		mMinMessageId = mListMessageID.get(mListMessageID.size() - 1);
		HLog.d(TAG, "[updateMinMaxId] mem MaxId = " + mMaxMessageId + " mem MinId = " + mMinMessageId);
	}
	
}
