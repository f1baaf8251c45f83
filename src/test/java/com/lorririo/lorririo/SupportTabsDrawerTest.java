package com.lorririo.lorririo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lorririo.hosts.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ToolbarActivity's pages and drawer on the support stand-ins, used by clicks as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTabsDrawerTest {

    @Before
    public void setUp() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppPrefs.apiHostKey, "127.0.0.1").commit();
        ApiServer.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void opensOnHomeTabsSwitchPagesAndHomeButtonTogglesDrawer() {
        ToolbarActivity activity = MainScreenTest.launch();
        assertTrue(activity.mainFragment.getView().isShown());
        assertFalse(activity.settingsFragment.getView().isShown());

        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0).performClick();
        assertTrue(activity.settingsFragment.getView().isShown());
        assertFalse(activity.mainFragment.getView().isShown());

        View drawer = activity.findViewById(R.id.drawer_view);
        View homeButton = homeButton((ViewGroup) activity.findViewById(R.id.toolbar));
        assertFalse(drawer.isShown());
        homeButton.performClick();
        assertTrue(drawer.isShown());
        homeButton.performClick();
        assertFalse(drawer.isShown());
    }

    private static View homeButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("the toolbar has no home button");
    }
}
