// Stand-in for the cloud SDK (in-process, see LocalCloud): result callback, called on the main thread.
package com.avos.avoscloud;

public abstract class FindCallback<T> {
    public abstract void done(java.util.List<T> list, AVException e);
}
