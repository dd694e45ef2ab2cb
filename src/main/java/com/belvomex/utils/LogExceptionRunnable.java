/*
 * Decorator that runs a task and, instead of letting anything it throws escape, logs it as a
 * warning.
 */
package com.belvomex.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a task and logs what it throws, so that a scheduled task keeps being rescheduled.
 */
public class LogExceptionRunnable implements Runnable {
    private static final Logger log = Logger.getLogger(LogExceptionRunnable.class.getName());
    private final Runnable mRunnable;

    public LogExceptionRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    @Override
    public void run() {
        // A ScheduledExecutorService stops repeating a task whose run throws, so catching every
        // Throwable here, Errors included, keeps periodic tasks running.
        try {
            mRunnable.run();
        } catch (Throwable t) {
            log.log(Level.WARNING, "Exception in " + mRunnable, t);
        }
    }
}
