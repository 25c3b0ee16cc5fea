// Stand-in for an ad SDK's setup holder: only the init listener type the project implements. Not the real SDK.
package com.qq.e.ads.cfg;

public final class GDTAD {
    private GDTAD() {
    }

    /**
     * Told once setup has finished.
     */
    public interface InitListener {
        void onSuccess();
    }
}
