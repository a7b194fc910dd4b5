// Stand-in for the cloud SDK query: filters and sorts the rows of one class in the in-process LocalCloud store.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;

public class AVQuery<T extends AVObject> {
    public enum CachePolicy { CACHE_ELSE_NETWORK, CACHE_ONLY, CACHE_THEN_NETWORK, IGNORE_CACHE, NETWORK_ELSE_CACHE, NETWORK_ONLY }

    private final String className;
    private final List<Object[]> where = new ArrayList<>();
    private String order;

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        where.add(new Object[]{"eq", key, LocalCloud.ref(value)});
        return this;
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        where.add(new Object[]{"gt", key, value});
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        order = key;
        return this;
    }

    /**
     * Ignored; pointers read their target row on each get, so nothing needs including.
     */
    public AVQuery<T> include(String key) {
        return this;
    }

    /**
     * Ignored: results always come from the store, never a cache.
     */
    public void setPolicy(CachePolicy policy) {
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        return (List<T>) LocalCloud.find(className, where, order);
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        LocalCloud.background(this::find, (r, e) -> callback.done((List<T>) r, e));
    }

    @SuppressWarnings("unchecked")
    public T get(String objectId) throws AVException {
        List<Object[]> w = new ArrayList<>(where);
        w.add(new Object[]{"eq", "objectId", objectId});
        List<? extends AVObject> found = LocalCloud.find(className, w, order);
        if (found.isEmpty()) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
        }
        return (T) found.get(0);
    }
}
