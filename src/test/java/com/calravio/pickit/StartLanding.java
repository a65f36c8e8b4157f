/*
 * Launches whatever activity the manifest names as the launcher, lets its startup work run, then
 * prints every visible non-empty text in the window and saves a PNG of it. Native graphics mode is
 * what makes drawing onto the Canvas produce real pixels.
 */
package com.calravio.pickit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app as Android's launcher does, prints the texts that the landing
 * screen shows and writes a picture of it to target/landing.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLanding {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // getLaunchIntentForPackage returns null when no activity is marked as a launcher, and the
        // chained calls here would then throw.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is laid out and has a size.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        // Twenty steps of 100 ms advance two seconds of main-looper time, running delayed posts in
        // order before the capture.
        for (int i = 0; i < 20; i++)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A decor view with zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target folder is missing, opening
        // the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/landing.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/landing.png");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE cuts off its whole subtree, so GONE and INVISIBLE branches
        // print nothing.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
