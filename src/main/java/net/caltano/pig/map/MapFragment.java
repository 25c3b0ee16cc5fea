/*
 * Fragment that opens its map scrolled to the bottom and closes when its button is tapped.
 */
package net.caltano.pig.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;

public class MapFragment extends BaseFragment implements View.OnClickListener {


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_map;
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScrollView scrollView = view.findViewById(R.id.scroll_view);
        if (scrollView != null) {
            // Child heights may not be laid out yet at this point, so the posted runnable repeats
            // the scroll to the bottom after the current main-thread message.
            scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
            scrollView.post(new ScrollToBottom(this, scrollView));
        }
        view.findViewById(R.id.button).setOnClickListener(this);
    }
}
