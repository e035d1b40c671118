// Stand-in for the MobFox SDK (no ad server can be reached here): the banner's listener.
package com.mobfox.sdk;

public interface BannerListener {

	void bannerLoadSucceeded();

	void bannerLoadFailed(RequestException e);

	void noAdFound();

	void adClicked();
}
