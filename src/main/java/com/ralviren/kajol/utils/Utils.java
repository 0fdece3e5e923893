/*
 * Collects static helpers used across the app: a connectivity check, a compact number formatter,
 * file and folder creation under the app's internal files directory, bitmap decoding, saving and
 * EXIF-based rotation, interstitial ads and a theme switch. getImageRotation yields the degrees
 * that rotateBitmap applies. The onClick methods share a pattern: each bumps its own static
 * counter and, at one or two set counter values, calls initFullAdd, which loads an interstitial
 * into the single static mInterstitialAd and shows it once loaded. All counters live only in
 * memory for the life of the process.
 */
package com.ralviren.kajol.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralviren.kajol.R;
import com.ralviren.kajol.classes.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

@SuppressWarnings("WeakerAccess")
public class Utils {

    private Context _context;
    /**
     * format picks the entry by dividing the exponent's last digit by 3, so E0 maps to no suffix,
     * E3 to K, E6 to M and E9 to B.
     */
    private static String suffix[] = new String[]{ "", "K", "M", "B", "T" };
    /**
     * Longest string format returns; longer results are trimmed one digit at a time.
     */
    private static int MAX_LENGTH = 4;
    /**
     * Each counter starts at 0 and belongs to one onClick method below; being static, they are
     * shared by every caller in the process.
     */
    public static int cameraCount,galleryCount,instCount,fbCount,whatsAppCount,shareAlbumCount,deleteCount;
    public static int clickHome,clickImage,clickFavActivity,clickMyCreation,clickAppsCategory,clickBack,shareCount,setWallpaper,setLike;
    public static int favCount,sticker,text,filter,pen,crop,overlay,frame,flip,brightness,saveCount;

    /**
     * Replaced by every initFullAdd call, so only the latest requested ad is referenced here.
     */
    private static InterstitialAd mInterstitialAd;

    public Utils(Context context){
        this._context = context;
    }

