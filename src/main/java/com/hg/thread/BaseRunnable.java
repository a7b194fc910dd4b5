/*
 * Base for worker loops run on a thread: run calls onPrepare once, then calls onRunning repeatedly
 * until it returns false or exit sets the stop flag, and then calls onEnd. Each completed
 * iteration is also timed in nanoseconds to keep a count, an average and a maximum.
 */
package com.hg.thread;

import android.os.Looper;

import com.hg.log.HLog;

/**
 * abstract class of handler base runnable object
 */
public abstract class BaseRunnable implements Runnable {
    private static final String TAG = "BaseRunnable";
    /**
     * Volatile so that a call to exit from another thread is seen by the loop in run.
     */
    private volatile boolean stopThread = false;

    protected Looper looperObject = null;
    private long startLoopTime = 0;
    private long endLoopTime = 0;
    private long avarageLoopTime = 0;
    private long maxLoopTime = 0;
    private int loopCount = 0;
    private long startThreadTime = 0;
    private long endThreadTime = 0;
    private long totalLoopTime = 0;

    /**
     * stop the thread
     */
    public void exit() {
        this.stopThread = true;
        // Quitting a Looper that a subclass assigned ends its message loop, which the stop flag
        // alone cannot interrupt.
        if (looperObject != null) {
            HLog.e(TAG, "call looper quit");
            looperObject.quit();
        }
    }

    public abstract void onPrepare();

    public abstract boolean onRunning();

    public abstract void onEnd();


    @Override
    public void run() {
        startThreadTime = System.nanoTime();
        onPrepare();
        while (!stopThread) {
            startLoopTime = System.nanoTime();

            if (onRunning() == false) {
                break;
            }
            loopCount++;

            endLoopTime = System.nanoTime();
            long loopTime = endLoopTime - startLoopTime;
            totalLoopTime+=loopTime;
            maxLoopTime = loopTime > maxLoopTime ? loopTime : maxLoopTime;
            // Only iterations where onRunning returned true are counted: loops of 2 ms and 4 ms
            // give a total of 6 ms, a count of 2, an average of 3 ms and a maximum of 4 ms.
            avarageLoopTime = totalLoopTime / loopCount;
        }
        onEnd();
        endThreadTime = System.nanoTime();
    }

    public int getLoopCount() {
        return loopCount;
    }

    /**
     * get the avarageLoopTime
     *
     * @return time in nanoseconds
     */
    public long getAvarageLoopTime() {
        return avarageLoopTime;
    }

    /**
     * get max loop time
     *
     * @return time in nanoseconds
     */
    public long getMaxLoopTime() {
        return maxLoopTime;
    }
}
