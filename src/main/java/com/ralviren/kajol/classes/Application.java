package com.ralviren.kajol.classes;

/**
 * The app's Application class. MAIN_URL is the base URL of the wallpaper server; on this machine
 * it points at the stand-in server (stubs/server), and the system property "kajol.server" can
 * point it elsewhere.
 */
public class Application extends android.app.Application {

    public static String MAIN_URL = System.getProperty("kajol.server", "http://localhost:8080/");
}
