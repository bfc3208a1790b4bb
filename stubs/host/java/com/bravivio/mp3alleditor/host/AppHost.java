// The app's start on this host: plays the phone under Robolectric. It applies the host stand-ins,
// grants what the app asks for as a user who taps Allow, opens the launcher activity, lets the
// splash pass, prints the activity that shows with the texts on its screen, and writes a PNG of it
// to target/app-screen.png. Run it with: mvn -q test -Dtest=AppHost
// With -Dmedia.dir=FOLDER it first indexes every audio and video file of that folder into the host
// media database, as the phone's media scanner would, and prints how many songs and videos it got.
package com.bravivio.mp3alleditor.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.bravivio.mp3alleditor.ui.StarterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    /* The user who taps Allow on every permission the app asks for. */
    public static void grantPermissions() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(PERMISSIONS);
    }

    @Test
    public void start() throws Exception {
        grantPermissions();
        HostMedia.install();
        String mediaDir = System.getProperty("media.dir");
        if (mediaDir != null) {
            int[] counts = HostMedia.indexFolder(new File(mediaDir));
            System.out.println("Indexed " + counts[0] + " songs and " + counts[1] + " videos from " + mediaDir);
        }
        Robolectric.buildActivity(StarterActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Application application = RuntimeEnvironment.getApplication();
        android.content.Intent next = shadowOf(application).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        System.out.println("Showing: " + shown.getClass().getSimpleName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-screen.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
