/*
 * Subclasses the GDT landscape ad activity unchanged, under a local name.
 */
package com.dorvalio.sdk.service;

import com.qq.e.ads.LandscapeADActivity;

public class GdtLandscapeActivity extends LandscapeADActivity {
}
