/*
 * setContentView works only after onCreateView, because it inflates into the FrameLayout created
 * there. The wait dialog is built on its first show and reused after that.
 */
package com.hg.englishcorner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hg.application.EnglishCornerApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Base of the fragments: onCreateView returns a container that setContentView fills, and a
 * progress dialog for loads.
 */
public abstract class AbstractBaseFragment extends Fragment {
	protected final String TAG = getClass().getSimpleName();
	protected EnglishCornerApp mApp = EnglishCornerApp.getInstance();
	private FrameLayout mContentView;
	private SweetAlertDialog mWaitDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = new FrameLayout(getActivity());
		return mContentView;
	}

	public void setContentView(int layoutResId) {
		// attachToRoot true adds the layout to the container, and a second call stacks another
		// layout on top of it.
		LayoutInflater.from(getActivity()).inflate(layoutResId, mContentView, true);
	}

	public void waitDialogShow() {
		if (mWaitDialog == null) {
			mWaitDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading");
			// Not cancelable, so only waitDialogClose hides it.
			mWaitDialog.setCancelable(false);
		}
		mWaitDialog.show();
	}

	public void waitDialogClose() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
		}
	}
}
