/*
 * Turns a DialogInfo into an AppDialog and acts on its buttons and cancellation. buildDialog sets
 * only the non-empty texts and registers this object as the click and cancel listener. A positive
 * click sends the resolved link to DeepLinkRouter. A negative click or a cancel sends the negative
 * intent there and then calls BaseActivity.resumeCurrent.
 */
package net.caltano.conf.alert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.ui.BaseActivity;

public class AlertController implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    private BaseActivity host;
    private Dialog dialog;

    private DialogInfo info;

    public AlertController(DialogInfo info) {
        this.info = info;
    }

    public Dialog buildDialog(final BaseActivity host) {
        // onClick and openLink use host, so buildDialog must run before any click.
        this.host = host;
        AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(host);
        // An empty string counts as absent, so an empty negative label leaves that button unset
        // and AppDialog hides it, while the positive button always stays visible.
        if (!TextUtils.isEmpty(info.getMessage())) {
            builder.setMessageText(info.getMessage());
        }
        if (!TextUtils.isEmpty(info.getTitle())) {
            builder.setTitleText(info.getTitle());
        }
        if (!TextUtils.isEmpty(info.getPosLabel())) {
            builder.setPositiveButton(info.getPosLabel(), this);
        }
        if (!TextUtils.isEmpty(info.getNegLabel())) {
            builder.setNegativeButton(info.getNegLabel(), this);
        }
        builder.setOnCancelListener(this);
        builder.setCanceledOnTouchOutside(info.isCancelable());
        this.dialog = builder.create();
        return this.dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        handleCancel();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The click classes dismiss the dialog after calling here, and Android's dismiss does not
        // fire the cancel listener, so a negative click runs handleCancel once.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                openLink(info.resolveLink(host), info.getFrom());
                // A positive click resumes only when refresh is true, but handleCancel always
                // resumes.
                if(info.isRefresh()){
                    BaseActivity.resumeCurrent();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                handleCancel();
                break;
        }
    }

    private void openLink(String link, String from) {
        // A null or empty link is skipped, so DeepLinkRouter never gets an empty URL.
        if (!TextUtils.isEmpty(link)) {
            DeepLinkRouter.handleUrl(host, link, from);
        }
    }

    private void handleCancel() {
        openLink(info.getNegIntent(), info.getFrom());
        BaseActivity.resumeCurrent();
    }
}
