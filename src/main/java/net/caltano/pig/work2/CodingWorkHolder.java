/*
 * Work card for the coding job: a plain foreground layout and a background layout whose
 * BoilingView receives four items on every bind. Each item has its own drawable and uses the
 * shorter BoilingItem constructor.
 */
package net.caltano.pig.work2;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.caltano.pig.R;
import net.caltano.pig.work.WorkInfo;
import net.caltano.view.BoilingItem;
import net.caltano.view.BoilingView;

public class CodingWorkHolder extends WorkHolder {
    private BoilingView boilingView;


    public CodingWorkHolder(View view) {
        super(view);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.work_coding_bg;
    }

    @Override
    protected View createFgView(ViewGroup parent) {
        return ViewUtils.inflateLayout(parent, R.layout.layout_work_coding_fg);
    }

    @Override
    protected View createBgView(ViewGroup parent) {
        // The BoilingView comes from this background layout, layout_work_taxi_bg. createBgView
        // runs in the WorkHolder constructor, so boilingView is set before any bind.
        View bgView = ViewUtils.inflateLayout(parent, R.layout.layout_work_taxi_bg);
        boilingView = bgView.findViewById(R.id.boiling);
        return bgView;
    }

    @Override
    public void bindWorkInfo(WorkInfo workInfo) {
        super.bindWorkInfo(workInfo);
        List<BoilingItem> items = new ArrayList<>();
        // Density is initialised before the scalePoint calls. All four items share x = 350 in
        // their first point and differ in y and in their second point.
        ViewUtils.initDensity(boilingView.getContext());
        Resources resources = boilingView.getResources();
        items.add(new BoilingItem(resources.getDrawable(R.drawable.work_coding_pop1), ViewUtils.scalePoint(350, 0), ViewUtils.scalePoint(90, 0), 80));
        items.add(new BoilingItem(resources.getDrawable(R.drawable.work_coding_pop2), ViewUtils.scalePoint(350, 50), ViewUtils.scalePoint(100, 50), 50));
        items.add(new BoilingItem(resources.getDrawable(R.drawable.work_coding_pop3), ViewUtils.scalePoint(350, 60), ViewUtils.scalePoint(80, 60), 60));
        items.add(new BoilingItem(resources.getDrawable(R.drawable.work_coding_pop4), ViewUtils.scalePoint(350, 100), ViewUtils.scalePoint(130, 100), 70));
        boilingView.setDrawable(items.toArray(new BoilingItem[0]));
    }
}
