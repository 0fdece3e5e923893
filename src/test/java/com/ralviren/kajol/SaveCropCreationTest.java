/*
 * Robolectric tests, run with native graphics, for the image editor and My Creations. They cover
 * saving to the "Kajol" folder in the app files dir only after an edit, the storage permission
 * request, and sharing through `FileProvider`. They also cover the crop round trip with
 * `CropImageActivity`, the My Creations gallery, and `deleteFileFromMediaStore`. `setUp` registers
 * a fake MediaStore provider whose deletes are recorded in `asked` and answered with `rows`, then
 * grants storage permissions. `editor()` opens the editor on a URL or file path and moves the
 * clock until the image is shown. `crop()` records the crop request in `sent`, so a test can read
 * its temp file and feed a result back.
 */
package com.ralviren.kajol;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.ralviren.kajol.activity.CropImageActivity;
import com.ralviren.kajol.activity.EditImageActivity;
import com.ralviren.kajol.activity.MyCreationActivity;
import com.ralviren.kajol.classes.Constant;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveCropCreationTest {

    /**
     * URL of a wallpaper served by `TestServer`, set fresh in each `setUp`.
     */
    private String wallpaper;
    /**
     * Folder where saved creations are expected to appear; `saved()` lists it.
     */
    private File dir;
    /**
     * First selection argument of each media store delete, in call order.
     */
    private final List<String> asked = new ArrayList<>();
    /**
     * Row count the fake media store reports for every delete. The retry test varies it.
     */
    private int rows;
    /**
     * Last crop request started from the editor. Its "Picture" extra is the temp file path, and
     * its intent is handed back through `receiveResult`.
     */
    private IntentForResult sent;

    /** The media store: records deletes, reports `rows` rows deleted. */
    private final ContentProvider media = new ContentProvider() {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        public int delete(Uri u, String s, String[] a) {
            // Every delete must target the external files URI with selection "_data=?". Joining
            // both into one string shows them together when the check fails.
            assertEquals(MediaStore.Files.getContentUri("external") + " _data=?", u + " " + s);
            asked.add(a[0]);
            return rows;
        }
    };

    @Before
    public void setUp() throws Exception {
        wallpaper = TestServer.start() + "images/121/Classic/classic1.png";
        // Reports external storage as mounted before any activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(getApplication().getFilesDir(), "Kajol");
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        Field roots = FileProvider.class.getDeclaredField("sCache"); // an earlier test's files dir
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Grants both storage permissions by default. `saveWritesOnceUntilEdited` denies read
        // access first to test the request.
        shadowOf(getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Advances the main looper's clock by `ms` and runs every task due within that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the editor; waits, moving the clock for Picasso, for the image. */
    private static EditImageActivity editor(String image) throws Exception {
        // The `Constant.IMAGE` extra may be a remote URL or a local file path; the tests use both.
        EditImageActivity a = Robolectric.buildActivity(EditImageActivity.class, new Intent(
                getApplication(), EditImageActivity.class).putExtra(Constant.IMAGE, image)).setup().get();
        ImageView main = a.findViewById(R.id.imgMainImage);
        // Each poll advances the clock by 50 ms so that delayed image loading can finish. A
        // further 1000 ms then lets any remaining posted work run.
        TestServer.idleUntil(() -> {
            idle(50);
            return main.getDrawable() != null;
        });
        idle(1000);
        return a;
    }

    private File[] saved() {
        // `listFiles` returns null when the folder is missing or is not a directory; that case is
        // turned into an empty array.
        File[] f = dir.listFiles();
        // Save names are 13 digits followed by "image.jpg". Because the digit counts are equal,
        // sorting by name is sorting by number, so index 0 is the lower, earlier one.
        Arrays.sort(f = f == null ? new File[0] : f);
        return f;
    }

    private static String snackbar(Activity a) {
        // Idles 10 ms so the snackbar is shown before its text is read.
        idle(10);
        return ((TextView) a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static int centreRed(File f) {
        Bitmap b = BitmapFactory.decodeFile(f.getPath());
        // Takes bits 16 to 23 of the ARGB pixel at the centre, which is the red channel. For
        // example, 0xFFC81E1E gives 0xC8 = 200.
        return (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) >> 16) & 0xff;
    }

    private static void stroke(EditImageActivity a) {
        // Opens the drawing tool before sending the touches.
        a.findViewById(R.id.btnMagic).performClick();
        View pen = a.findViewById(R.id.drawing_view);
        // `MotionEvent` action codes: 0 is down, 2 is move, 1 is up.
        int[] downMoveUp = {0, 2, 1};
        for (int i = 0; i < 3; i++) { // a pen stroke across the middle
            // Touch x runs through 1/4, 2/4 and 3/4 of the pen view's width at half its height;
            // for a width of 400, that is 100, 200 and 300.
            pen.dispatchTouchEvent(MotionEvent.obtain(0, 0, downMoveUp[i], pen.getWidth() * (i + 1) / 4f, pen.getHeight() / 2f, 0));
        }
    }

    /** Taps Crop and opens the crop screen it asks for. */
    private ActivityController<CropImageActivity> crop(EditImageActivity a) {
        // Crop uses `startActivityForResult`. The crop screen is built from that intent, and its
        // result is delivered later with `receiveResult`.
        a.findViewById(R.id.btnCrop).performClick();
        sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), sent.intent.getComponent().getClassName());
        return Robolectric.buildActivity(CropImageActivity.class, sent.intent).setup();
    }

    private static Bitmap shown(Activity a) {
        return bitmap(((ImageView) a.findViewById(R.id.imgMainImage)).getDrawable());
    }

    private static Bitmap bitmap(Object drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private static void copy(String png, File to) throws Exception {
        // Source PNGs are read from the server stub data, relative to the working directory.
        Files.copy(new File("stubs/server/data/121/Classic/" + png).toPath(), to.toPath());
    }

    @Test
    public void saveWritesOnceUntilEdited() throws Exception {
        // With read permission denied, Save writes nothing and asks for `READ_EXTERNAL_STORAGE`
        // instead.
        shadowOf(getApplication()).denyPermissions(READ_EXTERNAL_STORAGE);
        EditImageActivity a = editor(wallpaper);
        View save = a.findViewById(R.id.btnSave);
        save.performClick();
        assertEquals(0, saved().length);
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        save.performClick();
        // Once permission is granted, one file is saved, named like "1700000000000image.jpg", and
        // showing the red wallpaper.
        assertEquals("Save Successfully To My Creation", snackbar(a));
        assertEquals(1, saved().length);
        assertTrue(saved()[0].getName().matches("\\d{13}image\\.jpg"));
        assertTrue(centreRed(saved()[0]) > 150); // the red wallpaper

        // Saving again without an edit only shows "Image Already Save" and writes nothing.
        save.performClick();
        assertEquals("Image Already Save", snackbar(a));
        assertEquals(1, saved().length);
        // Opening the brightness tool is only checked to show its seek bar.
        a.findViewById(R.id.btnBrightness).performClick();
        assertTrue(a.findViewById(R.id.seekBrightness).isShown());

        // A pen stroke across the centre is an edit, so the next save writes a second file whose
        // centre pixel has little red.
        stroke(a);
        save.performClick();
        assertEquals(2, saved().length);
        assertTrue(centreRed(saved()[1]) < 60); // the stroke
    }

    @Test
    public void flipAndAddedPhotoAreEdits() throws Exception {
        File png = new File(getApplication().getFilesDir(), "photo.png");
        copy("classic2.png", png);
        // Opens the editor on a local file path instead of a URL.
        EditImageActivity a = editor(png.getPath());
        View save = a.findViewById(R.id.btnSave);
        // The first save writes one file; a flip counts as an edit, so the next save writes a
        // second.
        save.performClick();
        a.findViewById(R.id.btnFlip).performClick();
        save.performClick();
        assertEquals(2, saved().length);

        a.findViewById(R.id.btnAddPhoto).performClick();
        // Answers the add-photo request with the PNG's file Uri. That adds one sticker, which also
        // counts as an edit, so a third file is saved.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        assertEquals(1, ((StickerView) a.findViewById(R.id.stickerView)).getStickerCount());
        save.performClick();
        assertEquals(3, saved().length);
    }

    @Test
    public void shareSendsProviderUri() throws Exception {
        EditImageActivity a = editor(wallpaper);
        // The first share saves the unsaved image and sends it. The second share reuses that file,
        // so the folder still holds one file.
        for (int i = 0; i < 2; i++) { // again: no new save
            a.findViewById(R.id.btnShare).performClick();
            assertEquals(1, saved().length);
            Intent send = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND + " image/* https://play.google.com/store/apps/details?id=com.ralviren.kajol",
                    send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The shared Uri is the app's provider authority, then "creations/", then the saved
            // file's name.
            assertEquals("content://com.ralviren.kajol.provider/creations/" + saved()[0].getName(), uri.toString());
            byte[] shared = new byte[(int) saved()[0].length()];
            try (InputStream in = a.getContentResolver().openInputStream(uri)) {
                in.read(shared);
            }
            // Bytes read back through the content resolver must equal the file on disk, which
            // shows the provider maps the Uri to that file.
            assertArrayEquals(Files.readAllBytes(saved()[0].toPath()), shared);
        }
    }

    @Test
    public void cropDoneReplacesImageAndClearsLayers() throws Exception {
        EditImageActivity a = editor(wallpaper);
        // Builds up layers before cropping: the first sticker, frame 1 (200 px wide), brightness
        // at 50, and a pen stroke.
        a.findViewById(R.id.btnSticker).performClick();
        idle(100);
        GridView stickers = a.findViewById(R.id.gridViewSticker);
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        a.findViewById(R.id.btnFrame).performClick();
        idle(100);
        ((RecyclerView) a.findViewById(R.id.recycleFrame)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgRow).performClick();
        ImageView frame = a.findViewById(R.id.imgFrame);
        StickerView stickerView = a.findViewById(R.id.stickerView);
        assertEquals(1, stickerView.getStickerCount());
        assertEquals(200, bitmap(frame.getDrawable()).getWidth());
        ((SeekBar) a.findViewById(R.id.seekBrightness)).setProgress(50);
        stroke(a);

        CropImageActivity c = crop(a).get();
        File temp = new File(sent.intent.getStringExtra("Picture"));
        CropImageView view = c.findViewById(R.id.cropImageView);
        Bitmap whole = bitmap(view.getDrawable());
        // Done finishes the crop screen and deletes the temp file. It also asks the media store to
        // delete that file's canonical path.
        c.findViewById(R.id.btnDoneCrop).performClick();
        assertTrue(c.isFinishing());
        assertFalse(temp.exists());
        assertEquals(temp.getCanonicalPath(), asked.get(0));

        // The editor is handed `RESULT_CANCELED` with no data, yet the checks below still expect
        // the cropped image to replace the shown one.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        Bitmap cropped = shown(a);
        assertTrue(cropped.getWidth() < whole.getWidth() && cropped.getHeight() < whole.getHeight());
        // The shown bitmap must be smaller in both dimensions than the full image and equal to the
        // crop view's cropped output.
        assertTrue(cropped.sameAs(view.getCroppedImage()));
        // Cropping clears the layers: no stickers remain and the frame drawable reverts to one 64
        // px wide.
        assertEquals(0, stickerView.getStickerCount());
        assertEquals(64, bitmap(frame.getDrawable()).getWidth()); // effect/original.png
        Bitmap seen = a.getOnlyBitmap(); // the background, darkened once
        // Compares the pixel one eighth of the way in on each axis between the shown crop and
        // `getOnlyBitmap`.
        assertEquals(cropped.getPixel(cropped.getWidth() / 8, cropped.getHeight() / 8), seen.getPixel(seen.getWidth() / 8, seen.getHeight() / 8));
        View pen = a.findViewById(R.id.drawing_view);
        // Draws the pen view onto a fresh transparent bitmap and requires it to stay fully
        // transparent, which shows the stroke was cleared.
        Bitmap strokes = Bitmap.createBitmap(pen.getWidth(), pen.getHeight(), Bitmap.Config.ARGB_8888);
        pen.draw(new Canvas(strokes));
        assertTrue(strokes.sameAs(Bitmap.createBitmap(pen.getWidth(), pen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void cropBackKeepsImage() throws Exception {
        EditImageActivity a = editor(wallpaper);
        Bitmap before = shown(a);
        // Round 0 leaves through the toolbar arrow, the first child of the Done button's parent;
        // round 1 uses the system back button.
        for (int i = 0; i < 2; i++) {
            ActivityController<CropImageActivity> c = crop(a);
            if (i == 0) { // the back arrow on the crop screen
                ((ViewGroup) c.get().findViewById(R.id.btnDoneCrop).getParent()).getChildAt(0).performClick();
            } else { // the system back button
                c.get().onBackPressed();
            }
            assertTrue(c.get().isFinishing());
            // Drives the crop screen to destroyed before checking that its temp file is gone.
            c.pause().stop().destroy();
            assertFalse(new File(sent.intent.getStringExtra("Picture")).exists());
            shadowOf(a).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
            // `assertSame` requires the very same `Bitmap` instance, so cancelling a crop leaves
            // the editor's image untouched.
            assertSame(before, shown(a));
        }
    }

    @Test
    public void myCreationsListsSavesAndOpensOne() throws Exception {
        EditImageActivity a = editor(wallpaper);
        // Save, stroke, save gives exactly two files for My Creations to list.
        a.findViewById(R.id.btnSave).performClick();
        stroke(a);
        a.findViewById(R.id.btnSave).performClick();

        MyCreationActivity m = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        idle(100);
        GridView grid = m.findViewById(R.id.gridOfFrameCategory);
        assertEquals(View.GONE, m.findViewById(R.id.rltNoImage).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Child 1 must already show a thumbnail after 100 ms of idling.
        assertNotNull(((ImageView) grid.getChildAt(1)).getDrawable());

        grid.getChildAt(1).performClick();
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), open.getComponent().getClassName());
        String path = open.getStringExtra(Constant.IMAGE);
        // Tapping a thumbnail opens the editor with the adapter item at that position, which is
        // the path of one of the saved files. The editor can then load it.
        assertEquals(grid.getItemAtPosition(1), path);
        assertTrue(Arrays.asList(saved()).contains(new File(path)));
        assertNotNull(shown(editor(path)));
    }

    @Test
    public void myCreationsPlaceholderWithoutFolder() throws Exception {
        ActivityController<MyCreationActivity> c = Robolectric.buildActivity(MyCreationActivity.class).setup();
        MyCreationActivity m = c.get();
        // With no "Kajol" folder, the grid is `GONE`, the placeholder is `VISIBLE`, and the image
        // list is empty.
        assertEquals(View.VISIBLE, m.findViewById(R.id.rltNoImage).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.gridOfFrameCategory).getVisibility());
        assertTrue(m.getImagesFromFilesDir().isEmpty());

        // A plain file in the folder's place still yields an empty list.
        assertTrue(dir.createNewFile()); // a file, not a folder
        assertTrue(m.getImagesFromFilesDir().isEmpty());

        assertTrue(dir.delete() && dir.mkdirs());
        copy("classic1.png", new File(dir, "1image.jpg"));
        // Pause then resume must reload the list, so the count goes from empty to one file.
        c.pause().resume();
        assertEquals(1, ((GridView) m.findViewById(R.id.gridOfFrameCategory)).getAdapter().getCount());
    }

    @Test
    public void mediaStoreDeleteRetriesAbsolutePathForMissedLink() throws Exception {
        File real = new File(getApplication().getFilesDir(), "real.jpg");
        assertTrue(real.createNewFile());
        File link = Files.createSymbolicLink(new File(real.getParentFile(), "link.jpg").toPath(), real.toPath()).toFile();
        // Round 0 uses the link with 0 rows found by canonical path, so a second delete with the
        // link's absolute path follows. Round 1 uses the link but finds 1 row, so there is no
        // retry. Round 2 uses the real file with 0 rows and still asks only once, with the
        // canonical path.
        for (int i = 0; i < 3; i++) {
            asked.clear();
            rows = i % 2; // rows found by canonical path
            CropImageActivity.deleteFileFromMediaStore(getApplication().getContentResolver(), i < 2 ? link : real);
            assertEquals(i == 0 ? Arrays.asList(real.getCanonicalPath(), link.getAbsolutePath())
                    : Arrays.asList(real.getCanonicalPath()), asked);
        }
    }
}
