/*
 * Each start calls stop first, so recording and playback never overlap and the state passes
 * through idle between them. The clip length is counted in whole seconds from the start time when
 * the recorder stops. delete removes the file and then clears. clear keeps the file on disk but
 * drops the reference.
 */
package com.hg.englishcorner;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.hg.log.HLog;

import java.io.File;

/**
 * Records one voice clip into the cache directory and plays it back. state(): 0 idle, 1 recording,
 * 2 playing.
 */
public class RecordHelper implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "RecordHelper";
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;
	/**
	 * The error codes share values with the recording and playing states but go to onError, not
	 * onStateChanged.
	 */
	public static final int RECORDING_ERROR = 1;
	public static final int PLAYING_ERROR = 2;

	private int mState = IDLE_STATE;
	private File mSampleFile;
	private int mSampleLength;
	private long mRecordStart;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private OnStateChangedListener mListener;

	public interface OnStateChangedListener {
		void onStateChanged(int state);

		void onError(int error);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	public int state() {
		return mState;
	}

	public int sampleLength() {
		return mSampleLength;
	}

	public File sampleFile() {
		return mSampleFile;
	}

	public void startRecording(int outputFormat, String extension, Context context) {
		stop();
		try {
			mSampleFile = File.createTempFile("record", extension, context.getCacheDir());
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(outputFormat);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			HLog.e(TAG, "start recording failed: " + e.getMessage());
			// Releasing first leaves mRecorder null, so the stop inside delete skips the recorder
			// and computes no length from an old start time.
			releaseRecorder();
			delete();
			notifyError(RECORDING_ERROR);
			return;
		}
		// Taken only after start succeeds, because stop measures the clip length from here.
		mRecordStart = SystemClock.elapsedRealtime();
		setState(RECORDING_STATE);
	}

	public void startPlayback() {
		// There is nothing to play until a recording has set the file.
		if (mSampleFile == null) {
			return;
		}
		stop();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mSampleFile.getAbsolutePath());
			mPlayer.setOnCompletionListener(this);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			HLog.e(TAG, "playback failed: " + e.getMessage());
			mPlayer.release();
			mPlayer = null;
			notifyError(PLAYING_ERROR);
			return;
		}
		setState(PLAYING_STATE);
	}

	/**
	 * Ends recording or playback.
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				// MediaRecorder.stop throws when no valid data was recorded. The failure is only
				// logged, and the recorder is still released.
				mRecorder.stop();
			} catch (RuntimeException e) {
				HLog.e(TAG, "stop recording failed: " + e.getMessage());
			}
			releaseRecorder();
			// Example: stopping 4.9 s after the start gives 4, since the division truncates.
			mSampleLength = (int) ((SystemClock.elapsedRealtime() - mRecordStart) / 1000);
		}
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		setState(IDLE_STATE);
	}

	public int getMaxAmplitude() {
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
	}

	/**
	 * Stops and removes the recorded file.
	 */
	public void delete() {
		stop();
		if (mSampleFile != null) {
			mSampleFile.delete();
		}
		clear();
	}

	/**
	 * Stops and forgets the clip.
	 */
	public void clear() {
		stop();
		mSampleFile = null;
		mSampleLength = 0;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The end of playback releases the player and returns the helper to idle.
		stop();
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void setState(int state) {
		// Repeated stops, as when delete calls stop and then clear calls it again, report idle
		// only once.
		if (state != mState) {
			mState = state;
			if (mListener != null) {
				mListener.onStateChanged(state);
			}
		}
	}

	private void notifyError(int error) {
		if (mListener != null) {
			mListener.onError(error);
		}
	}
}
