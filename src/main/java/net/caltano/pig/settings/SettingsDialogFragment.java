/*
 * Swipe-back settings screen that hosts a SettingsListFragment child. The page id kept in the
 * fragment arguments is handed to the child's loadPage once the view exists, and the child's name
 * becomes the screen title. The screen also handles the close and sign-out buttons.
 */
package net.caltano.pig.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.pig.R;
import net.caltano.ui.BaseActivity;
import net.caltano.ui.swipeback.SwipeBackFragment;

public class SettingsDialogFragment extends SwipeBackFragment implements View.OnClickListener {
    private TextView titleView;
    protected SettingsListFragment listFragment;

    /**
     * The page id is stored in the arguments before the view exists, so a recreated fragment
     * keeps it. onViewCreated passes it to the list.
     */
    public static SettingsDialogFragment newInstance(String pageId) {
        SettingsDialogFragment fragment = new SettingsDialogFragment();
        fragment.setPageId(pageId);
        return fragment;
    }


    /**
     * Replaces the whole argument bundle with one that holds only page_id.
     */
    public void setPageId(String pageId) {
        Bundle args = new Bundle();
        args.putString("page_id", pageId);
        setArguments(args);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.button).setOnClickListener(this);
        // The layout must contain a SettingsListFragment with the id settings. loadPage runs
        // before getName, so the title comes from the loaded page.
        listFragment = (SettingsListFragment) getChildFragmentManager().findFragmentById(R.id.settings);
        listFragment.loadPage(getArguments().getString("page_id"));
        titleView = view.findViewById(R.id.title);
        titleView.setText(listFragment.getName());
    }

    @Override
    public void onClick(View v) {
        // check id
        int id = v.getId();
        if (id == R.id.close) {
            close();
        } else if (id == R.id.button) {
            // 退出帐号
            DeepLinkRouter.dispatchAction(v.getContext(), "sign_out");
            BaseActivity.finishActivity();
        }
    }
}
