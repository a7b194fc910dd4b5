/*
 * Typed accessor for the LeanCloud "Post" class, exposing its "likes" field as a list of users;
 * AVObjectManager registers it with the SDK.
 */
package com.hg.leancloud;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.List;

/**
 * LeanCloud Post Type
 */
@AVClassName("Post")
public class AVPostObject extends AVObject {

    public List<AVUser> getLikes() {
        return getList("likes", AVUser.class);
    }

    public void setLikes(List<AVUser> value) {
        put("likes",value);
    }



}
