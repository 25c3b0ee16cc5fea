/*
 * Stands in for an Activity where the SDK needs one but the caller has only a context. Its base is
 * the application, while the caller's context is kept apart so a real activity can be found. Every
 * start request, including one for a result, ends in startActivity(Intent, Bundle). That method
 * starts from the activity behind the caller's context, or from the application with a new-task
 * flag.
 */
package com.dorvalio.sdk.conf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

/**
 * An Activity the TT SDK can be given when only a view's context is at hand. It is never started
 * itself: what the SDK starts from it goes to the real activity behind that context, or to a new
 * task when there is none.
 */
public class ToutiaoActivity extends Activity {
    private final Context mContext;

    public ToutiaoActivity(Context context) {
        // The base is the application: attaching an activity's context would make this
        // never-shown activity that activity's autofill client.
        Context app = context.getApplicationContext();
        attachBaseContext(app != null ? app : context);
        // Kept apart from the base, because the application base cannot lead back to the caller's
        // activity.
        mContext = context;
    }

    /**
     * The activity the given context is or wraps, or null.
     */
    private Activity findActivity() {
        Context context = mContext;
        // Unwraps ContextWrapper layers, such as a theme wrapper around an activity, until an
        // Activity appears. A context that is not a wrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, null);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        Context starter = findActivity();
        if (starter == null) {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            starter = getBaseContext();
        }
        // The one-argument form is used when there are no options.
        if (options == null) {
            starter.startActivity(intent);
        } else {
            starter.startActivity(intent, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // No result can come back to an activity that was never started.
        startActivity(intent, options);
    }

    @Override
    public Object getSystemService(String name) {
        // Activity answers the window and search services from fields only a started activity has.
        return getBaseContext().getSystemService(name);
    }
}
