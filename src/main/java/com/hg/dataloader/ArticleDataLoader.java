/*
 * Fetches pages of articles over HTTP and saves each one in the local article provider. It reports
 * the saved message ids to a registered listener. Each page method builds a URL and starts one
 * background task. When offline, it alerts the user and calls the listener at once with a failure.
 * The task parses a JSON array through Gson and inserts or updates rows by message id. It then
 * hands the id list and the page kind to the listener on the UI thread. registerDataListener must
 * come before either page method.
 */
package com.hg.dataloader;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.hg.application.EnglishCornerApp;
import com.hg.avos.ArticleAVOS;
import com.hg.datamanager.IDataListener;
import com.hg.englishcorner.Config;
import com.hg.englishcorner.entity.ArticleContentProviderHelper;
import com.hg.englishcorner.entity.ArticleEntity;
import com.hg.log.HLog;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDataLoader implements IDataLoader {
	
	private final String TAG = "ArticleDataLoader";
	public Context mContext = null;
	private IDataListener mDataListener = null;
	private boolean mUpdateNewest = false;
	private EnglishCornerApp mApp = null;
		
	public ArticleDataLoader(Context context) {
		mContext = context;
		mApp = EnglishCornerApp.getInstance();
	}

	@Override
	public boolean getFirstPage(int itemCount) {
		// Each task copies this flag when it is constructed, so it has to be set before the task
		// is created.
		mUpdateNewest = true;	
		if (!mApp.isOpenNetwork()) {
			HLog.v(TAG, "[getFirstPage] network is offline, directly call OnDataFinish");
			EnglishCornerApp.alertNetworkNotAvaliable(mContext);
			mDataListener.onDataFinish(false, "network not avaliable", null, mUpdateNewest);
		} else {
			// With itemCount 20 this appends "&limit=20" to the base URL; no maxId is sent for the
			// newest page.
			String url = Config.HTTP_URL + "&limit=" + itemCount;
			UpdataNewestTask updataTask = new UpdataNewestTask();
			updataTask.execute(url);
		}
		// Returns true whether or not the request succeeds; the outcome arrives only through the
		// listener.
		return true;
	}

	@Override
	public boolean getNextPage(int itemCount, int maxId) {
		mUpdateNewest = false;
		if (!mApp.isOpenNetwork()) {
			HLog.v(TAG, "[getNextPage] network is offline, directly call OnDataFinish");
			EnglishCornerApp.alertNetworkNotAvaliable(mContext);
			mDataListener.onDataFinish(false, "network not avaliable", null, mUpdateNewest);
		} else {
			// For itemCount 20 and maxId 150 the query gains "&limit=20&maxId=150".
			String url = Config.HTTP_URL + "&limit=" + itemCount + "&maxId=" + maxId;
			HLog.d(TAG, "[getNextPage] Article update url = " + url);
			UpdataNewestTask updataTask = new UpdataNewestTask();
			updataTask.execute(url);
		}
		// Always returns false, unlike getFirstPage; success or failure is reported only through
		// the listener.
		return false;
	}

	/**
	 * One task per request; each keeps its own id list and the page kind that was asked for when
	 * it was made, so a later request can't clear or relabel this one's result.
	 */
	class UpdataNewestTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Set on each failure path of doInBackground and read in onPostExecute; stays null on
		 * success.
		 */
		private String  faultReason = null;
		/**
		 * Message ids of the rows written by this task, in the order they were written.
		 */
		private final List<Integer> mUpdateStatement = new ArrayList<Integer>();
		private final boolean mUpdateNewest = ArticleDataLoader.this.mUpdateNewest;
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
		protected Boolean doInBackground(String... params) {
			String resStr;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet getMethod = new HttpGet(params[0]);			
				// Connect and read each time out after 10000 ms; a timeout is an IOException and
				// lands in that catch branch.
				httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpclient.execute(getMethod);
				int code = response.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					resStr = EntityUtils.toString(response.getEntity());
				} else {
					// Any status other than 200, e.g. 404, fails the task with the reason "http
					// status code 404".
					faultReason = "http status code " + code;
					HLog.d(TAG, faultReason);
					return false;
				}
			}catch(ClientProtocolException e)  {
				faultReason = e.getMessage();
				return false;
			} catch(UnknownHostException e) {
				faultReason = e.getMessage();
				return false;
			} catch(IOException e) {
				faultReason = e.getMessage();
				return false;
			} catch (Exception e) {
				faultReason = e.getMessage();
				return false;
			}
			
			try {
				JSONArray jsonRes = null;
				try {
					jsonRes = new JSONArray(resStr);
				} catch (JSONException e) {
					faultReason = e.getMessage();
					return false;
				}
				//walk the array from the back to the start
				int count  = jsonRes.length();
				// For a three-element array the indexes run 2, 1, 0, so rows are written and ids
				// listed in reverse of the server's order.
				for (int i = count - 1; i >= 0; i--) {
					ArticleAVOS article = null;
					try {
						JSONObject obj = jsonRes.getJSONObject(i);
						Gson gson = new Gson();
						article = gson.fromJson(obj.toString(), ArticleAVOS.class);
					} catch (JSONException e1) {
						e1.printStackTrace();
						faultReason = e1.getMessage();
						// One bad element aborts the whole task; rows already written for higher
						// indexes stay in the database.
						return false;
					}
					ArticleEntity adb = ArticleEntity.getInstanceFormAVOS(article);
					// Upsert keyed on message id: an existing row is updated, otherwise one is
					// inserted, so fetching the same page twice adds no duplicate rows.
					if (ArticleContentProviderHelper.isExistMessageID(mContext, adb.getMessageId())) {
						ArticleContentProviderHelper.updateArticlePost(mContext, adb);
					} else {
						ArticleContentProviderHelper.insertArticleToDB(mContext, adb);
					}
					mUpdateStatement.add(adb.getMessageId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				faultReason = e.getMessage();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// On success the listener gets the id list and a null reason; on failure it gets the
			// reason and a null list.
			if (result) {
				HLog.d(TAG, "[onPostExecute] statement list size = " + mUpdateStatement.size());
				if (mDataListener != null) {
					mDataListener.onDataFinish(result, null, mUpdateStatement, mUpdateNewest);
				}
			} else {
				HLog.e(TAG, "[onPostExecute] data loader fault " + faultReason);
				mDataListener.onDataFinish(result, faultReason, null, mUpdateNewest);
			}
		}
	}

	@Override
	public void registerDataListener(IDataListener listerner) {
		// Replaces any earlier listener; a loader reports to one listener at a time.
		mDataListener = listerner;
	}

}
