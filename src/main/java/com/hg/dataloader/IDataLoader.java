/*
 * Paged loading contract: request a first or following page, with results reported to a registered
 * listener.
 */
package com.hg.dataloader;

import com.hg.datamanager.IDataListener;

public interface IDataLoader {
	public boolean getFirstPage(int itemCount);
	public boolean getNextPage(int itemCount, int maxId);
	public void registerDataListener(IDataListener listerner);
}
