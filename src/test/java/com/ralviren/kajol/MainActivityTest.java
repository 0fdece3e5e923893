/*
 * Robolectric tests for the home feed in `MainActivity`. They cover the loading dialog, the
 * wallpaper grid with formatted counts, and a full-width row at every fifth position. They also
 * cover offline and unreachable-server handling with retry, opening the editor from a tap, and how
 * `prepareData` handles malformed JSON. `setUp` stores the local server's base URL in `base` for
 * comparing image URLs. `loaded()` waits for the adapter, then measures and lays out the grid at a
 * fixed size so every cell is bound. `cell`, `text` and `hasText` read views back out of the
 * laid-out grid or a dialog.
 */
package com.ralviren.kajol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ralviren.kajol.activity.EditImageActivity;
import com.ralviren.kajol.activity.MainActivity;
import com.ralviren.kajol.classes.Constant;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Base URL returned by `TestServer.start()`. Editor intents are expected to carry this prefix
     * followed by the relative image path.
     */
    String base;

    @Before
    public void setUp() throws Exception {
        base = TestServer.start();
    }

    /**
     * Idles until the adapter exists, then lays out at an exact 480x4000 px so all six cells are
     * bound and have known widths. It is called again after `prepareData` to re-lay-out the new
     * contents.
     */
    static RecyclerView loaded(MainActivity a) throws Exception {
        RecyclerView g = a.findViewById(R.id.recyclerView);
        TestServer.idleUntil(() -> g.getAdapter() != null);
        g.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        g.layout(0, 0, 480, 4000);
        return g;
    }

    static View cell(RecyclerView g, int pos) {
        return g.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search through a view tree for a `TextView` whose text equals `s` exactly. This
     * lets the test find the dialog's message without knowing its view id.
     */
    static boolean hasText(View v, String s) {
        if (v instanceof TextView) return s.equals(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    @Test
    public void feedShowsWallpapersWithCountsAndFullWidthAdRow() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The newest dialog right after setup is the loading HUD shown while the feed is fetched.
        // It must be dismissed once the grid has loaded.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hasText(hud.getWindow().getDecorView(), "Loading..."));
        RecyclerView g = loaded(a);
        assertFalse(hud.isShowing());
        assertEquals(6, g.getAdapter().getItemCount());
        String[] likes = {"12K", "42", "7", "18", "5", "0"};
        for (int i = 0; i < 6; i++) {
            View c = cell(g, i);
            assertEquals(likes[i], text(c, R.id.txtLike));
            // Two spans across 480 px give 240 per cell, and 4 of margin on each side leaves 232.
            // The full-width cell at position 4 gets 480 - 8 = 472.
            assertEquals(i == 4 ? 472 : 232, c.getWidth()); // 4dp margins
        }
        View ad = cell(g, 4).findViewById(R.id.adViewRow);
        // Cell 4 holds an `AdView` that stays `GONE` here, while the same cell still shows like
        // count "5".
        assertTrue(ad instanceof AdView && ad.getVisibility() == View.GONE);
        assertEquals("1.2M", text(cell(g, 0), R.id.txtView));
    }

    @Test
    public void offlineShowsTryAgainAndRetryLoadsGrid() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing all networks and the active network info makes the activity see no connection
        // during setup.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The snackbar's text view is found through the design support library's id in the
        // window's decor view.
        TextView bar = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No Internet Connection", bar.getText().toString());
        View retry = a.findViewById(R.id.btnTryAgain), msg = a.findViewById(R.id.txtNoInternet);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, msg.getVisibility());

        // Restores a connected Wi-Fi network before tapping retry. The reload must then fill the
        // grid and hide both the retry button and the message.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        assertEquals(6, loaded(a).getAdapter().getItemCount());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.GONE, msg.getVisibility());
    }

    @Test
    public void unreachableServerShowsTryAgain() throws Exception {
        // Binds an ephemeral port and closes it straight away, so connecting to it should be
        // refused and the request fails quickly.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // `GET_ALL_FRAME` is a mutable static. It is pointed at the closed port, keeping the
        // relative path held in `GET_ALL_FRAME_ORIGINAL`.
        Constant.GET_ALL_FRAME = "http://127.0.0.1:" + port + "/" + Constant.GET_ALL_FRAME_ORIGINAL;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View retry = a.findViewById(R.id.btnTryAgain);
        // Waits for the failed request to bring up the retry state. The loading dialog must also
        // be dismissed on this path.
        TestServer.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoInternet).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingWallpaperOpensEditorWithItsUrl() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView g = loaded(a);
        String[] urls = {"images/121/Classic/classic2.png", "images/121/Modern/modern3.png"};
        // Grid positions 1 and 5 correspond, in order, to the two relative paths above. Each
        // expected extra is `base` plus the path.
        int[] pos = {1, 5};
        for (int i = 0; i < 2; i++) {
            cell(g, pos[i]).findViewById(R.id.imgWallpaper).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(EditImageActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(base + urls[i], next.getStringExtra(Constant.IMAGE));
        }
    }

    @Test
    public void everyFifthPositionSpansTheRow() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView g = loaded(a);
        GridLayoutManager.SpanSizeLookup span = ((GridLayoutManager) g.getLayoutManager()).getSpanSizeLookup();
        // `getType` and the span lookup are checked for positions 0 to 14, beyond the six loaded
        // items. Positions 4, 9 and 14 (every fifth) are type 1 and span both columns; every other
        // position is type 2 and spans one.
        for (int i = 0; i < 15; i++) {
            boolean full = i == 4 || i == 9 || i == 14;
            assertEquals(full ? 1 : 2, a.getType(i));
            assertEquals(full ? 2 : 1, span.getSpanSize(i));
        }
    }

    @Test
    public void prepareDataSkipsCategoryWithoutDataAndBadEntries() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        loaded(a);
        // Category A has no data and adds nothing, and the bare number 5 in B is not a wallpaper.
        // The grid ends with two cells: one from B with no like field, shown as "0", and C's entry
        // whose like of 3000 is shown as "3K".
        a.prepareData(new JSONArray("[{\"cate_name\":\"A\"},"
                + "{\"cate_name\":\"B\",\"data\":[{\"image\":\"x\"},5,{\"image\":\"y\"}]},"
                + "{\"cate_name\":\"C\",\"data\":[{\"image\":\"z\",\"like\":\"3000\"}]}]"));
        RecyclerView g = loaded(a);
        assertEquals(2, g.getAdapter().getItemCount());
        assertEquals("0", text(cell(g, 0), R.id.txtLike));
        assertEquals("3K", text(cell(g, 1), R.id.txtLike));
    }
}
