// Stand-in for the cloud SDK file: saving copies the file under java.io.tmpdir and stores a "_File" row in LocalCloud.
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AVFile {
    String objectId;
    String name;
    String url;
    byte[] data;
    Map<String, Object> metaData = new HashMap<>();

    AVFile() {
    }

    // reads the file at once, as the caller may delete it before the save
    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException, IOException {
        if (!new File(absoluteLocalPath).isFile()) {
            throw new FileNotFoundException(absoluteLocalPath);
        }
        AVFile f = new AVFile();
        f.name = name;
        f.data = Files.readAllBytes(new File(absoluteLocalPath).toPath());
        return f;
    }

    public void addMetaData(String key, Object value) {
        metaData.put(key, value);
    }

    public String getUrl() {
        return url;
    }

    public void saveInBackground(final SaveCallback callback) {
        LocalCloud.background(() -> {
            LocalCloud.upload(this);
            return null;
        }, (r, e) -> callback.done(e));
    }
}
