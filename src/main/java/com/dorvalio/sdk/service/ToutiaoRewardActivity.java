/*
 * Subclasses the Toutiao bridge reward activity unchanged, under a local name.
 */
package com.dorvalio.sdk.service;

import com.bytedance.sdk.openadsdk.activity.ToutiaoBridgeRewardActivity;

public class ToutiaoRewardActivity extends ToutiaoBridgeRewardActivity {
}
