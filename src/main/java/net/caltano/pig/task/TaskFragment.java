/*
 * Task dialog with a seven-column sign-in grid above a task list that switches between daily and
 * game tabs. onViewCreated wires the views and calls loadTasks, which empties the three lists and
 * starts a UserRequest with this fragment as the callback. Entries reach the lists only through
 * the @JsonProperty add methods. onResult then sorts the daily tasks, fills the sign-in grid and
 * shows the tab that dailyMode selects, and tab taps swap the list in the shared TaskAdapter.
 */
package net.caltano.pig.task;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.anim.ViewAnimations;
import net.caltano.conf.user.UserContext;
import net.caltano.json.JsonProperty;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseFragment;

public class TaskFragment extends BaseFragment implements View.OnClickListener, UserRequest.ResultCallback {

    private View backgroundView;
    private TaskAdapter taskAdapter;
    private TextView gameTab;
    private TextView dailyTab;
    /**
     * The unselected text size in pixels, read from the daily tab before it is first styled.
     */
    private float baseTextSize;
    private SignInAdapter signInAdapter;
    private UserContext userContext;
    /**
     * Read only in onResult, so setDailyMode must be called before the load completes to choose
     * the tab shown first.
     */
    private boolean dailyMode = true;
    /**
     * loadTasks runs once per view creation and empties these lists, so each load fills them from
     * empty.
     */
    private List<SignInInfo> signInList = new ArrayList<>();
    private List<TaskInfo> dailyTasks = new ArrayList<>();
    private List<TaskInfo> gameTasks = new ArrayList<>();

    private void styleTab(TextView tab, boolean select) {
        tab.setSelected(select);
        // With a base size of 40 px, a selected tab gets 44 px text and 22 px vertical padding,
        // and an unselected tab gets 40 px and 20 px.
        int textSize = (int) (select ? baseTextSize * 1.1f : baseTextSize);
        int padding = textSize / 2;
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setPadding(0, padding, 0, padding);
    }

    private void loadTasks() {
        signInList.clear();
        dailyTasks.clear();
        gameTasks.clear();
        new UserRequest(getContext(), this).loadTaskList();
    }

    @JsonProperty("task_daily")
    public void addDailyTasks(TaskInfo taskInfo) {
        // Video tasks are dropped when the user has video disabled. The type set here is what
        // TaskHolder sends with finishTask.
        if (userContext.isVideoEnabled() || !"video".equals(taskInfo.getKey())) {
            taskInfo.setType("daily");
            dailyTasks.add(taskInfo);
        }
    }

    @JsonProperty("task_game")
    public void addGameTasks(TaskInfo taskInfo) {
        taskInfo.setType("game");
        gameTasks.add(taskInfo);
    }

    @JsonProperty("sign")
    public void addSignInInfo(SignInInfo signInInfo) {
        signInList.add(signInInfo);
    }

    @Override
    public void onResult(int code) {
        // onResult runs the same steps whatever the code is. Only daily tasks are sorted,
        // unclaimed first and then by id.
        Collections.sort(dailyTasks, new TaskComparator(this));
        signInAdapter.setItems(signInList);
        signInAdapter.notifyDataSetChanged();
        if (dailyMode) {
            taskAdapter.setTasks(dailyTasks);
            taskAdapter.notifyDataSetChanged();
        } else {
            // showGameTasks restyles both tabs and binds gameTasks itself.
            showGameTasks();
            taskAdapter.setTasks(gameTasks);
        }
    }

    @Override
    public boolean close() {
        backgroundView.setVisibility(View.INVISIBLE);
        return super.close();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_task;
    }

    @Override
    public boolean endTransition() {
        backgroundView.setVisibility(View.INVISIBLE);
        return super.endTransition();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bg:
            case R.id.close:
                close();
                break;
            case R.id.task_daily:
                showDailyTasks();
                break;
            case R.id.task_game:
                showGameTasks();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both adapters must exist before loadTasks, because onResult uses them.
        signInAdapter = new SignInAdapter();
        RecyclerView signInView = view.findViewById(R.id.sign_in);
        signInView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        signInView.setAdapter(signInAdapter);
        RecyclerView taskList = view.findViewById(R.id.list);
        taskAdapter = new TaskAdapter();
        taskList.setLayoutManager(new LinearLayoutManager(getContext()));
        taskList.setAdapter(taskAdapter);
        dailyTab = view.findViewById(R.id.task_daily);
        gameTab = view.findViewById(R.id.task_game);
        dailyTab.setOnClickListener(this);
        gameTab.setOnClickListener(this);
        // Must be read before styleTab changes the daily tab's size. The game tab keeps this base
        // size until it is selected.
        baseTextSize = dailyTab.getTextSize();
        styleTab(dailyTab, true);
        backgroundView = view.findViewById(R.id.bg);
        backgroundView.setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        ViewAnimations.fadeIn(backgroundView, 300, view.getResources().getInteger(R.integer.config_maxAnimTime));
        // userContext has to be set before loadTasks, because addDailyTasks reads it while the
        // list fills.
        userContext = UserContext.getInstance(getContext());
        loadTasks();
    }

    public void showDailyTasks() {
        styleTab(dailyTab, true);
        styleTab(gameTab, false);
        taskAdapter.setTasks(dailyTasks);
        taskAdapter.notifyDataSetChanged();
    }

    public void showGameTasks() {
        styleTab(dailyTab, false);
        styleTab(gameTab, true);
        taskAdapter.setTasks(gameTasks);
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public TaskFragment setDailyMode(boolean dailyMode) {
        this.dailyMode = dailyMode;
        return this;
    }
}
