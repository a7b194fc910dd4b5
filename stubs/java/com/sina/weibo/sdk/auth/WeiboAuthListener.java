// Stand-in for the Weibo sign-in SDK's result listener.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle profile);

	void onCancel();
}
