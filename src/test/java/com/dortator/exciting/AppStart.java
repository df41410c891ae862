/*
 * Walks the app from IntroActivity through up to five screens, using native graphics so views draw
 * into real bitmaps. Each step lets 2 s of main-looper time pass, saves the window as a PNG under
 * target/screens named by step and class, prints its visible texts, then builds whatever activity
 * that screen started; it stops early when none was started.
 */
package com.dortator.exciting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalrania.dortatorFramework.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command (see README): runs the app from IntroActivity, printing and saving each screen it reaches. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + server.url());
        Activity a = Robolectric.buildActivity(IntroActivity.class).setup().get();
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int n = 1; a != null && n <= 5; n++) {
            advance(2000);
            View root = a.getWindow().getDecorView();
            // A width or height of 0 would make createBitmap throw, so each is at least 1 px,
            // which covers a window not yet laid out.
            Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File png = new File(dir, n + "-" + a.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
            System.out.println("== " + a.getClass().getSimpleName() + " (" + png + "): " + visibleTexts(a));
            Intent next = shadowOf(a).getNextStartedActivity();
            // The next screen is built from the started intent's class name and from the intent
            // itself, so its extras reach it.
            a = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
