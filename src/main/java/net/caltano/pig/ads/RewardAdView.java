/*
 * Ad card with an optional points badge. The constructor inflates the layout, wires clicks on the
 * image, title, source, dislike and space views, and shows the points view only when adPoints is
 * non-null. bind copies the title, description, source and image from the ad and calls its show
 * with the root.
 */
package net.caltano.pig.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import app.util.ViewUtils;

import com.dorvalio.sdk.IAdInfo;
import com.dorvalio.sdk.IAdPoints;

import net.caltano.pig.R;

public class RewardAdView implements View.OnClickListener {

    private IAdPoints adPoints;
    private IAdInfo adInfo;
    private View root;
    private TextView titleView;
    private TextView descView;
    private ImageView imageView;
    private TextView sourceView;

    public RewardAdView(ViewGroup parent, IAdPoints adPoints) {
        // Because parent is non-null, root is the parent itself, so a dislike tap hides the whole
        // parent.
        root = View.inflate(parent.getContext(), R.layout.layout_ad_reward, parent);
        this.adPoints = adPoints;
        titleView = root.findViewById(R.id.title);
        descView = root.findViewById(R.id.desc);
        imageView = root.findViewById(R.id.img);
        sourceView = root.findViewById(R.id.source);
        // Unlike FeedAdView, the root gets no listener; only these views, plus dislike and space,
        // react to taps.
        imageView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        sourceView.setOnClickListener(this);
        root.findViewById(R.id.dislike).setOnClickListener(this);
        root.findViewById(R.id.space).setOnClickListener(this);
        if (adPoints != null) {
            root.findViewById(R.id.points).setVisibility(View.VISIBLE);
        }
    }

    public void bind(IAdInfo adInfo) {
        if (adInfo != null) {
            this.adInfo = adInfo;
            titleView.setText(adInfo.getTitle());
            descView.setText(adInfo.getDesc());
            sourceView.setText(adInfo.getSource() + "广告");
            AQuery apiRequest = new AQuery(imageView);
            // The false and true flags are AQuery's memory-cache and file-cache switches, and the
            // image is scaled to the image view's current width.
            apiRequest.id(imageView).image(adInfo.getImgUrl(), false, true, ViewUtils.getViewWidth(imageView), 0);
            this.adInfo.show(root);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.space) {
        } else if (id == R.id.dislike) {
            // INVISIBLE keeps the card's space in the layout rather than collapsing it.
            root.setVisibility(View.INVISIBLE);
        } else if (adInfo != null) {
            // Points are set statically on IAdInfo just before the click, so the click carries
            // this view's points, which may be null. Before an ad is bound a tap does nothing.
            IAdInfo.setAdPoints(adPoints);
            adInfo.click(v);
        }
    }
}
