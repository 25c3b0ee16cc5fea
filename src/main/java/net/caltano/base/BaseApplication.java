/*
 * Keeps the running Application in a static field, set in onCreate, so code without a context can
 * reach it; getInstance returns null before then. An interceptor set with setIntentInterceptor
 * sees each intent passed to this class's startActivity before the activity starts. Context
 * wrappers that start through the application, such as ToutiaoContext, rely on this.
 */
package net.caltano.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * The running application: reachable from anywhere through getInstance. Each activity started
 * through it, or through a BaseActivity, is shown to the intent interceptor first.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private IntentInterceptor intentInterceptor;

    public interface IntentInterceptor {
        void intercept(Context context, Intent intent);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so anything the super call reaches can already use
        // getInstance.
        instance = this;
        super.onCreate();
    }

    public void setIntentInterceptor(IntentInterceptor intentInterceptor) {
        // There is only one interceptor: a new one replaces the last, and null turns interception
        // off.
        this.intentInterceptor = intentInterceptor;
    }

    /**
     * Hands the intent to the interceptor, if one is set.
     */
    public void interceptIntent(Context context, Intent intent) {
        if (intentInterceptor != null) {
            intentInterceptor.intercept(context, intent);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // The interceptor runs first and gets the same intent object that is then started; the
        // application itself is passed as the context.
        interceptIntent(this, intent);
        super.startActivity(intent);
    }
}
