/*
 * Drives the manifest's launcher activity through Robolectric and checks what a user sees: the
 * joke text, previous and next stepping with wraparound, the share chooser, the German-only quiz
 * dialog and the alternating ad banners. Tests start activities with launch(), read the shown joke
 * with quote() and compare it with facts_array, and advance the main looper's clock with idleFor()
 * so fades and ad timers fire on demand. Ad outcomes are counted from log lines under the
 * activity's tag. Preferences persist across launch() calls within one test, so the number and
 * order of launches in a test decide what the activity shows.
 */
package com.gardatix.dirtysexjokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.RequestException;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DirtySexJokesActivityTest {

	/**
	 * Exact message the activity logs when MobFox answers with no ad; logged() counts only
	 * whole-message matches of this text.
	 */
	private static final String NO_MOBFOX_AD = "Mobfox: No Banner found!";

	/** Starts the manifest's launcher activity as Android does, up to resumed. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		final Context app = RuntimeEnvironment.getApplication();
		// The launcher is looked up in the manifest, so the tests follow whichever activity it
		// marks as launcher; with none declared the intent is null and the next line throws.
		final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible in order, so onResume work
		// such as the first ad loads has already happened when this returns.
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	private static List<String> facts() {
		return Arrays.asList(RuntimeEnvironment.getApplication().getResources()
				.getStringArray(R.array.facts_array));
	}

	static String quote(Activity activity) {
		return ((TextView) activity.findViewById(R.id.txtvw_quote)).getText().toString();
	}

	private static int logged(String message) {
		int count = 0;
		// Only entries under this tag whose text equals the message are counted, so a longer
		// message containing it is ignored.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DirtySexJokesActivity")) {
			count += item.msg.equals(message) ? 1 : 0;
		}
		return count;
	}

	private static void idleFor(long seconds) {
		// Moves the paused main looper's clock forward and runs every message that falls due; zero
		// seconds runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void launchShowsAJokeAndCountsLaunches() throws Exception {
		final Activity activity = launch().get();
		assertTrue(facts().contains(quote(activity)));
		// The second launch shares the first one's preferences, so the stored counter reaches 2.
		launch();
		assertEquals(2, activity.getSharedPreferences("dirtysexjokes", Context.MODE_PRIVATE)
				.getInt("timesopened", 0));
	}

	private static void assertStepsThroughAllJokes(int buttonId, int step) throws Exception {
		final Activity activity = launch().get();
		final List<String> facts = facts();
		final int first = facts.indexOf(quote(activity));
		// Taking facts.size() steps crosses the array's end once in either direction, so
		// wraparound is always exercised.
		for (int k = 1; k <= facts.size(); k++) {
			final String before = quote(activity);
			activity.findViewById(buttonId).performClick();
			// The click alone leaves the text unchanged, because the looper has not yet run the
			// fade.
			assertEquals("the joke changes only once it has faded out", before, quote(activity));
			idleFor(1);
			// floorMod keeps the index non-negative for backward steps: with 10 jokes, first 0 and
			// step -1, k = 1 gives floorMod(-1, 10) = 9, the last joke.
			final int expected = Math.floorMod(first + step * k, facts.size());
			assertEquals(facts.get(expected), quote(activity));
		}
	}

	@Test
	public void nextShowsTheFollowingJokeAndWrapsToTheFirst() throws Exception {
		assertStepsThroughAllJokes(R.id.bttn_nextquotebtn, 1);
	}

	@Test
	public void previousShowsTheJokeBeforeAndWrapsToTheLast() throws Exception {
		assertStepsThroughAllJokes(R.id.bttn_prevquotebtn, -1);
	}

	@Test
	public void shareOpensTheChooserWithTheJoke() throws Exception {
		final Activity activity = launch().get();
		activity.findViewById(R.id.bttn_sharebtn).performClick();
		// The shadow records the started chooser instead of launching it, so it can be read back
		// here.
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(quote(activity), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@Config(qualifiers = "de")
	public void quizDialogShowsOnceFromTheThirdLaunchAndOkOpensTheMarket() throws Exception {
		// The counter starts empty in each test, so these two launches bring it to 2, still
		// without the dialog.
		launch();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
		final Activity third = launch().get();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The title is German because the de qualifier selects German resources.
		assertEquals("In eigener Sache", shadowOf(dialog).getTitle());
		dialog.findViewById(R.id.quizad_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=com.example.quiz",
				shadowOf(third).getNextStartedActivity().getDataString());
		launch();
		// Only the third launch's dialog was ever shown, so the fourth launch does not repeat it.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void quizDialogWaitsForAGermanLocaleAndItsOtherButtonOnlyDismisses() throws Exception {
		launch();
		launch();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
		// Affects only later launches; with the counter already past three, the dialog appears on
		// the first launch in German.
		RuntimeEnvironment.setQualifiers("de");
		final Activity fourth = launch().get();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.quizad_no).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(fourth).getNextStartedActivity());
	}

	@Test
	public void adBannersTakeTurnsAndMobFoxPausesWithTheActivity() throws Exception {
		final ActivityController<? extends Activity> controller = launch();
		final Activity activity = controller.get();
		final MobFoxView mobFox = (MobFoxView) activity.findViewById(R.id.mobFoxView);
		// By the time setup() returns, both first loads have been answered on the looper: MobFox
		// with noAdFound, AdMob with NO_FILL.
		assertEquals(1, logged(NO_MOBFOX_AD));
		assertEquals(1, logged("Admob: No inventory"));
		assertEquals(View.GONE, mobFox.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.admobView).getVisibility());
		// At 19 seconds the 20-second rotation timer has not fired yet.
		idleFor(19);
		assertEquals(1, logged(NO_MOBFOX_AD));
		idleFor(1);
		assertEquals("AdMob's NO_FILL gives MobFox the next turn after 20 s", 2, logged(NO_MOBFOX_AD));
		// This load's answer is posted but not run; pause() removes it from the looper before it
		// can run.
		mobFox.loadNextAd();
		controller.pause();
		assertEquals("pausing drops the pending answer", 2, logged(NO_MOBFOX_AD));
		controller.resume();
		// resume() starts a new MobFox load whose answer is already due, so idling zero seconds
		// runs it and the count reaches 3.
		idleFor(0);
		assertEquals(3, logged(NO_MOBFOX_AD));
	}

	@Test
	public void onlyTheAlreadyLoadingFailureFallsBackToAdMob() throws Exception {
		final DirtySexJokesActivity activity = (DirtySexJokesActivity) launch().get();
		final MobFoxView mobFox = (MobFoxView) activity.findViewById(R.id.mobFoxView);
		// Calling the listener directly puts MobFox in the shown state, after which a failure
		// other than already-loading must leave it visible.
		activity.bannerLoadSucceeded();
		activity.bannerLoadFailed(new RequestException("Connection failed"));
		assertEquals(View.VISIBLE, mobFox.getVisibility());
		mobFox.loadNextAd();
		// The first call posts an answer; this one, made while that answer is pending, fails at
		// once as already loading, which hands the slot to AdMob.
		mobFox.loadNextAd();
		assertEquals(View.GONE, mobFox.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.admobView).getVisibility());
	}

	@Test
	public void aShownMobFoxBannerLoadsTheNextOneAfter20Seconds() throws Exception {
		final DirtySexJokesActivity activity = (DirtySexJokesActivity) launch().get();
		activity.bannerLoadSucceeded();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mobFoxView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.admobView).getVisibility());
		idleFor(19);
		// The next load is logged only once the full 20 seconds have passed.
		assertEquals(0, logged("Loading next Mobfox ad..."));
		idleFor(1);
		assertEquals(1, logged("Loading next Mobfox ad..."));
	}
}
