// Stand-in for the cloud SDK entry point: the data lives in-process (see LocalCloud), so there is nothing to set up.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static void initialize(Context context, String applicationId, String clientKey) {
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }
}
