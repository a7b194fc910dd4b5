/*
 * Shows the reading article taken from the application as the first group of a three-group
 * expandable list. The second group holds highly liked comments fetched from LeanCloud, and the
 * third holds the paged comments supplied by CommentDataManger. Taps on row controls come back
 * through the adapter and start like submissions, audio playback or audio downloads. Background
 * results return on the UI thread, are written into the article or comment entities, and then the
 * adapter is told to refresh. Playback uses one player stored on the application object and tagged
 * with a Bundle of "group" and "child" strings. Completion, error and progress callbacks use that
 * Bundle to find the row they belong to.
 */
package com.hg.englishcorner;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.hg.application.EnglishCornerApp;
import com.hg.avloader.AudioLoader;
import com.hg.control.InputPanel;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.hg.control.pulltorefresh.PullToRefreshBase;
import com.hg.control.pulltorefresh.PullToRefreshExpandableListView;
import com.hg.dataloader.CommentDataLoader;
import com.hg.datamanager.CommentDataManger;
import com.hg.datamanager.IDataListener;
import com.hg.english.adapter.CommentDBEntityAdapter;
import com.hg.englishcorner.entity.ArticleEntity;
import com.hg.englishcorner.entity.CommentContentProviderHelper;
import com.hg.englishcorner.entity.CommentEntity;
import com.hg.englishcorner.entity.DBEntity;
import com.hg.englishcorner.entity.UserContentProviderHelper;
import com.hg.leancloud.AVCommentObject;
import com.hg.leancloud.AVPostObject;
import com.hg.log.HLog;
import com.hg.player.CachedMediaPlayer;
import com.hg.util.SnackbarUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance receives the data manager, media player, input panel, list, adapter and audio
 * loader callbacks, because every registration in onCreate and initView passes this.
 */
