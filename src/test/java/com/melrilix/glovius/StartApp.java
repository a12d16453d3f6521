/*
 * Runs the launcher screen against a CloudServer that keeps its data in target/cloud-data, then
 * prints the visible texts and renders the screen to a PNG; it asserts nothing. The server is
 * started first and its port written to cloud.root before the activity is built, because the app
 * reads that property. After the activity is set up, the main looper is idled repeatedly over
 * about five seconds so that results from background threads can arrive. The decor view is then
 * walked for texts and drawn into a bitmap, and the server is stopped at the end.
 */
package com.melrilix.glovius;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.melrilix.stubs.cloudserver.CloudServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as a user would: the launcher FileListActivity from its
 * launcher intent, with the runtime permissions granted, against the replacement cloud server
 * (stubs/, data in target/cloud-data) on a free loopback port. Prints the texts on the screen and saves a
 * screenshot to target/start.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer server = new CloudServer(new File("target/cloud-data"));
        // start(0) binds a free port and returns it; that port goes into cloud.root for the app.
        System.setProperty("cloud.root", "http://127.0.0.1:" + server.start(0) + "/");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        // The package manager's launch intent carries the MAIN action and LAUNCHER category the
        // app starts with.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<FileListActivity> controller = Robolectric.buildActivity(FileListActivity.class, launch);
        FileListActivity activity = controller.setup().get();
        // Fifty rounds of idle plus a 100 ms sleep, about five seconds in all, let background
        // threads post their results to the main looper; idling once would not wait for them.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== screen texts ===");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode is what makes
        // draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        // Creates target/ if needed so the stream can open the file.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("=== screenshot: " + out.getAbsolutePath() + " ===");
        server.stop();
    }

    /**
     * Prints visible TextViews depth-first; a view that is not VISIBLE is skipped along with all
     * its children, and empty texts print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
