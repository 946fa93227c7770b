package iknow.android.utils;

import android.content.Context;

/**
 * Stand-in for iknow's android-utils BaseUtils (not served here): init keeps the application
 * context for the library's helpers; nothing here reads it back.
 */
public final class BaseUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
