/*
 * Launches the app under Robolectric with native graphics and lets it run for a set time. It then
 * prints the runner's log and draws the last screen's decor view into an ARGB_8888 bitmap, which
 * it writes as a PNG under target.
 */
package com.fenretec.jihun.kinicare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start in Robolectric, its host here: run with mvn test -Dtest=AppStart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Long.getLong reads the run.millis system property and falls back to 6000 when it is
        // unset or not a number.
        AppRunner runner = AppRunner.launch().run(Long.getLong("run.millis", 6000));
        runner.log.forEach(System.out::println);
        View root = runner.screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("picture of the last screen: target/screen.png");
    }
}
