/*
 * The main method runs the nested Robolectric class Home through JUnitCore, prints the trace of
 * each failure and exits with code 0 on success or 1 otherwise. Home starts TestServer and takes
 * MainActivity through its full setup. It waits until every adapter item has an attached cell with
 * a drawable, prints the title and each cell's data, and then lets Picasso's fades settle before
 * drawing the decor view into a PNG. The tall qualifier of 400 by 1200 dp gives room for every
 * cell at once, and native graphics mode makes the drawing produce real pixels.
 */
package com.ralviren.kajol;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviren.kajol.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: the stand-in wallpaper server on this machine and MainActivity, the launcher,
 * run in Robolectric. Prints what the home screen shows and writes a screenshot to target/home.png.
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Home.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is what a calling script sees, since the failure traces only go to
        // standard output.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h1200dp")
    public static class Home {

        @Test
        public void start() throws Exception {
            System.out.println("Wallpaper server on " + TestServer.start());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView grid = activity.findViewById(R.id.recyclerView);
            // The child count must equal the item count and every child must have a drawable.
            // Otherwise the printout and the screenshot would cover only part of the feed.
            TestServer.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount()
                    && allImagesShown(grid));
            System.out.println("Title: " + ((TextView) activity.findViewById(R.id.txtAppName)).getText());
            GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                // getChildAdapterPosition maps each attached view back to its data position, which
                // need not follow child order.
                int position = grid.getChildAdapterPosition(cell);
                // The span is whatever the layout manager's SpanSizeLookup gives that position, so
                // wide rows show up as a larger span than single cells.
                System.out.println("Wallpaper " + position + " (span " + layout.getSpanSizeLookup().getSpanSize(position)
                        + "): likes " + ((TextView) cell.findViewById(R.id.txtLike)).getText()
                        + ", views " + ((TextView) cell.findViewById(R.id.txtView)).getText()
                        + ", favourite " + cell.findViewById(R.id.btnFavourite).isSelected());
            }
            // Picasso fades each image in over the main looper's clock: wait until all stay shown.
            for (int i = 0, shown = 0; i < 20 && shown < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                // shown counts consecutive passing checks: for example, pass, fail, pass, pass
                // stops after the fourth round. Twenty rounds of 300 ms cap the wait at 6 s of
                // looper time.
                shown = allImagesShown(grid) ? shown + 1 : 0;
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour for
            // the PNG.
            Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screenshot));
            // The target directory must already exist relative to the working directory, or
            // FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/home.png");
        }

        /**
         * Only attached children are checked, so this holds for the whole feed only when every
         * item has a child view.
         */
        private static boolean allImagesShown(RecyclerView grid) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.imgWallpaper)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        }
    }
}
