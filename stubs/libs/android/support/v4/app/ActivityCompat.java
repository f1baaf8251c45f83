package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's android.support.v4.app.ActivityCompat: hands on to the
 * framework Activity.
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