    /**
     * Returns true if the active network reports connected or connecting; otherwise it falls back
     * to checking every network the manager lists.
     */
    public static Boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // The whole condition is true when there is no active network or it is neither connected
        // nor connecting, so only that case reaches the fallbacks below.
        if((activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) && (activeNetwork == null || !activeNetwork.isConnected() || !connectivityManager.getActiveNetworkInfo().isAvailable())) {
            if(activeNetwork != null && activeNetwork.isConnected()) {
                try {
                    // Probes a web host with a 3-second connect timeout and returns true only on
                    // HTTP 200; any other code or an exception ends in false.
                    HttpURLConnection connection = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                    connection.setConnectTimeout(3000);
                    connection.connect();
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        return true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            } else if(connectivityManager != null) {
                // Accepts the first network whose type name is WIFI or MOBILE, ignoring case, that
                // is both connected and available; networks of other types are skipped.
                for(NetworkInfo network : connectivityManager.getAllNetworkInfo()) {
                    System.out.println("get network type :::" + network.getTypeName());
                    if((network.getTypeName().equalsIgnoreCase("WIFI") || network.getTypeName().equalsIgnoreCase("MOBILE")) && network.isConnected() && network.isAvailable()) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Shortens a number to at most four characters with a K, M or B suffix. For 1234,
     * DecimalFormat gives 1.234E3, the suffix step turns it into 1.234K, and trimming drops digits
     * before the letter to 1.23K and then 1.2K.
     */
    public static String format(double number) {
        // The ###E0 pattern uses engineering notation, so the exponent is always a multiple of 3,
        // e.g. 1000000 formats as 1E6.
        String r = new DecimalFormat("###E0").format(number);
        r = r.replaceAll("E[0-9]", suffix[Character.getNumericValue(r.charAt(r.length() - 1)) / 3]);
        // Each pass drops the character right before the final one, so the suffix survives; the
        // loop also continues within the four-character limit while a bare trailing point remains,
        // e.g. 12.34K becomes 12.3K, 12.K and finally 12K.
        while(r.length() > MAX_LENGTH || r.matches("[0-9]+\\.[A-Z]")){
            r = r.substring(0, r.length()-2) + r.substring(r.length() - 1);
        }
        return r;
    }

    /**
     * Builds folder/file_name+extension under the app's internal files directory and creates it if
     * absent. Returns the File also when it already existed, and null if any step throws.
     */
    public static File createImageFile(Context context, String folder, String file_name, String extension) {
        try {
            File storagedir = Utils.createDir(context, folder);
            File imagefile  = new File(storagedir.getAbsoluteFile() + File.separator + file_name +extension);
            // createDir makes only the last path level, so nested folder names need this mkdirs
            // for the missing parents.
            if (!imagefile.getParentFile().exists()) {
                imagefile.getParentFile().mkdirs();
            }
            // Creates an empty file only when none exists; an existing file is left as it is.
            imagefile.createNewFile();
            return imagefile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Resolves path relative to getFilesDir(); mkdir makes only one level, so the returned
     * directory may be absent if its parents are missing.
     */
    public static File createDir(Context context, String path) {
        File dir = new File(context.getFilesDir() + File.separator + path);
        if(!dir.exists()) dir.mkdir();
        return dir;
    }

    /**
     * Decodes at a power-of-two sample size chosen so both sides stay at or above REQUIRED_SIZE.
     * For example, 4000x3000 with REQUIRED_SIZE 500 stops at scale 4 and gives 1000x750. Returns
     * null if the file is missing or can't be read.
     */
    public static Bitmap decodeFile(File f, int REQUIRED_SIZE) {
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // First pass reads only the image dimensions into o, without allocating pixels.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;

            // Doubles scale while halving once more would still leave both sides at or above
            // REQUIRED_SIZE; if bounds can't be read, outWidth and outHeight are -1 and scale
            // stays 1.
            while(true){
                if(width_tmp/scale/2<REQUIRED_SIZE || height_tmp/scale/2<REQUIRED_SIZE)
                    break;
                scale*=2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The second pass reopens the file, since the first stream was closed, and decodes at
            // 1/scale of each side.
            o2.inSampleSize=scale;
            in = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes bitmap to path as JPEG or PNG chosen by type; quality affects JPEG only, since PNG is
     * lossless and ignores it. Errors are printed, not thrown, and the stream is closed in
     * finally.
     */
    public static void saveBitmap(Bitmap bitmap, String path, String type, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Only these exact spellings select a format; a type such as Jpg or .PNG matches no
            // case and compresses nothing.
            switch (type) {
                case "jpg":
                case "jpeg":
                case ".jpg":
                case ".jpeg":
                case "JPG":
                case "JPEG":
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    break;
                case "png":
                case ".png":
                case "PNG":
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns 0 when the file is missing, unreadable or unrotated. A missing Orientation tag is
     * read as ORIENTATION_NORMAL.
     */
    public static int getImageRotation(String absolutePath) {
        try {
            if(new File(absolutePath).exists()) {
                ExifInterface exifReader = new ExifInterface(new File(absolutePath).getPath());
                int exifRotation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                return exifToDegrees(exifRotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the same bitmap object when rotation is 0; otherwise a new rotated copy, with width
     * and height swapped for 90 or 270.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        if(rotation!=0){
            matrix.preRotate(rotation);
            // The final true turns on bilinear filtering for the transform.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Only the three EXIF rotations map to degrees; mirrored and unknown values give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else {
            return exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        }
    }

    /**
     * Creates a new interstitial for the unit ID in the INTERSTITIAL string resource and starts
     * loading it; the listener shows it the moment loading finishes, so each call can put an ad on
     * screen.
     */
    public static void initFullAdd(Context mactivity) {
        mInterstitialAd = new InterstitialAd(mactivity);
        mInterstitialAd.setAdUnitId(mactivity.getString(R.string.INTERSTITIAL));
        mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mInterstitialAd.show();
                    }
                }
        );
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Counter cycle used by most onClick methods: at 0 the first call shows an ad and moves to 1,
     * values 1 to 3 just increment, and at 4 an ad shows and the counter resets to 1. So ads
     * appear on calls 1, 5, 9 and so on, every fourth call.
     */
    public static void onClickCamera(Context mactivity) {
        if(cameraCount==0) {
            Utils.initFullAdd(mactivity);
            cameraCount ++;
        } else if(cameraCount==4) {
            Utils.initFullAdd(mactivity);
            cameraCount =1;
        }else{
            cameraCount ++;
        }
    }

    public static void onClickGallery(Context mactivity) {
        if(galleryCount==0) {
            Utils.initFullAdd(mactivity);
            galleryCount ++;
        } else if(galleryCount==4) {
            Utils.initFullAdd(mactivity);
            galleryCount =1;
        }else{
            galleryCount ++;
        }
    }

    /**
     * Same cycle with a reset at 2: ads on calls 1, 3, 5 and so on.
     */
    public static void onClickInst(Context mactivity) {
        if(instCount==0) {
            Utils.initFullAdd(mactivity);
            instCount ++;
        } else if(instCount==2) {
            Utils.initFullAdd(mactivity);
            instCount =1;
        }else{
            instCount ++;
        }
    }

    public static void onClickFb(Context mactivity) {
        if(fbCount==0) {
            Utils.initFullAdd(mactivity);
            fbCount ++;
        } else if(fbCount==4) {
            Utils.initFullAdd(mactivity);
            fbCount =1;
        }else{
            fbCount ++;
        }
    }

    public static void onClickWhatsApp(Context mactivity) {
        if(whatsAppCount==0) {
            Utils.initFullAdd(mactivity);
            whatsAppCount ++;
        } else if(whatsAppCount==4) {
            Utils.initFullAdd(mactivity);
            whatsAppCount =1;
        }else{
            whatsAppCount ++;
        }
    }

    public static void onClickShareMyAlbum(Context mactivity) {
        if(shareAlbumCount==0) {
            Utils.initFullAdd(mactivity);
            shareAlbumCount ++;
        } else if(shareAlbumCount==4) {
            Utils.initFullAdd(mactivity);
            shareAlbumCount =1;
        }else{
            shareAlbumCount ++;
        }
    }

    public static void onClickDelete(Context mactivity) {
        if(deleteCount==0) {
            Utils.initFullAdd(mactivity);
            deleteCount ++;
        } else if(deleteCount==4) {
            Utils.initFullAdd(mactivity);
            deleteCount =1;
        }else{
            deleteCount ++;
        }
    }

    /**
     * This variant tests for 1 instead of 0, so no ad shows on the first call; an ad shows
     * whenever the counter is 1 or 4, and reaching 4 resets it to 1.
     */
    public static void onClickHome(Context mactivity) {
        if(clickHome==1) {
            Utils.initFullAdd(mactivity);
            clickHome ++;
        } else if(clickHome==4) {
            Utils.initFullAdd(mactivity);
            clickHome =1;
        }else{
            clickHome ++;
        }
    }

    /**
     * Reset at 5: ads on calls 1, 6, 11 and so on.
     */
    public static void onClickImage(Context mactivity) {
        if(clickImage==0) {
            Utils.initFullAdd(mactivity);
            clickImage ++;
        } else if(clickImage==5) {
            Utils.initFullAdd(mactivity);
            clickImage =1;
        }else{
            clickImage ++;
        }
    }

    public static void onClickFavActivity(Context mactivity) {
        if(clickFavActivity==1) {
            Utils.initFullAdd(mactivity);
            clickFavActivity ++;
        } else if(clickFavActivity==4) {
            Utils.initFullAdd(mactivity);
            clickFavActivity =1;
        }else{
            clickFavActivity ++;
        }
    }

    public static void onClickMyCreation(Context mactivity) {
        if(clickMyCreation==1) {
            Utils.initFullAdd(mactivity);
            clickMyCreation ++;
        } else if(clickMyCreation==4) {
            Utils.initFullAdd(mactivity);
            clickMyCreation =1;
        }else{
            clickMyCreation ++;
        }
    }

    public static void onClickAppsCategory(Context mactivity) {
        if(clickAppsCategory==0) {
            Utils.initFullAdd(mactivity);
            clickAppsCategory ++;
        } else if(clickAppsCategory==3) {
            Utils.initFullAdd(mactivity);
            clickAppsCategory =1;
        }else{
            clickAppsCategory ++;
        }
    }

    public static void onClickBack(Context mactivity) {
        if(clickBack==1) {
            Utils.initFullAdd(mactivity);
            clickBack ++;
        } else if(clickBack==4) {
            Utils.initFullAdd(mactivity);
            clickBack =1;
        }else{
            clickBack ++;
        }
    }

    public static void onClickShare(Context mactivity) {
        if(shareCount==1) {
            Utils.initFullAdd(mactivity);
            shareCount ++;
        } else if(shareCount==4) {
            Utils.initFullAdd(mactivity);
            shareCount =1;
        }else{
            shareCount ++;
        }
    }

    public static void onClickSetWallpaper(Context mactivity) {
        if(setWallpaper==1) {
            Utils.initFullAdd(mactivity);
            setWallpaper ++;
        } else if(setWallpaper==3) {
            Utils.initFullAdd(mactivity);
            setWallpaper =1;
        }else{
            setWallpaper ++;
        }
    }

    /**
     * Reset at 10: ads on calls 1, 11, 21 and so on.
     */
    public static void onClickLike(Context mactivity) {
        if(setLike==0) {
            Utils.initFullAdd(mactivity);
            setLike ++;
        } else if(setLike==10) {
            Utils.initFullAdd(mactivity);
            setLike =1;
        }else{
            setLike ++;
        }
    }

    public static void onClickFav(Context mactivity) {
        if(favCount==1) {
            Utils.initFullAdd(mactivity);
            favCount ++;
        } else if(favCount==5) {
            Utils.initFullAdd(mactivity);
            favCount =1;
        }else{
            favCount ++;
        }
    }

    public static void onClickSticker(Context mactivity) {
        if(sticker==1) {
            Utils.initFullAdd(mactivity);
            sticker ++;
        } else if(sticker==4) {
            Utils.initFullAdd(mactivity);
            sticker =1;
        }else{
            sticker ++;
        }
    }

    /**
     * Checks at 2 and 5: starting from 0, ads show on calls 3, 6, 8, 11 and so on, alternating
     * gaps of two and three calls.
     */
    public static void onClickText(Context mactivity) {
        if(text==2) {
            Utils.initFullAdd(mactivity);
            text ++;
        } else if(text==5) {
            Utils.initFullAdd(mactivity);
            text =1;
        }else{
            text ++;
        }
    }

    public static void onClickFilter(Context mactivity) {
        if(filter==0) {
            Utils.initFullAdd(mactivity);
            filter ++;
        } else if(filter==3) {
            Utils.initFullAdd(mactivity);
            filter =1;
        }else{
            filter ++;
        }
    }

    public static void onClickPen(Context mactivity) {
        if(pen==1) {
            Utils.initFullAdd(mactivity);
            pen ++;
        } else if(pen==3) {
            Utils.initFullAdd(mactivity);
            pen =1;
        }else{
            pen ++;
        }
    }

    public static void onClickCrop(Context mactivity) {
        if(crop==1) {
            Utils.initFullAdd(mactivity);
            crop ++;
        } else if(crop==4) {
            Utils.initFullAdd(mactivity);
            crop =1;
        }else{
            crop ++;
        }
    }

    /**
     * Checks at 2 and 6: ads on calls 3, 7, 9, 13 and so on, alternating gaps of four and two
     * calls.
     */
    public static void onClickOverlay(Context mactivity) {
        if(overlay==2) {
            Utils.initFullAdd(mactivity);
            overlay ++;
        } else if(overlay==6) {
            Utils.initFullAdd(mactivity);
            overlay =1;
        }else{
            overlay ++;
        }
    }

    public static void onClickFrame(Context mactivity) {
        if(frame==1) {
            Utils.initFullAdd(mactivity);
            frame ++;
        } else if(frame==5) {
            Utils.initFullAdd(mactivity);
            frame =1;
        }else{
            frame ++;
        }
    }

    public static void onClickFlip(Context mactivity) {
        if(flip==1) {
            Utils.initFullAdd(mactivity);
            flip ++;
        } else if(flip==4) {
            Utils.initFullAdd(mactivity);
            flip =1;
        }else{
            flip ++;
        }
    }

    public static void onClickBrightness(Context mactivity) {
        if(brightness==0) {
            Utils.initFullAdd(mactivity);
            brightness ++;
        } else if(brightness==4) {
            Utils.initFullAdd(mactivity);
           brightness =1;
        }else{
            brightness ++;
        }
    }

    /**
     * Reset at 2: ads on calls 1, 3, 5 and so on, as in onClickInst.
     */
    public static void onClickSave(Context mactivity) {
        if(saveCount==0) {
            Utils.initFullAdd(mactivity);
            saveCount ++;
        } else if(saveCount==2) {
            Utils.initFullAdd(mactivity);
            saveCount =1;
        }else{
            saveCount ++;
        }
    }

    /**
     * Stores sTheme in Constant.sTheme, then finishes this activity and starts a new instance of
     * the same class; the stored value is set before either step so it is in place when the new
     * instance is created.
     */
    public static void changeToTheme(Activity activity, int sTheme) {
        Constant.sTheme = sTheme;

        // Finishing the activity
        activity.finish();

        // Starting the activity
        activity.startActivity(new Intent(activity, activity.getClass()));
    }
}
