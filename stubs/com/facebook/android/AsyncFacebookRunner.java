// Stand-in for the Facebook SDK's Graph API (its servers can't be reached here). A request is
// answered on a thread of its own with the JSON the Graph API gives. Only a POST to me/feed is
// served: with a token the sign-in issued and that has not expired, it adds the message to the
// account's feed, which lives in memory, and a message already there is refused as a duplicate.
// While setOffline(true) holds, as with no network, every request fails with an IOException.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	private static final List<String> FEED = new ArrayList<String>();

	private static volatile boolean sOffline;

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public static void setOffline(boolean offline) {
		sOffline = offline;
	}

	public void request(final String graphPath, final Bundle parameters,
			final String httpMethod, final RequestListener listener, final Object state) {
		final String token = mFacebook.getAccessToken();
		new Thread() {
			public void run() {
				if (sOffline) {
					listener.onIOException(new IOException("Network is unreachable"), state);
					return;
				}
				try {
					listener.onComplete(answer(graphPath, parameters, httpMethod, token), state);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}.start();
	}

	private static String answer(String graphPath, Bundle parameters, String httpMethod,
			String token) throws JSONException {
		final Long expires = (token == null) ? null : Facebook.ISSUED_TOKENS.get(token);
		if (expires == null || expires <= new Date().getTime()) {
			return error("OAuthException", "Error validating access token");
		}
		if (!"POST".equals(httpMethod) || !"me/feed".equals(graphPath)) {
			return error("GraphMethodException", "Unsupported " + httpMethod + " request");
		}
		final String message = parameters.getString("message");
		synchronized (FEED) {
			if (FEED.contains(message)) {
				return error("OAuthException", "(#506) Duplicate status message");
			}
			FEED.add(message);
			return new JSONObject().put("id", "1_" + FEED.size()).toString();
		}
	}

	private static String error(String type, String message) throws JSONException {
		final JSONObject error = new JSONObject().put("type", type).put("message", message);
		return new JSONObject().put("error", error).toString();
	}

	public interface RequestListener {

		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
