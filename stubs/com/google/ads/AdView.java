// Stand-in for the AdMob SDK (no ad server can be reached here): a banner view that main.xml
// inflates. There is no inventory, so every load answers NO_FILL later on the main thread.
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}
}
