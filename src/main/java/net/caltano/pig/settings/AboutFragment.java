/*
 * About page built on the settings dialog with the fixed page id "about". It shows the app's
 * version name and reacts to repeated taps on the logo and on the version text. Taps on any other
 * view that reach this listener fall through to the settings dialog's own handling of its close
 * and sign-out buttons.
 */
package net.caltano.pig.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.stat.StatUtils;

import net.caltano.conf.alert.DialogInfo;
import net.caltano.pig.R;
import net.caltano.ui.BaseActivity;

public class AboutFragment extends SettingsDialogFragment implements View.OnClickListener {
    private int logoClickCount;
    private int versionClickCount;

    public AboutFragment() {
        super();
        // The id is stored as an argument before the view exists, so the parent's onViewCreated
        // loads the about page list.
        setPageId("about");
        logoClickCount = 0;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.banner_logo) {
            logoClickCount++;
            // The counter only ever grows, so the fifth tap and every tap after it open a dialog
            // showing StatUtils.channel.
            if (logoClickCount >= 5) {
                DialogInfo dialog = new DialogInfo("渠道号", "", "确定");
                dialog.setMessage(StatUtils.channel);
                BaseActivity.showDialog(dialog);
            }
        } else if (id == R.id.version) {
            versionClickCount++;
            if (versionClickCount >= 5) {
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView version = view.findViewById(R.id.version);
        version.setOnClickListener(this);
        view.findViewById(R.id.banner_logo).setOnClickListener(this);
        // If the package lookup throws, the error is logged and the version view keeps whatever
        // text the layout gave it.
        try {
            Context context = view.getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version.setText(packageInfo.versionName);
        } catch (Exception e) {
            Log.e("AboutFragment", "onViewCreated", e);
        }
    }
}
