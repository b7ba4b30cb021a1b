/*
 * Starts MainActivity as a phone's launcher would, on a 360x640dp xhdpi screen with native
 * graphics so that drawing yields real pixels. It gives the ad slot a chance to fill, then renders
 * the whole window into target/screen.png. Finally it prints the activity's name, the texts
 * Host.texts gathers from the view tree, and whether a banner showed.
 */
package com.draronex.app.fastken;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.draronex.app.fastken.act.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The start: does what a phone's launcher does, then writes what the screen shows and target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        MainActivity main = Host.launch();
        FrameLayout ad = main.findViewById(R.id.fl_ad_view);
        try {
            // A banner that never arrives ends the wait in an AssertionError, which is caught so
            // the screenshot is still taken.
            Host.waitFor(() -> ad.getChildCount() > 0);
        } catch (AssertionError e) {
            System.out.println("banner: none");
        }
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        Host.texts(root, texts);
        System.out.println(main.getClass().getSimpleName() + " shows " + texts + (ad.getChildCount() > 0 ? " and the banner" : ""));
    }
}
