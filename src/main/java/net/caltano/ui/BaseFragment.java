/*
 * Inflates a layout for each screen and lets the screen take itself off the activity. It either
 * pops its own back stack entry, found by comparing entry names to its tag, or removes itself.
 * Back presses reach endTransition, which closes the screen unless a subclass overrides it.
 */
package net.caltano.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen of the game: its view is the layout getLayoutResId names. BaseActivity puts each one
 * on the back stack under its tag, so close() takes off this screen and any above it.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * True while the screen is being shown or closed; closing clears it.
     */
    protected boolean transitioning;
    private String name;

    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /**
     * Takes this screen off the back stack, or away when it is not on the back stack; false when
     * it is not shown.
     */
    public boolean close() {
        transitioning = false;
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return false;
        }
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            if (manager.getBackStackEntryAt(i).getName().equals(getTag())) {
                // The inclusive pop removes this entry and every entry added after it.
                manager.popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
            }
        }
        // Reached when no back stack entry carries this fragment's tag.
        manager.beginTransaction().remove(this).commitAllowingStateLoss();
        return true;
    }

    /**
     * Back was pressed while this screen is on top: true when it was handled here, false to leave
     * the activity.
     */
    public boolean endTransition() {
        return close();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void showToast(String text) {
        BaseActivity.showToast(text);
    }

    /**
     * Same as showToast: nothing is shown when no activity is current or the text is empty.
     */
    public void showMessage(String text) {
        BaseActivity.showToast(text);
    }
}
