package com.ralviren.kajol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralviren.kajol.classes.Application;
import com.ralviren.kajol.classes.Constant;
import com.ralviren.kajol.server.WallpaperServer;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Test helper: the stand-in wallpaper server on a free local port, with the app pointed at it. */
public final class TestServer {

    private static WallpaperServer server;

    private TestServer() {
    }

    public static synchronized String start() throws Exception {
        if (server == null) {
            server = new WallpaperServer(new File("stubs/server/data"), 0).start();
        }
        Application.MAIN_URL = server.getBaseUrl();
        Constant.GET_ALL_FRAME = Application.MAIN_URL + Constant.GET_ALL_FRAME_ORIGINAL;
        Constant.LAST_SELECTED_APP = "Kajol";
        Constant.sTheme = 0;
        return server.getBaseUrl();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
