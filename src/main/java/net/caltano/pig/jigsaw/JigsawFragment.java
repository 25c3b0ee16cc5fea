/*
 * A swipe-back screen that only supplies its layout; all behavior comes from the base fragment.
 */
package net.caltano.pig.jigsaw;

import net.caltano.pig.R;
import net.caltano.ui.swipeback.SwipeBackFragment;

public class JigsawFragment extends SwipeBackFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_jigsaw;
    }
}
