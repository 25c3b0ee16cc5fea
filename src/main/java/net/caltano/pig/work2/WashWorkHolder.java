/*
 * Work card for the wash job: a foreground BoilingView fed six items on every bind, all sharing
 * the work_wash_pop drawable.
 */
package net.caltano.pig.work2;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.caltano.pig.R;
import net.caltano.pig.work.WorkInfo;
import net.caltano.view.BoilingItem;
import net.caltano.view.BoilingView;

public class WashWorkHolder extends WorkHolder {
    private BoilingView boilingView;

    public WashWorkHolder(View view) {
        super(view);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.work_wash_bg;
    }

    @Override
    protected View createFgView(ViewGroup parent) {
        View fgView = ViewUtils.inflateLayout(parent, R.layout.layout_work_wash_fg);
        // Assigned while the WorkHolder constructor runs. The field has no initializer, so the
        // value is kept.
        boilingView = fgView.findViewById(R.id.boiling);

        return fgView;
    }

    @Override
    public void bindWorkInfo(WorkInfo workInfo) {
        super.bindWorkInfo(workInfo);
        List<BoilingItem> items = new ArrayList<>();

        Drawable drawable = boilingView.getResources().getDrawable(R.drawable.work_wash_pop);
        // initDensity runs before the first scalePoint call below.
        ViewUtils.initDensity(boilingView.getContext());
        // The first points lie along two rows, y 170 and y 160, with x from 70 to 250 before
        // scaling. This first item's second point is a raw Point(0, 0).
        items.add(new BoilingItem(drawable, ViewUtils.scalePoint(70, 170), new Point(0, 0), 100, 0.5f, 1.5f));
        items.add(new BoilingItem(drawable, ViewUtils.scalePoint(100, 170), ViewUtils.scalePoint(0, 40), 200, 0.6f, 2f));
        items.add(new BoilingItem(drawable, ViewUtils.scalePoint(130, 170), ViewUtils.scalePoint(30, 20), 170, 0.4f, 1f));
        items.add(new BoilingItem(drawable, ViewUtils.scalePoint(160, 170), ViewUtils.scalePoint(50, 80), 150, 0.8f, 1.5f));
        items.add(new BoilingItem(drawable, ViewUtils.scalePoint(220, 160), ViewUtils.scalePoint(280, 10), 130, 0.7f, 1.2f));
        items.add(new BoilingItem(drawable, ViewUtils.scalePoint(250, 160), ViewUtils.scalePoint(300, 5), 80, 0.8f, 1.4f));

        boilingView.setDrawable(items.toArray(new BoilingItem[0]));
    }
}
