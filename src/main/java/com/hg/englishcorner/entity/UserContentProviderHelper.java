/*
 * Keeps a local copy of a user in the user table. saveUserInfoToLocal inserts a row and
 * updateUserInfoToLocal rewrites it; both copy the id and profile fields from the AVUser and key
 * by the username held in the UserEntity. getUserInfoFromLocal fills a UserEntity back from the
 * row with that username.
 */
package com.hg.englishcorner.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.avos.avoscloud.AVUser;

public class UserContentProviderHelper {
	private static final String TAG = "UserContentProviderHelper";

	/**
	 * 保存当前用户信息到本地
	 * 
	 * @param context
	 * @param user
	 */
	public static void saveUserInfoToLocal(final Context context,
			AVUser user, UserEntity user_detail) {

		Uri uri = ECDatabaseMetaData.UserTableMetaData.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("username", user_detail.mUserName);
		// Only the insert stores the password; the update path leaves the stored one unchanged.
		values.put("passwd", user_detail.mPassWord);

		String objectId = user.getObjectId();
		values.put("objectId", objectId);

		String display_name = user.getString("displayName");

		// Display name and profile URL are written only when present, so an absent value never
		// overwrites a stored one on update.
		if (display_name != null) {

			values.put("displayName", display_name);
		}

		String profile_image = user.getString("profileImageUrl");

		if (profile_image != null) {

			values.put("profileUrl", profile_image);
		}

		// Any blocked value other than exactly 1 is stored as the text 0.
		if (user.getInt("blocked") != 1) {
			values.put("blocked", "0");
		} else {
			values.put("blocked", "1");

		}

		resolver.insert(uri, values);
	}

	/**
	 * 更新本地保存的用户信息
	 * 
	 * @param context
	 * @param user
	 */
	public static void updateUserInfoToLocal(Context context,
			AVUser user, UserEntity user_detail) {

		Uri uri = ECDatabaseMetaData.UserTableMetaData.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("username", user_detail.mUserName);

		String objectId = user.getObjectId();
		values.put("objectId", objectId);

		String display_name = user.getString("displayName");

		if (display_name != null) {

			values.put("displayName", display_name);
		}

		String profile_image = user.getString("profileImageUrl");

		if (profile_image != null) {

			values.put("profileUrl", profile_image);
		}

		if (user.getInt("blocked") != 1) {
			values.put("blocked", "0");
		} else {
			values.put("blocked", "1");

		}

		// Matches rows by username; if none match, nothing is written and no row is created.
		resolver.update(uri, values, "username=?",
				new String[] { String.valueOf(user_detail.mUserName) });

	}

	/**
	 * 读取用户信息
	 * 
	 * @param context
	 * @param user_detail
	 */
	public static void getUserInfoFromLocal(Context context,
			UserEntity user_detail) {

		Uri uri = ECDatabaseMetaData.UserTableMetaData.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();

		Cursor c = null;

		try {

			c = resolver.query(uri, null, "username=?",
					new String[] { String.valueOf(user_detail.mUserName) }, null);

			// If several rows share the username, the last one read wins; with no match the entity
			// is left unchanged.
			while (c.moveToNext()) {

				user_detail.mPassWord = c.getString(c
						.getColumnIndex("passwd"));
				user_detail.mDisplayName = c.getString(c
						.getColumnIndex("displayName"));
				user_detail.mProfileImageUrl = c.getString(c
						.getColumnIndex("profileUrl"));

				user_detail.mObjectId = c
						.getString(c.getColumnIndex("objectId"));

				user_detail.mBlocked = c
						.getString(c.getColumnIndex("blocked"));

			}

		} catch (Exception e) {

			// On failure the password, display name and profile URL are cleared, which makes
			// isBindingUser false, while objectId and blocked keep whatever they held before.
			user_detail.mPassWord = null;
			user_detail.mDisplayName = null;
			user_detail.mProfileImageUrl = null;

		} finally {

			if (c != null) {
				c.close();
			}
		}

	}

}