public class ArticleReaderActivity extends AbstractBaseFragmentActivity implements
		                                    IDataListener<CommentEntity>, MediaPlayer.OnErrorListener,
		                                    MediaPlayer.OnCompletionListener,
		                                    InputPanel.InputResultListener,
		                                    AdapterView.OnItemClickListener,
		                                    ExpandableListView.OnChildClickListener,
		                                    CommentDBEntityAdapter.InterItemListener,
		                                    AudioLoader.AudioLoaderListener,
                                            CachedMediaPlayer.ProgressListener {

	/**
	 * Assigned before super.onCreate so that dialogs, toasts and the inner task and callback
	 * classes can use it as their Context.
	 */
	private Context mContext;
	/**
	 * Groups are added to the adapter in a fixed order: 0 is the article, 1 is the talent comments
	 * and 2 is all comments. onChildClick, OnItemControlClick and syncResponseToModel pick their
	 * source list by these group numbers.
	 */
	private final String TITLE_TALENT_COMMENT = "口语达人";
	private final String TITLE_ALL_COMMENT = "所有评论";
	private InputPanel mInputPanel;
	private RecordHelper mRecorder;
	private CommentDBEntityAdapter mBaseAdapter;
	private AudioLoader mAudioLoader;
	private SweetAlertDialog mSweetDialog = null;
	private PullToRefreshExpandableListView mPullListView = null;
	private ExpandableListView mExpandableListView = null;
    private ArticleEntity mArticle = null;

    private CommentDataManger mCommentDM = null;
    private CommentDataLoader mCommentLoader = null;
    /**
     * The adapter is given this same list instance, and GetTalentAsyncTask later appends to it in
     * place. Replacing the list object would leave the adapter showing the old one.
     */
    private List<CommentEntity> mTalentComments = new ArrayList<CommentEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_reader);
        mArticle = mApp.mReadingArticle;

		initView();

		mBaseAdapter = new CommentDBEntityAdapter();
        List<ArticleEntity> articleList = new ArrayList<ArticleEntity>();
        articleList.add(mArticle);
		mBaseAdapter.addGroup("",articleList);
		mBaseAdapter.addGroup(TITLE_TALENT_COMMENT, mTalentComments);
		// The call order matters here. The adapter must exist before initDataLoadModule hands it
		// to the data manager, and the manager must exist before its data source can become group
		// 2.
		initDataLoadModule();

		mBaseAdapter.addGroup(TITLE_ALL_COMMENT, mCommentDM.getDataSource());
		mExpandableListView.setAdapter(mBaseAdapter);
		// Image loading is paused while the list scrolls and while it flings, which are the two
		// true flags.
		mExpandableListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				                                                                  .getInstance(),
                true, true));
		mBaseAdapter.setChildClickListener(this);
		mBaseAdapter.setItemControlListener(this);
		// Runs after setAdapter because expandGroup reads the group count from the attached
		// adapter. With the three groups added above, groups 0 to 2 are expanded.
		expandGroup();

        requestData();
		initCachePlayer();
		mAudioLoader = AudioLoader.getInstance(this);
		mAudioLoader.setAudioLoaderListener(this);
		mRecorder = new RecordHelper();
		mInputPanel.setData(mArticle);
        // The flag keeps the display on while this window is shown, so it does not sleep during
        // reading or listening.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

    /**
     * The loading dialog shown here is closed by onDataFinish when the data manager reports the
     * first page. The comment page is requested even when offline. The talent query runs only
     * online and only for articles with text content, and the like refresh runs only online.
     */
    public void requestData()
    {
        waitDialogShow();
        mCommentDM.getFirstPage();
       if (EnglishCornerApp.getInstance().isOpenNetwork() == true) {
           if (TextUtils.isEmpty(mArticle.getTextContent()) == false) {
               GetTalentAsyncTask getTalentAsyncTask = new GetTalentAsyncTask();
               getTalentAsyncTask.execute(mArticle.getPostObjectId());
           }
           //更新点赞信息
           UpdateLikesTask updateLikesTask = new UpdateLikesTask();
           updateLikesTask.execute(mArticle.getPostObjectId());
       }
    }

	/**
	 * Returning true consumes every group click, so the groups expanded in onCreate can never be
	 * collapsed.
	 */
	public void disableExpandListGroupClick()
	{
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	public void expandGroup()
	{
		for (int i=0;i<mExpandableListView.getExpandableListAdapter().getGroupCount(); i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The audio loader comes from getInstance, so its pending downloads are cleared here. This
		// stops them from reporting to this finished activity.
		if (mAudioLoader != null) {
			mAudioLoader.removeAllTask();
		}
	}

	private void initView() {
		mToolbar = (Toolbar) findViewById(R.id.activity_toolbar_artical);
		mToolbar.setTitle("文章");
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mInputPanel = (InputPanel) findViewById(R.id.comment_input_panel);
		mInputPanel.setInputResultListener(this);
		initCommentListView();
	}

	private void initCommentListView() {
		mPullListView = (PullToRefreshExpandableListView) findViewById(R.id.Article_reader_list_layout);
		mExpandableListView = mPullListView.getRefreshableView();
		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当列表滚动，隐藏输入面板
				mInputPanel.hideEdit();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			                     int totalItemCount) {}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(int pullDirection) {
				// A pull-down reloads the first page and a pull-up asks for the next one. The
				// finish is signalled later by onDataFinish.
				if (mApp.isOpenNetwork() == true)
				{
					switch(pullDirection) {
						case PullToRefreshBase.PULL_DOWN:
							mCommentDM.getFirstPage();
							break;
						case PullToRefreshBase.PULL_UP:
							mCommentDM.getNextPage();
							break;
					}
				}
				else
				{
					// When offline no data callback will ever arrive, so the refresh indicator
					// must be stopped here or it keeps spinning.
					mPullListView.onRefreshComplete();
					EnglishCornerApp.alertNetworkNotAvaliable(mContext);
				}

			}
		});
		mExpandableListView.setOnItemClickListener(this);
		mExpandableListView.setOnChildClickListener(this);
		disableExpandListGroupClick();
	}

    private void initDataLoadModule()
    {
        mCommentDM= new CommentDataManger(mContext);
        mCommentLoader = new CommentDataLoader(mContext);
        mCommentDM.setDataLoader(mCommentLoader);
        mCommentDM.setViewAdapter(mBaseAdapter);
        mCommentDM.registerDataListener(this);
    }

	/**
	 * A player is built only when none exists, so its listeners point at the activity that created
	 * it. onPause releases the player, and the next call here creates a new one.
	 */
	private void initCachePlayer() {
		//初始化后台播放器
		if (mApp.CachePlayer == null) {
			mApp.CachePlayer = new CachedMediaPlayer(this);
			mApp.CachePlayer.setOnErrorListener(this);
			mApp.CachePlayer.setOnCompletionListener(this);
            mApp.CachePlayer.setOnProgressListener(this);
		}
	}

    /**
     * The player is stopped, its listeners are cleared, and it is released. The shared field is
     * then set to null so that initCachePlayer builds a new player on resume.
     */
    private void deInitCachePlayer() {
        if (mApp.CachePlayer != null) {
            //停止播放器
            if (mApp.CachePlayer.isPlaying()) {
                mApp.CachePlayer.stop();
            }
            mApp.CachePlayer.setOnErrorListener(null);
            mApp.CachePlayer.setOnCompletionListener(null);
            mApp.CachePlayer.release();
            mApp.CachePlayer = null;
        }
    }

    /**
     * A dialog is created and shown only while the field is null. Dismissing it does not clear the
     * field, so only the first call in an activity's life shows anything.
     */
    public void waitDialogShow()
    {
        if (mSweetDialog == null) {
            mSweetDialog = new SweetAlertDialog(mContext,SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("Loading");
            mSweetDialog.show();
            mSweetDialog.setCancelable(false);
        }
    }

    public void waitDialogClose()
    {
        if (mSweetDialog != null) {
            mSweetDialog.dismiss();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
        // The article is read from the application again on each resume. The list's group 0 still
        // holds the object that was added in onCreate.
        mArticle = mApp.getReadingArticle();
		initCachePlayer();
	}

	@Override
	public void onPause() {
		super.onPause();
		deInitCachePlayer();
	}

    @Override
	public void onDataFinish(boolean status, String faultReason,List<CommentEntity> statement, Object reserve ) {
        waitDialogClose();
        mPullListView.onRefreshComplete();
    }

    /* 停止播放音频文件 */
	public void stopAudioFile() {
		if (mApp.CachePlayer != null) {
            mApp.CachePlayer.stop();
        }
	}

	/* 播放文件 */
	public boolean playAudioFile(String fileName,Bundle bundle) {
        boolean ret = false;

		initCachePlayer();
		try {
            HLog.d(TAG, "开始播放啦" + fileName);
			mApp.CachePlayer.reset();
			mApp.CachePlayer.setDataSource(fileName,bundle);
			mApp.CachePlayer.prepare();
			mApp.CachePlayer.start();
            ret = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // If any step threw an exception, ret is still false here, and the row named in the bundle
        // gets status 22 with progress 0.
        if (!ret) {
            // As in onError: the row goes back to stopped and the user is told.
            mBaseAdapter.setAudioPlayStatus(Integer.valueOf(bundle.getString("group")), Integer.valueOf(bundle.getString("child")), 22, 0);
            SnackbarUtil.showSnackbar(this, "播放错误");
        }
        return ret;
	}

    /* 暂停音频文件 */
	public void pauseAudioFile() {
		initCachePlayer();
		if (mApp.CachePlayer != null) {
			if (mApp.CachePlayer.isPlaying()) {
				mApp.CachePlayer.pause();
			}
			else
			{
				mApp.CachePlayer.start();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// The bundle belongs to the last playback started through playAudioFile. That row gets
		// status 22 and progress 0.
		Bundle bundle = mApp.CachePlayer.getPlayingBundle();
		if (bundle == null) {
            HLog.w(TAG, "播放器停止,上一次无播放记录");
        }
		else
        {
            String group = bundle.getString("group");
            String child = bundle.getString("child");
            HLog.w(TAG, "播放器停止"+group+"-"+child);
            mBaseAdapter.setAudioPlayStatus(Integer.valueOf(group), Integer.valueOf(child), 22, 0);
        }
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false below makes MediaPlayer also call onCompletion, so the row is updated by
		// both callbacks.
		Bundle bundle = mApp.CachePlayer.getPlayingBundle();
        if (bundle == null)
        {
            HLog.w(TAG,"cache player bundle is null, last status is idle");
        }
        else
        {
            String group = bundle.getString("group");
            String child = bundle.getString("child");
            mBaseAdapter.setAudioPlayStatus(Integer.valueOf(group),Integer.valueOf(child),22,0);
            SnackbarUtil.showSnackbar(this,"播放错误");
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                HLog.v(TAG, "MEDIA_ERROR_SERVER_DIED");
                // After the media server dies the player must be reset before it can be used
                // again.
                mApp.CachePlayer.reset();
            } else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                HLog.v(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
            } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                HLog.v(TAG, "MEDIA_ERROR_UNKNOWN");
            } else {
                HLog.e(TAG, "[onError] mediaplayer errno " + what);
            }
        }
		return false;
	}

    @Override
    public boolean onTextSend(final String postId, final String content, final String replyTo) {
        boolean ret = false;
        if (!EnglishCornerApp.getInstance().isOpenNetwork()) {
            //无网络上传评论不允许
            EnglishCornerApp.alertNetworkNotAvaliable(mContext);
        } else {
            if (mApp.haveLogin(this) == false) {
                mInputPanel.hideEdit();
            }
            else {
                // The local user record is reloaded first so the blocked flag is current; a value
                // of "1" stops the post.
                UserContentProviderHelper.getUserInfoFromLocal(mContext, mApp.mUserEntity);
                if (mApp.mUserEntity.mBlocked.equals("1")){
                    SnackbarUtil.showSnackbar(this,"由于曾经发布过不适当的言论,此用户禁止发布评论");
                } else {
                    // A null replyTo means the comment answers the article itself. Otherwise
                    // replyTo is a user objectId that must first be turned into an AVUser.
                    if (replyTo == null) {//回复楼主
                        final AVCommentObject comment = new AVCommentObject();
                        comment.setSource(EnglishCornerApp.getInstance().getMyAccount());
                        comment.setAudioDuration(0);
                        comment.setPostObjectId(postId);
                        comment.setType("text");
                        comment.setText(content);
                        // With fetchWhenSave set, the server sends back the saved object's fields,
                        // so the comment handed to CommentSaveCallback has its server-side values.
                        comment.setFetchWhenSave(true);
                        comment.saveInBackground(new CommentSaveCallback(comment, postId));
                    } else //回复特定的用户
                    {
                        //回复用户需要查询一下Commend对应的用户，然后才能调用SetRelayTo
                        AVQuery<AVUser> query = AVUser.getQuery();
                        query.whereEqualTo("objectId", replyTo);

                        query.findInBackground(new FindCallback<AVUser>() {
                            @Override
                            public void done(List<AVUser> users, AVException e) {
                                // Only the first matching user is used. An error or an empty
                                // result sends nothing and shows a message instead.
                                if (e == null && users != null && users.size() > 0) {
                                    final AVCommentObject comment = new AVCommentObject();
                                    comment.setSource(EnglishCornerApp.getInstance().getMyAccount());
                                    comment.setAudioDuration(0);
                                    comment.setPostObjectId(postId);
                                    comment.setType("text");
                                    comment.setText(content);
                                    comment.setReplyTo(users.get(0));
                                    comment.setFetchWhenSave(true);
                                    comment.saveInBackground(new CommentSaveCallback(comment, postId));
                                } else {
                                    SnackbarUtil.showSnackbar(ArticleReaderActivity.this, "无法获取回复用户的信息，请稍候再试");
                                }
                            }
                        });
                    }
                    ret = true;
                }
            }
        }
        return ret;
    }

	@Override
	public boolean onAudioSend(String postObjectId, File file, int duration, String replyTo) {
        boolean ret = false;
        if (!EnglishCornerApp.getInstance().isOpenNetwork()) {
            //无网络上传评论不允许
            EnglishCornerApp.alertNetworkNotAvaliable(mContext);
        } else {
            if (mApp.getMyAccount() == null) {
                SnackbarUtil.showSnackbar(this, "用户信息由于网络原因获取失败，请稍后再试");
            } else {
                //获取一次并刷新一下用户信息
                UserContentProviderHelper.getUserInfoFromLocal(mContext, mApp.mUserEntity);
                if (mApp.mUserEntity.mBlocked.equals("1")) {
                    SnackbarUtil.showSnackbar(this, "由于曾经发布过不适当的言论,此用户禁止发布评论");
                } else {
                    HLog.e(TAG, "上传文件名为" + file.getAbsolutePath());
                    try {
                        final AVCommentObject comment = new AVCommentObject();
                        comment.setSource(mApp.getMyAccount());
                        comment.setAudioDuration(duration);
                        comment.setPostObjectId(postObjectId);

                        String filename = file.getName();
                        // The AVFile takes the local file's name and path. Opening it can throw
                        // FileNotFoundException, in which case no comment is saved and false is
                        // returned.
                        AVFile fileAVOS = AVFile.withAbsoluteLocalPath(filename, file.getPath());
                        comment.setAudioFile(fileAVOS);
                        comment.setType("audio");
                        comment.setFetchWhenSave(true);
                        comment.saveInBackground(new CommentSaveCallback(comment, postObjectId));
                        ret = true;
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return ret;
	}

	@Override
	public boolean onRecordStart() {
        boolean ret = false;
		if (EnglishCornerApp.getInstance().haveLogin(this) == false) {
			mInputPanel.switchToText();
		}
        else {
            HLog.d(TAG, "停止播放评论的声音");
            stopAudioFile();
            ret = true;
        }
        return ret;
	}

	@Override
	public boolean onRecordWorking() {
		return true;
	}

	@Override
	public void onRecordEnd() {
	}

	@Override
	public void onRecordCancel() {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}

	/**
	 * The params are the comment objectId followed by the group and child positions as strings, as
	 * passed by OnItemControlClick.
	 */
	class SubmitCommentLikesTask extends AsyncTask<String, Integer, Boolean> {

		private String faultReason;
        private String groupPos;
        private String childPos;
        private String likeCounts;
        private List<AVUser> likeUsers;

		@Override
		protected Boolean doInBackground(String... params) {
            // The positions are stored before the account check so onPostExecute can parse them on
            // every path.
            groupPos = params[1];
            childPos = params[2];
            if (EnglishCornerApp.getInstance().getMyAccount() == null){
                faultReason = EnglishCornerApp.getInstance().getResources().getString(R.string.user_info_missing);
                return false;
            }
			AVObject commentObject = AVObject.createWithoutData("Comment", params[0]);
            // addUnique adds the account to "likes" only if it is absent, and increment bumps the
            // "likesCount" counter. fetchWhenSave makes both values reflect the server after save.
            commentObject.addUnique("likes",mApp.getMyAccount());
			commentObject.increment("likesCount");
			commentObject.setFetchWhenSave(true);
			try {
				commentObject.save();
                likeCounts = String.valueOf(commentObject.get("likesCount"));
				likeUsers = commentObject.getList("likes");
				// Each liker is fetched on this background thread so their fields, such as
				// profileImageUrl, are loaded before the list reaches the UI thread.
				for (AVUser user : likeUsers) {
					user.fetch();
					user.getString("profileImageUrl");
				}
				HLog.e(TAG,"对象赞次数更新为"+likeCounts);
			} catch (AVException e1) {
				faultReason = e1.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(!result) {
				SnackbarUtil.showSnackbar(ArticleReaderActivity.this, "点赞失败["+faultReason+"]，请稍后再试");
                // On failure a count of 0 and null users are passed, and syncResponseToModel only
                // resets the row's like flag.
                syncResponseToModel(false,CommentDBEntityAdapter.SUB_CONTROL_LIKE,Integer.valueOf(groupPos),Integer.valueOf(childPos),0,null);
			} else {
				syncResponseToModel(true,CommentDBEntityAdapter.SUB_CONTROL_LIKE,Integer.valueOf(groupPos),Integer.valueOf(childPos),Integer.valueOf(likeCounts),likeUsers);
			}
		}
	}

	/**
	 * Unlike the comment task, no counter is incremented here. The count is the size of the
	 * returned "likes" list, so three likers give likeCounts "3".
	 */
	class SubmitPostLikesTask extends AsyncTask<String, Integer, Boolean> {

		private String faultReason = null;
        private String groupPos;
        private String childPos;
        private String likeCounts;
        private List<AVUser> likeUsers;

		@Override
		protected Boolean doInBackground(String... params) {
            groupPos = params[1];
            childPos = params[2];
            if (EnglishCornerApp.getInstance().getMyAccount() == null){
                faultReason = EnglishCornerApp.getInstance().getResources().getString(R.string.user_info_missing);
                return false;
            }
			AVObject postObject = AVObject.createWithoutData("Post", params[0]);
			postObject.addUnique("likes",mApp.getMyAccount());
			postObject.setFetchWhenSave(true);

			try {
				postObject.save();
                likeUsers = postObject.getList("likes");
                if (likeUsers.size() > 0) {
                    for (AVUser user : likeUsers) {
                        user.fetch();
                        user.getString("profileImageUrl");
                    }
                    likeCounts = String.valueOf(likeUsers.size());
                }
			} catch (AVException ex) {
				faultReason = ex.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
            if(!result) {
                SnackbarUtil.showSnackbar(ArticleReaderActivity.this, "点赞失败["+faultReason+"]，请稍后再试");
                syncResponseToModel(false,CommentDBEntityAdapter.ARTICLE_LIKE,Integer.valueOf(groupPos),Integer.valueOf(childPos),0,null);
            } else {
                syncResponseToModel(true,CommentDBEntityAdapter.ARTICLE_LIKE,Integer.valueOf(groupPos),Integer.valueOf(childPos),Integer.valueOf(likeCounts),likeUsers);
            }
		}
	}

    /**
     * For the article, the new count and likers are written only on success, but the list is
     * refreshed either way. For a comment, groupPos 1 indexes mTalentComments and 2 indexes the
     * paged list. For example, groupPos 2 and childPos 5 update mCommentDM.getDataSource().get(5).
     */
    private void syncResponseToModel(boolean result,int type,int groupPos,int childPos, int likes,List<AVUser> likeUsers)
    {
        if (type == CommentDBEntityAdapter.ARTICLE_LIKE)
        {
            if (result == true) {
                mArticle.setLikeCount(String.valueOf(likes));
                mArticle.setLikeUsers(likeUsers);
            }
            mBaseAdapter.notifyDataSetChanged();
        }
        else if (type == CommentDBEntityAdapter.SUB_CONTROL_LIKE) {
            CommentEntity cdb = null;
            if (groupPos == 1) {
                cdb = mTalentComments.get(childPos);
                if (result == true) {
                    cdb.setLikeCount(String.valueOf(likes));
                    cdb.setLikeUsers(likeUsers);
                    // Marking the comment as liked makes OnItemControlClick refuse a second like
                    // on it. On failure it is set back to "0" so the user can try again.
                    cdb.setMyLike("1");
                } else {
                    cdb.setMyLike("0");
                }
            } else if (groupPos == 2) {
                cdb = mCommentDM.getDataSource().get(childPos);
                if (result == true) {
                    cdb.setLikeCount(String.valueOf(likes));
                    cdb.setLikeUsers(likeUsers);
                    cdb.setMyLike("1");
                } else {
                    cdb.setMyLike("0");
                }
            } else {
                // Group 0 is the article, which never reaches this branch through a comment like,
                // so any other group number here has no backing list.
                SnackbarUtil.showSnackbar(this,"内部错误，找不到对应的CommentDB数据");
                return;
            }
            mBaseAdapter.sendDataChangeNotification();
        }
    }

	/**
	 * A tap on the article row targets a reply to the post. A tap on a comment puts that comment
	 * into the input panel so its author becomes the reply target. Returning false leaves the
	 * click unconsumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int section, int position,
	                            long id) {
		if (section == 0) {
			mInputPanel.setHint("回复楼主");
			mInputPanel.setData(mArticle);
			mInputPanel.switchToText();
		} else {
            List<? extends DBEntity> tmpList = null;
			if (section == 1)
                tmpList = mTalentComments;
			else
                tmpList = mCommentDM.getDataSource();
            //防止越界
            if (position >= tmpList.size()) {
                SnackbarUtil.showSnackbar(this,"获取数据失败，超过数据最大程度");
            }
            else
            {
                CommentEntity comment = (CommentEntity) tmpList.get(position);
                mInputPanel.setHint("回复" + comment.getSourceDisplayName());
                mInputPanel.switchToText();
                mInputPanel.setData(comment);
            }
		}
		return false;
	}

	@Override
	public void OnItemControlClick(View view, int viewType, int group, int child) {
		if (viewType == CommentDBEntityAdapter.SUB_CONTROL_LIKE) {
            if (EnglishCornerApp.getInstance().isOpenNetwork() == false)
            {
                EnglishCornerApp.alertNetworkNotAvaliable(mContext);
            }
            else {
                CommentEntity itemDb = null;
                if (group == 1) {
                    itemDb = mTalentComments.get(child);
                } else {
                    itemDb = mCommentDM.getDataSource().get(child);
                }
                // Comments already marked "1" are not submitted again. The task's params order
                // must match what SubmitCommentLikesTask reads.
                if (itemDb != null && itemDb.getMyLike().equals("1") == false) {
                    SubmitCommentLikesTask submitCommentTask = new SubmitCommentLikesTask();
                    submitCommentTask.execute(itemDb.getObjectId(), String.valueOf(group), String.valueOf(child));
                } else {
                    SnackbarUtil.showSnackbar(this, "你已经点过赞了啊");
                }
            }
		}
		else if (viewType == CommentDBEntityAdapter.SUB_CONTROL_AUDIO) {
            CommentEntity itemDb = null;
            if (group == 1) {
                itemDb = mTalentComments.get(child);
            } else {
                itemDb = mCommentDM.getDataSource().get(child);
            }
            // Tapping the row that is playing stops it. Tapping another row starts that row, and
            // playAudioFile's reset replaces the current track.
            if (mApp.CachePlayer.isPlaying())
            {
                String groupPlaying =null;
                String childPlaying=null;
                Bundle bundle = mApp.CachePlayer.getPlayingBundle();
                if (bundle != null)
                {
                    groupPlaying = bundle.getString("group");
                    childPlaying = bundle.getString("child");
                    if (group ==Integer.valueOf(groupPlaying) && child == Integer.valueOf(childPlaying)) {
                        stopAudioFile();
                        mBaseAdapter.setAudioPlayStatus(group, child, 22, 0);
                    }
                    else
                    {
                        PlayAudio(group,child,itemDb.getAudioUrl());
                    }
                }
            }
            else {
                PlayAudio(group,child,itemDb.getAudioUrl());
            }
		}
        else if (viewType == CommentDBEntityAdapter.ARTICLE_LIKE) {
            if (EnglishCornerApp.getInstance().isOpenNetwork() == false) {
                EnglishCornerApp.alertNetworkNotAvaliable(mContext);
            } else {
                SubmitPostLikesTask submitPostTask = new SubmitPostLikesTask();
                submitPostTask.execute(mArticle.getPostObjectId(), String.valueOf(group), String.valueOf(child));
            }
        }
		else if (viewType == CommentDBEntityAdapter.ARTICLE_AUDIO) {
            // When the article's reserve2 is 1, a tap toggles pause instead of restarting.
            // reserve3 is set to 1 after pausing and 0 after resuming, and the adapter is then
            // refreshed.
            if (mArticle.getReserve2() == 1) {
                pauseAudioFile();
                if (mApp.CachePlayer.isPause()) {
                    mArticle.setReserve3(1);
                }
                else {
                    mArticle.setReserve3(0);
                }
                mBaseAdapter.sendDataChangeNotification();
            }
            else {
                PlayAudio(0,0,mArticle.getAudioUrl());
            }
		}
	}

	/**
	 * A cached local file plays at once. Otherwise a download is queued with the row position as
	 * its tag, and onLoadStatus starts playback when the loader reports it.
	 */
	private void PlayAudio(int group,int child,String audioUrl)
    {
        String localFile = mAudioLoader.queryFile(audioUrl);
        if (TextUtils.isEmpty(localFile) == false) {
            Bundle bundle = new Bundle();
            bundle.putString("group",String.valueOf(group));
            bundle.putString("child",String.valueOf(child));
            playAudioFile(localFile,bundle);
            HLog.d(TAG,"播放本地文件" +localFile);
        }
        else {
            if (EnglishCornerApp.getInstance().isOpenNetwork() == false)
            {
                EnglishCornerApp.alertNetworkNotAvaliable(mContext);
                return;
            }
            else
            {
                // A URL already being downloaded is not queued twice. The earlier task's
                // completion will play it.
                if (mAudioLoader.isInDownloadTask(audioUrl)) {
                    HLog.d(TAG,"文件正在下载,请稍候"+audioUrl);
                }
                else
                {
                    CommentDBEntityAdapter.ClickPosition posObj = new CommentDBEntityAdapter.ClickPosition(group,child);
                    mAudioLoader.addDownloadTask(audioUrl,posObj);
                    HLog.d(TAG,"文件开始下载......."+audioUrl);
                }
            }
        }
        // The adapter is refreshed after a local play or a queued download. The offline branch
        // returns before reaching this.
        mBaseAdapter.sendDataChangeNotification();
    }
	@Override
	public void onLoadStatus(int type, String url, int progress,String localPath,Object tag) {
        // The tag is the ClickPosition given to addDownloadTask in PlayAudio. Casting a null tag
        // is allowed, so the null check after it still works.
        CommentDBEntityAdapter.ClickPosition posObj = (CommentDBEntityAdapter.ClickPosition) tag;
        if (tag ==null)
        {
            SnackbarUtil.showSnackbar(this,"无法定位当前播放的音频文件");
        }
        else
        {
            mBaseAdapter.setAudioPlayStatus(posObj.getGroup(),posObj.getChild(),type,0);
            // Playback only starts for type 20 with a non-null localPath. Every type is still
            // passed to the adapter as the row's status.
            if (type == AudioLoader.STATUS_FINISHED && localPath != null) {
                Bundle bundle = new Bundle();
                bundle.putString("group",String.valueOf(posObj.getGroup()));
                bundle.putString("child",String.valueOf(posObj.getChild()));
                playAudioFile(localPath,bundle);
            }
        }
	}

    @Override
    public void OnPlayingProgress(int current, int max,Bundle bundle) {
        String group = bundle.getString("group");
        String child = bundle.getString("child");
        if (max == 0) {
            mBaseAdapter.setAudioPlayStatus(Integer.valueOf(group),Integer.valueOf(child),21,0);
        }
        else {
            int percentages = (int) (current * (100.0f) / max);
            mBaseAdapter.setAudioPlayStatus(Integer.valueOf(group),Integer.valueOf(child),21,percentages);
        }
    }

	/**
	 * Reloads the post and replaces the article's likers and like count with the server's current
	 * list. On failure the article's values are left unchanged.
	 */
	class UpdateLikesTask extends AsyncTask<String, Integer, Boolean> {

		private String faultReason = null;
		private List<AVUser> likeItem = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				AVQuery<AVObject> query = new AVQuery<AVObject>("Post");
                //need to get UserInfo with LikeInfo
                query.include("likes");

				AVObject post = query.get(params[0]);
                // This runs on the background thread, so the likers are only kept here; the
                // article and the adapter are updated in onPostExecute.
                likeItem = post.getList("likes");
			} catch (AVException e) {
				e.printStackTrace();
				faultReason = e.getMessage();
                HLog.e(TAG,"更新文章赞AV异常");
                return false;
			} catch (Exception e) {
				e.printStackTrace();
				faultReason = e.getMessage();
                HLog.e(TAG,"更新文章赞内部错误");
                return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				SnackbarUtil.showSnackbar(ArticleReaderActivity.this, "内部错误，无法获得该文章赞的详细信息"+faultReason);
			}
            else {
				// A post with no "likes" list leaves the article's like values unchanged, but the
				// list is still refreshed.
				if (likeItem != null) {
                    mArticle.setLikeUsers(likeItem);
                    mArticle.setLikeCount(String.valueOf(likeItem.size()));
				}
                mBaseAdapter.notifyDataSetChanged();
            }
		}
	}

    /**
     * This is the second save step. If adding the comment to the post fails, the comment saved in
     * the first step is deleted again so it does not exist without being listed on the post.
     */
    public class PostSaveCallback extends SaveCallback {
        private AVCommentObject mComment;
        public PostSaveCallback(AVCommentObject comment) {
            mComment = comment;
        }
        public void done(AVException ex) {
            if (ex != null) {
                Toast.makeText(mContext, "更新POST内容失败，请稍候再试", Toast.LENGTH_SHORT).show();
                //删除评论对象,回退操作
                HLog.e(TAG,"更新POST内容失败"+ex.getMessage()+",回退删除评论信息");
                mComment.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            HLog.e(TAG,"回退删除评论信息失败"+e.getMessage());
                        }
                    }
                });
            } else {
                //刷新
                waitDialogShow();
                mCommentDM.getFirstPage();
            }
        }
    }

    /**
     * This is the first save step, run when the comment itself has been stored. It then appends
     * the comment to its post's "comments" array through a second background save.
     */
    public class CommentSaveCallback extends SaveCallback {
        private static final String TAG = "CommentSaveCallback";
        private AVCommentObject mComment;
        private String mPostObjectId;
        public CommentSaveCallback(AVCommentObject comment,String postId) {
            mComment = comment;
            mPostObjectId = postId;
        }

        public void done(AVException ex) {
            if (ex != null) {
                SnackbarUtil.showSnackbar(ArticleReaderActivity.this, "评论上传失败，请稍后再试");
            } else {
                // The post object is built from its id alone; the add is applied on the server
                // when the post is saved, without fetching the post first.
                AVObject post = AVPostObject.createWithoutData("Post",mPostObjectId);
                post.add("comments", mComment);
                post.saveInBackground(new PostSaveCallback(mComment));
                // The input is cleared, the success message is shown and the recording is deleted
                // as soon as the comment is stored. PostSaveCallback still handles the post update
                // afterwards.
                mInputPanel.clearCommentInput();
                SnackbarUtil.showSnackbar(ArticleReaderActivity.this, "评论上传成功");
                mRecorder.delete();
            }
        }
    }


	/**
	 * The param is the post objectId. The query returns comments with more than 3 likes, newest
	 * network data only, sorted by like count descending, and converts each one into a
	 * CommentEntity.
	 */
	class GetTalentAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String faultReason;
        private Boolean isSetDub = false;
        // Filled on the background thread and handed to the adapter's lists in onPostExecute.
        private List<CommentEntity> talents = new ArrayList<CommentEntity>();
        private CommentEntity dub = null;

		@Override
		protected Boolean doInBackground(String... params) {
			// 获取所有的赞数超过3个的评论
			AVQuery<AVCommentObject> queryComment = AVObject.getQuery(AVCommentObject.class);
			queryComment.whereEqualTo("postObjectId", params[0]);
            queryComment.setPolicy(AVQuery.CachePolicy.NETWORK_ONLY);
            queryComment.whereGreaterThan("likesCount",3);

			queryComment.orderByDescending("likesCount");
			queryComment.include("source");
			queryComment.include("likes");
			queryComment.include("replyTo");
			queryComment.include("toComment");
            queryComment.include("likesCount");
			try {
				List<AVCommentObject> commentObjectList = queryComment.find();
                for (AVCommentObject tmp : commentObjectList) {
					// 获取赞过CommentObject的详细信息
                    int[] deleteFlag = new int[]{0};
                    // The one-element array lets the helper report why a conversion failed. A
                    // value of 1 means the content is blocked, and the local copy is then deleted.
                    CommentEntity cdb = CommentContentProviderHelper.getCommentDBFromAVOS(tmp, mArticle, deleteFlag);
					if (cdb == null) {
                        faultReason = "无法获取评论对象详细信息";
						if (deleteFlag[0] == 1) {
							HLog.e(TAG, "口语达人无法获取从LeanCloud中获取CommendDB对象,此用户内容被屏蔽");
                            //清除数据库中的信息
                            CommentContentProviderHelper.deleteCommentFromObjectId(mContext,tmp.getObjectId());
                        }
						else {
							HLog.e(TAG, "口语达人无法获取从LeanCloud中获取CommendDB对象,内部错误");
						}
						continue;
					}

                    // The dub is chosen only for articles without their own audio. Because results
                    // are sorted descending, the first converted comment with 8 or more likes is
                    // chosen. For example, with counts 12 and 9, the comment with 12 wins.
                    if (TextUtils.isEmpty(mArticle.getAudioUrl()) && isSetDub == false) {
                        if (tmp.getLikesCount().intValue() >=8 ) {
                            //选赞数大于等于8的作为配音
                            dub = cdb;
                            isSetDub = true;
                        }
                    }

					talents.add(cdb);
				}
			} catch (AVException e) {
				e.printStackTrace();
				HLog.e(TAG, "口语达人AV异常");
                faultReason = e.getMessage();
				return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				HLog.e(TAG, "口语达人内部错误");
                faultReason = ex.getMessage();
                return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The collected comments are appended whether or not the task succeeded, but the
			// adapter is notified only on success.
			mTalentComments.addAll(talents);
			// The chosen comment's audio and author become the article's audio, dub name and dub
			// image.
			if (dub != null) {
				mArticle.setAudioUrl(dub.getAudioUrl());
				mArticle.setDubName(dub.getSourceDisplayName());
				mArticle.setDubImageUrl(dub.getSourceProfileImage());
			}
			if (result) {
                mBaseAdapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(ArticleReaderActivity.this,faultReason,Toast.LENGTH_SHORT).show();
			}
		}
	}

}
