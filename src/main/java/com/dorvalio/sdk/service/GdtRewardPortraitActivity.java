/*
 * Subclasses the GDT portrait rewarded-video activity unchanged, under a local name.
 */
package com.dorvalio.sdk.service;

import com.qq.e.ads.RewardvideoPortraitADActivity;

public class GdtRewardPortraitActivity extends RewardvideoPortraitADActivity {
}
