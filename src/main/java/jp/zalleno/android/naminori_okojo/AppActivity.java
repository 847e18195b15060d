package jp.zalleno.android.naminori_okojo;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity. The engine drives the init and display calls; only pausing and
 * resuming the icon ads follow the activity's lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onPause() {
		super.onPause();
		NativeCodeAD.pauseAst();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NativeCodeAD.resumeAst();
	}
}
