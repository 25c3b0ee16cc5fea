// Stand-in for one of an ad SDK's ad activities: a plain, empty Activity. Not the real SDK.
package com.qq.e.ads;

import android.app.Activity;

public class RewardvideoLandscapeADActivity extends Activity {
}
