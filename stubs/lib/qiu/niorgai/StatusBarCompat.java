/*
 * Stand-in for the StatusBarCompat library (not served here): colours the status bar where the
 * platform can.
 */
package qiu.niorgai;

import android.app.Activity;
import android.os.Build;

public class StatusBarCompat {
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.getWindow().setStatusBarColor(color);
    }
}
