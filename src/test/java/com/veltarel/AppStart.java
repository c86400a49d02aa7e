/*
 * Runs the app under Robolectric as a manual launch. The launcher activity is found by resolving
 * the package's MAIN/LAUNCHER intent and is driven through its lifecycle. Each screen then goes
 * through show(), which drains the main looper, prints visible texts depth-first and writes a PNG.
 * The backend runs for the whole method on the port taken from base_url, and finally stops it even
 * when a step throws. The optional login waits up to 15 seconds for the screen to start another
 * activity.
 */
package com.veltarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ktrackingandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import backend.BackendServer;

/**
 * The program's start, with Robolectric as the Android host: starts the backend stand-in where the
 * base_url setting points, opens the launcher activity, prints what it shows and saves a
 * screenshot under target/. With -Dstart.user and -Dstart.password it logs in through the login
 * screen's own fields and button and shows the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static {
        // Set in a static initializer so the value is in place before the test method runs any
        // code that reads java.vm.name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Test
    public void start() throws Exception {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        // Only the port of base_url is used, so the URL needs an explicit port; URI.getPort
        // returns -1 when it has none.
        BackendServer server = BackendServer.start(URI.create(baseUrl).getPort());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) throws when no activity of this package declares the launcher category.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            // setup() runs create, start, post-create, resume and visible, so the screen is
            // attached and drawn before it is printed.
            Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            show(screen);

            String user = System.getProperty("start.user");
            if (user != null) {
                ((TextView) screen.findViewById(R.id.tv_username)).setText(user);
                ((TextView) screen.findViewById(R.id.tv_password)).setText(System.getProperty("start.password", ""));
                screen.findViewById(R.id.btn_login).performClick();
                Intent next = null;
                // Idles the main looper every 20 ms so posted callbacks, such as a login reply,
                // get run. The loop stops as soon as the screen has started an activity, or after
                // 15 seconds.
                for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                    shadowOf(Looper.getMainLooper()).idle();
                    next = shadowOf(screen).getNextStartedActivity();
                }
                if (next == null) {
                    // No new activity means the login did not go through, so the same screen is
                    // shown again with whatever message it now displays.
                    System.out.println("Still on " + screen.getClass().getSimpleName() + " (see its message above)");
                    show(screen);
                } else {
                    // Robolectric only records the started intent without launching it, so the
                    // next activity is built here from the intent's component name.
                    show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity screen) throws Exception {
        // Twenty rounds of 50 ms, about one second, let posted work and background replies settle
        // before the screen is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name);
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // Width and height are raised to at least 1 because createBitmap throws on zero, which a
        // view that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file name comes from the activity's simple name, so showing the same screen twice
        // overwrites the first screenshot; the target directory must already exist.
        File png = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE stops the walk, so nothing in its subtree is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so a blank form still lists what each field
            // asks for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
