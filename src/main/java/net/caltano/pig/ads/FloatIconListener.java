/*
 * Listener handed to each float icon ad. Every callback is empty, so shows, clicks, failures and
 * closes are all ignored.
 */
package net.caltano.pig.ads;

import com.bianxianmao.sdk.BDAdvanceFloatIconListener;

final class FloatIconListener implements BDAdvanceFloatIconListener {
    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onActivityClosed() {

    }

}
