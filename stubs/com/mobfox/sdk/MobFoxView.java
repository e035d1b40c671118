// Stand-in for the MobFox SDK (no ad server can be reached here): a banner view that main.xml
// inflates. A request is answered later on the main thread with noAdFound(), there being no
// inventory; a request made while one is pending fails at once; pause() drops a pending answer.
package com.mobfox.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class MobFoxView extends View {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BannerListener mListener;
	private Runnable mPendingAnswer;

	public MobFoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerListener(BannerListener listener) {
		mListener = listener;
	}

	public void resume() {
		loadNextAd();
	}

	public void pause() {
		mHandler.removeCallbacks(mPendingAnswer);
		mPendingAnswer = null;
	}

	public void loadNextAd() {
		if (mPendingAnswer != null) {
			mListener.bannerLoadFailed(new RequestException("MobFox is already loading an ad"));
			return;
		}
		mPendingAnswer = new Runnable() {
			public void run() {
				mPendingAnswer = null;
				mListener.noAdFound();
			}
		};
		mHandler.post(mPendingAnswer);
	}
}
