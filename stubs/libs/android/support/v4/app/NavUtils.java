package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the support library's android.support.v4.app.NavUtils: hands on to the framework
 * Activity's own up navigation (the manifest's parentActivityName).
 */
public class NavUtils {

    public static Intent getParentActivityIntent(Activity activity) {
        return activity.getParentActivityIntent();
    }

    public static boolean shouldUpRecreateTask(Activity activity, Intent targetIntent) {
        return activity.shouldUpRecreateTask(targetIntent);
    }

    public static void navigateUpTo(Activity activity, Intent upIntent) {
        activity.navigateUpTo(upIntent);
    }
}
