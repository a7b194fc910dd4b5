/*
 * Binds a list of integer message ids to rows of article previews. Each getView call looks up the
 * article for the id at that position through ArticleContentProviderHelper and fills a row that is
 * either recycled or freshly inflated. Row views are found once per inflated row and cached in a
 * ViewHolder stored as that row's tag. The id list is the caller's own reference, so rows reflect
 * whatever that list holds when the list view next asks for them. getItem and getItemId both
 * report the message id rather than an index.
 */
package com.hg.english.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.avloader.DisplayImageOptionsFactory;
import com.hg.englishcorner.R;
import com.hg.englishcorner.entity.ArticleContentProviderHelper;
import com.hg.englishcorner.entity.ArticleEntity;
import com.hg.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EnglishCornerListViewAdapter extends BaseAdapter implements  ListAdapter{

	private final String TAG="EnglishCornerListViewAdapter";
	private Context mContext;
	private LayoutInflater inflater = null;  
	/**
	 * Shared across calls; it only points at the holder of the row being bound during the current
	 * getView call.
	 */
	private ViewHolder mView_Holder = null;
	/**
	 * Kept as passed, not copied; null is tolerated by the count and item methods, which then
	 * report an empty list.
	 */
	private List<Integer> mList_Data=null;
	protected ImageLoader mImageLoader;
	
	public EnglishCornerListViewAdapter(Context context, List<Integer> data) {
		super();
		
		this.mContext = context;
		this.mList_Data =data;
		inflater = LayoutInflater.from(mContext);
		
		mImageLoader  = ImageLoader.getInstance();
	}

    //数据结构
	private class ViewHolder {

		private TextView     mTextView_Time_Update=null;
		private ImageView    mImageView_Audio_Pic =null;
		private ImageView    mImageView_Pic       =null;
		private TextView     mTextView_Content    =null;
		private TextView     mTextView_Favor_Count=null;
		private TextView     mTextView_Comment_Count=null;
		private TextView     mTextView_Type= null;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int             messageId = mList_Data.get(position);
		// The article is read again on every bind, including when a row scrolls back into view, so
		// no entity data is cached in the adapter.
		ArticleEntity   article   = ArticleContentProviderHelper.readArticleByMessageId(mContext,messageId);
		
		if (convertView == null) 
		{
			mView_Holder      = new ViewHolder();
			convertView       = inflater.inflate(R.layout.list_item_english_corner, null);

			mView_Holder.mTextView_Time_Update =(TextView) convertView.findViewById(R.id.listitem_time_update);
			mView_Holder.mImageView_Pic        =(ImageView)convertView.findViewById(R.id.listitem_pic);
			mView_Holder.mImageView_Audio_Pic  =(ImageView)convertView.findViewById(R.id.listitem_pic_audio_button);
			mView_Holder.mTextView_Content     =(TextView) convertView.findViewById(R.id.listitem_content);
			mView_Holder.mTextView_Type        =(TextView) convertView.findViewById(R.id.listitem_type);
			
			mView_Holder.mTextView_Comment_Count=(TextView) convertView.findViewById(R.id.listitem_comment_count);
			mView_Holder.mTextView_Favor_Count  =(TextView) convertView.findViewById(R.id.listitem_favor_count);
			
			convertView.setTag(mView_Holder);
		} 
		else 
		{
			mView_Holder =(ViewHolder) convertView.getTag();
		}
		
		// Without an article only a toast showing the id appears, and none of the holder's views
		// are written for this row.
		if (article == null)
		{
			Toast.makeText(mContext,"messageId="+messageId,Toast.LENGTH_SHORT).show();
		}
		else
		{
            String gapTime = TimeUtils.getTimeGapFromNowByArticle(article.getUpdateTime());
			mView_Holder.mTextView_Time_Update.setText(gapTime);
					
			mView_Holder.mTextView_Favor_Count.setText(article.getLikeCount());
			mView_Holder.mTextView_Comment_Count.setText(article.getCommentCount());

			// Resetting to the empty picture before the loader runs stops a recycled row from
			// showing the previous article's image while the new one loads.
			mView_Holder.mImageView_Pic.setImageResource(R.drawable.homepage_picture_empt);
			mView_Holder.mTextView_Content.setText(article.getTextContent());
			if (article.getAudioUrl() == null)
				mView_Holder.mImageView_Audio_Pic.setVisibility(View.INVISIBLE);
			else
				mView_Holder.mImageView_Audio_Pic.setVisibility(View.VISIBLE);

			mView_Holder.mTextView_Type.setText("#"+article.getSourceDisplayName());
            
			mImageLoader.displayImage(article.getImageUrl(),mView_Holder.mImageView_Pic,DisplayImageOptionsFactory.getDefault());
			mView_Holder.mImageView_Pic.setTag(article.getImageUrl());
			
		}
		
		return convertView;
	}
		
	@Override
	public int getCount() {
		return mList_Data != null ? mList_Data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList_Data != null ? mList_Data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		
		// With a list, the id is the message id itself, for example 4711 at position 0; without a
		// list it falls back to the position.
		return mList_Data != null ?mList_Data.get(position) :position;
	}
				
}
