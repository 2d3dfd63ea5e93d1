/*
 * Caches the screen size in static fields; they stay 0 until getDeviceInfo runs with an activity,
 * and later calls overwrite them with that activity's display size.
 */
package news.info2.baomoi247.Helper;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayHelper {
    public static int deviceWidth;
    public static int deviceHeight;

    /**
     * Fills deviceWidth and deviceHeight, in pixels, from the activity's display.
     */
    public static void getDeviceInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;
    }
}
