/*
 * Shows the article feed in a pull-to-refresh list and opens the reader for a tapped article.
 * onCreateView wires an ArticleDataManger to an ArticleDataLoader and to a list adapter built over
 * the manager's own id list. It then registers this fragment as the manager's data listener, shows
 * a wait dialog and asks for the first page. Pulls request the first or next page, and every
 * finished load ends the dialog and the refresh animation through onDataFinish.
 */
package com.hg.englishcorner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.hg.application.EnglishCornerApp;
import com.hg.control.pulltorefresh.PullToRefreshBase;
import com.hg.control.pulltorefresh.PullToRefreshListView;
import com.hg.dataloader.ArticleDataLoader;
import com.hg.datamanager.ArticleDataManger;
import com.hg.datamanager.IDataListener;
import com.hg.english.adapter.EnglishCornerListViewAdapter;
import com.hg.englishcorner.entity.ArticleContentProviderHelper;
import com.hg.englishcorner.entity.ArticleEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class EnglishCornerFragment extends AbstractBaseFragment implements IDataListener<Integer>{

    private final int  REQUEST_CODE_READER =10;

	private PullToRefreshListView        mPullSearchListView       =null;
	private ListView     				 mListView 				   = null;
	private EnglishCornerListViewAdapter mListAdapter              = null;
	private Context      				 mContext  				   = null;
	private ImageLoader                  mImageLoader  			   = null;

	private ArticleDataManger            mArticleDM                = null;
	private ArticleDataLoader            mArticleLoader            = null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        View retView = super.onCreateView(inflater, container, savedInstanceState);

        mContext = getActivity();
        mApp     = EnglishCornerApp.getInstance();

        setContentView(R.layout.content_layout_englishcorner);
        
        // Set the toolbar title.
        ((MainActivityUsingTab)getActivity()).getToolBar().setTitle(mContext.getResources().getString(R.string.app_name));

        mPullSearchListView = (PullToRefreshListView)retView.findViewById(R.id.ec_find_refresh_list);
        mListView           = mPullSearchListView.getRefreshableView();

        mArticleDM     = new ArticleDataManger(mContext);
        mArticleLoader = new ArticleDataLoader(mContext);
        
        mArticleDM.setDataLoader(mArticleLoader);
        
        // The adapter keeps the manager's data-source list itself, and the manager receives the
        // adapter, so both work on one list of message ids.
        mListAdapter   = new EnglishCornerListViewAdapter(mContext,mArticleDM.getDataSource());
        mArticleDM.setViewAdapter(mListAdapter);
        
        mListView.setAdapter(mListAdapter);
        
        mArticleDM.registerDataListener(this);
        
        mImageLoader =  ImageLoader.getInstance();

        // Image loading pauses while the list is scrolled or flung, so scrolling does not compete
        // with image decoding.
        mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// The adapter's items are Integer message ids, so the cast holds. Asking the list
				// view itself lets getItemAtPosition account for any header rows the
				// pull-to-refresh list adds.
				int          messageId = (Integer)mListView.getItemAtPosition(position);
				ArticleEntity article  = ArticleContentProviderHelper.readArticleByMessageId(mContext, messageId);
				
				if (article!= null)
				{
					openArticleReader(article);
				}
				else
					Toast.makeText(mContext,"数据库查询不到这个文章",Toast.LENGTH_SHORT).show();
			}
		});
        //implement pull to refresh
        mPullSearchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh(int refreshAction) 
			{
				// 1: reload the first page, 2: load the next page
				switch (refreshAction)
				{
				case PullToRefreshBase.PULL_DOWN:
				       mArticleDM.getFirstPage();
				       break;
				case PullToRefreshBase.PULL_UP:
					   mArticleDM.getNextPage();
					   break;
				default:
					break;
				
				}
		   }
        });

        // The wait dialog opened before the first request is closed only in onDataFinish, so the
        // manager must report every load, failures included, for it to go away.
        waitDialogShow();
        mArticleDM.getFirstPage();
       
        return retView;
    }

    private void openArticleReader(ArticleEntity readArticle)
	{
		// The article is handed to the reader through a field on the application object rather
		// than through intent extras.
		mApp.mReadingArticle = readArticle;
		
		Intent reader= new Intent();
		reader.setClass(mContext, ArticleReaderActivity.class);
		
		startActivityForResult(reader,REQUEST_CODE_READER);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    }
    
   @Override
   public void onPause() {
	    super.onPause();

   	    MobclickAgent.onPageEnd(TAG);
   	    AVAnalytics.onFragmentEnd(TAG);
   	}
   	
    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart(TAG);
        AVAnalytics.onFragmentStart(TAG);
    } 
    
    @Override
	public void onDataFinish(boolean status, String error,List<Integer> statement, Object object) 
	{
			// Status and error are not examined: success and failure both end the wait dialog and
			// the pull animation the same way.
			waitDialogClose();
			mPullSearchListView.onRefreshComplete();
	}
}
