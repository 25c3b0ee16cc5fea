/*
 * Forwards a click on the negative button to the dialog's negativeListener, if set, with
 * BUTTON_NEGATIVE, and then always dismisses the dialog.
 */
package net.caltano.conf.alert;

import android.content.DialogInterface;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final AppDialog dialog;

    NegativeClickListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.negativeListener != null) {
            dialog.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
        dialog.dismiss();
    }
}
