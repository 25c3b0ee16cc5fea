/*
 * Subclasses the GDT portrait ad activity unchanged, under a local name.
 */
package com.dorvalio.sdk.service;

import com.qq.e.ads.PortraitADActivity;

public class GdtPortraitActivity extends PortraitADActivity {
}
