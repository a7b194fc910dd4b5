/*
 * Holds a user's login and profile fields; isBindingUser counts a user as bound once a display
 * name is known.
 */
package com.hg.englishcorner.entity;

public class UserEntity extends DBEntity {

	public String mUserName = null;
	public String mPassWord = null;
	public String mDisplayName = null;
	public String mProfileImageUrl = null;
	public String mObjectId = null;
	public String mBlocked;

	/*
	 * 是否是绑定过的用户
	 */
	public boolean isBindingUser() {

		return (mDisplayName != null);

	}

}
