/*
 * Tests the Utils helpers under Robolectric: shortening large numbers, deciding whether the device
 * is online from a shadowed ConnectivityManager, and the image file and bitmap helpers, which
 * write real files into the app's files directory. The tests share only the application context.
 * imageHelpers runs its steps in order on one file, so each later assertion depends on what the
 * earlier steps wrote.
 */
package com.ralviren.kajol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralviren.kajol.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics mode makes Bitmap compress and decode produce real encoded bytes, which the
 * magic-byte, size and EXIF checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void formatShortensAcrossSuffixes() {
        // Inputs and expected strings pair by index: one decimal is kept below ten of a unit (1234
        // gives "1.2K", 1200000 gives "1.2M") and dropped from ten upward (12345 gives "12K"); 999
        // stays unsuffixed.
        double[] in = {0, 999, 1234, 12345, 123456, 1200000, 3400000, 1234567890};
        String[] out = {"0", "999", "1.2K", "12K", "123K", "1.2M", "3.4M", "1.2B"};
        for (int i = 0; i < in.length; i++) assertEquals(out[i], Utils.format(in[i]));
    }

    /**
     * The detailed state is CONNECTED only when the state is CONNECTED and CONNECTING otherwise,
     * so each built network carries a matching pair.
     */
    static NetworkInfo net(int type, boolean available, NetworkInfo.State state) {
        NetworkInfo n = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING,
                type, 0, available, state);
        // the shadow leaves the type name unset; a device reports "WIFI" / "MOBILE"
        ReflectionHelpers.setField(n, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        return n;
    }

    @Test
    public void isOnlineChecksActiveThenEveryNetwork() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        // An available active network that is only CONNECTING still counts as online.
        cm.setActiveNetworkInfo(net(ConnectivityManager.TYPE_MOBILE, true, NetworkInfo.State.CONNECTING));
        assertTrue(Utils.isOnline(ctx));
        // Both the per-type list and the active network must be cleared for the first false case.
        cm.clearAllNetworks();
        cm.setActiveNetworkInfo(null);
        assertFalse(Utils.isOnline(ctx));
        // With no active network the check falls back to the per-type entries; a CONNECTED mobile
        // entry marked unavailable still gives false.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, net(ConnectivityManager.TYPE_MOBILE, false, NetworkInfo.State.CONNECTED));
        assertFalse(Utils.isOnline(ctx));
        // An available, CONNECTED Wi-Fi entry is enough to turn the result true.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, net(ConnectivityManager.TYPE_WIFI, true, NetworkInfo.State.CONNECTED));
        assertTrue(Utils.isOnline(ctx));
    }

    @Test
    public void imageHelpers() throws Exception {
        File f = Utils.createImageFile(ctx, "Kajol", "pic", ".jpg");
        assertEquals(new File(ctx.getFilesDir(), "Kajol/pic.jpg"), f);
        Files.write(f.toPath(), new byte[] {1, 2});
        // Asking again for the same folder and name returns the existing file without truncating
        // it, so the two bytes written above remain.
        assertEquals(2, Utils.createImageFile(ctx, "Kajol", "pic", ".jpg").length());

        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // "jpg" selects JPEG, whose files start with the FF D8 marker.
        Utils.saveBitmap(b, f.getPath(), "jpg", 90);
        byte[] jpg = Files.readAllBytes(f.toPath());
        assertTrue(jpg[0] == (byte) 0xFF && jpg[1] == (byte) 0xD8);
        File png = new File(f.getParent(), "p.png");
        // A leading dot is accepted: ".png" writes a PNG, whose signature starts with 0x89.
        Utils.saveBitmap(b, png.getPath(), ".png", 90);
        assertEquals((byte) 0x89, Files.readAllBytes(png.toPath())[0]);
        // Mixed-case "Jpg" matches no format, and the PNG written just before is left at zero
        // bytes, so the file is truncated even when nothing is encoded.
        Utils.saveBitmap(b, png.getPath(), "Jpg", 90);
        assertEquals(0, png.length());

        Bitmap d = Utils.decodeFile(f, 100); // 400x300 -> scale 2 (a further halving gives 75 < 100)
        assertEquals(200, d.getWidth());
        assertEquals(150, d.getHeight());
        // With a required size of 300, a single halving of 400 would give 200, which is below 300,
        // so the image is decoded at full width.
        assertEquals(400, Utils.decodeFile(f, 300).getWidth());
        // A missing file gives null rather than an exception.
        assertNull(Utils.decodeFile(new File(f.getParent(), "none.jpg"), 100));

        // A freshly encoded JPEG has no orientation tag, which reads as 0 degrees.
        assertEquals(0, Utils.getImageRotation(f.getPath()));
        // The EXIF orientation values 6, 3 and 8 map to 90, 180 and 270 degrees; 2, a mirrored
        // orientation, maps to 0.
        int[] tag = {6, 3, 8, 2};
        int[] deg = {90, 180, 270, 0};
        for (int i = 0; i < tag.length; i++) {
            // Each round rewrites the tag in the same file before reading it back.
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + tag[i]);
            exif.saveAttributes();
            assertEquals(deg[i], Utils.getImageRotation(f.getPath()));
        }
        assertEquals(0, Utils.getImageRotation(f.getParent() + "/none.jpg"));

        // A 90-degree turn swaps the sides, so 400x300 becomes 300x400.
        Bitmap r = Utils.rotateBitmap(b, 90);
        assertEquals(300, r.getWidth());
        assertEquals(400, r.getHeight());
        // Zero degrees returns the same instance instead of a copy.
        assertSame(b, Utils.rotateBitmap(b, 0));
    }
}
