/*
 * Asks ActivityManager for at most ten recorded exits of pkg's processes; pid 0 matches any
 * process.
 */
package app.playback;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.List;

public abstract class ProcessExitReader {

    public static List<ApplicationExitInfo> getExitReasons(ActivityManager activityManager, String pkg) {
        return activityManager.getHistoricalProcessExitReasons(pkg, 0, 10);
    }

}
