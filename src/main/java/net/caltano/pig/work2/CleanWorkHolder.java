/*
 * Work card for the cleaning job. The foreground layout holds a tool view with a rotating shake
 * animation and a BoilingView. On every bind, the BoilingView gets four items, each with its own
 * drawable.
 */
package net.caltano.pig.work2;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import app.anim.ViewAnimations;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.caltano.pig.R;
import net.caltano.pig.work.WorkInfo;
import net.caltano.view.BoilingItem;
import net.caltano.view.BoilingView;

public class CleanWorkHolder extends WorkHolder {
    private BoilingView boilingView;

    public CleanWorkHolder(View view) {
        super(view);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.work_clean_bg;
    }

    @Override
    protected View createFgView(ViewGroup parent) {
        View fgView = ViewUtils.inflateLayout(parent, R.layout.layout_work_clean_fg);
        View tool = fgView.findViewById(R.id.tool);
        // The animation starts once, when the holder is built, not on each bind. The two dp values
        // are converted to pixels for this screen first.
        ViewAnimations.rotateShake(tool, ViewUtils.dpToPx(tool.getContext(), 10),
                ViewUtils.dpToPx(tool.getContext(), 30), 2000, 2f);
        // Assigned during the superclass constructor. The field has no initializer, so the value
        // is not reset afterwards.
        boilingView = fgView.findViewById(R.id.boiling);

        return fgView;
    }

    @Override
    public void bindWorkInfo(WorkInfo workInfo) {
        super.bindWorkInfo(workInfo);
        List<BoilingItem> items = new ArrayList<>();

        Resources resources = boilingView.getResources();
        // initDensity runs with this view's context before any of the scalePoint calls below.
        ViewUtils.initDensity(boilingView.getContext());
        items.add(new BoilingItem(resources.getDrawable(R.drawable.work_clean_pop), ViewUtils.scalePoint(100, 200), ViewUtils.scalePoint(0, 0), 100, 0.5f, 1f));
        items.add(new BoilingItem(resources.getDrawable(R.drawable.work_clean_pop1), ViewUtils.scalePoint(120, 210), ViewUtils.scalePoint(100, 40), 80, 0.8f, 1.4f));
        items.add(new BoilingItem(resources.getDrawable(R.drawable.work_clean_pop2), ViewUtils.scalePoint(140, 160), ViewUtils.scalePoint(150, 50), 200, 1f, 2f));
        items.add(new BoilingItem(resources.getDrawable(R.drawable.work_clean_pop3), ViewUtils.scalePoint(100, 190), ViewUtils.scalePoint(50, 100), 170, 0.7f, 1f));
        boilingView.setDrawable(items.toArray(new BoilingItem[0]));
    }
}
