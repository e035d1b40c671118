/*
 * Checks the Facebook share screen: sign-in through startActivityForResult, posting the joke,
 * storing and reusing the token, and the error paths. facebookButtonIntent() takes the real intent
 * from the main screen's button, share() starts the share activity with it, and awaitToast() waits
 * for the Graph request, which answers on a thread of its own, before running the resulting toast.
 * Token state is read and seeded through the facebookAuthentification preferences, and posted
 * messages stay in an in-memory feed, so posting the same joke twice is refused as a duplicate.
 */
package com.gardatix.dirtysexjokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.facebook.android.AsyncFacebookRunner;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareActivityTest {

	/** The intent that the main screen's Facebook button sends. */
	private static Intent facebookButtonIntent() throws Exception {
		final Activity main = DirtySexJokesActivityTest.launch().get();
		main.findViewById(R.id.bttn_fbsharebtn).performClick();
		// The button starts the share screen for a result, so the intent is read from the
		// for-result record.
		final Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(FacebookShareActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(DirtySexJokesActivityTest.quote(main), intent.getStringExtra("quote"));
		return intent;
	}

	private static Activity share(Intent intent) {
		return Robolectric.buildActivity(FacebookShareActivity.class, intent).setup().get();
	}

	/** Waits for the Graph API's answer, which finishes the activity, then runs its toast. */
	private static String awaitToast(Activity activity) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds in all, because idling the looper
		// cannot wait for the request thread.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());
		// The answer arrives off the main thread, so its toast shows only once the main looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static SharedPreferences auth() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("facebookAuthentification",
				Context.MODE_PRIVATE);
	}

	private static void storeToken(String token, long expires) {
		// commit() writes synchronously, so the activity built next sees these values.
		auth().edit().putString("fbAccesstoken", token).putLong("fbExpireDate", expires).commit();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void signsInPostsTheJokeThenReusesTheTokenAndRefusesADuplicate() throws Exception {
		final Intent intent = facebookButtonIntent();
		final Activity first = share(intent);
		final ShadowActivity.IntentForResult signIn = shadowOf(first).getNextStartedActivityForResult();
		assertNotNull(signIn);
		// RESULT_OK makes the sign-in issue a new token valid for 60 days, which the activity then
		// stores.
		shadowOf(first).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		assertEquals(string(R.string.publishsuccessful), awaitToast(first));
		assertNotNull(auth().getString("fbAccesstoken", null));
		assertTrue(auth().getLong("fbExpireDate", -1) > new Date().getTime());

		final Activity second = share(intent);
		assertNull("the stored token is reused", shadowOf(second).getNextStartedActivityForResult());
		// Same intent means the same joke, which the feed already holds, so the post is refused
		// with the duplicate-message error.
		assertEquals(string(R.string.duplicatemsg), awaitToast(second));
		assertFalse(auth().contains("fbAccesstoken"));
		assertFalse(auth().contains("fbExpireDate"));
	}

	@Test
	public void aNetworkErrorWhilePostingClosesTheActivity() throws Exception {
		final Activity activity = share(facebookButtonIntent());
		// Set only after the activity has started, so sign-in still works and only the Graph
		// request fails; the finally block restores it because the flag is static.
		AsyncFacebookRunner.setOffline(true);
		try {
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK, new Intent());
			// Passes once the activity finishes after the IOException; the toast text is not
			// checked.
			awaitToast(activity);
		} finally {
			AsyncFacebookRunner.setOffline(false);
		}
	}

	@Test
	public void anExpiredStoredTokenAsksForSignIn() throws Exception {
		// Expired one second ago, so the activity disregards it and starts the sign-in.
		storeToken("expired", new Date().getTime() - 1000);
		assertNotNull(shadowOf(share(facebookButtonIntent())).getNextStartedActivityForResult());
	}

	@Test
	public void aStoredTokenThatWasNeverIssuedIsNotAuthorizedAndCleared() throws Exception {
		// Unexpired by its stored date but never issued by the sign-in, so the post fails token
		// validation with an OAuthException.
		storeToken("never-issued", new Date().getTime() + 60000);
		final Activity activity = share(facebookButtonIntent());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(string(R.string.notauthorized), awaitToast(activity));
		assertFalse(auth().contains("fbAccesstoken"));
	}

	@Test
	public void aCancelledSignInPostsNothing() throws Exception {
		final Activity activity = share(facebookButtonIntent());
		final ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// RESULT_CANCELED makes the sign-in call onCancel; no data intent is needed.
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling sends no Graph request, so one idle is enough and no toast appears.
		assertTrue(activity.isFinishing());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(auth().contains("fbAccesstoken"));
	}
}
