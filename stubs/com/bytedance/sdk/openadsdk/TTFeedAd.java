// Stand-in for an ad SDK's feed ad: a native ad as returned by a feed load. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTFeedAd extends TTNativeAd {
    TTFeedAd(Context context, AdSlot slot, int index) {
        super(context, slot, index);
    }
}
