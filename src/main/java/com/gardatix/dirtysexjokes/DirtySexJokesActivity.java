/*
 * Shows a string array of facts one at a time in a text view. Previous and next buttons fade the
 * text out and back in, and two share buttons send the current text as plain text or to Facebook.
 * Fact navigation shares one cursor, mCurrentFact, which always points one past the fact on
 * screen; getNextFact and getPreviousQuote both read and move it. A launch counter in shared
 * preferences decides whether a one-time quiz dialog appears. Two banner views take turns: MobFox
 * is tried first, AdMob fills in when MobFox has nothing, and after each MobFox success or AdMob
 * result a 20-second delayed post asks MobFox for the next ad.
 */
package com.gardatix.dirtysexjokes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.RequestException;

import java.util.Locale;
import java.util.Random;

public class DirtySexJokesActivity extends Activity implements BannerListener,
		AdListener {

	private static final String TAG = "DirtySexJokesActivity";
	/**
	 * The wait before each delayed MobFox reload: 20 seconds, in milliseconds.
	 */
	private static final long LOAD_AD_DELAY = (1000 * 20);
	private MobFoxView mMobFoxView;
	private Handler handler;
	private String[] mFacts;
	/**
	 * Index of the fact the next getNextFact call returns; it stays within 0..mFacts.length-1
	 * after every navigation call.
	 */
	private int mCurrentFact = 0;
	private Dialog mQuizAdDialog;
	private static final int QUIZAD_DIALOG = 1;
	private static final String PREFS_NAME = "dirtysexjokes";
	private static final String PREFS_TIMESOPENED = "timesopened";
	private static final String PREFS_HASSHOWN = "hasbeenshown";
	private AdView mAdmobView;
	private MyAnimationListener mAnimationListener;
	private AnimationSet mQuoteInAnimation;
	private AnimationSet mQuoteOutAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Log.d(TAG, "Creating DirtySexJokesActivity");

		mAnimationListener = new MyAnimationListener();
		// Both fades last 100 ms and keep their end alpha. Only the fade-out has the listener, so
		// the text is swapped while the view is invisible and the fade-in starts afterwards.
		mQuoteInAnimation = new AnimationSet(true);
		final AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
		animIn.setFillAfter(true);
		animIn.setDuration(100);
		mQuoteInAnimation.addAnimation(animIn);

		mQuoteOutAnimation = new AnimationSet(true);
		final AlphaAnimation animOut = new AlphaAnimation(1.0f, 0.0f);
		animOut.setFillAfter(true);
		animOut.setDuration(100);
		mQuoteOutAnimation.addAnimation(animOut);
		mQuoteOutAnimation.setAnimationListener(mAnimationListener);

		mFacts = getResources().getStringArray(R.array.facts_array);
		// Random start index; nextInt needs a positive bound, so the facts array must not be
		// empty.
		mCurrentFact = (new Random()).nextInt(mFacts.length);

		final ImageView nextQuoteButton = (ImageView) findViewById(R.id.bttn_nextquotebtn);
		nextQuoteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final TextView quoteView = (TextView) findViewById(R.id.txtvw_quote);
				// The new text is fetched now and parked in the listener; it appears only once the
				// fade-out ends.
				mAnimationListener.setNextFact(getNextFact());
				quoteView.startAnimation(mQuoteOutAnimation);
			}
		});

		final ImageView prevQuoteButton = (ImageView) findViewById(R.id.bttn_prevquotebtn);
		prevQuoteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final TextView quoteView = (TextView) findViewById(R.id.txtvw_quote);
				// Same fade flow as the next button, with the cursor moved backward instead.
				mAnimationListener.setNextFact(getPreviousQuote());
				quoteView.startAnimation(mQuoteOutAnimation);

			}
		});

		final ImageView shareButton = (ImageView) findViewById(R.id.bttn_sharebtn);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final TextView quoteView = (TextView) findViewById(R.id.txtvw_quote);
				final String shareText = quoteView.getText().toString();
				Log.d(TAG, shareText);
				final Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				// Wrapping the intent in a chooser lets the user pick any app that accepts plain
				// text.
				startActivity(Intent.createChooser(i, "Share"));
			}
		});

		final ImageView fbShareButton = (ImageView) findViewById(R.id.bttn_fbsharebtn);
		fbShareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final TextView quoteView = (TextView) findViewById(R.id.txtvw_quote);
				final String shareText = quoteView.getText().toString();
				Log.d(TAG, shareText);
				final Intent i = new Intent(DirtySexJokesActivity.this,
						FacebookShareActivity.class);
				// FacebookShareActivity reads this "quote" extra as the text to post.
				i.putExtra("quote", shareText);
				startActivity(i);
			}
		});

		TextView tv = (TextView) findViewById(R.id.txtvw_quote);
		// Shows the random starting fact and moves the cursor one past it.
		tv.setText(getNextFact());

		handler = new Handler();
		mMobFoxView = (MobFoxView) findViewById(R.id.mobFoxView);
		mMobFoxView.setBannerListener(this);

		mAdmobView = (AdView) findViewById(R.id.admobView);
		mAdmobView.setAdListener(this);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		int timesOpened = settings.getInt(PREFS_TIMESOPENED, 0);
		boolean hasQuizAdBeenShown = settings.getBoolean(PREFS_HASSHOWN, false);

		// The counter is read before this launch's increment, so with stored values 0, 1, 2 the
		// dialog first qualifies on the third launch. It also needs German as the default
		// language, and the shown flag keeps it to one appearance. Launches in other languages
		// still count, so a later German launch still shows it.
		if (!hasQuizAdBeenShown && timesOpened >= 2) {
			String lang = Locale.getDefault().getLanguage();
			if (lang.equals("de")) {
				editor.putBoolean(PREFS_HASSHOWN, true);
				showDialog(QUIZAD_DIALOG);
			}
		}

		// Counted on every launch, whether or not the dialog appeared; commit writes the counter
		// and the shown flag together.
		timesOpened++;
		editor.putInt(PREFS_TIMESOPENED, timesOpened);

		editor.commit();
	}

	protected void onPause() {
		super.onPause();
		mMobFoxView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMobFoxView.resume();
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Reset so that any id other than QUIZAD_DIALOG returns null. The dialog is kept in a
		// field so the button listeners can dismiss it.
		mQuizAdDialog = null;
		if (id == QUIZAD_DIALOG) {

			mQuizAdDialog = new Dialog(this);
			mQuizAdDialog.setContentView(R.layout.sexquizaddialog);
			mQuizAdDialog.setTitle("In eigener Sache");

			final TextView text = (TextView) mQuizAdDialog
					.findViewById(R.id.quizad_text);
			text.setText("Hi! Du scheinst diese App zu moegen, hast du Lust das brandneue Dirty Sex Quiz auszuprobieren?");

			final ImageView image = (ImageView) mQuizAdDialog
					.findViewById(R.id.quizad_image);
			image.setImageResource(R.drawable.dsquizicon);

			final Button okbutton = (Button) mQuizAdDialog
					.findViewById(R.id.quizad_ok);
			okbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mQuizAdDialog.dismiss();
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens the store listing for the quiz app after closing the dialog.
					intent.setData(Uri
							.parse("market://details?id=com.example.quiz"));
					startActivity(intent);
				}
			});
			final Button nobutton = (Button) mQuizAdDialog
					.findViewById(R.id.quizad_no);
			nobutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mQuizAdDialog.dismiss();
				}
			});

		}
		return mQuizAdDialog;
	}

	/**
	 * Returns the fact at the cursor, then advances with wraparound. Example with 5 facts: cursor
	 * 4 returns fact 4 and becomes 0.
	 */
	private String getNextFact() {
		String nextFact = mFacts[mCurrentFact];

		mCurrentFact++;
		mCurrentFact %= mFacts.length;
		return nextFact;
	}

	/**
	 * The cursor sits one past the shown fact, so stepping back two lands on the fact before it; a
	 * negative result wraps by adding the length. Example with 5 facts showing fact 0 (cursor 1):
	 * 1-2 = -1 becomes 4, fact 4 is returned, and the cursor becomes 0, again one past it.
	 */
	private String getPreviousQuote() {
		mCurrentFact -= 2;
		mCurrentFact = (mCurrentFact < 0) ? mFacts.length + mCurrentFact
				: mCurrentFact;
		String nextQuote = mFacts[mCurrentFact];
		mCurrentFact++;
		mCurrentFact %= mFacts.length;
		return nextQuote;
	}

	/**
	 * Loads an Admob Ad.
	 */
	private void loadAdmobAd() {
		// Switches the banner slot to AdMob: MobFox is paused and hidden so only one banner is
		// visible while AdMob loads.
		mMobFoxView.pause();
		mMobFoxView.setVisibility(View.GONE);
		mAdmobView.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest();
		mAdmobView.loadAd(adRequest);
	}

	// MobFox BannerListener
	@Override
	public void adClicked() {
		Log.d(TAG, "Mobfox: Banner clicked!");
	}

	@Override
	public void bannerLoadFailed(RequestException e) {
		Log.d(TAG, "Mobfox: Banner load failed!");
		// Only this one failure message falls back to AdMob; any other load failure only logs and
		// schedules nothing.
		if (e.getMessage().equals("MobFox is already loading an ad")) {
			Log.d(TAG, "Mobfox: Already loading!");
			loadAdmobAd();
		}
	}

	@Override
	public void bannerLoadSucceeded() {
		// MobFox is shown and AdMob hidden. MobFox is paused so its own refresh does not run, and
		// the next load is driven by the delayed post below.
		mAdmobView.setVisibility(View.GONE);
		mMobFoxView.setVisibility(View.VISIBLE);
		mMobFoxView.pause();
		Log.d(TAG, "Mobfox: Banner loaded!");
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "Loading next Mobfox ad...");
				mMobFoxView.loadNextAd();
			}
		}, LOAD_AD_DELAY);

	}

	@Override
	public void noAdFound() {
		Log.d(TAG, "Mobfox: No Banner found!");
		// When MobFox has no fill, the slot goes to AdMob, whose listener later retries MobFox.
		loadAdmobAd();
	}

	//
	// Admob listener
	//
	@Override
	public void onDismissScreen(Ad ad) {

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// Only a no-fill result schedules a MobFox retry; other AdMob error codes leave the ad
		// cycle stopped.
		if (errorCode.equals(AdRequest.ErrorCode.NO_FILL)) {
			Log.d(TAG, "Admob: No inventory");
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mMobFoxView.loadNextAd();
				}
			}, LOAD_AD_DELAY);
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.d(TAG, "Admob: Received some ad!");
		// After an AdMob banner arrives, MobFox is tried again 20 seconds later; AdMob stays
		// visible until MobFox succeeds.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mMobFoxView.loadNextAd();
			}
		}, LOAD_AD_DELAY);
	}

	/**
	 * Carries the pending text from a button click to the end of the fade-out; a new click before
	 * the fade ends overwrites it.
	 */
	class MyAnimationListener implements Animation.AnimationListener {

		String mQuote;

		public void setNextFact(String nextQuote) {
			mQuote = nextQuote;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			final TextView quoteView = (TextView) findViewById(R.id.txtvw_quote);
			quoteView.setText(mQuote);
			// Fades the new text back in.
			quoteView.startAnimation(mQuoteInAnimation);
		}

	}
}
