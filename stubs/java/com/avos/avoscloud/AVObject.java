// Stand-in for the cloud SDK object: fields kept locally, changes saved to and loaded from the in-process LocalCloud store.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVObject {
    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    Map<String, Object> data = new HashMap<>();
    final List<Object[]> ops = new ArrayList<>();
    boolean fetchWhenSave;

    public AVObject() {
        className = LocalCloud.classNameOf(getClass());
    }

    public AVObject(String className) {
        this.className = className;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Pointer values come back as objects filled from the target's current row on each call, while
     * the SDK returns only the objectId until the pointer is fetched or included.
     */
    public Object get(String key) {
        return LocalCloud.decode(data.get(key));
    }

    public String getString(String key) {
        return (String) get(key);
    }

    public Number getNumber(String key) {
        return (Number) get(key);
    }

    public int getInt(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public List getList(String key) {
        return (List) get(key);
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> List<T> getList(String key, Class<T> clazz) {
        return (List<T>) get(key);
    }

    @SuppressWarnings("unchecked")
    public <T extends AVUser> T getAVUser(String key) {
        return (T) get(key);
    }

    public AVFile getAVFile(String key) {
        return (AVFile) get(key);
    }

    public void put(String key, Object value) {
        change("set", key, value);
    }

    public void add(String key, Object value) {
        change("add", key, value);
    }

    public void addUnique(String key, Object value) {
        change("addUnique", key, value);
    }

    public void increment(String key) {
        change("increment", key, 1);
    }

    private void change(String op, String key, Object value) {
        data.put(key, LocalCloud.apply(op, data.get(key), value));
        ops.add(new Object[]{op, key, value});
    }

    public void setFetchWhenSave(boolean fetchWhenSave) {
        this.fetchWhenSave = fetchWhenSave;
    }

    public void save() throws AVException {
        LocalCloud.save(this);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        LocalCloud.background(() -> {
            save();
            return null;
        }, callback == null ? null : (r, e) -> callback.done(e));
    }

    public void deleteInBackground(final DeleteCallback callback) {
        LocalCloud.background(() -> {
            LocalCloud.delete(this);
            return null;
        }, (r, e) -> callback.done(e));
    }

    public AVObject fetch() throws AVException {
        LocalCloud.fetch(this);
        return this;
    }

    /**
     * The SDK treats keys as pointer fields to include; here it is ignored and the whole row is
     * reloaded.
     */
    public AVObject fetch(String keys) throws AVException {
        return fetch();
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> void fetchInBackground(final GetCallback<T> callback) {
        LocalCloud.background(this::fetch, (r, e) -> callback.done((T) r, e));
    }

    void fill(Map<String, Object> row) {
        data = new HashMap<>(row);
        objectId = (String) row.get("objectId");
        createdAt = (Date) row.get("createdAt");
        updatedAt = (Date) row.get("updatedAt");
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return new AVQuery<T>(LocalCloud.classNameOf(clazz));
    }

    public static <T extends AVObject> T createWithoutData(Class<T> clazz, String objectId) {
        T o = LocalCloud.create(clazz);
        o.objectId = objectId;
        return o;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject o = LocalCloud.newInstance(className);
        o.objectId = objectId;
        return o;
    }

    public static <T extends AVObject> void registerSubclass(Class<T> clazz) {
        LocalCloud.register(clazz);
    }
}
