/*
 * Hosts the main screen: a toolbar, a bottom tab bar with one tab for the English corner, and a
 * content area holding EnglishCornerFragment. onCreate sets up the toolbar and views, then selects
 * tab 2. Selecting tab 2 creates the fragment on first use and afterwards only shows it again, so
 * its state survives reselection. The back key is intercepted to ask for confirmation before the
 * activity finishes and the application exits. The toolbar's edit action opens MessageActivity.
 */
package com.hg.englishcorner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.application.EnglishCornerApp;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.hg.log.HLog;

/**
 * 主界面
 * 
 */
public class MainActivityUsingTab extends AbstractBaseFragmentActivity implements View.OnClickListener  {

	private static final String     TAG ="MainActivityUsingTab";

	private EnglishCornerFragment   mTabEnglishCorner  = null;

	private FragmentManager         fragmentManager     = null;
 	private SweetAlertDialog        mAlertDialog        = null;

	private LinearLayout            mTabLayoutForum     = null;
	private ImageButton             mBtnForum           = null;
	private TextView                mTvForum            = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_tab);
		
	    // mToolbar is inherited; getToolBar exposes it so the hosted fragment can set the title.
	    mToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
	    setSupportActionBar(mToolbar);
	    mToolbar.setOnMenuItemClickListener(onMenuItemClick);
		
		// Views and the fragment manager must be ready before setTabSelection, which uses both the
		// tab widgets and fragmentManager.
		initViews();
		fragmentManager = getSupportFragmentManager();
		// 第一次启动时选中英语角tag页
		setTabSelection(2);

	}
	
	public Toolbar getToolBar()
	{
		return mToolbar;
	}
	
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            String msg = "";
            // Only action_edit does anything, and every item click is reported as handled by
            // returning true.
            switch (menuItem.getItemId()) {
                case R.id.action_edit:
            		Intent intent = new Intent(MainActivityUsingTab.this, MessageActivity.class);
            		startActivity(intent);
                    break;
            }

            if (!msg.equals("")) {
                Toast.makeText(MainActivityUsingTab.this, msg, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

	/**
	 * 初始化控件
	 */
	private void initViews() {
		mTabLayoutForum       = (LinearLayout)findViewById(R.id.id_tab_bottom_contact);

		mBtnForum             = (ImageButton)mTabLayoutForum.findViewById(R.id.btn_tab_bottom_contact);
		mTvForum              = (TextView)mTabLayoutForum.findViewById(R.id.tv_tab_bottom_contact);

		
		/*
		 * 给item设置监听器
		*/
		mTabLayoutForum.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_tab_bottom_contact:
				setTabSelection(2);
				break;

		}
	}

	/**
	 * 根据传入的index参数来设置选中的tag页
	 * 
	 * @param index 每个tag页对应的下标。2表示英语角
	 */
	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		resetBtn();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Only index 2 is handled; any other index leaves every fragment hidden and commits that
		// state.
		switch (index) {

			case 2:
				mBtnForum.setImageResource(R.drawable.forum_selected);
				mTvForum.setTextColor(Color.parseColor("#FF61B00A"));
				// The fragment is added once and then shown or hidden, so switching back reuses
				// the same instance instead of rebuilding its list.
				if (mTabEnglishCorner == null) {
					// 如果mTabEnglishCorner为空，则创建一个并添加到界面上
					mTabEnglishCorner = new EnglishCornerFragment();
					transaction.add(R.id.id_content, mTabEnglishCorner);
				} else {
					// 如果mTabEnglishCorner不为空，则直接将它显示出来
					transaction.show(mTabEnglishCorner);
				}
				break;
		}
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void resetBtn() {
		mBtnForum.setImageResource(R.drawable.forum_normal);
		mTvForum.setTextColor(getResources().getColor(R.color.gray_litter));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mTabEnglishCorner != null) {
			transaction.hide(mTabEnglishCorner);
		}
	}

	
	private void ConfirmAction(Context context,String title,String message)
	{
		// A fresh dialog is built on every back press. Both buttons dismiss it and clear the
		// field, and only confirm goes on to finish this activity and call the application's exit.
		mAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("确认退出吗？")
				.setCancelText("取消")
				.setConfirmText("确认")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() 
				{
					@Override
					public void onClick(SweetAlertDialog sDialog) 
					{
						mAlertDialog.dismiss();
						mAlertDialog=null;
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() 
				{
					@Override
					public void onClick(SweetAlertDialog sDialog) 
					{
						mAlertDialog.dismiss();
						mAlertDialog=null;

						MainActivityUsingTab.this.finish();
						EnglishCornerApp.getInstance().exit();
					}
				});
				
		mAlertDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Menu and Home are consumed by returning true. Back opens the exit dialog and also
		// returns true, which stops the default finish on Back.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_HOME:
			return true;
		case KeyEvent.KEYCODE_BACK:

			ConfirmAction(this,getString(R.string.confirm_exit_title),getString(R.string.confirm_exit));
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lifecycle calls here are only logged through HLog.
		HLog.d(TAG, "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		HLog.d(TAG, "onResume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		HLog.d(TAG, "onDestroy");
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything adds no menu items from this method.
        return true;
    }
	
}
