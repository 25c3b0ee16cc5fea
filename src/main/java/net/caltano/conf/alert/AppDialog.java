/*
 * Shows a dialog from the dialog_app layout with an optional title, an optional message, a
 * positive button and an optional negative button. The setters, usually reached through
 * AppDialogBuilder, only store text and listeners in fields. onCreate runs when the dialog is
 * first shown; it finds the views, copies the stored text into them and attaches
 * PositiveClickListener and NegativeClickListener. Text set after onCreate therefore never reaches
 * the views. The listener fields are package-visible so those click classes can call them.
 */
package net.caltano.conf.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.caltano.base.R;

public class AppDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;

    public AppDialog(Context context) {
        super(context, R.style.dialog_app);
    }

    private void findViews() {
        positiveButton = findViewById(R.id.yes);
        negativeButton = findViewById(R.id.no);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app);
        // Views must be found first, because applyContent and bindListeners dereference them.
        findViews();
        applyContent();
        bindListeners();
    }

    /**
     * A null text keeps any earlier negative text, but the listener is always replaced, even by
     * null; if no text was ever set, applyContent hides the button.
     */
    public void setNegativeButton(String text, final OnClickListener listener) {
        if (text != null) {
            this.negativeText = text;
        }
        this.negativeListener = listener;
    }

    public void setPositiveButton(String text, final OnClickListener listener) {
        if (text != null) {
            this.positiveText = text;
        }
        this.positiveListener = listener;
    }

    /**
     * A null title or message hides its view. Any text containing "<" goes through Html.fromHtml,
     * so plain "a < b" is parsed as HTML too. With a null positiveText the positive button keeps
     * the text from the layout.
     */
    private void applyContent() {
        if (title != null) {
            if(title.contains("<")){
                Spanned msg = Html.fromHtml(title);
                titleView.setText(msg);
            }else{
                titleView.setText(title);
            }
        } else {
            titleView.setVisibility(View.GONE);
        }
        if(message!=null){
            if(message.contains("<")){
                Spanned msg = Html.fromHtml(message);
                messageView.setText(msg);
            }else{
                messageView.setText(message);
            }
        }else{
            messageView.setVisibility(View.GONE);
        }
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
            // The split view is hidden with the negative button, leaving only the positive one.
            findViewById(R.id.split).setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        negativeButton.setOnClickListener(new NegativeClickListener(this));
    }

    public void setMessageText(String message) {
        this.message = message;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    /**
     * The dialog is built in the constructor and every call is forwarded to it. create returns
     * that same instance, so calling it twice yields one dialog, and setter calls made after
     * create still change it.
     */
    public static class AppDialogBuilder {

        private AppDialog dialog;

        public AppDialogBuilder(Context context) {
            dialog = new AppDialog(context);
        }

        public void setMessageText(String msg) {
            dialog.setMessageText(msg);
        }

        public void setTitleText(String titleText) {
            dialog.setTitleText(titleText);
        }

        public void setNegativeButton(String cancel,
                                      DialogInterface.OnClickListener listener) {
            dialog.setNegativeButton(cancel, listener);
        }

        public void setPositiveButton(String ok,
                                      DialogInterface.OnClickListener listener) {
            dialog.setPositiveButton(ok, listener);
        }

        public void setOnCancelListener(
                DialogInterface.OnCancelListener cancelListener) {
            dialog.setOnCancelListener(cancelListener);
        }

        public AppDialog create() {
            return dialog;
        }

        public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }

    }
}
