/*
 * Forwards a click on the positive button to the dialog's positiveListener, if set, with
 * BUTTON_POSITIVE, and then always dismisses the dialog.
 */
package net.caltano.conf.alert;

import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final AppDialog dialog;

    PositiveClickListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.positiveListener != null) {
            dialog.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        dialog.dismiss();
    }
}
