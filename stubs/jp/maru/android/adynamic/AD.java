// Plain stand-in for the dynamic ad driver: it fetches and shows no ad, only a solid view that
// marks the ad's place on screen.
package jp.maru.android.adynamic;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class AD {
	public static String ADPROVIDER_URL;

	public final String providerUrl;
	public boolean active = true;
	public boolean destroyed;
	private final FrameLayout adView;

	public AD(Activity activity) {
		providerUrl = ADPROVIDER_URL;
		adView = new FrameLayout(activity);
		adView.setBackgroundColor(0xFF3366CC);
	}

	public View getADView() {
		return adView;
	}

	public void onInactivate() {
		active = false;
	}

	public void destroy() {
		destroyed = true;
	}
}
