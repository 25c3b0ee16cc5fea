/*
 * Loads a floating icon ad into the given parent for a slot. A null activity does nothing, and the
 * ad object is not kept after loadAd.
 */
package net.caltano.pig.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.bianxianmao.sdk.BDAdvanceFloatIconAd;

public class FloatIconAds {

    public static void show(Activity activity, ViewGroup parent, String slotId) {
        if (activity == null) {
            return;
        }
        BDAdvanceFloatIconAd mAdvanceFloatIconAd = new BDAdvanceFloatIconAd(activity, parent, slotId);
        mAdvanceFloatIconAd.setBdAdvanceFloatIconListener(new FloatIconListener());
        mAdvanceFloatIconAd.loadAd();
    }
}
