/*
 * Finds the launcher activity through the package manager instead of naming it, and drives it
 * through create, start, resume and window focus. It then lets the main looper run six seconds of
 * queued work, draws the decor view into a bitmap, and saves the bitmap as a PNG.
 */
package com.dorrobex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric, as the phone's launcher does: the manifest's launcher
 * activity, run past the start screen's fade; the screen is then written to target/screen.png.
 * Not part of the test run: mvn test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void start() throws Exception {
        // Set before the activity is built, so code that checks storage sees it mounted from the
        // first call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true).get();
        // Advances the paused clock, so the start screen's delayed work runs before the screen is
        // captured.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out by setup; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which must contain a target
        // folder.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; its screen: target/screen.png");
    }
}
