/*
 * Holds one friend contact for a user: a phone number, a name and two image paths, one local and
 * one network. The phone, name and user id are public fields. The two image paths are private and
 * can be reached only through their getters and setters.
 */
package com.dalbevan.model;

/**
 * 处理好友通讯录
 *
 */
public class FriendInfo {
	public int getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(int uSER_ID) {
		USER_ID = uSER_ID;
	}
	public String FRIEND_PHONE;// 电话号码
	public String getFRIEND_PHONE() {
		return FRIEND_PHONE;
	}
	public void setFRIEND_PHONE(String fRIEND_PHONE) {
		FRIEND_PHONE = fRIEND_PHONE;
	}
	public int USER_ID;
	public String FRIEND_NAME;// 用户名称
	private String FRIEND_IMAGE_LOCAL;// 用户头像地址
	private String FRIEND_IMAGE_NET;// 用户头像地址(网络)
	public String getFRIEND_NAME() {
		return FRIEND_NAME;
	}
	
	public void setFRIEND_NAME(String fRIEND_NAME) {
		FRIEND_NAME = fRIEND_NAME;
	}

	public String getFRIEND_IMAGE_LOCAL() {
		return FRIEND_IMAGE_LOCAL;
	}
	
	public void setFRIEND_IMAGE_LOCAL(String fRIEND_IMAGE_LOCAL) {
		FRIEND_IMAGE_LOCAL = fRIEND_IMAGE_LOCAL;
	}

	public String getFRIEND_IMAGE_NET() {
		return FRIEND_IMAGE_NET;
	}

	public void setFRIEND_IMAGE_NET(String fRIEND_IMAGE_NET) {
		FRIEND_IMAGE_NET = fRIEND_IMAGE_NET;
	}

	/**
	 * USER_ID is left out, so the printed text shows only the phone, the name and both image
	 * paths.
	 */
	@Override
	public String toString() {
		return "FriendInfo [FRIEND_PHONE=" + FRIEND_PHONE + ", FRIEND_NAME=" + FRIEND_NAME +", FRIEND_IMAGE_LOCAL=" + FRIEND_IMAGE_LOCAL + ", FRIEND_IMAGE_NET=" + FRIEND_IMAGE_NET + "]";
	}

}
