/*
 * Process-wide registry of named worker threads. attachThread wraps a BaseRunnable in a new Thread
 * and records it under a name, but callers must start the returned thread themselves. detachThread
 * and detachAll ask the runnables to exit and drop their records.
 */
package com.hg.thread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * manage thread runnable object
 */
public class RunnableManager {
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static RunnableManager mInstance = null;

    private List<ThreadRunnableUnit> mRunnableList = new ArrayList<ThreadRunnableUnit>();

    public static synchronized RunnableManager getInstance() {
        if (mInstance == null) {
            mInstance = new RunnableManager();
        }
        return mInstance;
    }

    /**
     * attach a new thread
     *
     * @param name     : thread name
     * @param runnable : runnable object
     * @return thread object.
     */
    public Thread attachThread(String name, BaseRunnable runnable) {
        ThreadRunnableUnit unit = new ThreadRunnableUnit();
        unit.name = name;
        unit.runnable = runnable;
        unit.thread = new Thread(runnable);
        synchronized (this) {
            // Names are not checked for uniqueness, and detachThread removes only the first unit
            // with a matching name.
            mRunnableList.add(unit);
        }
        return unit.thread;
    }

    /**
     * detach the input thread
     *
     * @param name : thread name
     */
    public synchronized void detachThread(String name) {
        Iterator<ThreadRunnableUnit> ite = mRunnableList.iterator();
        while (ite.hasNext()) {
            ThreadRunnableUnit temp = ite.next();
            if (temp.name.equals(name)) {
                // exit only signals the runnable and the thread is not joined, so it may still be
                // running after this returns.
                temp.runnable.exit();
                temp.thread = null;
                // Removing from the list while iterating works only because the loop breaks at
                // once; continuing would throw ConcurrentModificationException.
                mRunnableList.remove(temp);
                break;
            }
        }
    }

    /**
     * detach all threads which attached to runnable manager
     */
    public synchronized void detachAll() {
        Iterator<ThreadRunnableUnit> ite = mRunnableList.iterator();
        while (ite.hasNext()) {
            ThreadRunnableUnit temp = ite.next();
            temp.runnable.exit();
            temp.thread = null;
        }
        mRunnableList.clear();
    }

    private class ThreadRunnableUnit {
        public String name;
        public BaseRunnable runnable;
        public Thread thread;
    }
}
