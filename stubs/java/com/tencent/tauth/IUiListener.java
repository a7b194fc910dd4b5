// Stand-in for the QQ sign-in SDK's result listener.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject profile);

	void onCancel();
}
