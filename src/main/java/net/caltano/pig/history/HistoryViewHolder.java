/*
 * Inflates one points-history row and fills it from a HistoryItem with the title, the formatted
 * time and a signed amount. PointsHistoryAdapter creates one holder per row and calls bind for
 * each position shown.
 */
package net.caltano.pig.history;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.DateUtils;
import app.util.ViewUtils;

import net.caltano.conf.FormatUtils;
import net.caltano.pig.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    private TextView titleText;
    private TextView timeText;
    private TextView pointsText;

    public HistoryViewHolder(ViewGroup parent) {
        super(ViewUtils.inflateLayout(parent, R.layout.item_points_history));
        titleText = itemView.findViewById(R.id.title);
        timeText = itemView.findViewById(R.id.time);
        pointsText = itemView.findViewById(R.id.points);
    }

    public void bind(HistoryItem item) {
        titleText.setText(item.getTitle());
        // The raw time value is passed straight to DateUtils.formatDateTime.
        timeText.setText(DateUtils.formatDateTime(item.getTime()));
        // All amounts go through toBasisPoints, as the header's balance does. Positive amounts
        // get an explicit "+"; zero and negative amounts have none added.
        if (item.getPoints() > 0) {
            // For example, points of 5 show "+" followed by toBasisPoints(5). Zero or negative
            // amounts are shown as formatPoints returns them.
            pointsText.setText("+" + FormatUtils.toBasisPoints(item.getPoints()));
        } else {
            pointsText.setText(FormatUtils.formatPoints(item.getPoints()));
        }
    }
}
