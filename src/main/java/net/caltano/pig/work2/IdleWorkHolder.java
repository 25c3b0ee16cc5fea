/*
 * Work card for the idle state: the progress bar is hidden and the title and description are fixed
 * texts.
 */
package net.caltano.pig.work2;

import android.view.View;

import net.caltano.pig.R;
import net.caltano.pig.work.WorkInfo;

public class IdleWorkHolder extends WorkHolder {
    public IdleWorkHolder(View view) {
        super(view);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.work_bg;
    }

    @Override
    public void bindWorkInfo(WorkInfo info) {
        titleView.setText("空闲中");
        descView.setText("努力打工才能赚钱哦");
    }
}
