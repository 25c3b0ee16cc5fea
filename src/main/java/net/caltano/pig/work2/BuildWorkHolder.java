/*
 * Work card for the build job: a fixed background image plus a foreground layout whose BoilingView
 * gets four items on every bind. All four items share one drawable.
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

public class BuildWorkHolder extends WorkHolder {
    private BoilingView boilingView;

    public BuildWorkHolder(View view) {
        super(view);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.work_build_bg;
    }

    @Override
    protected View createFgView(ViewGroup parent) {
        View fgView = ViewUtils.inflateLayout(parent, R.layout.layout_work_build_fg);
        // Runs inside the WorkHolder constructor, before this class's own constructor body.
        // boilingView has no initializer, so this assignment is not reset after super returns.
        boilingView = fgView.findViewById(R.id.boiling);
        return fgView;
    }

    @Override
    public void bindWorkInfo(WorkInfo workInfo) {
        super.bindWorkInfo(workInfo);
        List<BoilingItem> items = new ArrayList<>();
        Drawable drawable = boilingView.getResources().getDrawable(R.drawable.work_wash_pop);
        // The points are passed as raw values, without the ViewUtils.scalePoint conversion used by
        // the other animated work holders.
        items.add(new BoilingItem(drawable, new Point(200, 200), new Point(0, 0), 100, 0.5f, 1f));
        items.add(new BoilingItem(drawable, new Point(500, 200), new Point(800, 10), 80, 0.8f, 1.4f));
        items.add(new BoilingItem(drawable, new Point(300, 200), new Point(0, 100), 200, 1f, 2f));
        items.add(new BoilingItem(drawable, new Point(400, 400), new Point(100, 200), 170, 0.7f, 1f));
        boilingView.setDrawable(items.toArray(new BoilingItem[0]));
    }
}
