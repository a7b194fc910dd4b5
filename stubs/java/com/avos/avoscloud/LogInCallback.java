// Stand-in for the cloud SDK (in-process, see LocalCloud): result callback, called on the main thread.
package com.avos.avoscloud;

public abstract class LogInCallback<T> {
    public abstract void done(T object, AVException e);
}
