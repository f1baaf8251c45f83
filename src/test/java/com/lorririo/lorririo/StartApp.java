package com.lorririo.lorririo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririo.hosts.ApiServer;
import com.lorririo.hosts.ShadowVpnServiceBuilder;
import com.lorririo.hosts.VpnServer;
import com.lorririo.vpn.VPNProxyServiceNio;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README's start command), a run and not a test: starts the stand-ins of stubs/hosts,
 * points the app's server settings at this machine, launches ToolbarActivity in Robolectric (the
 * host), refreshes the server list from the API stand-in as a user does (long press), presses
 * Connect, does the system's part for the VPN service, prints what the screen shows and saves
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Set in start() before any helper runs; text, print and screenshot all find their views
     * through it.
     */
    ToolbarActivity activity;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started before the activity is built because the launch and the long press below talk to
        // them.
        ApiServer.start();
        VpnServer.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppPrefs.apiHostKey, "127.0.0.1").commit();
        // setup() takes the activity through create to resume and shows its window, so views are
        // laid out with real sizes for the screenshot and isShown() checks.
        activity = Robolectric.buildActivity(ToolbarActivity.class).setup().visible().get();
        // Robolectric runs main-looper tasks only when idled, so the printed texts are the ones
        // after launch work has run.
        idle();
        print("Launched");

        ServerSpinner servers = activity.findViewById(R.id.server_spinner);
        // The wait below ends only once the selected server resolves to 127.0.0.1.
        servers.performLongClick();
        waitUntil(() -> "127.0.0.1".equals(AppPrefs.getVpnServer()), "the server list from the API stand-in");
        System.out.println("Server: " + servers.getSelectedItem() + " (" + AppPrefs.getVpnServer() + ")");

        // The system's part of binding: the created service's binder is registered for its
        // component, so the activity's bindService receives this instance.
        Intent intent = new Intent(app, VPNProxyServiceNio.class);
        ServiceController<VPNProxyServiceNio> service = Robolectric.buildService(VPNProxyServiceNio.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VPNProxyServiceNio.class),
                service.get().onBind(intent));
        // Connect opens the VPN consent request; it is answered RESULT_OK as if the user allowed
        // it, and only then is the service started.
        activity.findViewById(R.id.connect_button).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        service.startCommand(0, 1);
        waitUntil(() -> text(R.id.connect_button).equals("DISCONNECT VPN"), "the connection");
        byte[] packet = {0x45, 0, 0, 20, 0, 0, 0, 0, 64, 17, 0, 0, 10, 7, 0, 2, 10, 7, 0, 1};
        ShadowVpnServiceBuilder.writePacket(packet);
        // Only whether any packet comes back within the 10000 timeout is printed, not its content.
        System.out.println("A packet sent into the VPN came back: " + (ShadowVpnServiceBuilder.readPacket(10000) != null));
        // Gives the session 1.5 s, then runs whatever it posted, so the print and the screenshot
        // show the connected state.
        Thread.sleep(1500);
        idle();
        print("Connected");
        screenshot(new File("target/start.png"));

        // A second click on the same button disconnects; the servers are stopped only after the
        // screen reads Disconnected.
        activity.findViewById(R.id.connect_button).performClick();
        waitUntil(() -> text(R.id.connect_text).equals("Disconnected"), "the disconnection");
        VpnServer.stop();
        ApiServer.stop();
    }

    /**
     * Runs the main looper's tasks that are due now, including those posted from other threads.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, idling and sleeping 50 ms between, so about 15 s at most; the idle
     * and check after the loop count work posted during the last sleep. On failure it prints the
     * screen and throws, e.g. "No the connection".
     */
    void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        if (!condition.getAsBoolean()) {
            print("Still waiting");
            throw new AssertionError("No " + what);
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Prints the texts of the visible views, top to bottom, as the screen shows them. */
    void print(String title) {
        System.out.println("==== " + title + " ====");
        printTexts(activity.getWindow().getDecorView(), "");
    }

    /**
     * Depth-first in child order, indenting two more spaces per level; a view that is not shown is
     * skipped along with all its children, and empty texts are not printed.
     */
    void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * The bitmap takes the decor view's current size, so createBitmap throws if the window was
     * never laid out; the class's NATIVE graphics mode is what gives the drawing real pixels.
     */
    void screenshot(File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
