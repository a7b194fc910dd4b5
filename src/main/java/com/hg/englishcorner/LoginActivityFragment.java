/*
 * Lets the user register a profile either by typing a nickname and email or through QQ or Weibo
 * sign-in, and saves the result on the current AVUser in the background. Button taps arrive in
 * onClick. The typed path validates its input and calls saveUersInfo(String, String), while a
 * successful QQ login comes back through onLogin with a Bundle for saveUersInfo(Bundle). Both save
 * methods finish the host activity once the save succeeds. The views bound in onViewCreated must
 * exist before hideEdit runs.
 */
package com.hg.englishcorner;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.hg.application.EnglishCornerApp;
import com.hg.authorize.QqAuthorize;
import com.hg.authorize.WeiboAuthorize;
import com.hg.util.SnackbarUtil;

public class LoginActivityFragment extends AbstractBaseFragment implements View.OnClickListener,QqAuthorize.QQLoginListener{

  private QqAuthorize mQQLogin;
  private ImageButton mButtonWeibo;
  private ImageButton mButtonQQ;
  private EditText mNickName;
  private EditText mEmail;
  private Button mBtn_Register;

  /**
   * Evaluated when the fragment object is constructed, before it is attached to an activity;
   * getActivity() returns null at that point.
   */
  protected final Context mContext = getActivity();

  public LoginActivityFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_login, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      mNickName = (EditText) view.findViewById(R.id.edittext_login_nickname);
      mEmail = (EditText) view.findViewById(R.id.edittext_login_email);

      mBtn_Register = (Button) view.findViewById(R.id.button_login_register);
      mBtn_Register.setOnClickListener(this);

      mButtonWeibo = (ImageButton) view.findViewById(R.id.button_login_weibo);
      mButtonWeibo.setOnClickListener(this);

      mButtonQQ = (ImageButton) view.findViewById(R.id.button_login_qq);
      mButtonQQ.setOnClickListener(this);
  }

  @Override
  public void onStart() {
      super.onStart();
  }


  /**
	 * 登录授权的回调
	 */
	@Override
	public void onLogin(int code, String errorReason,Message msg) {
		
		// Only LOGIN_OK is acted on; every other code, together with its errorReason, is dropped
		// without a message.
		switch (code) {
		case QqAuthorize.LOGIN_OK:
			Bundle bundle = (Bundle) msg.obj;
            
			saveUersInfo(bundle);
			
			break;

		default:
			break;
		}
	}


  @Override
  public void onClick(View v) {
	  switch (v.getId()) {
		case R.id.button_login_register:
			hideEdit();
			String nickName = mNickName.getText().toString();
			String email = mEmail.getText().toString();
			
			// Each failed check shows a snackbar and breaks out of the switch, so nothing is saved
			// until all three checks pass.
			if (nickName.length() == 0) {
				SnackbarUtil.showSnackbar(this.getActivity(), "昵称为必选项,请填写");
				break;
			}
			if (email.length() == 0) {
				SnackbarUtil.showSnackbar(this.getActivity(), "邮箱为必选项,请填写");
				break;
			}
			String emailValue = mEmail.getText().toString();
			if (!TextUtils.isEmpty(emailValue)
					&& !emailValue.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
				SnackbarUtil.showSnackbar(this.getActivity(), "邮箱包含无效输入");
				break;
			}
			
			saveUersInfo(nickName, email);
			
			break;
			
		case R.id.button_login_qq:
			hideEdit();
			// A new QqAuthorize is made on each tap, with this fragment as its listener, so the
			// result arrives in onLogin.
			mQQLogin = new QqAuthorize();
			mQQLogin.LoginQQ(getActivity());
			mQQLogin.setListener(this);
	
			break;
	
	
		case R.id.button_login_weibo:
			hideEdit();
			// Weibo authorization is started here, but no result from it is routed back to this
			// fragment.
			WeiboAuthorize weibo = new WeiboAuthorize(getActivity());
			weibo.authorize();
			break;
	
	
	
		default:
			break;
		}
	  
      
  }

  /**
	 * 保存用户数据到Leancloud中
	 * @param bundle Bundle包含第三方登录之后，所返回的昵称，头像URL等
	 * @return Boolean
	 */
	public Boolean saveUersInfo(Bundle bundle) {
		hideEdit();
		String nickname = bundle.getString("nickname");
		String figureurl = bundle.getString("figureurl");
		String gender = bundle.getString("gender");
		String province = bundle.getString("province");
		String city = bundle.getString("city");
		

		AVUser myAccount = EnglishCornerApp.getInstance().getMyAccount();
		myAccount.put("displayName", nickname);
		myAccount.put("profileImageUrl", figureurl);
		myAccount.put("gender", gender);
		// Province and city are joined with one space, so "Sichuan" and "Chengdu" give "Sichuan
		// Chengdu"; a missing value appears as the text null.
		myAccount.put("location", province + " " + city);
		myAccount.saveInBackground(new SaveCallback() {

			@Override
			public void done(AVException ex) {
				// The fragment may have left its activity while the save ran.
				if (getActivity() == null) {
					return;
				}
				if (ex == null) {
					SnackbarUtil.showSnackbar(getActivity(), "用户数据提交成功");
					getActivity().finish();
				} else {
					SnackbarUtil.showSnackbar(getActivity(), "用户数据提交失败");
				}
			}
		});

		// True only means the save was started; the outcome is known later, in the callback.
		return true;
	}
	
	/**
	 * 保存用户数据到Leancloud中
	 * @param nickname 昵称
	 * @param email 邮箱
	 * @return Boolean
	 */
	public Boolean saveUersInfo(String nickname, String email) {
		
		AVUser myAccount = EnglishCornerApp.getInstance().getMyAccount();
		myAccount.put("displayName", nickname);
		myAccount.put("email", email);
		myAccount.saveInBackground(new SaveCallback() {

			@Override
			public void done(AVException ex) {
				// The fragment may have left its activity while the save ran.
				if (getActivity() == null) {
					return;
				}
				if (ex == null) {
					getActivity().finish();
					SnackbarUtil.showSnackbar(getActivity(), "用户数据提交成功");
				} else {
					SnackbarUtil.showSnackbar(getActivity(), "用户数据提交失败");
				}
			}
		});

		return true;
	}
	
	
	/**
	 * 隐藏软键盘
	 */
	public void hideEdit() {
		// Requires the fragment to be attached and both text fields bound, because it uses the
		// activity's input method service and the fields' window tokens.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mNickName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
	}
	
}
