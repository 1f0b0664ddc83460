/*
 * Runs as a JUnit test only to launch the app. It loads a JSON data file into a StubServer on a
 * free local port, points the app at it through the zup.server property, starts the launcher
 * activity under Robolectric with native graphics and saves a PNG of the screen. The fixed
 * qualifiers give a 360 by 640 dp xhdpi screen, so the picture always has the same size.
 */
package com.lantelio.zup;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start, not a test: the stand-in server on the sample data (or -Ddata=FILE) on this machine,
 * the launcher activity pointed at it, and a picture of its screen in target/start.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File data = new File(System.getProperty("data", "stubs/data/sample.json"));
        StubServer server = new StubServer(new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8")));
        // start(0) binds any free port and returns it; the property must be set before the
        // activity is built.
        System.setProperty("zup.server", "http://127.0.0.1:" + server.start(0));
        try {
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            // Idles the main looper and sleeps 20 ms a hundred times, about two seconds in all, so
            // that replies from the server thread are delivered and drawn before the capture.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = controller.get().getWindow().getDecorView();
            // The bitmap takes the laid-out window's size in pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("target").mkdirs();
            FileOutputStream out = new FileOutputStream("target/start.png");
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screen saved in target/start.png");
        } finally {
            // Stops the server even when the capture fails, which frees the port.
            server.stop();
        }
    }
}
