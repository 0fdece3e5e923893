/*
 * Crop screen that loads the image file named by the "Picture" extra, lets the user crop it, and
 * passes the result back through static fields on Globle. The Done button stores the cropped
 * bitmap and sets Globle.isCrop. Back, the back button and onPause clear that flag unless a crop
 * was done. Each exit path deletes the source file from storage and from the MediaStore. onPause
 * also finishes the activity, so leaving the screen in any way ends it.
 */
package com.ralviren.kajol.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralviren.kajol.R;
import com.ralviren.kajol.classes.Globle;
import com.ralviren.kajol.utils.Utils;
import com.snatik.storage.Storage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

public class CropImageActivity extends AppCompatActivity {
    CropImageView cropImageView;
    Context context;
    File imgFile;
    Button btnDoneCrop;
    /**
     * Set only by the Done button; onPause reads it to decide whether Globle.isCrop stays true.
     */
    boolean isCropTrue = false;
    AdRequest adRequest;
    AdView adViewBottom;
    Storage storage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        getSupportActionBar().hide();
        context = CropImageActivity.this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        btnDoneCrop = (Button) findViewById(R.id.btnDoneCrop);

        adViewBottom = (AdView) findViewById(R.id.AdViewBottom);

        Utils.onClickCrop(context);

        loadBannerAd();
        Intent intent = getIntent();
        // The extra must hold a file path; a missing extra makes the File constructor throw
        // NullPointerException.
        imgFile = new  File(intent.getStringExtra("Picture"));

        Bitmap  myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        cropImageView.setImageBitmap(myBitmap);

        btnDoneCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cropped bitmap is handed over through a static field instead of the result
                // intent.
                Globle.cropImageGalleryBitmap = cropImageView.getCroppedImage();
                Globle.isCrop = true;
                isCropTrue = true;
                deleteFile();
                CropImageActivity.this.finish();
            }
        });
    }

    public void onClickBack(View v) {
        Globle.isCrop = false;
        deleteFile();
        CropImageActivity.this.finish();

    }

    @Override
    public void onBackPressed() {
        Globle.isCrop = false;
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Without a completed crop, the shared bitmap is cleared so an earlier result is not
        // reused.
        if(isCropTrue){
            Globle.isCrop = true;

        }else {
            Globle.cropImageBitmap = null;
            Globle.isCrop = false;
        }
        deleteFile();
        // Finishing here means the activity never resumes after going to the background.
        CropImageActivity.this.finish();

    }

    public void loadBannerAd(){

        adRequest = new  AdRequest.Builder().build();
        adViewBottom.loadAd(adRequest);
        // The banner is only made visible once an ad has loaded.
        adViewBottom.setAdListener(new  AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adViewBottom.setVisibility(View.VISIBLE);
            }
        });
    }

    public void deleteFile(){
        storage = new  Storage(context);
        ContentResolver contentResolver = context.getContentResolver();
         storage.deleteFile(imgFile.getAbsolutePath());
         deleteFileFromMediaStore(contentResolver, imgFile);
    }

    /**
     * Removes the MediaStore row whose DATA column matches the file, first by canonical path and
     * then by absolute path. The retry runs only when the first delete removed no rows and the two
     * paths differ, for example when a symlinked directory resolves to another path.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // If the path cannot be resolved, the absolute path is used, so the retry below is
            // skipped because both strings are equal.
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.MediaColumns.DATA + "=?", new String[] { canonicalPath });
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.MediaColumns.DATA + "=?", new String[] { absolutePath });
            }
        }
    }

}
