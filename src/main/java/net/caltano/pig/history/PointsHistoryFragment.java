/*
 * Shows the user's points history in a swipe-back screen. onViewCreated sets up the list and
 * adapter and starts a UserRequest with this fragment as its callback. addHistory, annotated with
 * the "list" JSON key, appends entries to the list that loadHistory reset. onResult then sorts the
 * collected entries newest first and hands them to the adapter.
 */
package net.caltano.pig.history;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caltano.json.JsonProperty;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.swipeback.SwipeBackFragment;

public class PointsHistoryFragment extends SwipeBackFragment implements View.OnClickListener, UserRequest.ResultCallback {
    private PointsHistoryAdapter adapter;
    private List<HistoryItem> historyItems;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_points;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            close();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this);
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText("猪币明细");
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PointsHistoryAdapter();
        recyclerView.setAdapter(adapter);
        loadHistory();
    }

    private void loadHistory() {
        // The list is replaced before each request so entries from an earlier load are not kept.
        // addHistory must only run after this, or it hits a null list.
        historyItems = new ArrayList<>();
        new UserRequest(getContext(), this).loadPointsHistory();
    }

    @JsonProperty("list")
    public void addHistory(HistoryItem item) {
        historyItems.add(item);
    }

    @Override
    public void onResult(int result) {
        // The result code is ignored. With no entries the adapter is left untouched and the list
        // stays empty.
        if (!historyItems.isEmpty()) {
            // The adapter receives this same sorted list object, not a copy.
            Collections.sort(historyItems, new HistoryComparator());
            adapter.setItems(historyItems);
            adapter.notifyDataSetChanged();
        }
    }
}
