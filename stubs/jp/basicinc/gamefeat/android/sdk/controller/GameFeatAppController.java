// Plain stand-in for the GameFeat offer wall SDK: it only records that it was activated and shown.
package jp.basicinc.gamefeat.android.sdk.controller;

import android.content.Context;

public class GameFeatAppController {
	public boolean activated;
	public boolean shown;

	public void activateGF(Context context, boolean a, boolean b, boolean c) {
		activated = true;
	}

	public void show(Context context) {
		shown = true;
	}
}
