// Plain stand-in for the AMoAd ad wall: an empty activity.
package com.amoad.amoadsdk;

import android.app.Activity;

public class AMoAdSdkWallActivity extends Activity {
}
