package net.caltano.pig.conf.user;

import android.support.annotation.Keep;

import net.caltano.json.JsonProperty;

@Keep
public class UserInfo {
	private String mUid;
	private String mUsername;
	private String mProfilePic;
	private float mPoints;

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
}
