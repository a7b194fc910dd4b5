package com.hg.leancloud;

import com.avos.avoscloud.AVObject;

/**
 * LeanCloud Object class controller.
 */
public class AVObjectManager {

    /**
     * register all kinds of leancloud object to the sdk.
     */
    public static void register() {
        // Must run before any query or create of these classes so results come back as the typed
        // subclasses.
        AVObject.registerSubclass(AVCommentObject.class);
        AVObject.registerSubclass(AVPostObject.class);
    }
}
