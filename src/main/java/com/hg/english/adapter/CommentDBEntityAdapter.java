/*
 * Adapts an article and its comment sections to an ExpandableListView. Callers build the data with
 * addGroup, where the first group must hold one ArticleEntity and each later group holds
 * CommentEntity rows. getGroupView and getChildView inflate and fill rows from those lists and tag
 * each clickable control with a ClickPosition. onClick reads that tag and forwards the click to
 * the registered InterItemListener. setAudioPlayStatus writes playback state into the entities'
 * reserve fields and then asks the handler for a refresh, so the next bind redraws the audio
 * controls.
 */
package com.hg.english.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hg.application.EnglishCornerApp;
import com.hg.avloader.AudioLoader;
import com.hg.avloader.DisplayImageOptionsFactory;
import com.hg.control.CircleImageView;
import com.hg.englishcorner.R;
import com.hg.englishcorner.entity.ArticleEntity;
import com.hg.englishcorner.entity.CommentEntity;
import com.hg.englishcorner.entity.DBEntity;
import com.hg.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is also the shared click listener for the like and audio controls in every row; the
 * ClickPosition tag on the view tells onClick which row was hit.
 */
public class CommentDBEntityAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	/**
	 * These codes are passed as viewType to InterItemListener.OnItemControlClick. The first two
	 * are for comment rows and the last two are for the article row.
	 */
	public static final int SUB_CONTROL_LIKE = 1;
	public static final int SUB_CONTROL_AUDIO = 2;
	public static final int ARTICLE_LIKE = 3;
	public static final int ARTICLE_AUDIO = 4;

	/**
	 * Group titles, kept parallel to mContentList: index i in both lists belongs to group i, and
	 * addGroup appends to both together.
	 */
	private List<String> mTitleGroup = new ArrayList<String>();
	/**
	 * Child data per group. Index 0 is always bound as an ArticleEntity and every other index as a
	 * CommentEntity, so a list of the wrong type fails with a ClassCastException during binding.
	 */
	private List<List<? extends DBEntity>> mContentList = new ArrayList<List<? extends DBEntity>>();

	private static final String TAG = "CommentDBEntityAdapter";
	/**
	 * Group 0 gets its own header and child types so that recycled views are only handed back to
	 * rows with the same layout.
	 */
	private final static int HEADER_TYPE_EMPTY = 0;
	private final static int HEADER_TYPE_NORMAL = 1;
	private final static int HEADER_TYPE_COUNT = 2;
	private static final int CHILD_ARTICLE_TYPE = 0;
	private static final int CHILD_COMMENT_TYPE = 1;
	private static final int CHILD_TYPE_COUNT = 2;

	/**
	 * A comment whose getType equals this value is shown as an audio bar with its duration instead
	 * of its text.
	 */
	private static final String COMMENT_TYPE_AUDIO = "audio";

	private ExpandableListView.OnChildClickListener mChildClickListener;
	private InterItemListener mItemControlListener;
	/**
	 * Notifications are routed through this Handler so that notifyDataSetChanged runs on the
	 * thread that created the adapter, even when audio status arrives from another thread.
	 */
	private Handler mDataChangeHandle;

	public CommentDBEntityAdapter() {
		super();
		// Handler's no-argument constructor binds to the current thread's Looper, so the adapter
		// must be constructed on a thread that has one, normally the UI thread.
		mDataChangeHandle = new DataChangeHandler();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	/**
	 * Group 0 uses the plain header layout, which has no title, and every other group uses the
	 * titled header.
	 */
	@Override
	public int getGroupType(int groupPosition) {
		if (groupPosition == 0) {
			return HEADER_TYPE_EMPTY;
		} else {
			return HEADER_TYPE_NORMAL;
		}
	}

	@Override
	public int getGroupTypeCount() {

		return HEADER_TYPE_COUNT;
	}

	@Override
	public int getGroupCount() {

		return mTitleGroup.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mTitleGroup.get(groupPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return mContentList.get(groupPosition).size();
	}

	/**
	 * The child type depends only on the group: group 0 is the article row and the others are
	 * comment rows. Because of this, a convertView given to getChildView always has the layout and
	 * holder type that its branch expects.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {

		if (groupPosition == 0) {
			return CHILD_ARTICLE_TYPE;
		} else {
			return CHILD_COMMENT_TYPE;
		}
	}

	@Override
	public int getChildTypeCount() {

		return CHILD_TYPE_COUNT;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return mContentList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View groupView;
		// Headers are inflated fresh on every call and convertView is ignored, so no holder is
		// kept for them.
		if (groupPosition == 0) {
			groupView = View.inflate(parent.getContext(),
					R.layout.list_item_article_comment_header_0, null);
		} else {
			groupView = View.inflate(parent.getContext(),
					R.layout.list_item_article_comment_header, null);
			TextView title = (TextView) groupView.findViewById(R.id.section_title);
			title.setText(mTitleGroup.get(groupPosition));
		}
		 
		return groupView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View childView = null;

		// Article branch: it reuses the view holder stored in the tag on a recycled view, or
		// inflates the layout and attaches a new holder.
		if (groupPosition == 0) {
			ArticleViewHolder holder = null;
			if (null == convertView) {
				childView = View.inflate(parent.getContext(),
						R.layout.list_header_article_reader, null);
				holder = getArticleHolder(childView);
				childView.setTag(holder);
			} else {
				holder = (ArticleViewHolder) convertView.getTag();
				childView = convertView;
			}

			final ArticleEntity ariticleEntity = (ArticleEntity) mContentList
					.get(groupPosition).get(childPosition);

			// The article is always treated as child 0 of group 0, whatever childPosition is.
			ClickPosition position = new ClickPosition(groupPosition, 0);
			holder.articleLike.setTag(position);
			holder.articlePlayAudio.setTag(position);

			// set article text
			holder.articleContent.setText(ariticleEntity.getTextContent());
			// A tap on the article text is reported through the child-click listener with a null
			// parent view and an id of 0, not through InterItemListener.
			holder.articleContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mChildClickListener != null) {
						mChildClickListener.onChildClick(null, v, groupPosition,
								childPosition, 0);
					}

				}
			});
			holder.articleLike.setOnClickListener(this);
			holder.articlePlayAudio.setOnClickListener(this);
			// The play controls show whenever the article has an audio URL, its own or the dub's.
			// The dub row only shows when there is text and a dub name.
			holder.articleControlLayout.setVisibility(TextUtils.isEmpty(ariticleEntity.getAudioUrl())
					? View.INVISIBLE : View.VISIBLE);
			if (!TextUtils.isEmpty(ariticleEntity.getTextContent())) {
				if (!TextUtils.isEmpty(ariticleEntity.getDubName())) {
					holder.dubLayout.setVisibility(View.VISIBLE);
					holder.dubName.setText(ariticleEntity.getDubName() + "配音:");
					if (!TextUtils.isEmpty(ariticleEntity.getDubImageUrl())) {
						ImageLoader.getInstance().displayImage(
								ariticleEntity.getDubImageUrl(), holder.dubImage,
								DisplayImageOptionsFactory.getDefault());
					}
				} else {
					holder.dubLayout.setVisibility(View.INVISIBLE);
				}

			} else {
				holder.dubLayout.setVisibility(View.INVISIBLE);
			}

			// set like status
			if (ariticleEntity.getLikeUsers() != null
					&& EnglishCornerApp.getInstance().getMyAccountObjectId() != null
					&& ariticleEntity.getLikeUsers().contains(
							EnglishCornerApp.getInstance().getMyAccountObjectId())) {
				// The like icon shows as liked when the current account id occurs anywhere inside
				// the article's like-users string.
				holder.articleLike.setImageResource(R.drawable.detial_liked);
			} else {
				holder.articleLike.setImageResource(R.drawable.detial_like);
			}

			// setLikers
			holder.articleLikeCount.setText(ariticleEntity.getLikeCount() + " 人喜欢");

			// set article picture
			ImageLoader.getInstance().displayImage(ariticleEntity.getImageUrl(),
					holder.articlePicture, DisplayImageOptionsFactory.getDefault());

			// The seek bar runs from 0 to 100, so reserve1 is read as a percentage;
			// setAudioPlayStatus stores it there for group 0.
			holder.audioSeekBar.setMax(100);
			// audio status
			// audio status if playing ,show progress
			if (ariticleEntity.getReserve2() == 1) {
				int progress = ariticleEntity.getReserve1();
				holder.audioSeekBar.setProgress(progress);
				if (ariticleEntity.getReserve3() == 1) {
					holder.articlePlayAudio.setImageDrawable(parent.getContext()
							.getResources().getDrawable(R.drawable.btn_playing));
				} else {
					holder.articlePlayAudio.setImageDrawable(parent.getContext()
							.getResources().getDrawable(R.drawable.btn_pause));
				}
			} else {
				holder.audioSeekBar.setProgress(0);
				holder.articlePlayAudio.setImageDrawable(parent.getContext()
						.getResources().getDrawable(R.drawable.btn_playing));
			}

			// setFollower
			holder.mFollowers.clear();
			// The list is rebuilt on every bind in reverse order, so slot 0 is mFollower5 and slot
			// 4 is mFollower1. The first liker therefore lands in mFollower5.
			holder.mFollowers.add(holder.mFollower5);
			holder.mFollowers.add(holder.mFollower4);
			holder.mFollowers.add(holder.mFollower3);
			holder.mFollowers.add(holder.mFollower2);
			holder.mFollowers.add(holder.mFollower1);
			String likeBy = ariticleEntity.getLikeUsers();


			// All five avatars are hidden first so that a recycled row never keeps avatars from an
			// earlier article.
			for (int i = 0; i < 5; i++) {
				holder.mFollowers.get(i).setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(likeBy)) {
				String[] likeUser = null;
				// One trailing ';' is removed before splitting. For example, "a@x;b@y;" becomes
				// "a@x;b@y" and yields two entries.
				if (likeBy.endsWith(";")) {
					likeBy = likeBy.substring(0, likeBy.length() - 1);
				}
				likeUser = likeBy.split(";");
				if (likeUser.length <= 5) {
					setArticleFollower(likeUser, holder);
				} else {
					// With more than five likers, only the last five are kept in their original
					// order. For seven entries, likeTrim[0..4] = likeUser[2..6].
					String[] likeTrim = new String[5];
					likeTrim[4] = likeUser[likeUser.length - 1];
					likeTrim[3] = likeUser[likeUser.length - 2];
					likeTrim[2] = likeUser[likeUser.length - 3];
					likeTrim[1] = likeUser[likeUser.length - 4];
					likeTrim[0] = likeUser[likeUser.length - 5];
					setArticleFollower(likeTrim, holder);
				}

			}

		} else {
			CommentViewHolder holder = null;
			if (null == convertView) {
				childView = View.inflate(parent.getContext(),
						R.layout.list_item_article_comment_item, null);
				holder = getCommentHolder(childView);
				childView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
				childView = convertView;
			}

			final CommentEntity cdb = (CommentEntity) mContentList.get(groupPosition).get(
					childPosition);

			// Audio comments hide the text and show their duration, cast to whole seconds and
			// followed by a double-quote mark. For example, 7.8 is shown as 7".
			if (cdb.getType().equals(COMMENT_TYPE_AUDIO)) {
				holder.mTextAudioDuration.setText(String.valueOf((int) cdb
						.getAudioDuration()) + "\"");
				holder.mTextContent.setVisibility(View.INVISIBLE);
				holder.mLayoutAudio.setVisibility(View.VISIBLE);
			} else {
				holder.mTextContent.setText(cdb.getTextContent());
				holder.mLayoutAudio.setVisibility(View.INVISIBLE);
				holder.mTextContent.setVisibility(View.VISIBLE);
			}
			holder.mTextSourceUser.setText(cdb.getSourceDisplayName());
			// With no profile image URL, the default avatar is set explicitly; otherwise a
			// recycled row could keep another user's picture.
			if (!TextUtils.isEmpty(cdb.getSourceProfileImage())) {

				ImageLoader.getInstance().displayImage(cdb.getSourceProfileImage(),
						holder.mImageSourceUser);
			} else {
				holder.mImageSourceUser.setImageResource(R.drawable.user_man);
			}

			// GONE rather than INVISIBLE, so the reply label takes no space when there is no reply
			// target.
			if (!TextUtils.isEmpty(cdb.getReplyToDisplayName())) {
				holder.mTextReplyTo.setText("回复" + cdb.getReplyToDisplayName());
				holder.mTextReplyTo.setVisibility(View.VISIBLE);
			} else {
				holder.mTextReplyTo.setVisibility(View.GONE);
			}

			holder.mtextvUpdateTime
					.setText(TimeUtils.getTimeGapFromNowByCommnet(cdb.getUpdateTime()));
			holder.mTextLikeCount.setText(cdb.getLikeCount());
			holder.mBtnAudioPlay.setOnClickListener(this);

			// The comment's like icon is driven by the string flag getMyLike, which onClick sets
			// to "1" locally after a like tap.
			if (cdb.getMyLike().equals("1")) {
				holder.mImageLike.setImageResource(R.drawable.detial_liked);
			} else {
				holder.mImageLike.setImageResource(R.drawable.detial_like);
			}

			holder.mTextLikeCount.setOnClickListener(this);
			holder.mImageLike.setOnClickListener(this);
			holder.mFavorLayout.setOnClickListener(this);

			// All four like/audio controls share one ClickPosition, so onClick can report the
			// group and child of this comment.
			ClickPosition clickPosition = new ClickPosition(
					groupPosition, childPosition);
			holder.mBtnAudioPlay.setTag(clickPosition);
			holder.mImageLike.setTag(clickPosition);
			holder.mFavorLayout.setTag(clickPosition);
			holder.mTextLikeCount.setTag(clickPosition);
			
			// 判断是哪一个:下载还是播放
			if (cdb.getReserve1() == 1) {
				// reserve1 is checked before reserve2, so a comment flagged as both buffering and
				// playing shows only the loading animation.
				holder.mImagePlayingAnimate.setVisibility(View.INVISIBLE);
				holder.mPlayingAnimate.stop();

				holder.mImageLoadingAnimate.setVisibility(View.VISIBLE);
				holder.mLoadingAnimate.start();
			} else if (cdb.getReserve2() == 1) {
				holder.mImagePlayingAnimate.setVisibility(View.VISIBLE);
				holder.mPlayingAnimate.start();

				holder.mImageLoadingAnimate.setVisibility(View.INVISIBLE);
				holder.mLoadingAnimate.stop();
			} else {
				holder.mImagePlayingAnimate.setVisibility(View.VISIBLE);
				// In the idle state, the playing image stays visible but is reset to its first
				// frame and stopped, so it acts as a static icon.
				holder.mPlayingAnimate.selectDrawable(0);
				holder.mPlayingAnimate.stop();

				holder.mImageLoadingAnimate.setVisibility(View.INVISIBLE);
				holder.mLoadingAnimate.stop();
			}

			// setFollower
			holder.mFollowers.clear();
			holder.mFollowers.add(holder.mFollower5);
			holder.mFollowers.add(holder.mFollower4);
			holder.mFollowers.add(holder.mFollower3);
			holder.mFollowers.add(holder.mFollower2);
			holder.mFollowers.add(holder.mFollower1);
			String likeBy = cdb.getLikesUsers();
			for (int i = 0; i < 5; i++) {
				holder.mFollowers.get(i).setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(likeBy)) {
				String[] likeUser = null;
				if (likeBy.endsWith(";")) {
					likeBy = likeBy.substring(0, likeBy.length() - 1);
				}
				likeUser = likeBy.split(";");

				// An empty array leaves every avatar hidden. Otherwise the same rules as the
				// article row apply: up to five entries as they are, or only the last five.
				if (likeUser.length == 0) {
				} else if (likeUser.length > 0 && likeUser.length <= 5) {
					setCommentFollower(likeUser, holder);
				} else {
					String[] likeTrim = new String[5];
					likeTrim[4] = likeUser[likeUser.length - 1];
					likeTrim[3] = likeUser[likeUser.length - 2];
					likeTrim[2] = likeUser[likeUser.length - 3];
					likeTrim[1] = likeUser[likeUser.length - 4];
					likeTrim[0] = likeUser[likeUser.length - 5];
					setCommentFollower(likeTrim, holder);
				}

			}

		}

		return childView;
	}

	/**
	 * 添加新的数据组
	 * 
	 * @param gName 组名
	 * @param cList 该组内的子项数据
	 * 
	 */
	public void addGroup(String gName, List<? extends DBEntity> cList) {
		// Groups display in the order they are added. The first call must supply the article list,
		// because position 0 is always bound as the article.
		mTitleGroup.add(gName);
		mContentList.add(cList);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Receives taps on the article text only; comment rows do not call it.
	 */
	public void setChildClickListener(
			ExpandableListView.OnChildClickListener childClickListener) {
		this.mChildClickListener = childClickListener;
	}

	/**
	 * Receives the SUB_CONTROL_* and ARTICLE_* codes from onClick, together with the tapped row's
	 * group and child.
	 */
	public void setItemControlListener(InterItemListener itemControlListener) {
		this.mItemControlListener = itemControlListener;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Views without a ClickPosition tag are ignored. The view id then picks which code is sent
		// to the listener.
		if (tag instanceof ClickPosition) {
			int id = v.getId();
			ClickPosition position = (ClickPosition) tag;
			switch (id) {
			case R.id.favor_layout:
			case R.id.textview_likescount:
			case R.id.comment_favor_btn:
				if (mItemControlListener != null) {
					mItemControlListener.OnItemControlClick(v, SUB_CONTROL_LIKE,
							position.getGroup(), position.getChild());
				}
				// A like on a comment row is applied locally after the listener call: the entity
				// is fetched as a CommentEntity and marked with myLike "1". A refresh is posted
				// only when the flag actually changes, so repeated taps do not trigger rebinds.
				CommentEntity cdb = (CommentEntity) getChild(position.getGroup(),
						position.getChild());
				if (!cdb.getMyLike().equals("1")) {
					cdb.setMyLike("1");
					sendDataChangeNotification();
				}
				break;
			case R.id.listitem_audio_play_button:
				if (mItemControlListener != null) {
					mItemControlListener.OnItemControlClick(v, SUB_CONTROL_AUDIO,
							position.getGroup(), position.getChild());
				}
				break;
			case R.id.article_like:
				if (mItemControlListener != null) {
					mItemControlListener.OnItemControlClick(v, ARTICLE_LIKE,
							position.getGroup(), position.getChild());
				}
				break;
			case R.id.article_play:
				if (mItemControlListener != null) {
					mItemControlListener.OnItemControlClick(v, ARTICLE_AUDIO,
							position.getGroup(), position.getChild());
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Caches the article row's child views so that rebinding a recycled view skips findViewById.
	 */
	private class ArticleViewHolder {
		public ImageView articlePicture;
		public ImageView articleLike;
		public TextView articleLikeCount;
		public TextView articleContent;

		public RelativeLayout articleControlLayout; 
		public ImageButton articlePlayAudio;
		public SeekBar audioSeekBar;
		// dub
		public RelativeLayout dubLayout;
		public TextView dubName;
		public CircleImageView dubImage;

		public CircleImageView mFollower1;
		public CircleImageView mFollower2;
		public CircleImageView mFollower3;
		public CircleImageView mFollower4;
		public CircleImageView mFollower5;

		public List<CircleImageView> mFollowers;

	}

	/**
	 * Caches the comment row's views, including the two frame animations taken from the loading
	 * and playing images.
	 */
	private class CommentViewHolder {
		public TextView mTextContent;
		public TextView mTextSourceUser;
		public TextView mTextReplyTo;
		public ImageView mImageLike;
		public LinearLayout mFavorLayout;
		public ImageView mImageSourceUser;
		public TextView mtextvUpdateTime;
		public TextView mTextLikeCount;

		// audio comment
		public ImageButton mBtnAudioPlay;
		public TextView mTextAudioDuration;
		public RelativeLayout mLayoutAudio;

		public ImageView mImageLoadingAnimate;
		public ImageView mImagePlayingAnimate;

		/**
		 * Both are the ImageViews' current drawables, so the layout must give those images
		 * AnimationDrawable sources, or getCommentHolder fails with a ClassCastException.
		 */
		public AnimationDrawable mLoadingAnimate;
		public AnimationDrawable mPlayingAnimate;

		public CircleImageView mFollower1;
		public CircleImageView mFollower2;
		public CircleImageView mFollower3;
		public CircleImageView mFollower4;
		public CircleImageView mFollower5;

		public List<CircleImageView> mFollowers;

	};

	/**
	 * Looks up every article view once and leaves mFollowers empty; getChildView refills it on
	 * each bind.
	 */
	public ArticleViewHolder getArticleHolder(View contentView) {
		ArticleViewHolder holder = new ArticleViewHolder();

		holder.articleContent = (TextView) contentView.findViewById(R.id.listitem_content);
		holder.articlePicture = (ImageView) contentView
				.findViewById(R.id.article_picture);
		holder.articleLike = (ImageView) contentView.findViewById(R.id.article_like);
		holder.articleControlLayout = (RelativeLayout) contentView
				.findViewById(R.id.listitem_layout_playcontrol);
		holder.articlePlayAudio = (ImageButton) contentView
				.findViewById(R.id.article_play);
		holder.audioSeekBar = (SeekBar) contentView.findViewById(R.id.progressBarAudio);
		holder.articleLikeCount = (TextView) contentView
				.findViewById(R.id.textview_comment_header_likecount);

		holder.dubLayout = (RelativeLayout) contentView.findViewById(R.id.layout_dub);
		holder.dubName = (TextView) contentView.findViewById(R.id.dub_name);
		holder.dubImage = (CircleImageView) contentView.findViewById(R.id.dub_logo);
		// The dub logo's text is cleared when the holder is created.
		holder.dubImage.setText("");

		holder.mFollower1 = (CircleImageView) contentView.findViewById(R.id.follower_1);
		holder.mFollower2 = (CircleImageView) contentView.findViewById(R.id.follower_2);
		holder.mFollower3 = (CircleImageView) contentView.findViewById(R.id.follower_3);
		holder.mFollower4 = (CircleImageView) contentView.findViewById(R.id.follower_4);
		holder.mFollower5 = (CircleImageView) contentView.findViewById(R.id.follower_5);

		holder.mFollowers = new ArrayList<CircleImageView>();

		return holder;
	};

	/**
	 * Looks up every comment view once, for use by getChildView on this and later binds.
	 */
	public CommentViewHolder getCommentHolder(View conentView) {
		CommentViewHolder holder = new CommentViewHolder();
		
		holder.mTextContent = (TextView) conentView
				.findViewById(R.id.comment_detail_text);
		holder.mTextSourceUser = (TextView) conentView
				.findViewById(R.id.comment_user);
		holder.mTextReplyTo = (TextView) conentView
				.findViewById(R.id.comment_relay_to);
		holder.mImageLike = (ImageView) conentView.findViewById(R.id.comment_favor_btn);
		holder.mFavorLayout = (LinearLayout) conentView
				.findViewById(R.id.favor_layout);
		holder.mImageSourceUser = (ImageView) conentView
				.findViewById(R.id.comment_user_pic);
		holder.mtextvUpdateTime = (TextView) conentView
				.findViewById(R.id.comment_user_time);
		holder.mTextLikeCount = (TextView) conentView
				.findViewById(R.id.textview_likescount);

		// audio comment
		holder.mLayoutAudio = (RelativeLayout) conentView
				.findViewById(R.id.comment_layout_voice);
		holder.mBtnAudioPlay = (ImageButton) conentView
				.findViewById(R.id.listitem_audio_play_button);
		holder.mTextAudioDuration = (TextView) conentView
				.findViewById(R.id.listitem_audio_time);

		holder.mImageLoadingAnimate = (ImageView) conentView
				.findViewById(R.id.listitem_audio_downloading);
		holder.mImagePlayingAnimate = (ImageView) conentView
				.findViewById(R.id.listitem_audio_playing);

		holder.mLoadingAnimate = (AnimationDrawable) holder.mImageLoadingAnimate
				.getDrawable();
		holder.mPlayingAnimate = (AnimationDrawable) holder.mImagePlayingAnimate
				.getDrawable();

		holder.mFollower1 = (CircleImageView) conentView
				.findViewById(R.id.follower_1);
		holder.mFollower2 = (CircleImageView) conentView
				.findViewById(R.id.follower_2);
		holder.mFollower3 = (CircleImageView) conentView
				.findViewById(R.id.follower_3);
		holder.mFollower4 = (CircleImageView) conentView
				.findViewById(R.id.follower_4);
		holder.mFollower5 = (CircleImageView) conentView
				.findViewById(R.id.follower_5);

		holder.mFollowers = new ArrayList<CircleImageView>();
		return holder;
	};

	/**
	 * Fills avatar slots from "name@imageUrl" entries, where slot i matches entry i and at most
	 * five entries are expected. If the URL part is "null", the slot shows the last two characters
	 * of the name in upper case. For example, "alice@null" shows "CE", while a name shorter than
	 * two characters shows "NO".
	 */
	public void setCommentFollower(String[] follower, CommentViewHolder holder) {
		for (int i = 0; i < follower.length; i++) {
			String[] params = follower[i].split("@");
			// Entries that do not split into exactly two parts are skipped and their slot stays
			// hidden. For example, "bob" or "bob@" yields one part, because split drops trailing
			// empty strings.
			if (params.length == 2) {
				if (!"null".equals(params[1])) {
					holder.mFollowers.get(i).setText("");
					ImageLoader.getInstance().displayImage(params[1],
							holder.mFollowers.get(i),
							DisplayImageOptionsFactory.getDefault());
				} else {

					// Text initials are shown only when no image URL is available; the branch
					// above clears the text before loading an image.
					if (params[0].length() >= 2) {

						holder.mFollowers.get(i).setText(
								params[0].substring(params[0].length() - 2,
										params[0].length()).toUpperCase());
					} else {
						holder.mFollowers.get(i).setText("NO");
					}

				}

				holder.mFollowers.get(i).setVisibility(View.VISIBLE);

			}

		}
		// Slots after the last entry are hidden. With three entries, slots 3 and 4, which are
		// mFollower2 and mFollower1, become invisible.
		for (int i = follower.length; i < 5; i++) {

			holder.mFollowers.get(i).setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Same parsing and slot rules as setCommentFollower, applied to the article holder's avatars.
	 */
	public void setArticleFollower(String[] follower, ArticleViewHolder holder) {
		for (int i = 0; i < follower.length; i++) {
			String[] params = follower[i].split("@");
			if (params.length == 2) {
				if (!"null".equals(params[1])) {
					holder.mFollowers.get(i).setText("");
					ImageLoader.getInstance().displayImage(params[1],
							holder.mFollowers.get(i),
							DisplayImageOptionsFactory.getDefault());
				} else {

					if (params[0].length() >= 2) {

						holder.mFollowers.get(i).setText(
								params[0].substring(params[0].length() - 2,
										params[0].length()).toUpperCase());
					} else {
						holder.mFollowers.get(i).setText("NO");
					}

				}

				holder.mFollowers.get(i).setVisibility(View.VISIBLE);

			}

		}
		for (int i = follower.length; i < 5; i++) {

			holder.mFollowers.get(i).setVisibility(View.INVISIBLE);

		}
	}

	
	/**
	 * Immutable group/child pair, set as a view tag while binding and read back in onClick.
	 */
	public static class ClickPosition {
		private int group;
		private int child;

		public ClickPosition(int group, int child) {
			super();
			this.group = group;
			this.child = child;
		}

		public int getGroup() {
			return group;
		}

		public int getChild() {
			return child;
		}
	}

	/**
	 * Records audio state on the entities and then posts a refresh; the row redraws from the
	 * reserve fields on its next bind.
	 */
	public void setAudioPlayStatus(int groupPosition, int childPosition,
			int audioStatus, int percentage) {
		if (groupPosition == 0) {
			// For group 0, childPosition is ignored and the single article entity is updated.
			// Status 21 stores the percentage in reserve1 and sets reserve2 to 1; any other status
			// clears both. Comment rows are left unchanged here.
			DBEntity entity = mContentList.get(0).get(0);
			if (audioStatus == 21) {
				entity.setReserve1(percentage);
				entity.setReserve2(1);
			} else {
				entity.setReserve1(0);
				entity.setReserve2(0);
			}
			sendDataChangeNotification();
		} else {

			// Every entity in every group is reset first, the article included, so at most one row
			// ends up flagged as buffering or playing.
			for (List<? extends DBEntity> list : mContentList) {
				for (DBEntity entity : list) {
					entity.setReserve1(0);
					entity.setReserve2(0);
				}
			}

			// reserve1 marks buffering, reserve2 marks playing
			DBEntity entity = mContentList.get(groupPosition).get(childPosition);
			switch (audioStatus) {
			case AudioLoader.STATUS_FINISHED:
				entity.setReserve1(0);
				entity.setReserve2(0);
				break;

			case AudioLoader.STATUS_QUEUED:
			case AudioLoader.STATUS_STARTED:
			case AudioLoader.STATUS_PROGRESS:
				entity.setReserve1(1);
				entity.setReserve2(0);
				break;

			// Status 21 sets only the playing flag, and 22 clears both flags; an unmatched status
			// leaves the row idle after the reset above.
			case 21:
				entity.setReserve1(0);
				entity.setReserve2(1);
				break;
			case 22:
				entity.setReserve1(0);
				entity.setReserve2(0);
				break;
			default:
				break;
			}

			sendDataChangeNotification();
		}

	}

	/**
	 * Runs notifyDataSetChanged on the Looper thread that the handler was created on, which is the
	 * thread that constructed the adapter.
	 */
	class DataChangeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			CommentDBEntityAdapter.this.notifyDataSetChanged();
		}

	}

	/**
	 * Posts the refresh instead of calling it directly, so this method can be called from any
	 * thread. Several calls in a row each queue their own message.
	 */
	public void sendDataChangeNotification() {
		mDataChangeHandle.sendEmptyMessage(0);
	}

	/**
	 * item 条目相关按钮接口
	 */
	public interface InterItemListener {

		/**
		 * 条目内相关控件点击监听
		 * @param view 事件发生所处的view
		 * @param viewType 被点击的控件类型：文章或评论的喜欢、音频
		 * @param groupPosition 数据组在数据列表中的位置
		 * @param childPosition 数据组内子项在数据组中的位置
		 */
		void OnItemControlClick(View view, int viewType, int groupPosition,
				int childPosition);

	}

}
