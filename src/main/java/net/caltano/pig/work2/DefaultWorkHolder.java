/*
 * Fallback work card that shows only the generic background image and keeps the base countdown
 * binding.
 */
package net.caltano.pig.work2;

import android.view.View;

import net.caltano.pig.R;

public class DefaultWorkHolder extends WorkHolder {
    public DefaultWorkHolder(View view) {
        super(view);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.work_bg;
    }
}
