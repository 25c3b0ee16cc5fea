/*
 * Work card for the taxi job: a foreground taxi view that shakes horizontally and a background
 * BoilingView that is fed two items on every bind.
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

public class TaxiWorkHolder extends WorkHolder {
    private BoilingView boilingView;

    public TaxiWorkHolder(View view) {
        super(view);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.work_taxi_bg;
    }

    @Override
    protected View createFgView(ViewGroup parent) {
        View fgView = ViewUtils.inflateLayout(parent, R.layout.layout_work_taxi_fg);
        View taxi = fgView.findViewById(R.id.taxi);
        // The shake starts once, when the holder is built. The dp value 4 is converted to pixels
        // first.
        ViewAnimations.shakeHorizontal(taxi, 900, ViewUtils.dpToPx(taxi.getContext(), 4));
        return fgView;
    }

    @Override
    protected View createBgView(ViewGroup parent) {
        View bgView = ViewUtils.inflateLayout(parent, R.layout.layout_work_taxi_bg);
        // Set during the WorkHolder constructor. The field has no initializer, so Java does not
        // reset it after super returns.
        boilingView = bgView.findViewById(R.id.boiling);
        return bgView;
    }


    @Override
    public void bindWorkInfo(WorkInfo workInfo) {
        super.bindWorkInfo(workInfo);
        List<BoilingItem> items = new ArrayList<>();
        ViewUtils.initDensity(boilingView.getContext());
        Resources resources = boilingView.getResources();
        // The two items differ only in drawable and first point: one starts at x -50 and the other
        // at x 400, before scaling.
        items.add(new BoilingItem(resources.getDrawable(R.drawable.work_taxi_pop1), ViewUtils.scalePoint(-50, 280), ViewUtils.scalePoint(160, 85), 100, 1f, 0.6f));
        items.add(new BoilingItem(resources.getDrawable(R.drawable.work_taxi_pop2), ViewUtils.scalePoint(400, 280), ViewUtils.scalePoint(160, 85), 100, 1f, 0.6f));
        boilingView.setDrawable(items.toArray(new BoilingItem[0]));
    }
}
