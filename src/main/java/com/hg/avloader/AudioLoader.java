/*
 * A process-wide singleton maps each URL to a file named by its MD5 under an audio folder of the
 * app's base cache dir, or of the context's cache dir. Queued URLs download on one background
 * thread. mTasks, guarded by the instance lock, holds one pending Future per URL, so a repeat
 * request is ignored until that task ends. removeAllTask cancels the tasks and clears the map,
 * which also drops the finished status of a task still running. Every listener call is posted to
 * the main looper, so the listener may change between posting and delivery.
 */
package com.hg.avloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hg.application.EnglishCornerApp;
import com.hg.log.HLog;
import com.hg.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads audio files into the base cache directory, one at a time, and reports each step to
 * the listener on the main thread: 17 queued, 18 started, 19 progress, 20 finished (local path, or
 * null when the download failed).
 */
public class AudioLoader {
	private static final String TAG = "AudioLoader";
	public static final int STATUS_QUEUED = 17;
	public static final int STATUS_STARTED = 18;
	public static final int STATUS_PROGRESS = 19;
	public static final int STATUS_FINISHED = 20;

	private static AudioLoader mInstance;
	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Keyed by URL. An entry lives from addDownloadTask until its run removes it or removeAllTask
	 * clears the map.
	 */
	private final Map<String, Future<?>> mTasks = new HashMap<String, Future<?>>();
	private AudioLoaderListener mListener;

	public interface AudioLoaderListener {
		void onLoadStatus(int type, String url, int progress, String localPath, Object tag);
	}

	private AudioLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized AudioLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AudioLoader(context);
		}
		return mInstance;
	}

	public void setAudioLoaderListener(AudioLoaderListener listener) {
		mListener = listener;
	}

	private File localFile(String url) {
		String dir = EnglishCornerApp.getInstance().getBaseCacheDir();
		// The file is <dir>/audio/<md5 of url>, and the .part file used by download sits beside
		// it.
		return new File(dir == null ? mContext.getCacheDir().getPath() : dir, "audio/" + Util.md5(url));
	}

	/**
	 * The local path of a file already downloaded, else null.
	 */
	public String queryFile(String url) {
		File file = localFile(url);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	public synchronized boolean isInDownloadTask(String url) {
		return mTasks.containsKey(url);
	}

	public synchronized void addDownloadTask(final String url, final Object tag) {
		if (mTasks.containsKey(url)) {
			return;
		}
		// Queued is posted before the task is submitted, so it reaches the main thread ahead of
		// the started status the worker posts.
		notifyStatus(STATUS_QUEUED, url, 0, null, tag);
		mTasks.put(url, mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				String path = download(url, tag);
				// Shares the lock with removeAllTask. A null from remove means the map was cleared
				// meanwhile, and no finished status is sent for that URL.
				synchronized (AudioLoader.this) {
					if (mTasks.remove(url) == null) {
						return;
					}
				}
				notifyStatus(STATUS_FINISHED, url, path == null ? 0 : 100, path, tag);
			}
		}));
	}

	public synchronized void removeAllTask() {
		for (Future<?> task : mTasks.values()) {
			task.cancel(true);
		}
		mTasks.clear();
	}

	private String download(String url, Object tag) {
		File file = localFile(url);
		// Bytes go to the .part file and are renamed only when complete, so queryFile never
		// reports a partial download.
		File part = new File(file.getPath() + ".part");
		notifyStatus(STATUS_STARTED, url, 0, null, tag);
		try {
			file.getParentFile().mkdirs();
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			// This is -1 when the server sends no length, and then no progress statuses are
			// posted.
			int total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int read, done = 0;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					if (total > 0) {
						// Example: 4096 of 16384 bytes gives 4096 * 100 / 16384 = 25.
						notifyStatus(STATUS_PROGRESS, url, done * 100 / total, null, tag);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			// A failed rename returns null, which reaches the listener as a finished status with
			// progress 0.
			return part.renameTo(file) ? file.getAbsolutePath() : null;
		} catch (Exception e) {
			HLog.e(TAG, "download " + url + " failed: " + e.getMessage());
			// Leaves no partial file behind after a failure.
			part.delete();
			return null;
		}
	}

	private void notifyStatus(final int type, final String url, final int progress, final String path, final Object tag) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the post runs, not when it was queued.
				if (mListener != null) {
					mListener.onLoadStatus(type, url, progress, path, tag);
				}
			}
		});
	}
}
