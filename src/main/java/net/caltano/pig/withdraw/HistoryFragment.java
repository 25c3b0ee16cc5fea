/*
 * Withdrawal-history screen that fetches records through UserRequest and lists them in a
 * RecyclerView. loadHistory starts a fresh list and sends the request with this fragment as the
 * callback. addHistory appends each received item, and onResult hands the list to the adapter and
 * redraws it.
 */
package net.caltano.pig.withdraw;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltano.json.JsonProperty;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.swipeback.SwipeBackFragment;

public class HistoryFragment extends SwipeBackFragment implements View.OnClickListener, UserRequest.ResultCallback {


    private List<HistoryItem> historyItems;
    private HistoryAdapter adapter;

    private void loadHistory() {
        // A new list on each load, created before the request so addHistory has somewhere to
        // append.
        historyItems = new ArrayList<>();
        new UserRequest(getContext(), this).loadWithdrawHistory();
    }

    /**
     * The annotation ties this method to the list key of the response, one HistoryItem per call.
     */
    @JsonProperty("list")
    public void addHistory(HistoryItem item) {
        historyItems.add(item);
    }


    @Override
    public void onResult(int code) {
        // With no items the adapter is left alone and the screen stays empty; the result code is
        // not checked.
        if (!historyItems.isEmpty()) {
            adapter.setItems(historyItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_history;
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
        ((TextView) view.findViewById(R.id.title)).setText("兑换记录");
        RecyclerView listView = view.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        loadHistory();
    }
}
