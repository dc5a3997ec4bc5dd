/*
 * Converts dp to pixels with the screen density and reads the window size in pixels from the
 * default display's metrics.
 */
package com.DalreRio.sdk.commom;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/** dp/px conversion and window size in px. */
public class DensityUtil {
    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.625 is 26.25, plus 0.5
        // is 26.75, cast to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getWindowHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
