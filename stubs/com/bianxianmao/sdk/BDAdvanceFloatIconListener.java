// Stand-in for an ad SDK's floating icon listener. Not the real SDK.
package com.bianxianmao.sdk;

public interface BDAdvanceFloatIconListener {
    void onAdShow();

    void onAdClicked();

    void onAdFailed();

    void onActivityClosed();
}
