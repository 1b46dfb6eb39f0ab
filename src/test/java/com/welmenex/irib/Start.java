/*
 * Walks the app's screens from the launcher activity and writes a PNG of each one. Each screen is
 * built from the intent the one before it started, then polled for up to 8 s for the next start.
 * Intents without a component are printed and skipped, because they go to the system and not to a
 * screen here. The walk stops when a screen starts nothing or the screen count is reached.
 */
package com.welmenex.irib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIn;

/**
 * The start: launches the manifest's launcher activity under Robolectric with the stand-in servers
 * up, follows each activity that the screen on top starts, prints which one is on screen and
 * writes each screen to target/screens/N-Name.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        if (!Boolean.getBoolean("start.nostandin")) {
            StandIn.launch();
        }
        // The store SDK's host lookup asks the DNS servers in net.dns1..4: point it at the stand-in.
        org.robolectric.shadows.ShadowSystemProperties.override("net.dns1", StandIn.IP);
        // Limited to the app's own package; get(0) throws if the manifest has no launcher
        // activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Setting the class name makes the intent explicit, so getComponent below is never null on
        // the first screen.
        Intent intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // start.screens sets how many screens to visit, 3 by default.
        for (int screen = 1; intent != null && screen <= Integer.getInteger("start.screens", 3); screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            // Cleared so that the loop below only picks up what this screen starts.
            intent = null;
            // 160 rounds of 50 ms sleep and 50 ms of looper clock: up to 8 s of each.
            for (int i = 0; i < 160 && intent == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("start: on screen " + screen + ": " + type.getSimpleName());
            System.out.println("start: wrote " + snapshot(activity, screen + "-" + type.getSimpleName()));
            // Takes the next started intent until one names a component; an empty queue gives
            // null, which ends the walk.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("start: it asks the system for " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    static File snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At xhdpi, twice the base density, 360 × 640 dp gives 720 × 1280 pixels.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the decor view to the full screen size; the view is measured and
        // laid out here so it has a size when drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run, so the file can be opened.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
