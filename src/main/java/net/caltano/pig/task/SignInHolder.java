/*
 * Binds one sign-in day: its title, its formatted points and its signed flag.
 */
package net.caltano.pig.task;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.ViewUtils;
import net.caltano.conf.FormatUtils;
import net.caltano.pig.R;

public class SignInHolder extends RecyclerView.ViewHolder {
    private TextView titleText;
    private TextView pointsText;

    public SignInHolder(ViewGroup parent) {
        super(ViewUtils.inflateLayout(parent, R.layout.item_sign_in));
        titleText = itemView.findViewById(R.id.title);
        pointsText = itemView.findViewById(R.id.points);
    }

    public void bind(SignInInfo signInInfo) {
        titleText.setText(signInInfo.getTitle());
        pointsText.setText(FormatUtils.formatCount(signInInfo.getPoints()));
        // The signed flag is carried by the view's selected state, so signed days look different
        // only where the layout reacts to that state.
        itemView.setSelected(signInInfo.isSigned());
    }
}
