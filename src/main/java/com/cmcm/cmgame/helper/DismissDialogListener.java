/*
 * Dialog button listener that dismisses the clicked dialog, whichever button index onClick
 * receives.
 */
package com.cmcm.cmgame.helper;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final DefaultWebViewAdapter.DialogHost owner;

    DismissDialogListener(DefaultWebViewAdapter.DialogHost owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
