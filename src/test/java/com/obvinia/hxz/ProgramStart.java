/*
 * Runs the app once against the loopback servers and records what it shows. The ad-server address
 * goes into the mobads.server property before the activity is built. The main looper is then idled
 * for the full ten-second limit, so network replies can reach the screen. After that, the decor
 * view's visible texts are printed and its drawing is written out as a PNG. Both servers are
 * stopped in the finally block, even when startup or drawing throws.
 */
package com.obvinia.hxz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvinia.hxz.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.AdServer;
import stubs.GroupApiServer;

/**
 * The program's start (README): brings up the stand-in servers on loopback, starts the app from its
 * manifest under Robolectric, prints what the main screen shows and saves it as target/main-screen.png.
 * Left out of the test run; started with -Dtest=ProgramStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        GroupApiServer api = TestSupport.startServer();
        AdServer ads = AdServer.start(0);
        System.setProperty("mobads.server", ads.baseUrl());
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The condition is always false, so idleUntil runs until its ten-second limit and
            // returns false, which is ignored; the wait exists only to let callbacks arrive.
            TestSupport.idleUntil(() -> false);
            View decor = activity.getWindow().getDecorView();
            System.out.println("Title: " + activity.getActionBar().getTitle());
            printTexts(decor);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png.getAbsolutePath());
        } finally {
            ads.stop();
            api.stop();
        }
    }

    /**
     * Walks depth-first in child order. An invisible or gone view returns at once, so its whole
     * subtree is skipped, and a TextView with empty text prints nothing.
     */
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
