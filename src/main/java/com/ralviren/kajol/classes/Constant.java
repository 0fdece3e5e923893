package com.ralviren.kajol.classes;

/**
 * Shared settings: the selected theme, the feed URLs, the JSON keys of a wallpaper and the
 * request codes of the editor.
 */
public class Constant {

    public static int sTheme = 0;

    /** This app's own feed. */
    public static String GET_ALL_FRAME_ORIGINAL = "get_wallpapers_by_id/121";

    /** The feed MainActivity loads; the drawer's sister apps point it at their own feeds. */
    public static String GET_ALL_FRAME = Application.MAIN_URL + GET_ALL_FRAME_ORIGINAL;

    public static String LAST_SELECTED_APP = "Kajol";

    public static final String W_ID = "w_id";
    public static final String LIKE = "like";
    public static final String VIEW = "view";
    public static final String IMAGE = "image";

    /** Every AD_SPACE-th position of the home grid is a full-width row. */
    public static final int AD_SPACE = 5;

    public static final int ADD_PIC = 101;
    public static final int CROP = 102;
    public static final int TEXT = 103;
}
