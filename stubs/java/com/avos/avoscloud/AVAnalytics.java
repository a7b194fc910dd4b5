// Stand-in for the cloud analytics API: records nothing.
package com.avos.avoscloud;

public class AVAnalytics {
    public static void onFragmentStart(String name) {
    }

    public static void onFragmentEnd(String name) {
    }
}
