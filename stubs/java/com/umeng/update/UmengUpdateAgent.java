// Stand-in for the update agent (no update server): forceUpdate shows a plain dialog, buttons report 5 (update) or 6 (later).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UmengUpdateAgent {

	private static UmengDialogButtonListener sListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		sListener = listener;
	}

	/**
	 * Always shows the dialog; the SDK first asks its server whether an update exists.
	 */
	public static void forceUpdate(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("有新版本可用，是否立即更新？")
				.setCancelable(false)
				.setPositiveButton("立即更新", new Report(5))
				.setNegativeButton("暂不更新", new Report(6))
				.show();
	}

	private static class Report implements DialogInterface.OnClickListener {
		private final int mStatus;

		Report(int status) {
			mStatus = status;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (sListener != null) {
				sListener.onClick(mStatus);
			}
		}
	}
}
