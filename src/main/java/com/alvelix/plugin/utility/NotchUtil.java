/*
 * Returns the height of the display cutout's top safe inset, in pixels, as text.
 */
package com.alvelix.plugin.utility;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class NotchUtil {
    //刘海高度(顶部挖孔区域)，没有时为"0"
    public static String getNotchHeight(Activity activity) {
        // Cutout APIs exist only from Android P. Older devices or a null activity give "0".
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return "0";
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Insets are null before the decor view is attached to a window, which also gives "0".
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? "0" : String.valueOf(cutout.getSafeInsetTop());
    }
}
