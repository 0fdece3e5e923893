/*
 * Drives EditImageActivity in Robolectric against the local wallpaper server that setUp starts and
 * points the app's URLs at. Most tests open the activity on a 40 px PNG whose halves have two
 * colours, wait with waitFor for the image loader to post its results, click tools, and sample the
 * composed picture with px, which reads getOnlyBitmap at fractional coordinates. The nested Data
 * provider answers every query by echoing the URI path and the first selection argument, so the
 * way getFilePath resolves a URI can be read from the returned string.
 * EditImageActivity.selectColor is static, and the server and app constants are process-wide, so
 * state can carry from one test to the next.
 */
package com.ralviren.kajol.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.*;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.ralviren.kajol.R;
import com.ralviren.kajol.TestServer;
import com.ralviren.kajol.classes.Constant;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageTest {
    /**
     * LEFT fills the left half of the test PNG and RIGHT the right half, so sampling at x
     * fractions .25 and .75 shows whether the picture is flipped.
     */
    static final int LEFT = 0xFF806040, RIGHT = 0xFF4060A0;
    String base;

    @Before
    public void setUp() throws Exception {
        // start() reuses one server for all tests, points the app's main URL at it each time and
        // returns the base URL used to build image URLs.
        base = TestServer.start();
    }

    @Test
    public void showsWallpaperFromUrlAndLocalFile() throws Exception {
        EditImageActivity a = open(base + "images/121/Classic/classic1.png");
        waitFor(() -> a.originalBitmap != null);
        // The served image is 120 px wide, and its centre pixel is checked exactly.
        assertEquals(120, a.originalBitmap.getWidth());
        assertEquals(0xFFB42828, px(a, .5f, .5f));
        // The file sits under the app's files directory, whose path contains the package name.
        String path = png("local.png", 40, LEFT, RIGHT).getPath();
        assertTrue(path.contains("com.ralviren.kajol"));
        EditImageActivity b = Robolectric.buildActivity(EditImageActivity.class, intent(path)).setup().get();
        // For a local path originalBitmap is already set right after setup, before any waiting,
        // while the displayed drawable still arrives later.
        assertEquals(LEFT, b.originalBitmap.getPixel(5, 5));
        waitFor(() -> b.imgMainImage.getDrawable() != null);
        assertEquals(LEFT, px(b, .25f, .5f));
        assertEquals(RIGHT, px(b, .75f, .5f));
    }

    @Test
    public void toolsButtonTogglesToolButtons() throws Exception {
        EditImageActivity a = local();
        // The sticker panel is opened first so the next step can show that opening the tools hides
        // the sticker indicator.
        a.findViewById(R.id.btnSticker).performClick();
        a.btnTools.performClick();
        assertEquals(VISIBLE, a.llButtonCollection.getVisibility());
        // The tools button shows a highlight colour while the collection is open and turns back to
        // white when it closes.
        assertEquals(0xFFEEE8AA, a.btnTools.getCurrentTextColor());
        assertEquals(GONE, a.llIndicator.getVisibility());
        a.btnTools.performClick();
        assertEquals(GONE, a.llButtonCollection.getVisibility());
        assertEquals(Color.WHITE, a.btnTools.getCurrentTextColor());
    }

    @Test
    public void stickerPagesAddStickers() throws Exception {
        EditImageActivity a = local();
        a.findViewById(R.id.llSticker).performClick();
        // The wait targets page 1 because the pager builds the fragments beside the current page
        // only after the looper runs.
        waitFor(() -> a.fragmentsList.get(1).getView() != null);
        assertEquals(VISIBLE, a.llIndicator.getVisibility());
        assertEquals(9, a.pager.getAdapter().getCount());
        assertTrue(a.indicator instanceof CirclePageIndicator);
        assertEquals(VISIBLE, ((View) a.indicator).getVisibility());
        // Page 0 comes from ic_sticker_09 and shows its sticker 170 px wide; page 1 comes from
        // ic_sticker_01 at 70 px. Adding a sticker hides the indicator.
        assertStickerSize(a, 0, "ic_sticker_09/sticker1.png", 170);
        assertEquals(GONE, a.llIndicator.getVisibility());
        assertStickerSize(a, 1, "ic_sticker_01/Smileys_01(1).png", 70);
        assertEquals(2, a.stickerView.getStickerCount());
    }

    @Test
    public void filterThumbnailsSetFilterLayer() throws Exception {
        EditImageActivity a = local();
        // The filter list holds 20 rows, and row 2 applies effect/01.png.
        assertLayer(a, a.findViewById(R.id.btnFilter), a.recycleFilter, 20, a.imgFilterImage, "effect/01.png");
    }

    @Test
    public void frameAndOverlayThumbnailsSetTheirLayers() throws Exception {
        EditImageActivity a = local();
        // Picking the frame list closes the tool collection, so the tools are reopened before the
        // overlay is picked, and opening the overlay hides the frame list.
        a.btnTools.performClick();
        assertLayer(a, a.btnFrame, a.recycleFrame, 31, a.imgFrameImage, "frame/frame02.png");
        assertEquals(GONE, a.llButtonCollection.getVisibility());
        a.btnTools.performClick();
        assertLayer(a, a.btnOverlay, a.recycleOverlay, 17, a.imgOverlayImage, "overlay/paper2.png");
        assertEquals(GONE, a.recycleFrame.getVisibility());
    }

    @Test
    public void penDrawsInPickedColourAndResetClears() throws Exception {
        EditImageActivity a = local();
        a.findViewById(R.id.btnMagic).performClick();
        assertEquals(VISIBLE, a.ColorPicker_layout.getVisibility());
        View pen = a.findViewById(R.id.drawing_view);
        // The drawing view is already laid out after setup, so its width and height turn the
        // fractions into real touch points.
        int w = pen.getWidth(), h = pen.getHeight();
        // While the finger is down the colour picker and the tool row are hidden; lifting it
        // brings both back.
        touch(pen, MotionEvent.ACTION_DOWN, w * .2f, h * .4f);
        assertEquals(GONE, a.ColorPicker_layout.getVisibility());
        assertEquals(GONE, a.findViewById(R.id.llToolButton).getVisibility());
        touch(pen, MotionEvent.ACTION_UP, w * .3f, h * .4f);
        assertEquals(VISIBLE, a.ColorPicker_layout.getVisibility());
        assertEquals(VISIBLE, a.findViewById(R.id.llToolButton).getVisibility());
        // The default pen colour is black, and a stroke from .2 to .3 of the width covers the
        // sample point at .25.
        assertEquals(Color.BLACK, px(a, .25f, .4f));
        // The swatches are the first child of the picker's third child; clicking swatch 2 sets the
        // pen colour and tints selectedImage's background.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) a.ColorPicker_layout.getChildAt(2)).getChildAt(0);
        assertEquals(8, swatches.getChildCount());
        swatches.getChildAt(2).performClick();
        assertEquals(0xFFF44336, ((GradientDrawable) a.selectedImage.getBackground()).getColor().getDefaultColor());
        stroke(pen, w * .2f, w * .3f, h * .6f);
        assertEquals(0xFFF44336, px(a, .25f, .6f));
        // The earlier black stroke stays when the colour changes.
        assertEquals(Color.BLACK, px(a, .25f, .4f));
        a.btnReset.performClick();
        // Reset removes every stroke, so the original LEFT colour shows again at both heights.
        assertEquals(LEFT, px(a, .25f, .4f));
        assertEquals(LEFT, px(a, .25f, .6f));
        a.findViewById(R.id.btnFilter).performClick();
        stroke(pen, w * .2f, w * .3f, h * .5f);
        // With the filter panel open the pen no longer draws.
        assertEquals(LEFT, px(a, .25f, .5f));
    }

    @Test
    public void brightnessLightensDarkensAndResets() throws Exception {
        EditImageActivity a = local();
        a.btnTools.performClick();
        a.findViewById(R.id.btnBrightness).performClick();
        assertEquals(VISIBLE, a.rltBrightness.getVisibility());
        // Progress 100 is neutral (see setBrightnessLightensAboveAndDarkensBelowHundred); 150 must
        // push LEFT's 0x80/0x60/0x40 channels up and 50 must push them down.
        a.brightness.setProgress(150);
        int light = px(a, .25f, .5f);
        a.brightness.setProgress(50);
        int dark = px(a, .25f, .5f);
        assertTrue(Color.red(light) > 0x80 && Color.green(light) > 0x60 && Color.blue(light) > 0x40);
        assertTrue(Color.red(dark) < 0x80 && Color.green(dark) < 0x60 && Color.blue(dark) < 0x40);
        // Choosing none restores the unfiltered picture.
        a.findViewById(R.id.txtBrightnessNone).performClick();
        assertEquals(LEFT, px(a, .25f, .5f));
    }

    @Test
    public void flipMirrorsAndFlipsBack() throws Exception {
        EditImageActivity a = local();
        // Flipping mirrors the picture horizontally, so the halves swap, and a second flip
        // restores them.
        a.btnFlip.performClick();
        assertEquals(RIGHT, px(a, .25f, .5f));
        assertEquals(LEFT, px(a, .75f, .5f));
        a.btnFlip.performClick();
        assertEquals(LEFT, px(a, .25f, .5f));
        assertEquals(RIGHT, px(a, .75f, .5f));
        // images/none.png is not served, so no bitmap loads, and a flip must not create one.
        EditImageActivity none = Robolectric.buildActivity(EditImageActivity.class, intent(base + "images/none.png")).setup().get();
        none.btnFlip.performClick(); // no picture downloaded: nothing to flip
        assertNull(none.originalBitmap);
    }

    @Test
    public void addPhotoAddsPickedPngAsSticker() throws Exception {
        EditImageActivity a = local();
        // With the storage permissions granted, the add-photo button opens the picker at once
        // instead of asking for them.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.btnTools.performClick();
        a.btnAddPhoto.performClick();
        // The activity starts a chooser for a result; the GET_CONTENT intent it wraps is in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // -1 is Activity.RESULT_OK, and each picked file becomes a new sticker.
        a.onActivityResult(Constant.ADD_PIC, -1, new Intent().setData(Uri.fromFile(png("p1.png", 80, Color.CYAN, Color.CYAN))));
        a.onActivityResult(Constant.ADD_PIC, -1, new Intent().setData(Uri.fromFile(png("p2.png", 40, Color.MAGENTA, Color.YELLOW))));
        assertEquals(2, a.stickerView.getStickerCount());
        Bitmap b = a.getOnlyBitmap();
        int cx = b.getWidth() / 2, cy = b.getHeight() / 2;
        // Near the centre the later 40 px picture lies over the 80 px cyan one: 10 px either side
        // hits its magenta and yellow halves, while 30 px to the left lies beyond it and shows
        // cyan.
        assertEquals(Color.MAGENTA, b.getPixel(cx - 10, cy));
        assertEquals(Color.YELLOW, b.getPixel(cx + 10, cy));
        assertEquals(Color.CYAN, b.getPixel(cx - 30, cy));
    }

    @Test
    public void backClosesPanelThenConfirmsExitAndHomeGoesHome() throws Exception {
        EditImageActivity a = local();
        a.btnTools.performClick();
        a.findViewById(R.id.btnBrightness).performClick();
        // The first back press only closes the open brightness panel without a dialog; the second
        // asks for exit confirmation, and confirming finishes the activity.
        a.onBackPressed();
        assertEquals(GONE, a.rltBrightness.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onBackPressed();
        assertEquals("Are You Sure To Exit ?", confirm());
        assertTrue(a.isFinishing());
        EditImageActivity b = local();
        b.btnTools.performClick();
        ViewGroup tools = b.llButtonCollection;
        // The last child of the tool collection goes home: after confirmation it starts
        // MainActivity with exactly FLAG_ACTIVITY_CLEAR_TOP and finishes.
        tools.getChildAt(tools.getChildCount() - 1).performClick();
        assertEquals("Are You Sure To Go Home Screen?", confirm());
        Intent next = shadowOf(b).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(b.isFinishing());
    }

    @Test
    public void backClosesPanelsInFixedOrder() throws Exception {
        EditImageActivity a = local();
        // Back closes panels in this order, one per press: after press i, entries 0..i are hidden
        // and the rest stay visible.
        View[] order = {a.llIndicator, a.recycleFilter, a.ColorPicker_layout, a.recycleOverlay, a.recycleFrame, a.rltBrightness};
        for (View v : order) v.setVisibility(VISIBLE);
        EditImageActivity.selectColor = Color.RED;
        for (int i = 0; i < order.length; i++) {
            a.onBackPressed();
            for (int j = 0; j < order.length; j++) assertEquals(j <= i ? GONE : VISIBLE, order[j].getVisibility());
            // selectColor stays RED while the indicator and filter list close; closing the colour
            // picker on the third press sets it to 0, and it stays 0.
            assertEquals(i < 2 ? Color.RED : 0, EditImageActivity.selectColor);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // Once every panel is closed, back shows the exit dialog.
        a.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void setBrightnessLightensAboveAndDarkensBelowHundred() {
        // Drawn through setBrightness, grey 128 is unchanged at 100, turns white at 200 and black
        // at 0; 150 gives about 191, close to halfway to 255, and 50 gives about 64, half of 128.
        int grey = 0xFF808080;
        assertEquals(grey, filtered(100, grey));
        assertEquals(Color.WHITE, filtered(200, grey));
        assertEquals(Color.BLACK, filtered(0, grey));
        int light = filtered(150, grey), dark = filtered(50, grey);
        assertEquals(191, Color.red(light), 2);
        assertEquals(64, Color.red(dark), 2);
        // Lightening also raises a fully transparent pixel's alpha to about 127, while darkening
        // leaves it at 0.
        assertEquals(127, Color.alpha(filtered(150, 0)), 2);
        assertEquals(0, Color.alpha(filtered(50, 0)));
    }

    @Test
    public void changeBitmapContrastScalesAroundMidGrey() throws Exception {
        EditImageActivity a = local();
        // With 0.5 each channel's distance from 128 grows by 1.5 and is clamped: 200 becomes 236
        // (0xEC), 50 becomes 11 (0x0B), 0 stays 0, 128 stays 128 and 255 stays 255.
        Bitmap src = Bitmap.createBitmap(new int[]{0xFFC83200, 0xFF80FFFF}, 2, 1, Bitmap.Config.ARGB_8888);
        Bitmap out = a.changeBitmapContrast(src, .5f);
        assertEquals(src.getConfig(), out.getConfig());
        assertEquals(0xFFEC0B00, out.getPixel(0, 0));
        assertEquals(0xFF80FFFF, out.getPixel(1, 0));
        // A contrast of 0 leaves every pixel unchanged.
        assertTrue(src.sameAs(a.changeBitmapContrast(src, 0)));
    }

    @Test
    public void stickerPagesListTheirAssets() throws Exception {
        EditImageActivity a = local();
        a.findViewById(R.id.btnSticker).performClick();
        // Page p lists the ic_sticker_0p assets, except page 0, which lists ic_sticker_09. Each
        // item is an asset URI under ///android_asset/, and each item view ends up with a
        // drawable.
        for (int p = 0; p < 9; p++) {
            a.pager.setCurrentItem(p);
            int page = p;
            waitFor(() -> a.fragmentsList.get(page).getView() != null);
            GridView grid = a.fragmentsList.get(p).getView().findViewById(R.id.gridViewSticker);
            String dir = "ic_sticker_0" + (p == 0 ? 9 : p);
            assertEquals(dir, a.getAssets().list(dir).length, grid.getAdapter().getCount());
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                String item = (String) grid.getAdapter().getItem(i);
                assertTrue(item, item.startsWith("///android_asset/" + dir + "/"));
                assertNotNull(item, ((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable());
            }
        }
    }

    @Test
    public void getFilePathResolvesFileContentAndDocumentUris() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The three authorities in the first array all map to Data. Each documents authority gets
        // a ResolveInfo for PROVIDER_INTERFACE, so the platform counts it as a document provider.
        for (String auth : new String[]{"pics", "downloads", "media"}) Robolectric.setupContentProvider(Data.class, auth);
        for (String auth : new String[]{"com.android.externalstorage.documents",
                "com.android.providers.downloads.documents", "com.android.providers.media.documents"}) {
            ResolveInfo ri = new ResolveInfo();
            ri.providerInfo = new ProviderInfo();
            ri.providerInfo.authority = auth;
            ri.providerInfo.packageName = auth;
            ri.providerInfo.name = "P";
            shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), ri);
        }
        // A file URI resolves to its own path, with the space kept.
        assertEquals("/sdcard/a b.png", EditImageActivity.getFilePath(c, Uri.fromFile(new File("/sdcard/a b.png"))));
        // A plain content URI is queried as is, so Data echoes /x plus its path.
        assertEquals("/x/images/7", EditImageActivity.getFilePath(c, Uri.parse("content://pics/images/7")));
        // A primary external-storage document resolves against the external storage directory
        // without a query.
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.png", EditImageActivity.getFilePath(c,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:DCIM/a.png")));
        // A downloads document id is queried as a public_downloads URI ending in that id.
        assertEquals("/x/public_downloads/12", EditImageActivity.getFilePath(c,
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "12")));
        // For "image:42" the images media URI is queried with 42 as the selection argument, which
        // Data echoes after '?'.
        assertEquals("/x/external/images/media?42", EditImageActivity.getFilePath(c,
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42")));
        // An unknown authority and an http URI both give null.
        assertNull(EditImageActivity.getFilePath(c, Uri.parse("content://nobody/1")));
        assertNull(EditImageActivity.getFilePath(c, Uri.parse("http://127.0.0.1/a.png")));
    }

    /**
     * Each query returns one row, in the column that the caller's projection names, holding "/x" +
     * path and, when there are selection arguments, "?" + the first one.
     */
    public static class Data extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
            MatrixCursor cur = new MatrixCursor(p);
            cur.addRow(new Object[]{"/x" + u.getPath() + (args == null ? "" : "?" + args[0])});
            return cur;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Draws one pixel of the colour through the brightness filter onto a transparent 1x1 bitmap,
     * so the result shows the filter's effect on alpha as well as on colour.
     */
    private static int filtered(int progress, int colour) {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColorFilter(EditImageActivity.setBrightness(progress));
        new Canvas(b).drawBitmap(Bitmap.createBitmap(new int[]{colour}, 1, 1, Bitmap.Config.ARGB_8888), 0, 0, p);
        return b.getPixel(0, 0);
    }

    /**
     * Clicking the first grid item adds that sticker. The asset is treated as 96 px across: the
     * run of the centre colour along its row 48 is scaled by size/96 and compared, within 3, with
     * the count across the composed picture's middle row. For example, a run of 48 at size 70
     * expects 35.
     */
    private void assertStickerSize(EditImageActivity a, int page, String asset, int size) throws Exception {
        GridView grid = a.fragmentsList.get(page).getView().findViewById(R.id.gridViewSticker);
        grid.performItemClick(null, 0, 0);
        Bitmap s = BitmapFactory.decodeStream(a.getAssets().open(asset));
        int colour = s.getPixel(48, 48), run = 0, shown = 0;
        for (int x = 0; x < 96; x++) run += s.getPixel(x, 48) == colour ? 1 : 0;
        Bitmap b = a.getOnlyBitmap();
        for (int x = 0; x < b.getWidth(); x++) shown += b.getPixel(x, b.getHeight() / 2) == colour ? 1 : 0;
        assertEquals(run * size / 96f, shown, 3);
    }

    /**
     * Row 2 must put that asset's bitmap in the layer and move the selection mark to itself; row 0
     * must clear the layer to transparent and take the mark back.
     */
    private void assertLayer(EditImageActivity a, View button, RecyclerView list, int count, ImageView layer, String asset) throws Exception {
        button.performClick();
        // The rows bind only after layout, so the wait targets view holder 2 before any row is
        // clicked.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(VISIBLE, list.getVisibility());
        assertEquals(count, list.getAdapter().getItemCount());
        row(list, 2, R.id.imgRow).performClick();
        // The click posts its result to the main looper, so the looper is run before the layer is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bitmap(layer).sameAs(BitmapFactory.decodeStream(a.getAssets().open(asset))));
        assertEquals(VISIBLE, row(list, 2, R.id.imgSelected).getVisibility());
        assertEquals(GONE, row(list, 1, R.id.imgSelected).getVisibility());
        row(list, 0, R.id.imgRow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap none = bitmap(layer);
        assertEquals(0, Color.alpha(none.getPixel(none.getWidth() / 2, none.getHeight() / 2)));
        assertEquals(0, Color.alpha(none.getPixel(0, 0)));
        assertEquals(VISIBLE, row(list, 0, R.id.imgSelected).getVisibility());
        assertEquals(GONE, row(list, 2, R.id.imgSelected).getVisibility());
    }

    private static View row(RecyclerView list, int pos, int id) {
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private static Bitmap bitmap(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and only the action and position matter
        // here.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void stroke(View v, float x0, float x1, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y);
        // The MOVE at the midpoint between DOWN and UP gives the pen a path segment along row y.
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        touch(v, MotionEvent.ACTION_UP, x1, y);
    }

    /**
     * Fractions map to pixels of the composed bitmap; for a 400 px width, .25 gives x = 100.
     */
    private static int px(EditImageActivity a, float fx, float fy) {
        Bitmap b = a.getOnlyBitmap();
        return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
    }

    /**
     * Reads the latest dialog's message, confirms with the positive button and runs the looper so
     * the work it posts is done.
     */
    private static String confirm() throws Exception {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(d).getMessage().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static Intent intent(String image) {
        return new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class).putExtra(Constant.IMAGE, image);
    }

    private static EditImageActivity open(String image) throws Exception {
        EditImageActivity a = Robolectric.buildActivity(EditImageActivity.class, intent(image)).setup().get();
        waitFor(() -> a.imgMainImage.getDrawable() != null);
        return a;
    }

    /** Picasso batches its results on a delayed message, so the clock must move while waiting. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 200 rounds, each a 25 ms sleep plus 100 ms of looper time, then a final second so
        // late batches arrive.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static EditImageActivity local() throws Exception {
        // Each call rewrites local.png at 40 px, so every test starts from the same picture.
        return open(png("local.png", 40, LEFT, RIGHT).getPath());
    }

    /** A square PNG in the app's files: left half one colour, right half the other. */
    private static File png(String name, int size, int left, int right) throws Exception {
        // For a width of 40, columns 20 to 39 get the right colour over the left fill.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(left);
        for (int x = size / 2; x < size; x++) for (int y = 0; y < size; y++) b.setPixel(x, y, right);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
