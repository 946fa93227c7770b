package com.qmuiteam.qmui.arch;

import android.app.Application;

/**
 * Stand-in for QMUI arch's QMUISwipeBackActivityManager (the arch module is not served here).
 * The real one tracks activities for swipe-back; no screen here swipes back, so init only
 * remembers the application.
 */
public class QMUISwipeBackActivityManager {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
