// Plain stand-in for the AID exit dialog ad SDK: it fetches nothing; it records whether it is
// preloading.
package jp.live_aid.aid;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class AdController {
	public boolean preloading;

	public AdController(String code, Activity activity) {
	}

	protected void dialogQuitButtonWasClicked(Dialog dialog, View view) {
		dialog.dismiss();
	}

	public void startPreloading() {
		preloading = true;
	}

	public void stopPreloading() {
		preloading = false;
	}
}
