/*
 * Renders the app's first screen under Robolectric and writes it to a PNG. The package manager's
 * launch intent names the launcher activity, which is built and set up with that intent. Its
 * window's decor view is then drawn onto a bitmap of the same size and compressed into
 * target/launch-screen.png.
 */
package com.jalmevan.face.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not part of the test run: starts the app from its launcher activity and saves a PNG of that
 * first screen as target/launch-screen.png (mvn -B test -Dtest=LaunchScreenshot).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreenshot {

    @Test
    public void saveLaunchScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through its start-up lifecycle and makes it visible, so the
        // decor view has a size by the time it is read.
        View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        // createBitmap throws if the view's width or height is zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // This path is relative to the working directory, and FileOutputStream does not create a
        // missing target folder.
        File png = new File("target", "launch-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launch screen saved to " + png);
    }
}
