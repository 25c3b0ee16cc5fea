/*
 * Click listener that finishes the splash activity it was given, whatever view was clicked.
 */
package net.caltano.pig;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final SplashActivity activity;

    FinishClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
