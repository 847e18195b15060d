// Plain stand-in for the cocos2d-x engine's activity: no GL view, no native library, only the
// statics that the game's Java side reads.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	public static Cocos2dxActivity mActivity;
	public static FrameLayout mMainContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mMainContainer = new FrameLayout(this);
		setContentView(mMainContainer);
	}
}
