/*
 * The default handler in place when an instance is created is captured then. Create the instance
 * before setting it as the default, so it passes crashes on to the platform's handler.
 */
package net.caltano.base;

import app.stat.StatReporter;

/**
 * Reports an uncaught exception, then lets the platform's handler end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StatReporter.reportError(e);
        // With no captured handler, the exception is only reported.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
