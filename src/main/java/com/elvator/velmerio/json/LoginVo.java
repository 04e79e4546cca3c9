/*
 * Reply shape shared by login, registration and quick login; data holds the member's id, phone,
 * nickname, token, registration time and password level, plus a social profile with photo URL and
 * wechat id.
 */
package com.elvator.velmerio.json;

import java.util.Date;

public class LoginVo extends BaseJson {

	public Data data;
	//登录成功的用户信息
	public class Data{
		public Long id;
		public int validate;
		public String cellPhone;
		public String nickName;
		public String token;
		public Date registerTime;
		public int loginPwdLevel;//密码等级
		/**
		 * Private with accessors, unlike the public fields beside it; stays null when nothing
		 * fills it.
		 */
		private SocialProfile socialProfile;

		public SocialProfile getSocialProfile() {
			return socialProfile;
		}

		public void setSocialProfile(SocialProfile socialProfile) {
			this.socialProfile = socialProfile;
		}

		public class SocialProfile{
			private String photoUrl;
			private String wechatId;

			public String getPhotoUrl() {
				return photoUrl;
			}

			public void setPhotoUrl(String photoUrl) {
				this.photoUrl = photoUrl;
			}

			public String getWechatId() {
				return wechatId;
			}

			public void setWechatId(String wechatId) {
				this.wechatId = wechatId;
			}
		}
	}
}
