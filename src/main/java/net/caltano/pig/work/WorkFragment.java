/*
 * Shows the work screen: a list of jobs plus a hero scene picked from the current job.
 * onViewCreated sets up the list and the hero image, registers as the WorkContext listener, draws
 * the scene and then loads the job list. The annotated addWorkInfo collects entries, and onResult
 * pushes them into WorkContext and the adapter before calling onWorkChanged. onWorkChanged redraws
 * the scene and the list when the job key differs from currentType. The hero shake animation runs
 * between onResume and onPause.
 */
package net.caltano.pig.work;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.anim.ViewAnimations;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.AppConfig;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.RoleConfig;
import net.caltano.json.JsonProperty;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.pig.work2.BuildWorkHolder;
import net.caltano.pig.work2.CleanWorkHolder;
import net.caltano.pig.work2.CodingWorkHolder;
import net.caltano.pig.work2.DefaultWorkHolder;
import net.caltano.pig.work2.IdleWorkHolder;
import net.caltano.pig.work2.TaxiWorkHolder;
import net.caltano.pig.work2.WashWorkHolder;
import net.caltano.ui.swipeback.SwipeBackFragment;

public class WorkFragment extends SwipeBackFragment implements UserRequest.ResultCallback, View.OnClickListener, WorkContext.WorkListener {
    private WorkAdapter adapter;
    private List<WorkInfo> works;
    private ImageView heroView;
    private GameContext heroManager;
    private WorkContext workContext;

    /**
     * The job key the scene was last drawn for. After the first updateHero it is never null,
     * because getCurrentId falls back to "free".
     */
    private String currentType;

    /**
     * Each call builds a new scene holder on the fragment's root view for the current key, and any
     * unrecognised key gets DefaultWorkHolder. getCurrentWork can return null, for example for
     * "free" when the catalog has no such entry, so holders may be bound to null.
     */
    private void updateHero() {
        currentType = workContext.getCurrentId();
        int type;
        switch (currentType) {
            case "wash":
                type = 0;
                break;
            case "clean":
                type = 1;
                break;
            case "build":
                type = 2;
                break;
            case "taxi":
                type = 3;
                break;
            case "coding":
                type = 4;
                break;
            case "free":
                type = 5;
                break;
            default:
                type = -1;
        }
        net.caltano.pig.work2.WorkHolder workHolder;
        switch (type) {
            case 0:
                workHolder = new WashWorkHolder(getView());
                break;
            case 1:
                workHolder = new CleanWorkHolder(getView());
                break;
            case 2:
                workHolder = new BuildWorkHolder(getView());
                break;
            case 3:
                workHolder = new TaxiWorkHolder(getView());
                break;
            case 4:
                workHolder = new CodingWorkHolder(getView());
                break;
            case 5:
                workHolder = new IdleWorkHolder(getView());
                break;
            default:
                workHolder = new DefaultWorkHolder(getView());
        }
        workHolder.bindWorkInfo(workContext.getCurrentWork());
    }

    /**
     * The list is replaced before the request, so addWorkInfo fills a fresh list for onResult.
     */
    private void loadWorks() {
        works = new ArrayList<>();
        UserRequest request = new UserRequest(getContext(), this);
        request.requestUrl(AppConfig.SERVER + "/game/work/list/");
    }

    @Override
    public void onWorkChanged(WorkInfo workInfo) {
        // Because currentType is set in onViewCreated, a null workInfo always takes the first
        // operand and short-circuits. Example: idle ("free"), then startWork("taxi") passes the
        // taxi entry; "taxi" differs from "free", so the scene and list are redrawn.
        if (workInfo == null && currentType != null
                || !workInfo.getKey().equals(currentType)) {
            updateHero();
            adapter.notifyDataSetChanged();
        }
    }

    @JsonProperty("list")
    public void addWorkInfo(WorkInfo workInfo) {
        works.add(workInfo);
    }

    /**
     * The result code is not read. An empty list leaves WorkContext and the adapter untouched. The
     * same WorkInfo objects go to both, so changes made through one are seen by the other.
     */
    @Override
    public void onResult(int result) {
        if (!works.isEmpty()) {
            workContext.addWorks(works);
            adapter.setWorks(works);
            adapter.notifyDataSetChanged();
            onWorkChanged(workContext.getCurrentWork());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_work;
    }

    @Override
    public void onClick(View v) {
        close();
    }

    /**
     * The singleton WorkContext would otherwise keep calling back into this fragment after it is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        workContext.setListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        heroView.clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shake pivots at the hero's horizontal centre and 45% of its height.
        ViewAnimations.rotateShake(heroView, ViewUtils.getViewWidth(heroView) / 2, (int) (0.45f * ViewUtils.getViewHeight(heroView)), 900, 5.0f);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        heroManager = GameContext.getInstance(getContext());
        View actionButton;
        adapter = new WorkAdapter();
        RecyclerView recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        actionButton = view.findViewById(R.id.close);
        actionButton.setOnClickListener(this);

        heroView = view.findViewById(R.id.hero);
        workContext = WorkContext.getInstance(getContext());
        RoleConfig role = heroManager.getRoleConfig(heroManager.getLevel());
        Drawable drawable = ViewUtils.getDrawableForDensity(getResources(), role.getIconResId(), 2.0f);
        heroView.setImageDrawable(drawable);
        // The listener is set before the first draw. loadWorks runs last so the adapter exists
        // when onResult arrives.
        workContext.setListener(this);
        updateHero();

        loadWorks();
    }
}
