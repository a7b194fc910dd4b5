/*
 * Typed accessors for the LeanCloud "Comment" class, where each getter or setter reads or writes
 * one named field of the underlying AVObject, so the key strings must match the server's field
 * names. The parent post is kept only as an objectId string under "postObjectId", written by
 * setPostObjectId and read back by getPostId.
 */
package com.hg.leancloud;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * LeanCloud Comment Type
 */
@AVClassName("Comment")
public class AVCommentObject extends AVObject {
    public String getText() {
        return getString("text");
    }

    public void setText(String value) {
        put("text", value);
    }

    /**
     * The count is written as an Integer but read back as a Number, so callers convert it
     * themselves, for example with intValue().
     */
    public Number getLikesCount() {
        return getNumber("likesCount");
    }

    public void setLikesCount(Integer value) {
        put("likesCount", value);
    }

    public AVUser getSource() {
        return getAVUser("source");
    }

    public void setSource(AVUser value) {
        put("source",value);
    }

    public AVUser getReplyTo() {
        return getAVUser("replyTo");
    }

    public void setReplyTo(AVUser value) {
        put("replyTo",value);
    }

    public String getType() {
        return getString("type");
    }

    public void setType(String type) {
        put("type", type);
    }

    public Number getAudioDuration() {
        return getNumber("audioDuration");
    }

    public void setAudioDuration(Number duration) {
        put("audioDuration", duration);
    }

    public void setPostObjectId(String objectId) {
        put("postObjectId", objectId);
    }

    public void setAudioFile(AVFile file) {
        put("audio", file);
    }

    public String getPostId() {
        return getString("postObjectId");
    }

}
