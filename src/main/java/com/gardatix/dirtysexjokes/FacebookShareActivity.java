/*
 * Posts a text passed in the launching intent to the signed-in user's Facebook feed, then closes
 * itself. onCreate creates the client and calls login, which either reuses an access token cached
 * in shared preferences or runs the SDK's authorize flow. onActivityResult forwards results to the
 * SDK so that LoginDialogListener can cache the new token and post. postQuote sends the feed
 * request asynchronously, and PostQuoteRequestListener reports the outcome with a toast, clears
 * the cached token on OAuth errors and finishes the activity.
 */
package com.gardatix.dirtysexjokes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles facebook sharing.
 *
 */
public class FacebookShareActivity extends Activity {

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	// Instance of Facebook Class
	private Facebook facebookClient;
	private LinearLayout facebookButton;

	/**
	 * Static and replaced on every onCreate; postQuote, login and both listeners all go through
	 * this instance.
	 */
	private static Facebook facebook;
	private static final String FACEBOOKAUTH = "facebookAuthentification";
	private static final String FACEBOOKAUTH_TOKEN = "fbAccesstoken";
	public static final String FACEBOOKAUTH_EXPDATE = "fbExpireDate";
	private static final String TAG = "FacebookShareActivity";

	// The quote to share. Must be set in creation intent.
	private String mQuote = "";

	private static final String[] PERMISSIONS = new String[] { "publish_stream" };

	public static final int NOTIFICATION_DURATION = Toast.LENGTH_LONG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extract the quote
		mQuote = getIntent().getStringExtra("quote");

		facebook = new Facebook(APP_ID);

		login();
	}

	@SuppressWarnings("deprecation")
	private void postQuote() {

		final AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(
				facebook);
		final Bundle parameters = new Bundle();
		parameters.putString("message", mQuote);

		Log.d(TAG, mQuote);
		// Sends the text as the "message" field of a POST to the user's feed; the reply goes to
		// PostQuoteRequestListener.
		asyncRunner.request("me/feed", parameters, "POST",
				new PostQuoteRequestListener(), null);
	}

	@SuppressWarnings("deprecation")
	public void login() {
		final SharedPreferences prefs = getSharedPreferences(FACEBOOKAUTH, MODE_PRIVATE);
		final String fbAccessToken = prefs.getString(FACEBOOKAUTH_TOKEN, null);
		// The -1 default lies in the past, so a missing expiry forces a fresh authorization even
		// if a token is stored.
		final Long fbExpireDate = prefs.getLong(FACEBOOKAUTH_EXPDATE, -1);
		final Long curTime = (new Date()).getTime();

		Log.d(TAG, "Expire date is " + fbExpireDate + ", curTime is "
				+ curTime + ", diff is " + (fbExpireDate - curTime));

		// A token is reused only while its stored expiry, in milliseconds, is later than now;
		// otherwise the user is asked to authorize with publish permission.
		if (fbAccessToken != null && fbExpireDate > curTime) {
			Log.d(TAG, "Found existing access token.");
			facebook.setAccessToken(fbAccessToken);
			postQuote();
		} else {
			Log.d(TAG, "Authorizing");
			facebook.authorize(this, PERMISSIONS, new LoginDialogListener());
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "callback");
		// Without this forwarding the SDK never learns the authorize result, and
		// LoginDialogListener is not called.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	private final class PostQuoteRequestListener implements
			AsyncFacebookRunner.RequestListener {

		public void onComplete(final String response, final Object state) {

			JSONObject jsonError;
			Log.d(TAG, "Response: " + response);
			try {
				final JSONObject json = new JSONObject(response);
				jsonError = json.optJSONObject("error");
				// A reply without an "error" object counts as success.
				if (jsonError != null) {
					// Only OAuth errors get a toast and clear the cache; other error types close
					// the activity without a message.
					if (jsonError.getString("type").equals("OAuthException")) {
						if (jsonError.getString("message").equals(
								"(#506) Duplicate status message")) {
							// Toasts are posted through runOnUiThread so that they are shown on
							// the UI thread, whatever thread delivers this reply.
							runOnUiThread(new Runnable() {
								public void run() {
									final Toast toast = Toast.makeText(
											FacebookShareActivity.this,
											getString(R.string.duplicatemsg),
											NOTIFICATION_DURATION);
									toast.show();
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									final Toast toast = Toast.makeText(
											FacebookShareActivity.this,
											getString(R.string.notauthorized),
											NOTIFICATION_DURATION);
									toast.show();
								}
							});
						}

						// Dropping the cached token and expiry makes the next share go through
						// authorize again; this happens in the duplicate-message case too.
						final SharedPreferences prefs = getSharedPreferences(
								FACEBOOKAUTH, MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.remove(FACEBOOKAUTH_TOKEN);
						editor.remove(FACEBOOKAUTH_EXPDATE);
						editor.commit();
					}
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							final Toast toast = Toast.makeText(
									FacebookShareActivity.this,
									getString(R.string.publishsuccessful),
									NOTIFICATION_DURATION);
							toast.show();
						}
					});
				}
			} catch (JSONException e) {
				// An unparseable reply shows no toast; the activity still closes below.
				e.printStackTrace();
			}
			// Reached on every outcome here, so each share attempt ends the activity.
			finish();
		}

		/**
		 * These failures log and close the activity, as onComplete does.
		 */
		public void onIOException(final IOException e, final Object state) {
			Log.d(TAG, "IOExeption occurred!");
			finish();
		}

		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
			Log.d(TAG, "FileNotFoundException occurred!");
			finish();
		}

		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
			Log.d(TAG, "MalformedURLException occurred!");
			finish();
		}

		public void onFacebookError(final FacebookError e, final Object state) {
			Log.d(TAG, "FacebookError occurred!");
			finish();
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * Shadows the outer TAG, so login messages are logged under their own tag.
		 */
		private static final String TAG = "Quot_LoginDialogListener";

		public void onComplete(Bundle values) {
			Log.d(TAG,
					"Login successful, access expires on "
							+ new Date(facebook.getAccessExpires()));

			// Store the access token and expiration date to save queries
			final SharedPreferences prefs = getSharedPreferences(FACEBOOKAUTH,
					MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Cached so that later shares skip the login dialog until this expiry passes.
			editor.putString(FACEBOOKAUTH_TOKEN, facebook.getAccessToken());
			editor.putLong(FACEBOOKAUTH_EXPDATE, facebook.getAccessExpires());
			editor.commit();

			postQuote();
		}

		/**
		 * A failed or cancelled login logs and closes the activity, and nothing is posted.
		 */
		public void onFacebookError(FacebookError e) {
			Log.d(TAG, "FacebookError");
			finish();
		}

		public void onError(DialogError e) {
			Log.d(TAG, "DialogError");
			finish();
		}

		public void onCancel() {
			Log.d(TAG, "cancelled");
			finish();
		}
	}
}
