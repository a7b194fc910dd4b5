/*
 * Log filters that decide, on each call to filter, whether a log line is dropped, where true means
 * drop. LevelFilter drops levels below a minimum, TagFilter drops lines whose tag differs from a
 * fixed tag, and ContentFilter keeps only lines whose tag or content contains a substring.
 */
package com.hg.log;

import android.text.TextUtils;

import java.security.InvalidParameterException;

/**
 * log filter
 * choose how to filter content.
 *
 */
public abstract class LogFilter {

    /**
     * @param level log level
     * @param tag log tag
     * @param content log content
     * @return true means the log should be filted,otherwise no.
     */
    public abstract boolean filter(HLog.LEVEL level, String tag, String content);

    /**
     * log level filter.
     */
    public static class LevelFilter extends LogFilter {
        private HLog.LEVEL level = null;

        /**
         * Each private no-argument constructor throws, so a filter can only be built with its
         * parameter.
         */
        private LevelFilter() {
            throw new AssertionError();
        }

        public LevelFilter(HLog.LEVEL level) {
            if (level != null) {
                this.level = level;
            }
            else {
                // A null level is refused here, which lets filter read this.level without a null
                // check.
                throw new InvalidParameterException("level is null or not valid.");
            }
        }

        @Override
        public boolean filter(HLog.LEVEL level, String tag, String content) {
            // With a minimum whose getLevel is 3, a line at level 2 returns true and is dropped,
            // while levels 3 and up pass.
            if (level.getLevel() < this.level.getLevel()) {
                return true;
            }
            return false;
        }
    }

    /**
     * log tag filter
     */
    public static class TagFilter extends LogFilter {
        private String tag = null;

        private TagFilter() {
            throw new AssertionError();
        }

        public TagFilter(String tag) {
            this.tag = tag;
        }

        @Override
        public boolean filter(HLog.LEVEL level, String tag, String content) {
            // A null or empty configured tag disables this filter, so every tag passes.
            if (!TextUtils.isEmpty(this.tag) && !this.tag.equals(tag)) {
                return true;
            }
            return false;
        }
    }

    /**
     * log content filter
     */
    public static class ContentFilter extends LogFilter {
        private String msg = null;

        private ContentFilter() {
            throw new AssertionError();
        }

        public ContentFilter(String msg) {
            this.msg = msg;
        }

        @Override
        public boolean filter(HLog.LEVEL level, String tag, String content) {
            // A line with no level, tag or content is dropped even when no substring is
            // configured.
            if (level == null ||TextUtils.isEmpty(tag) || TextUtils.isEmpty(content)) {
                return true;
            }

            if (!TextUtils.isEmpty(this.msg)) {
                if (tag.contains(this.msg) || content.contains(this.msg)) {
                    return false;
                }
            }
            else {
                return false;
            }

            return true;
        }
    }
}
