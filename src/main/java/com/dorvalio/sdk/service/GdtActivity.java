/*
 * Subclasses the GDT ad activity unchanged, under this package's own name.
 */
package com.dorvalio.sdk.service;

import com.qq.e.ads.ADActivity;

public class GdtActivity extends ADActivity {
}
