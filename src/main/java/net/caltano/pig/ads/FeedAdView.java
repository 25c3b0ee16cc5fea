/*
 * Fills an inflated feed-ad layout from an IAdInfo and forwards taps to that ad. The constructor
 * inflates the layout and wires clicks once; bind copies the title, description, button label and
 * image in, then hands the root to the ad's show.
 */
package net.caltano.pig.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import app.util.ViewUtils;

import com.dorvalio.sdk.IAdInfo;

import net.caltano.pig.R;

public class FeedAdView implements View.OnClickListener {

    private IAdInfo adInfo;
    private View root;
    private TextView titleView;
    private TextView descView;
    private ImageView imageView;
    private TextView buttonView;

    public FeedAdView(ViewGroup parent) {
        // With a non-null parent, View.inflate attaches the layout and returns the parent itself,
        // so root, its click listener and the later lookups all refer to the parent.
        root = View.inflate(parent.getContext(), R.layout.layout_ad_feed, parent);
        titleView = root.findViewById(R.id.title);
        descView = root.findViewById(R.id.desc);
        imageView = root.findViewById(R.id.img);
        buttonView = root.findViewById(R.id.button);
        buttonView.setOnClickListener(this);
        root.setOnClickListener(this);
        root.findViewById(R.id.space).setOnClickListener(this);
    }

    public void bind(IAdInfo adInfo) {
        if (adInfo != null) {
            this.adInfo = adInfo;
            titleView.setText(adInfo.getTitle());
            descView.setText(adInfo.getDesc());
            if (adInfo.isApp()) {
                buttonView.setText("立即下载");
            } else {
                buttonView.setText("查看详情");
            }
            AQuery apiRequest = new AQuery(imageView);
            apiRequest.id(imageView).image(adInfo.getImgUrl(), false, true, ViewUtils.getViewWidth(imageView), 0);
            this.adInfo.show(root);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The space view has its own listener, so taps on it are consumed here and trigger no ad
        // click.
        if (id == R.id.space) {
        } else if (id == R.id.button) {
            adInfo.click(v);
        } else {
            adInfo.click(v);
        }
    }
}
