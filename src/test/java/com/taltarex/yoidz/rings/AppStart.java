/*
 * Drives the real main screen under Robolectric with native graphics at a fixed phone size,
 * clicking each tab in turn. After each click it keeps the looper running for about three seconds
 * of wall time so the page can load. It then prints the texts Host.texts collects from the window
 * and draws the whole window into a PNG. Host.prepare runs before the activity is built.
 */
package com.taltarex.yoidz.rings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (not a test: run with mvn -B test -Dtest=AppStart): the main
 * screen, each tab opened in turn, its texts printed and its picture saved to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // end is fixed before the wait starts, so each tab gets three seconds from its click
            // rather than from each check.
            long end = System.currentTimeMillis() + 3000;
            Host.idleUntil(() -> System.currentTimeMillis() > end);
            View decor = main.getWindow().getDecorView();
            System.out.println("Tab " + (i + 1) + ": " + Host.texts(decor));
            // The bitmap takes the decor view's laid-out size, which the qualifiers in the Config
            // annotation fix.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(dir, "tab" + (i + 1) + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getPath());
        }
    }
}
