package android.support.v4.app;

/**
 * Stand-in for the support library's android.support.v4.app.ListFragment: the framework's own
 * android.app.ListFragment (its layout needs a ListView with the id android:id/list).
 */
public class ListFragment extends android.app.ListFragment {
}
