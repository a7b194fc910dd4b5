package com.hg.datamanager;

import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.hg.dataloader.IDataLoader;

import java.util.List;

/**
 * Pages data for a list view: the loader is injected, results are pushed to the adapter and to a
 * registered listener.
 */
public interface IDataManager<T>
{
	/**
	 * Interface fields are implicitly static and final, so this value is always false.
	 */
	boolean dataChangeFlag = false;
	
	/**
	 * 获取第一页数据,一般是从服务器拉取
	 */
	public boolean getFirstPage();
	
	/**
	 * 获取下一页数据,所有的数据一般在用户滑动到最后一个item的时候自动获取
	 */
	public boolean getNextPage();
	
	/**
	 * 获取数据源,一般是在adapt需要更新数据的时候调用此接口作为adapt实例的数据集合
	 */
	public List<T> getDataSource();
	
	/**
	 * 注入ViewAdapter
	 * 
	 * @param adapter 该adapt实例负责刷新前台
	 */
	public void setViewAdapter(BaseAdapter adapter);
	
	/**
	 * 注入ViewAdapter
	 * 
	 * @param adapter 该adapt实例负责刷新前台
	 */
	public void setViewAdapter(BaseExpandableListAdapter adapter);
	
	/**
	 * 注入DataLoader
	 * 
	 * @param loader 该loader实例负责loader一页页数据
	 */
	public void setDataLoader(IDataLoader loader);
	
	/**
	 * 注入IDataListener
	 * 
	 * @param listener 该listener实例
	 */
	public void registerDataListener(IDataListener<T> listener);
	
}
