package com.ralviren.kajol.classes;

import android.graphics.Bitmap;

/**
 * Hands the crop result from CropImageActivity back to EditImageActivity.
 */
public class Globle {

    public static Bitmap cropImageGalleryBitmap;
    public static Bitmap cropImageBitmap;
    public static boolean isCrop = false;
}
