package net.caltano.conf.user;

import android.support.annotation.Keep;

import net.caltano.json.JsonProperty;

@Keep
public class UserInfo {
	private String mUid;
	private String mUsername;
	private String mProfilePic;
	private float mPoints;
	private String mWechatName;
	private String mAlipayName;

	public float getPoints() {
		return mPoints;
	}

	public String getProfilePic() {
		return mProfilePic;
	}

	public String getUid() {
		return mUid;
	}

	public String getUsername() {
		return mUsername;
	}

	@JsonProperty("points")
	public void setPoints(float points) {
		mPoints = points;
	}

	@JsonProperty("pic")
	public void setProfilePic(String profilePic) {
		mProfilePic = profilePic;
	}

	@JsonProperty("uid")
	public void setUid(String uid) {
		mUid = uid;
	}

	@JsonProperty("username")
	public void setUsername(String username) {
		mUsername = username;
	}

	public String getWechatName() {
		return mWechatName;
	}

	public String getAlipayName() {
		return mAlipayName;
	}

	@JsonProperty("wechat_name")
	public void setWechatName(String wechatName) {
		mWechatName = wechatName;
	}

	@JsonProperty("alipay_name")
	public void setAlipayName(String alipayName) {
		mAlipayName = alipayName;
	}
}
