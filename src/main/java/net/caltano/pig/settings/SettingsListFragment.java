/*
 * Shows one settings page as a filtered list. The page is fetched from SettingsManager by id and
 * copied into visiblePage, keeping only the items that can open and dropping dangling titles; that
 * copy feeds the adapter. Items in visiblePage report their clicks back to this fragment. On each
 * resume, the selected state of toggleable items that have a status link is queried again, and the
 * list is redrawn if any of them changed.
 */
package net.caltano.pig.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;

public class SettingsListFragment extends BaseFragment implements SettingItem.ClickInterceptor {
    private SettingsPageInfo pageInfo;
    private SettingsAdapter adapter;
    private String pageId;
    protected SettingsPageInfo visiblePage;

    /**
     * Needs onCreateView to have run first, since rebuildItems uses the adapter. Without an
     * attached activity it only records the id.
     */
    public void loadPage(String pageId) {
        this.pageId = pageId;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            pageInfo = SettingsManager.getInstance(activity).getPage(getPageId());
            rebuildItems();
            setName(pageInfo.getTitle());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_settings_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Context context = view.getContext();
        // For a child fragment inflated from a layout, this can run before loadPage while pageId
        // is still null. In that case getPage(null) finds nothing unless a page was stored under a
        // null id, and rebuildItems leaves the list empty until loadPage fills it.
        pageInfo = SettingsManager.getInstance(context).getPage(getPageId());
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SettingsAdapter();
        rebuildItems();
        recyclerView.setAdapter(adapter);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // There is nothing to refresh before the first rebuild.
        if (visiblePage == null) {
            return;
        }
        // 刷新复选选项
        FragmentActivity activity = getActivity();
        boolean dirty = false;
        for (int i = 0; i < visiblePage.getItemCount(); i++) {
            SettingItem item = visiblePage.getItem(i);
            String status = item.getStatus();
            if (TextUtils.isEmpty(status)) {
                continue;
            }
            if (!item.isToggleable()) {
                continue;
            }
            // A handleLink result of 0 counts as selected; any other value counts as not selected.
            boolean selected = DeepLinkRouter.handleLink(activity, status) == 0;
            if (selected != item.isSelected()) {
                item.setSelected(selected);
                dirty = true;
            }
        }
        // The list is redrawn only when at least one item changed.
        if (dirty) {
            refreshList();
        }
    }

    public String getPageId() {
        return pageId;
    }

    protected void rebuildItems() {
        if (pageInfo != null) {
            FragmentActivity activity = getActivity();

            // A new page with this fragment as its listener. addItem points each copied item's
            // interceptor at this page, and since the items are shared with pageInfo, their clicks
            // now reach onItemClick below instead of the original page.
            visiblePage = new SettingsPageInfo(this);

            for (int i = 0; i < pageInfo.getItemCount(); i++) {
                SettingItem item = pageInfo.getItem(i);
                if (item.canOpen(activity)) {
                    visiblePage.addItem(item);
                }
            }
            // 列表整理
            // 去除连续的标题
            for (int i = 0; i < visiblePage.getItemCount(); i++) {
                SettingItem item = visiblePage.getItem(i);
                // A title is dropped when it is last or followed by another title, and i steps
                // back to recheck the shifted slot. Example: [T1, T2, A, T3] drops T1 because T2
                // follows it, keeps T2 and A, then drops T3 as the last item, leaving [T2, A].
                if (item.isTitleType()
                        && (i == visiblePage.getItemCount() - 1
                        || visiblePage.getItem(i + 1).isTitleType())) {
                    visiblePage.removeItem(item);
                    i--;
                }
            }
            // Filtering never touches pageInfo, so a later rebuild starts again from the full
            // page.
            adapter.setPageInfo(visiblePage);
        }
    }


    public void refreshList() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Every item click is answered with true.
     */
    @Override
    public boolean onItemClick(SettingItem item) {
        return true;
    }
}
