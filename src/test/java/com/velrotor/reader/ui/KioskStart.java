/*
 * Runs as a single test used as a command: it sets qualifiers, opens the manifest's launch
 * activity, lets it settle, then dumps the visible texts and a rendering of the screen. collect
 * walks the view tree from the window's decor view, and that same root is drawn into the saved
 * bitmap.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotor.reader.Application;
import com.velrotor.reader.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;

/**
 * The start command (README): starts the manifest's launcher activity with the content server
 * stand-in, waits for the kiosk, prints the texts on screen and writes target/screen.png. The
 * qualifiers come from -Dkiosk.qualifiers (e.g. w1280dp-h800dp-land for a tablet).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KioskStart {

    @Test
    public void start() throws Exception {
        // An empty property keeps Robolectric's default qualifiers; they are set before
        // TestSupport.setUp so the whole run uses them.
        String qualifiers = System.getProperty("kiosk.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        TestSupport.setUp();
        // The launcher comes from the package manager, so the command follows whatever activity
        // the manifest declares.
        Intent launch = Application.getAppContext().getPackageManager().getLaunchIntentForPackage(Application.getAppContext().getPackageName());
        assertNotNull(launch);
        // asSubclass throws ClassCastException if the launcher is not a KioskActivity, which
        // isLoaded below needs.
        final KioskActivity activity = (KioskActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(KioskActivity.class), launch).setup().get();
        TestSupport.waitFor(activity::isLoaded);
        // A fixed pause gives content that arrives after isLoaded turns true time to show before
        // the screen is read.
        Thread.sleep(1500);
        TestSupport.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Texts on screen:\n" + texts);
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode makes drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Non-empty TextView texts are listed in tree order, each on its own line and indented by
        // two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
