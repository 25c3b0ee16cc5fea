/*
 * Subclasses the GDT landscape rewarded-video activity unchanged, under a local name.
 */
package com.dorvalio.sdk.service;

import com.qq.e.ads.RewardvideoLandscapeADActivity;

public class GdtRewardLandscapeActivity extends RewardvideoLandscapeADActivity {
}
