/*
 * Wraps MediaPlayer to remember a caller-supplied Bundle for the current source and a pause flag,
 * and to report playback progress. start launches a ProgressRunnable on a thread registered with
 * RunnableManager under this class's tag, and stop and reset detach it. While playing, the
 * runnable calls the ProgressListener about every 200 ms with position, duration and the bundle,
 * and its loop ends once isPlaying is false.
 */
package com.hg.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.hg.log.HLog;
import com.hg.thread.BaseRunnable;
import com.hg.thread.RunnableManager;

import java.io.IOException;

public class CachedMediaPlayer extends android.media.MediaPlayer {
    private static final String TAG = "CachedMediaPlayer";
    private Context mContext;
    private boolean mIsPause;
    private Bundle mPlayingBundle;
    private ProgressListener mProgressListener;
    private ProgressRunnable mProgressRunnable;

    public CachedMediaPlayer(Context context) {
        mContext = context;
    }

    public void setDataSource(String path, Bundle bundle) throws IOException {
        // The bundle is kept until reset clears it, so progress callbacks can tell which item is
        // playing.
        mPlayingBundle = bundle;
        super.setDataSource(path);
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        mIsPause = false;
        startProgressNotify();
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();
        // The progress thread is not detached here; it ends by itself on its next check, once
        // isPlaying turns false.
        mIsPause = true;
    }

    public boolean isPause() {
        return mIsPause;
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        mIsPause = false;
        stopProgressNotify();
    }

    @Override
    public void reset() {
        super.reset();
        mIsPause = false;
        mPlayingBundle = null;
        stopProgressNotify();
    }

    public Bundle getPlayingBundle() {
        return mPlayingBundle;
    }

    public void startProgressNotify() {
        // Detaching first keeps repeated starts from leaving an earlier progress thread running
        // under the same tag.
        stopProgressNotify();
        mProgressRunnable = new ProgressRunnable();
        RunnableManager.getInstance().attachThread(TAG, mProgressRunnable).start();
    }

    public void stopProgressNotify() {
        RunnableManager.getInstance().detachThread(TAG);
    }

    public void setOnProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    private class ProgressRunnable extends BaseRunnable {
        /**
         * Sleep between progress callbacks, in milliseconds.
         */
        int milliseconds = 200;
        public ProgressRunnable() {
        }

        @Override

        public boolean onRunning() {
            boolean bReuslt = false;
            if (isPlaying()) {
                if (mProgressListener != null) {
                    mProgressListener.OnPlayingProgress(CachedMediaPlayer.this.getCurrentPosition(),
                            CachedMediaPlayer.this.getDuration(), mPlayingBundle);
                }
                try {
                    Thread.sleep(milliseconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Returning false once playback stops makes BaseRunnable leave its loop and call
                // onEnd.
                bReuslt = true;
            }
            return bReuslt;
        }

        @Override
        public void onPrepare() {
            HLog.e(TAG, "=============ProgressRunnable prepare===========");
        }

        @Override
        public void onEnd() {
            HLog.e(TAG, "=============ProgressRunnable quit===========");
        }
    }

    public interface ProgressListener {
        void OnPlayingProgress(int currentProgress, int totalProgress, Bundle playingBundle);
    }
}
