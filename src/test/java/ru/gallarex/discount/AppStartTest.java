/*
 * Boots the app as a launcher would, with the Backend rule's server running and its URLs set
 * before the application exists. It checks that the first screen shows the phone and password
 * fields and waits for the start statistic to reach the server. It then draws the window into a
 * PNG file.
 */
package ru.gallarex.discount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.FileOutputStream;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the backend stand-in on 127.0.0.1, then the app from its launcher as the manifest declares it
 * (DsPlusApp, then the launcher activity), with a screenshot of the first screen in target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON) // made when first asked for, after the rule has pointed the app at the stand-in
public class AppStartTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void launcherShowsSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms that the application class named in the manifest is the one that was created.
        assertTrue(context instanceof DsPlusApp);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the views are attached and
        // laid out before the checks.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs what the activity posted to the main looper during its startup.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.AcAuthPhoneEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.AcAuthPassEditText).getVisibility());
        // Passes only once the app's start request has reached the server and the server has
        // printed it on its console.
        Backend.await(() -> backend.log().contains("stat Start App"));

        View root = activity.getWindow().getDecorView();
        // The decor view takes its size from the w360dp-h640dp-xhdpi configuration. ARGB_8888
        // keeps full colour for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output path can be changed with the screenshot system property. PNG is lossless, so
        // the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
