/*
 * Launches the app once through AppHost, whose rule starts the server before the test and tears
 * the app down after it. Then it prints the front screen's visible texts and draws its decor view
 * into a PNG. NATIVE graphics mode makes Robolectric render real pixels, so the file shows the
 * laid-out screen.
 */
package no.dravanor.loyaltyapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: launches it from the launcher against the replacement API server,
 * prints the screen in front and writes its screenshot to target/screenshots/. Not part of the
 * plain test run (its name matches no test pattern); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        Activity front = host.launch();
        View root = front.getWindow().getDecorView();
        System.out.println("Screen in front: " + front.getClass().getName());
        for (String text : AppHost.texts(root)) {
            System.out.println("  " + text);
        }
        // Uses the decor view's laid-out size, which launch() has already set through setup and
        // settling.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + front.getClass().getSimpleName() + ".png");
        // Creates target/screenshots when it is missing; the file name is the front activity's
        // simple class name.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getPath());
    }
}
