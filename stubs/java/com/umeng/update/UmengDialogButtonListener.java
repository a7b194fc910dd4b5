// Stand-in for the update agent's dialog listener.
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
