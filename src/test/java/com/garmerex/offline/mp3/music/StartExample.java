/*
 * Draws MainActivity's window, laid out at exactly 480 × 800 pixels, into an ARGB bitmap under
 * native graphics mode, saves it as a PNG and prints where it was saved.
 */
package com.garmerex.offline.mp3.music;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs MainActivity in Robolectric over the media store file named by -Dmedia (default
 * stubs/media.tsv) and writes its screen to the file named by -Dshot (default target/shot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // With no -Dmedia property the default table from Host is used.
        Host host = new Host(System.getProperty("media") == null ? Host.MEDIA : new File(System.getProperty("media")), true);
        View root = host.activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at the bitmap's own size, so the drawing
        // fills the 480 × 800 picture exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String file = System.getProperty("shot", "target/shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + new File(file).getAbsolutePath());
    }
}
