package com.c.a;

import android.content.Context;

/**
 * Stand-in for an outside SDK that the application starts; which SDK it is cannot be told from
 * the code, so its start only keeps the application context.
 */
public class a {
    private static Context context;

    public static void a(Context app) {
        context = app.getApplicationContext();
    }
}
