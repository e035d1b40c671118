// Stand-in for the Facebook SDK's sign-in (its servers can't be reached here). authorize() asks
// for the sign-in with startActivityForResult; authorizeCallback() issues a new token on RESULT_OK
// and calls onCancel on RESULT_CANCELED. Issued tokens live in memory, for AsyncFacebookRunner.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Facebook {

	private static final int AUTHORIZE_REQUEST_CODE = 32665;
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	/** Every token the sign-in issued, with its expiry in milliseconds. */
	static final Map<String, Long> ISSUED_TOKENS = new ConcurrentHashMap<String, Long>();

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;
	private DialogListener mAuthorizeListener;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAuthorizeListener = listener;
		final Intent intent = new Intent("com.facebook.android.AUTHORIZE");
		intent.putExtra("client_id", mAppId);
		intent.putExtra("scope", permissions);
		activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_REQUEST_CODE) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			mAccessToken = UUID.randomUUID().toString();
			mAccessExpires = new Date().getTime() + TOKEN_LIFETIME;
			ISSUED_TOKENS.put(mAccessToken, mAccessExpires);
			final Bundle values = new Bundle();
			values.putString("access_token", mAccessToken);
			values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
			mAuthorizeListener.onComplete(values);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			mAuthorizeListener.onCancel();
		}
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
