/*
 * Robolectric tests of LoginActivity's register form and its QQ and Weibo sign-in buttons. Each
 * test checks the stored row of user003, which cloudUser fetches. register fills both fields,
 * clicks register, drains the main looper and returns the snackbar text. profile and assertProfile
 * build and check the same five fields. Success is detected by polling until the activity is
 * finishing.
 */
package com.hg.englishcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.hg.AppTestSupport;
import com.sina.weibo.sdk.auth.SsoHandler;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Profile keys, in the order profile pairs them with values.
	 */
	private static final String[] KEYS = {"nickname", "figureurl", "gender", "province", "city"};
	private ActivityController<LoginActivity> controller;
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startHost();
		AppTestSupport.signIn("carol", "secret99");
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
	}

	// Each bad input gets its snackbar and nothing is saved; a valid pair is saved and the activity finishes.
	@Test
	public void nicknameAndEmail() throws Exception {
		assertEquals("昵称为必选项,请填写", register("", "c@mail.com"));
		assertEquals("邮箱为必选项,请填写", register("Caro", ""));
		assertEquals("邮箱包含无效输入", register("Caro", "carol-at-mail"));
		// The three rejected inputs left the stored displayName unchanged.
		assertEquals("Carol", cloudUser().getString("displayName"));
		assertFalse(activity.isFinishing());
		// Mixed case, a dot and a hyphenated multi-part domain pass, and the email is stored
		// exactly as typed.
		register("Caro", "Carol.W@mail-2.163.COM");
		AppTestSupport.idleUntil(() -> activity.isFinishing());
		AVUser saved = cloudUser();
		assertEquals("Caro", saved.getString("displayName"));
		assertEquals("Carol.W@mail-2.163.COM", saved.getString("email"));
	}

	// A save that ends after the screen has gone is still stored, and its answer is dropped.
	@Test
	public void saveEndsAfterScreenClosed() throws Exception {
		((EditText) activity.findViewById(R.id.edittext_login_nickname)).setText("Caro");
		((EditText) activity.findViewById(R.id.edittext_login_email)).setText("carol@mail.com");
		activity.findViewById(R.id.button_login_register).performClick();
		controller.pause().stop().destroy();
		AppTestSupport.signIn("carol", "secret99");
		assertEquals("Caro", cloudUser().getString("displayName"));
	}

	// QQ's JSON profile is saved on the account.
	@Test
	public void qqSignIn() throws Exception {
		JSONObject profile = new JSONObject();
		for (String[] kv : profile("QQ Carol")) {
			profile.put(kv[0], kv[1]);
		}
		// The profile is set before the click, so it is in place when the button's sign-in runs.
		Tencent.setProfile(profile);
		activity.findViewById(R.id.button_login_qq).performClick();
		AppTestSupport.idleUntil(() -> activity.isFinishing());
		assertProfile("QQ Carol");
	}

	// Weibo's Bundle profile is saved on the account; a cancelled sign-in (no profile) saves nothing.
	@Test
	public void weiboSignInAndCancel() throws Exception {
		// A Weibo click and a QQ click with no profile set are both treated as cancelled: after
		// idling, the activity is not finishing and gender is still unset.
		activity.findViewById(R.id.button_login_weibo).performClick();
		activity.findViewById(R.id.button_login_qq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertNull(cloudUser().getString("gender"));
		Bundle profile = new Bundle();
		for (String[] kv : profile("Weibo Carol")) {
			profile.putString(kv[0], kv[1]);
		}
		SsoHandler.setProfile(profile);
		activity.findViewById(R.id.button_login_weibo).performClick();
		AppTestSupport.idleUntil(() -> activity.isFinishing());
		assertProfile("Weibo Carol");
	}

	private static String[][] profile(String name) {
		// Province and city are kept apart so assertProfile can check them joined as location.
		return new String[][] {{KEYS[0], name}, {KEYS[1], "http://127.0.0.1/avatar/c.png"}, {KEYS[2], "女"}, {KEYS[3], "Zhejiang"}, {KEYS[4], "Hangzhou"}};
	}

	private static void assertProfile(String name) throws Exception {
		AVUser saved = cloudUser();
		assertEquals(name, saved.getString("displayName"));
		assertEquals("http://127.0.0.1/avatar/c.png", saved.getString("profileImageUrl"));
		assertEquals("女", saved.getString("gender"));
		// location is province and city joined by one space.
		assertEquals("Zhejiang Hangzhou", saved.getString("location"));
	}

	private static AVUser cloudUser() throws Exception {
		// Fetching by id reads the stored row rather than the in-memory current user, so the
		// checks see what the save wrote.
		return (AVUser) AVUser.createWithoutData(AVUser.class, "user003").fetch();
	}

	private String register(String nickname, String email) throws Exception {
		((EditText) activity.findViewById(R.id.edittext_login_nickname)).setText(nickname);
		((EditText) activity.findViewById(R.id.edittext_login_email)).setText(email);
		activity.findViewById(R.id.button_login_register).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The snackbar is found by the design library's snackbar_text id in the decor view; if no
		// snackbar is shown, the caller fails.
		TextView bar = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
		assertTrue(bar != null);
		return String.valueOf(bar.getText());
	}
}
