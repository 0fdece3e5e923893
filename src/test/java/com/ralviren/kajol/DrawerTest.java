/*
 * Robolectric tests of the home screen's navigation: the drawer's three lists, the popup menu,
 * back handling, theme buttons, the page screens and the Apps Category screen. Most tests build
 * MainActivity and first wait for the grid to report its expected item count: 6 for the app's own
 * feed, 2 after switching to the first sister app. They then tap rows or buttons and check results
 * through Robolectric shadows: the next started Intent, the latest toast or dialog, and whether
 * the activity is finishing. A drawer slide only progresses when computeScroll is called, so tests
 * advance it by hand with idle().
 */
package com.ralviren.kajol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralviren.kajol.activity.InfoActivity;
import com.ralviren.kajol.activity.MainActivity;
import com.ralviren.kajol.activity.MyCreationActivity;
import com.ralviren.kajol.activity.NewsActivity;
import com.ralviren.kajol.activity.PrivacyActivity;
import com.ralviren.kajol.activity.WallpaperCategoryActivity;
import com.ralviren.kajol.classes.Constant;
import com.ralviren.kajol.utils.Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Prefix returned by TestServer.start. The page test requires it to equal
     * Application.MAIN_URL, because the WebView loads MAIN_URL plus the page name.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test gets a fresh prefix from TestServer.start.
        base = TestServer.start();
    }

    /**
     * in is null for a plain launch, or an Intent started by another activity, replayed to build
     * the screen it asked for, as after a theme change or an Apps Category choice.
     */
    private static MainActivity home(Intent in, int n) throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, in).setup().get();
        return shows(a, n);
    }

    /**
     * n is the item count the feed must reach. The assert right after idleUntil fails the test
     * with the actual count if the condition was never met.
     */
    private static MainActivity shows(MainActivity a, int n) throws Exception {
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        TestServer.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == n);
        assertEquals(n, grid.getAdapter().getItemCount());
        return a;
    }

    /** Runs the drawer's slide frames (Robolectric does not draw, so computeScroll is not called). */
    private static void idle(Activity a, long ms) {
        // Steps 20 ms at a time, so ms = 400 runs 21 frames (t = 0, 20, …, 400). Each frame
        // scrolls the drawer before the looper advances.
        for (long t = 0; t <= ms; t += 20) {
            a.findViewById(R.id.activity_container).computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void tap(Activity a, int list, int pos) {
        ListView l = a.findViewById(list);
        // Builds a fresh row view for pos and clicks it with id equal to pos, as a real list click
        // would deliver. The wait of 400 ms gives a drawer close time to finish.
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
        idle(a, 400);
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity removes the Intent it returns, so each started Intent is seen
        // once, and null means nothing more was started.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals s exactly; returns null when
     * none matches.
     */
    private static View byText(View v, String s) {
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byText(((ViewGroup) v).getChildAt(i), s);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void drawerOpensScreensOnlineAndToastsOffline() throws Exception {
        MainActivity a = home(null, 6);
        DrawerLayout drawer = a.findViewById(R.id.activity_container);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        a.findViewById(R.id.btnMenu).performClick();
        idle(a, 400);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Drawer rows: 0 reloads the app's own feed, 1 opens My Creations, 2 Info, 3 News and 4
        // Apps Category. A row tap also closes the drawer.
        tap(a, R.id.left_drawer_list_view, 1);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(MyCreationActivity.class.getName(), next(a).getComponent().getClassName());

        Class<?>[] screens = {InfoActivity.class, NewsActivity.class, WallpaperCategoryActivity.class};
        for (int i = 0; i < 3; i++) {
            tap(a, R.id.left_drawer_list_view, i + 2);
            assertEquals(screens[i].getName(), next(a).getComponent().getClassName());
        }
        // Row 4 of the communication list opens Privacy Policy; rows 0 to 3 are covered in the
        // contact, share, more and rate test.
        tap(a, R.id.list_of_communication, 4);
        assertEquals(PrivacyActivity.class.getName(), next(a).getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and none listed, the activity's connectivity check reports
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        int[][] onlineOnly = {{R.id.left_drawer_list_view, 2}, {R.id.left_drawer_list_view, 3},
                {R.id.left_drawer_list_view, 4}, {R.id.list_of_communication, 4}};
        for (int[] item : onlineOnly) {
            // Resetting makes getTextOfLatestToast reflect only this tap.
            ShadowToast.reset();
            tap(a, item[0], item[1]);
            assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
            // Earlier next() calls drained the queue, so null here means this tap started nothing.
            assertNull(next(a));
        }
    }

    @Test
    public void drawerContactShareMoreRateStartTheirIntents() throws Exception {
        MainActivity a = home(null, 6);
        // Row 0, Contact: a SEND intent of type image/jpeg aimed at one mail app's package, with
        // one recipient and the app's name as subject.
        tap(a, R.id.list_of_communication, 0);
        Intent contact = next(a);
        assertEquals(Intent.ACTION_SEND, contact.getAction());
        assertEquals("image/jpeg", contact.getType());
        assertEquals("com.google.android.gm", contact.getPackage());
        assertEquals("support@developer.example", contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Kajol", contact.getStringExtra(Intent.EXTRA_SUBJECT));

        // Row 1, Share: a chooser wrapping a plain-text SEND whose text is the app's store link.
        tap(a, R.id.list_of_communication, 1);
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralviren.kajol",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Row 2, More apps: opens the developer's store page.
        tap(a, R.id.list_of_communication, 2);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
                next(a).getDataString());
        tap(a, R.id.list_of_communication, 3);
        Intent rate = next(a);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.ralviren.kajol", rate.getDataString());
    }

    @Test
    public void sisterAppOpensInAppOrInStoreAndHomeComesBack() throws Exception {
        MainActivity a = home(null, 6);
        // A sister-app row opens a sheet with two choices instead of starting anything directly.
        tap(a, R.id.list_of_actress, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet's buttons are found by their label text.
        byText(sheet.getWindow().getDecorView(), "Open In App").performClick();
        assertFalse(sheet.isShowing());
        // Open In App switches the same activity to the sister app's feed of 2 items and changes
        // the title, without starting a new activity.
        shows(a, 2);
        assertEquals("Madhuri Dixit", text(a, R.id.txtAppName));

        // Drawer row 0 restores the app's own 6-item feed and its name.
        tap(a, R.id.left_drawer_list_view, 0);
        shows(a, 6);
        assertEquals("Kajol", text(a, R.id.txtAppName));

        tap(a, R.id.list_of_actress, 1);
        sheet = ShadowDialog.getLatestDialog();
        // Open In Play Store closes the sheet and views the market page of the second sister app's
        // package.
        byText(sheet.getWindow().getDecorView(), "Open In Play Store").performClick();
        assertFalse(sheet.isShowing());
        assertEquals("market://details?id=com.ralviren.kritisanon", next(a).getDataString());
    }

    @Test
    public void popupMenuSharesRatesListsAppsAndExits() throws Exception {
        MainActivity a = home(null, 6);
        a.findViewById(R.id.btnMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is taken from the shadow and called directly with each menu item, bypassing
        // the popup's UI.
        PopupMenu.OnMenuItemClickListener l = shadowOf(popup).getOnMenuItemClickListener();
        l.onMenuItemClick(popup.getMenu().findItem(R.id.share_app));
        assertEquals(Intent.ACTION_CHOOSER, next(a).getAction());
        l.onMenuItemClick(popup.getMenu().findItem(R.id.rate_us));
        assertEquals("market://details?id=com.ralviren.kajol", next(a).getDataString());
        l.onMenuItemClick(popup.getMenu().findItem(R.id.more_app));
        // For More apps only the developer-page part of the URL is checked.
        assertTrue(next(a).getDataString().contains("/developer?id="));
        // The three earlier items must leave the activity running; only Exit finishes it.
        assertFalse(a.isFinishing());
        l.onMenuItemClick(popup.getMenu().findItem(R.id.exit));
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesDrawerThenNeedsTwoPressesWithinTwoSeconds() throws Exception {
        MainActivity a = home(null, 6);
        DrawerLayout drawer = a.findViewById(R.id.activity_container);
        a.findViewById(R.id.btnMenu).performClick();
        idle(a, 400);
        // The first back only closes the open drawer and shows no toast.
        a.onBackPressed();
        idle(a, 400);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(0, ShadowToast.shownToastCount());

        // The second back only arms exit with a toast. The next press comes 2.5 s later, outside
        // the window, so it toasts again instead of exiting, which makes two toasts.
        a.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        idle(a, 2500);
        a.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        idle(a, 1500);
        // This press comes 1.5 s after the previous one, inside two seconds, so it finishes the
        // activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void themeButtonsRestartHomeInTheirColours() throws Exception {
        MainActivity a = home(null, 6);
        // Pairs of a theme button and the colour the title bar must get afterwards, ending on
        // theme1.
        int[][] themes = {{R.id.theme2, R.color.second_primary}, {R.id.theme3, R.color.third_primary},
                {R.id.theme1, R.color.first_primary}};
        java.util.Set<Integer> bars = new java.util.HashSet<>();
        for (int[] t : themes) {
            // A theme button finishes home and starts it again. The Intent it started is replayed
            // to build the new instance.
            a.findViewById(t[0]).performClick();
            assertTrue(a.isFinishing());
            a = home(next(a), 6);
            // The title bar's background must be a ColorDrawable for its colour to be read here.
            int bar = ((ColorDrawable) a.findViewById(R.id.rltTitleBar).getBackground()).getColor();
            assertEquals(a.getResources().getColor(t[1]), bar);
            bars.add(bar);
        }
        // Three distinct colours show that each button applied a different theme.
        assertEquals(3, bars.size());
    }

    @Test
    public void infoNewsPrivacyShowTheirPagesWithBack() throws Exception {
        Class<?>[] screens = {InfoActivity.class, NewsActivity.class, PrivacyActivity.class};
        String[][] pages = {{"info", "Information"}, {"news", "News"}, {"privacy_policy", "Privacy Policy"}};
        for (int i = 0; i < 3; i++) {
            // The unchecked cast lets one loop build all three screen classes.
            Activity a = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
            WebView web = a.findViewById(R.id.webView);
            // The loaded URL is base plus the page name, so this passes only when base equals
            // MAIN_URL.
            assertEquals(base + pages[i][0], shadowOf(web).getLastLoadedUrl());
            assertEquals(pages[i][1], text(a, R.id.txtTitle));
            a.findViewById(R.id.btnBack).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void appsCategoryListsSisterAppsAndOpensTheChosenFeedAtHome() throws Exception {
        // Reset so the check below counts only this screen's creation.
        Utils.clickAppsCategory = 0;
        WallpaperCategoryActivity c = Robolectric.buildActivity(WallpaperCategoryActivity.class).setup().get();
        assertEquals(1, Utils.clickAppsCategory);
        ListView apps = c.findViewById(R.id.listOfApps);
        // The list must hold 10 sister apps, and row 1's label is read from its txtItem view.
        assertEquals(10, apps.getAdapter().getCount());
        View row = apps.getAdapter().getView(1, null, apps);
        assertEquals("Kriti Sanon", ((TextView) row.findViewById(R.id.txtItem)).getText().toString());

        // Tapping row 1 finishes the screen and stores that row's label in
        // Constant.LAST_SELECTED_APP.
        apps.performItemClick(row, 1, 1);
        assertTrue(c.isFinishing());
        assertEquals("Kriti Sanon", Constant.LAST_SELECTED_APP);
        Intent in = next(c);
        assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
        assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Replaying the CLEAR_TOP Intent builds home on the chosen feed, 2 items, titled with the
        // chosen app's name.
        assertEquals("Kriti Sanon", text(home(in, 2), R.id.txtAppName));
    }
}
