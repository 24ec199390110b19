/*
 * Runnable that reads a user's uid and avatar URL from JSON, then requests that user's profile
 * through an AvatarFetchCallback holding both values.
 */
package sh.lilith.lilithchat.im;

import org.json.JSONObject;

import sh.lilith.lilithchat.service.request.WhmpApi;

class AvatarFetchTask
implements Runnable {

	final JSONObject userJson;
	final long time;

	AvatarFetchTask(ChatMessageBroker broker, JSONObject user, long time) {
		userJson = user;
		this.time = time;
	}

	@Override
	public void run() {
		// optInt and optString return defaults instead of throwing when a key is missing.
		int uid = userJson.optInt("uid");
		String avatarUrl = userJson.optString("avatar_url");
		WhmpApi.fetchUserProfile(uid, false, false, new AvatarFetchCallback(this, avatarUrl, uid));
	}
}
