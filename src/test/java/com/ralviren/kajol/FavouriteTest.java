/*
 * Robolectric tests covering favourite wallpapers. They mark wallpapers on the home grid, open the
 * favourites screen from the home heart button, and check that marks persist through `DbHelper`
 * into fresh activities. They also check the empty-state toast and placeholder, and `DbHelper`'s
 * add, remove and duplicate rules. `home()` builds `MainActivity` and idles until its grid has an
 * adapter and at least two laid-out cells. `favourites()` builds `FavouriteActivity` and lays its
 * grid out by hand so that view holders exist. `cell()` reads a child view from a bound holder in
 * either grid.
 */
package com.ralviren.kajol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralviren.kajol.activity.EditImageActivity;
import com.ralviren.kajol.activity.FavouriteActivity;
import com.ralviren.kajol.activity.MainActivity;
import com.ralviren.kajol.classes.Constant;
import com.ralviren.kajol.database.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    /**
     * Starts `TestServer` before every test so that each `MainActivity` built here has a feed to
     * load.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Runs `MainActivity` through setup, then idles until the adapter is set and more than one
     * child is laid out. Without this wait, the `cell()` lookups below would find no holders.
     */
    private static RecyclerView home() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        TestServer.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 1);
        return grid;
    }

    /**
     * `findViewHolderForAdapterPosition` gives null for a position that is not laid out, so this
     * throws `NullPointerException` for any position the grid has not bound yet.
     */
    private static View cell(RecyclerView grid, int position, int id) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Measuring and laying out at 1080x1920 makes the `RecyclerView` bind its holders, which the
     * test needs before `cell()` can work. The `Intent` may be empty; the favourites shown still
     * come from the database, as the restart part of the first test checks.
     */
    private static RecyclerView favourites(Intent intent) {
        Activity activity = Robolectric.buildActivity(FavouriteActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void favouritesFromHomeShowInFavouritesAndSurviveRestart() throws Exception {
        RecyclerView grid = home();
        // Hearts the first two wallpapers. The third cell stays unselected, which shows that a
        // click marks only its own row.
        cell(grid, 0, R.id.btnFavourite).performClick();
        cell(grid, 1, R.id.btnFavourite).performClick();
        assertTrue(cell(grid, 0, R.id.btnFavourite).isSelected());
        assertFalse(cell(grid, 2, R.id.btnFavourite).isSelected());

        // The grid's context is the hosting `MainActivity`, so no separate activity reference is
        // needed.
        MainActivity main = (MainActivity) grid.getContext();
        main.findViewById(R.id.btnFav).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FavouriteActivity.class.getName(), started.getComponent().getClassName());

        RecyclerView fav = favourites(started);
        assertEquals(View.VISIBLE, fav.getVisibility());
        // Exactly the two hearted wallpapers are listed. Row 0 shows "12K", the same like count as
        // home cell 0 in `MainActivityTest`.
        assertEquals(2, fav.getAdapter().getItemCount());
        assertEquals("12K", ((TextView) cell(fav, 0, R.id.txtLike)).getText().toString());
        assertTrue(cell(fav, 1, R.id.btnFavourite).isSelected());
        // Un-hearting in the favourites screen drops the row from the adapter at once, so the
        // count goes from 2 to 1.
        cell(fav, 0, R.id.btnFavourite).performClick();
        assertEquals(1, fav.getAdapter().getItemCount());

        // restart: new screens and a new helper read the same data
        ArrayList<HashMap<String, String>> rows = new DbHelper(RuntimeEnvironment.getApplication()).getAllFavourite();
        // Only the second wallpaper, whose image path ends in classic2.png, is left in the
        // database after the first one was removed.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).get(Constant.IMAGE).endsWith("classic2.png"));
        // A new home screen takes its heart states from the database: cell 0 is now off and cell 1
        // is still on.
        grid = home();
        assertFalse(cell(grid, 0, R.id.btnFavourite).isSelected());
        assertTrue(cell(grid, 1, R.id.btnFavourite).isSelected());
        fav = favourites(new Intent());
        assertEquals(1, fav.getAdapter().getItemCount());
        // "42" is the like count of the second home wallpaper, so the remaining row is the one not
        // removed.
        assertEquals("42", ((TextView) cell(fav, 0, R.id.txtLike)).getText().toString());

        // Tapping the image opens the editor, passing the stored image path unchanged in the
        // `Constant.IMAGE` extra.
        cell(fav, 0, R.id.imgWallpaper).performClick();
        Intent edit = shadowOf((Activity) fav.getContext()).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(rows.get(0).get(Constant.IMAGE), edit.getStringExtra(Constant.IMAGE));
    }

    @Test
    public void withoutFavouritesHeartToastsAndFavouritesShowsPlaceholder() throws Exception {
        // The database starts empty here, so the home heart shows a toast and starts no activity.
        MainActivity main = (MainActivity) home().getContext();
        main.findViewById(R.id.btnFav).performClick();
        assertEquals("No Wallpaper Added To Favourite", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        RecyclerView fav = favourites(new Intent());
        View root = fav.getRootView();
        // With no favourites, the grid is `GONE` and the `rltNoImage` placeholder is `VISIBLE`.
        assertEquals(View.GONE, fav.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rltNoImage).getVisibility());
    }

    @Test
    public void addRemoveAndDuplicateRules() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        // Adds ids 1, 2 and 3. Each like value is "1"+id and each view value is "2"+id, so id 3
        // gets like "13" and view "23". Every insert returns true.
        for (String id : new String[]{"1", "2", "3"}) {
            HashMap<String, String> w = new HashMap<>();
            w.put(Constant.W_ID, id);
            w.put(Constant.LIKE, "1" + id);
            w.put(Constant.VIEW, "2" + id);
            w.put(Constant.IMAGE, "img" + id);
            assertTrue(db.addFavourite(w));
        }
        // Copies the first stored row and changes only its like count. `addFavourite` returns
        // false, so an existing `W_ID` is refused even when the other fields differ. The later
        // check that row 0 still has like "11" shows nothing was overwritten.
        HashMap<String, String> dup = new HashMap<>(db.getAllFavourite().get(0));
        dup.put(Constant.LIKE, "999");
        assertFalse(db.addFavourite(dup));
        // Removing id 2 affects only that id; id 3 is still a favourite.
        db.removeFavourite("2");
        assertFalse(db.isFavourite("2"));
        assertTrue(db.isFavourite("3"));
        // Re-adds id 2 carrying the duplicate's other fields (like "999", image "img1"). This
        // succeeds because the id is free again.
        HashMap<String, String> two = new HashMap<>(dup);
        two.put(Constant.W_ID, "2");
        assertTrue(db.addFavourite(two));

        // A fresh helper reads the rows back in the order 1, 3, 2, so the re-added id comes last.
        // Index 1 is id 3, with view "23" and image "img3".
        ArrayList<HashMap<String, String>> rows = new DbHelper(RuntimeEnvironment.getApplication()).getAllFavourite();
        assertEquals(3, rows.size());
        assertEquals("1", rows.get(0).get(Constant.W_ID));
        assertEquals("11", rows.get(0).get(Constant.LIKE));
        assertEquals("23", rows.get(1).get(Constant.VIEW));
        assertEquals("img3", rows.get(1).get(Constant.IMAGE));
        assertEquals("2", rows.get(2).get(Constant.W_ID));
    }
}
