// Stand-in for an ad SDK's reward video activity: a plain, empty Activity. Not the real SDK.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class ToutiaoBridgeRewardActivity extends Activity {
}
