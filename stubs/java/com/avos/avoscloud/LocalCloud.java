// Stand-in for the cloud server: an in-process store of rows by class name, users with passwords and saved files.
// Test/start hooks: reset() and load(File json). In the json each key is a class name ("_User", "_File", "Post", ...)
// holding an array of rows; {"@Class": "objectId"} is a pointer; "_User" rows carry "password", "_File" rows a "path"
// relative to the json; "createdAt"/"updatedAt" are "yyyy-MM-dd'T'HH:mm:ss'Z'" strings.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalCloud {
    private static final Map<String, Map<String, Map<String, Object>>> tables = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Class<? extends AVObject>> subclasses = new HashMap<>();
    private static AVUser currentUser;
    private static long lastTime;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LocalCloud");
        t.setDaemon(true);
        return t;
    });

    private LocalCloud() {
    }

    public static synchronized void reset() {
        tables.clear();
        passwords.clear();
        currentUser = null;
    }

    public static synchronized void load(File json) throws IOException {
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (Iterator<String> classes = root.keys(); classes.hasNext(); ) {
                String cls = classes.next();
                JSONArray rows = root.getJSONArray(cls);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject in = rows.getJSONObject(i);
                    Map<String, Object> row = new HashMap<>();
                    for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object v = fromJson(in.get(key));
                        if (key.equals("createdAt") || key.equals("updatedAt")) {
                            v = iso.parse((String) v);
                        } else if (key.equals("path")) {
                            key = "url";
                            v = new File(json.getAbsoluteFile().getParentFile(), (String) v).toURI().toString();
                        }
                        row.put(key, v);
                    }
                    String password = (String) row.remove("password");
                    insert(cls, row, tick());
                    if (password != null) {
                        passwords.put((String) row.get("objectId"), password);
                    }
                }
            }
        } catch (JSONException | ParseException e) {
            throw new IOException(e);
        }
    }

    private static Object fromJson(Object v) throws JSONException {
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(fromJson(a.get(i)));
            }
            return list;
        }
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.startsWith("@") && o.length() == 1) {
                    return new Ref(key.substring(1), o.getString(key));
                }
                map.put(key, fromJson(o.get(key)));
            }
            return map;
        }
        return v == JSONObject.NULL ? null : v;
    }

    interface Work {
        Object run() throws AVException;
    }

    interface Done {
        void done(Object result, AVException e);
    }

    static void background(final Work work, final Done done) {
        worker.execute(() -> {
            Object result = null;
            AVException error = null;
            try {
                result = work.run();
            } catch (AVException e) {
                error = e;
            }
            final Object r = result;
            final AVException e = error;
            if (done != null) {
                new Handler(Looper.getMainLooper()).post(() -> done.done(r, e));
            }
        });
    }

    static final class Ref {
        final String cls;
        final String id;

        Ref(String cls, String id) {
            this.cls = cls;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Ref && cls.equals(((Ref) o).cls) && Objects.equals(id, ((Ref) o).id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(cls, id);
        }
    }

    static Object ref(Object v) {
        if (v instanceof AVObject) {
            return new Ref(((AVObject) v).className, ((AVObject) v).objectId);
        }
        if (v instanceof AVFile) {
            return new Ref("_File", ((AVFile) v).objectId);
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) {
                list.add(ref(o));
            }
            return list;
        }
        return v;
    }

    static Object decode(Object v) {
        if (v instanceof Ref) {
            return resolve((Ref) v);
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) {
                list.add(decode(o));
            }
            return list;
        }
        return v;
    }

    private static synchronized Object resolve(Ref r) {
        Map<String, Object> row = r.id == null ? null : table(r.cls).get(r.id);
        if (r.cls.equals("_File")) {
            AVFile f = new AVFile();
            f.objectId = r.id;
            if (row != null) {
                f.name = (String) row.get("name");
                f.url = (String) row.get("url");
            }
            return f;
        }
        AVObject o = newInstance(r.cls);
        o.objectId = r.id;
        if (row != null) {
            o.fill(row);
        }
        return o;
    }

    static Object apply(String op, Object old, Object v) {
        if (op.equals("set")) {
            return v;
        }
        if (op.equals("increment")) {
            Number n = (Number) old;
            if (n == null) {
                return v;
            }
            if (n instanceof Double || n instanceof Float) {
                return n.doubleValue() + 1;
            }
            if (n instanceof Long) {
                return n.longValue() + 1;
            }
            return n.intValue() + 1;
        }
        List<Object> list = old instanceof List ? new ArrayList<Object>((List<?>) old) : new ArrayList<>();
        boolean present = false;
        for (Object o : list) {
            present |= Objects.equals(ref(o), ref(v));
        }
        if (op.equals("add") || !present) {
            list.add(v);
        }
        return list;
    }

    static String classNameOf(Class<?> c) {
        if (AVUser.class.isAssignableFrom(c)) {
            return "_User";
        }
        AVClassName name = c.getAnnotation(AVClassName.class);
        return name != null ? name.value() : c.getSimpleName();
    }

    static synchronized void register(Class<? extends AVObject> c) {
        subclasses.put(classNameOf(c), c);
    }

    static <T extends AVObject> T create(Class<T> c) {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized AVObject newInstance(String cls) {
        Class<? extends AVObject> c = subclasses.get(cls);
        if (c != null) {
            return create(c);
        }
        return cls.equals("_User") ? new AVUser() : new AVObject(cls);
    }

    private static Map<String, Map<String, Object>> table(String cls) {
        Map<String, Map<String, Object>> t = tables.get(cls);
        if (t == null) {
            t = new LinkedHashMap<>();
            tables.put(cls, t);
        }
        return t;
    }

    private static Date tick() {
        // Each timestamp is at least 1 ms after the previous one, so rows saved within one
        // millisecond still get distinct, ordered createdAt and updatedAt values; real server
        // clocks give no such spacing.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new Date(lastTime);
    }

    private static void insert(String cls, Map<String, Object> row, Date now) {
        if (row.get("objectId") == null) {
            row.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        }
        if (row.get("createdAt") == null) {
            row.put("createdAt", now);
        }
        if (row.get("updatedAt") == null) {
            row.put("updatedAt", row.get("createdAt"));
        }
        table(cls).put((String) row.get("objectId"), row);
    }

    private static AVException notFound() {
        return new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
    }

    static synchronized void save(AVObject o) throws AVException {
        Date now = tick();
        Map<String, Object> row = o.objectId == null ? new HashMap<>() : table(o.className).get(o.objectId);
        if (row == null) {
            throw notFound();
        }
        for (Object[] op : o.ops) {
            if (op[2] instanceof AVFile && ((AVFile) op[2]).objectId == null) {
                upload((AVFile) op[2]);
            }
            String key = (String) op[1];
            row.put(key, apply((String) op[0], row.get(key), ref(op[2])));
        }
        o.ops.clear();
        if (o.objectId == null) {
            insert(o.className, row, now);
        }
        row.put("updatedAt", now);
        o.objectId = (String) row.get("objectId");
        o.createdAt = (Date) row.get("createdAt");
        o.updatedAt = now;
        if (o.fetchWhenSave) {
            o.fill(row);
        }
    }

    static synchronized void fetch(AVObject o) throws AVException {
        Map<String, Object> row = o.objectId == null ? null : table(o.className).get(o.objectId);
        if (row == null) {
            throw notFound();
        }
        o.fill(row);
    }

    static synchronized void delete(AVObject o) {
        table(o.className).remove(o.objectId);
    }

    static synchronized void upload(AVFile f) throws AVException {
        Map<String, Object> row = new HashMap<>();
        insert("_File", row, tick());
        File dir = new File(System.getProperty("java.io.tmpdir"), "localcloud-files");
        File copy = new File(dir, row.get("objectId") + "-" + f.name);
        try {
            dir.mkdirs();
            Files.write(copy.toPath(), f.data);
        } catch (IOException e) {
            table("_File").remove(row.get("objectId"));
            throw new AVException(AVException.OTHER_CAUSE, e.toString());
        }
        f.objectId = (String) row.get("objectId");
        f.url = copy.toURI().toString();
        row.put("name", f.name);
        row.put("url", f.url);
        row.put("metaData", new HashMap<>(f.metaData));
    }

    /**
     * Returns every matching row, whereas the server caps a query at a default limit when none is
     * set.
     */
    static synchronized List<AVObject> find(String cls, List<Object[]> where, final String order) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(cls).values()) {
            boolean match = true;
            for (Object[] c : where) {
                Object v = row.get((String) c[1]);
                // An eq condition on an array field matches only when the whole stored list equals
                // the value, while the server also matches an array that contains it; a gt
                // condition never matches a row lacking the key.
                match &= c[0].equals("eq") ? compare(v, c[2]) == 0 : v != null && compare(v, c[2]) > 0;
            }
            if (match) {
                rows.add(row);
            }
        }
        if (order != null) {
            rows.sort((a, b) -> compare(b.get(order), a.get(order)));
        }
        List<AVObject> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            AVObject o = newInstance(cls);
            o.fill(row);
            result.add(o);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.equals(b) ? 0 : 1;
    }

    private static Map<String, Object> userRow(String username) {
        for (Map<String, Object> row : table("_User").values()) {
            if (username.equals(row.get("username"))) {
                return row;
            }
        }
        return null;
    }

    static synchronized void signUp(AVUser u) throws AVException {
        String username = (String) u.data.get("username");
        if (username == null || username.isEmpty()) {
            throw new AVException(AVException.USERNAME_MISSING, "Username is missing or empty");
        }
        if (userRow(username) != null) {
            throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
        }
        save(u);
        passwords.put(u.objectId, u.password);
        currentUser = u;
    }

    static synchronized AVUser logIn(String username, String password) throws AVException {
        Map<String, Object> row = userRow(username);
        if (row == null) {
            throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user");
        }
        if (!Objects.equals(passwords.get(row.get("objectId")), password)) {
            throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
        }
        AVUser u = new AVUser();
        u.fill(row);
        currentUser = u;
        return u;
    }

    static synchronized AVUser currentUser() {
        return currentUser;
    }
}
