package com.hg.datamanager;

import java.util.List;

/**
 * Callback a data loader or manager uses to report a finished page load.
 */
public interface IDataListener<T>
{
	/**
	 * @param statement 数据对象List 
	 * @param reserve   预留参数，用于定制用途.ArticleDataManger 类保留标示 first page or next page
	 */
	public void onDataFinish(boolean status,String faultReason,List<T> statement,Object reserve);
}
