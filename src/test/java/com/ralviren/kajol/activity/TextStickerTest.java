/*
 * Robolectric tests for the text-sticker screen and its helpers: each UI test writes a small PNG,
 * opens the image editor on it, taps its text button and builds the sticker screen from the intent
 * the editor started for result. Stickers added there are checked through the editor's static
 * stickerView, so counts are always compared with a value read after opening. Native graphics mode
 * gives real bitmap pixels, which the trim and ink checks read. The last two tests call the static
 * trim and Button_Animation directly, with no activity.
 */
package com.ralviren.kajol.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralviren.kajol.R;
import com.ralviren.kajol.classes.Button_Animation;
import com.ralviren.kajol.classes.Constant;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {

    /** Opens the editor on a local picture, taps its text button and starts the screen it asked for. */
    private AddTextStickerActivity openFromEditor() throws Exception {
        // The editor is given only a file path, so a 60×40 transparent PNG is written to the app's
        // files directory first.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class,
                new Intent().putExtra(Constant.IMAGE, png.getPath())).setup().get();
        edit.findViewById(R.id.btnText).performClick();
        // If the button started nothing for result, this returns null and the test fails here with
        // a NullPointerException.
        Intent next = shadowOf(edit).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddTextStickerActivity.class, next).setup().get();
    }

    /** The user taps the box (it takes focus; Robolectric tracks the activity's focus apart) and types. */
    private static void type(Activity a, EditText edt, String text) {
        edt.requestFocus();
        shadowOf(a).setCurrentFocus(edt);
        edt.setText(text);
    }

    private static RecyclerView.ViewHolder row(Activity a, int list, int position) {
        // Draining the main looper lets pending RecyclerView layout run;
        // findViewHolderForAdapterPosition gives null for a row not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position);
    }

    private static int fill(RecyclerView.ViewHolder h) {
        // Casts the row background to GradientDrawable and takes its color list's default as the
        // fill; any other background type throws ClassCastException.
        return ((GradientDrawable) h.itemView.getBackground()).getColor().getDefaultColor();
    }

    @SuppressWarnings("unchecked")
    private static Bitmap lastSticker() throws Exception {
        // StickerView exposes only a count, so the private "stickers" list is read by reflection;
        // the newest sticker is its last element, and an empty list throws.
        Field f = StickerView.class.getDeclaredField("stickers");
        f.setAccessible(true);
        List<Sticker> stickers = (List<Sticker>) f.get(EditImageActivity.stickerView);
        return ((BitmapDrawable) stickers.get(stickers.size() - 1).getDrawable()).getBitmap();
    }

    @Test
    public void doneAddsTrimmedTextStickerAndSecondTapWaits() throws Exception {
        AddTextStickerActivity a = openFromEditor();
        // A baseline is read because the static stickerView is shared with the editor, so its
        // count need not start at zero.
        int before = EditImageActivity.stickerView.getStickerCount();
        EditText edt = a.findViewById(R.id.edtText);
        type(a, edt, "Hello");
        // Assumes the colour list shows R.array.colors in order, so row 1 holds the second colour.
        int second = a.getResources().getIntArray(R.array.colors)[1];
        View swatch = row(a, R.id.recycleColor, 1).itemView;
        swatch.performClick();
        // The tap must start an animation driven by Button_Animation.
        assertTrue(swatch.getAnimation().getInterpolator() instanceof Button_Animation);
        assertEquals(second, edt.getCurrentTextColor());
        assertEquals(second, ((ColorDrawable) a.findViewById(R.id.imgColorIndicator).getBackground()).getColor());

        a.findViewById(R.id.btnFont).performClick();
        ((TextView) row(a, R.id.recycleFont, 1).itemView).performClick();
        // The tapped font row gets the 0xFFFFEB3B fill and the others, here row 0, stay white.
        assertEquals(0xFFFFEB3B, fill(row(a, R.id.recycleFont, 1)));
        assertEquals(Color.WHITE, fill(row(a, R.id.recycleFont, 0)));

        a.findViewById(R.id.btnCenter).performClick();
        assertEquals(Gravity.CENTER, edt.getGravity());
        a.findViewById(R.id.btnTextSize).performClick();
        ((SeekBar) a.findViewById(R.id.seekBarTextSize)).setProgress(40);
        // getTextSize reports pixels, and progress 40 must come out as 60.
        assertEquals(60f, edt.getTextSize(), 0.01f);

        a.findViewById(R.id.btnDoneText).performClick();
        assertEquals(before + 1, EditImageActivity.stickerView.getStickerCount());
        // Done reports Constant.TEXT as the result code, not RESULT_OK.
        assertEquals(Constant.TEXT, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        Bitmap bm = lastSticker();
        // Narrower and shorter than the edit box, so the sticker is the cropped text rather than a
        // snapshot of the whole box; the message prints both widths on failure.
        assertTrue(bm.getWidth() + " vs " + edt.getWidth(), bm.getWidth() > 0 && bm.getWidth() < edt.getWidth());
        assertTrue(bm.getHeight() < edt.getHeight());
        boolean leftInk = false, topInk = false;
        // Ink in column 0 and row 0 shows the left and top blank margins were cut off; the right
        // and bottom edges are not checked.
        for (int y = 0; y < bm.getHeight(); y++) leftInk |= Color.alpha(bm.getPixel(0, y)) != 0;
        for (int x = 0; x < bm.getWidth(); x++) topInk |= Color.alpha(bm.getPixel(x, 0)) != 0;
        assertTrue("trimmed to ink", leftInk && topInk);

        // A second Done after finishing must only show the "Please Wait" toast and add no sticker.
        a.findViewById(R.id.btnDoneText).performClick();
        assertEquals("Please Wait", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, EditImageActivity.stickerView.getStickerCount());
    }

    @Test
    public void backClosesWithoutStickerAndBlankDoneAddsNothingVisible() throws Exception {
        AddTextStickerActivity a = openFromEditor();
        int before = EditImageActivity.stickerView.getStickerCount();
        type(a, a.findViewById(R.id.edtText), "Hello");
        // Back finishes without setting a result, so the code is RESULT_CANCELED and the count is
        // unchanged.
        a.findViewById(R.id.btnBackAddTextSticker).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(before, EditImageActivity.stickerView.getStickerCount());

        a = openFromEditor();
        // Whitespace-only text still adds a sticker, read here as the last one, but every pixel
        // must be transparent.
        type(a, a.findViewById(R.id.edtText), "   ");
        a.findViewById(R.id.btnDoneText).performClick();
        Bitmap bm = lastSticker();
        for (int x = 0; x < bm.getWidth(); x++) {
            for (int y = 0; y < bm.getHeight(); y++) assertEquals(0, Color.alpha(bm.getPixel(x, y)));
        }
    }

    @Test
    public void trimCropsMarginsAndKeepsBlankBitmap() {
        Bitmap b = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.TRANSPARENT);
        // Red pixels span x 10..89 and y 5..34, so trim gives 89-10+1 = 80 by 34-5+1 = 30, and the
        // pixel at (10,20) moves to (0,15).
        b.setPixel(10, 20, Color.RED);
        b.setPixel(89, 5, Color.RED);
        b.setPixel(50, 34, Color.RED);
        Bitmap t = AddTextStickerActivity.trim(b);
        assertEquals(80, t.getWidth());
        assertEquals(30, t.getHeight());
        assertEquals(Color.RED, t.getPixel(0, 15));

        Bitmap blank = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap comes back at its full 30×20 size instead of being cropped to
        // nothing.
        Bitmap kept = AddTextStickerActivity.trim(blank);
        assertEquals(30, kept.getWidth());
        assertEquals(20, kept.getHeight());
    }

    @Test
    public void bounceStartsAtZeroOvershootsAndSettlesAtOne() {
        Button_Animation anim = new Button_Animation(0.1, 3.0);
        assertEquals(0f, anim.getInterpolation(0f), 1e-6);
        float max = 0;
        // Sampled in 0.01 steps, the curve must pass above 1 somewhere before settling at 1 within
        // 1e-3.
        for (float t = 0; t <= 1; t += 0.01f) max = Math.max(max, anim.getInterpolation(t));
        assertTrue(max > 1f);
        assertEquals(1f, anim.getInterpolation(1f), 1e-3);
    }
}
