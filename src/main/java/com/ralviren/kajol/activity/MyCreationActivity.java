/*
 * Shows the images saved in a folder named after the app inside the internal files directory in a
 * grid, with a placeholder layout when there are none. The grid is rebuilt in onResume, so files
 * added or removed while another screen was open show up on return. It also applies the chosen
 * theme and loads a banner ad on create.
 */
package com.ralviren.kajol.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralviren.kajol.R;
import com.ralviren.kajol.adapter.CategoryAdapter;
import com.ralviren.kajol.classes.Constant;
import com.ralviren.kajol.classes.ProgressHUD;
import com.ralviren.kajol.database.DbHelper;
import com.ralviren.kajol.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyCreationActivity extends AppCompatActivity {
    GridView gridOfFrameCategory;
    ArrayList<String> arrOfAllImages;
    CategoryAdapter categoryAdapter;
    ImageButton btnBack;
    ImageView btnFav;
    DbHelper dbHelper;
    AdView adView;
    AdRequest adRequest;
    RelativeLayout rltNoImage;
    static Context context;
    static ProgressHUD pDialog;
    static Boolean dialogFlag = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As on the home screen, the theme must be set before super.onCreate and setContentView so
        // the layout is inflated with it.
        setThemeHere();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        getSupportActionBar().hide();

        context = this;
        initDefine();
        initAction();

        dbHelper = new DbHelper(context);
        loadBannerAd();
        Utils.onClickMyCreation(context);
    }

    public void setThemeHere() {
        switch (Constant.sTheme) {
            case 0:
                setTheme(R.style.FirstTheme);
                break;
            case 1:
                setTheme(R.style.SecondTheme);
                break;
            case 2:
                setTheme(R.style.Thirdheme);
                break;
            default:
                setTheme(R.style.FirstTheme);
                break;
        }
    }


    /**
     * Lists the absolute path of every entry in the app-name folder under getFilesDir. If the
     * folder does not exist or is not a directory, the list is empty. The order is whatever
     * listFiles gives, which the platform does not guarantee to be sorted. It also stores the list
     * in the field.
     */
    public ArrayList<String> getImagesFromFilesDir() {
        arrOfAllImages = new ArrayList<>();
        File creationDir = new File(context.getFilesDir() + File.separator, context.getResources().getString(R.string.app_name));
        if (creationDir.isDirectory()) {
            File[] creationFiles = creationDir.listFiles();
            for (int i = 0; i < creationFiles.length; i++) {
                String imagePath = creationFiles[i].getAbsolutePath();
                arrOfAllImages.add(imagePath);
            }
        }
        return arrOfAllImages;
    }

    public void initDefine() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setColorFilter(context.getResources().getColor(R.color.white));
        gridOfFrameCategory = (GridView) findViewById(R.id.gridOfFrameCategory);
        rltNoImage = (RelativeLayout) findViewById(R.id.rltNoImage);
    }

    /**
     * Reloads from disk on every resume, including the first one after onCreate, so no separate
     * load is needed in onCreate.
     */
    @Override
    protected void onResume() {
        setGridViewAdapter();
        super.onResume();
    }

    public void initAction() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Builds a new adapter from a fresh directory scan each time; with no files the placeholder is
     * shown and the grid hidden, and otherwise the reverse.
     */
    public void setGridViewAdapter() {
        arrOfAllImages = getImagesFromFilesDir();
        if (arrOfAllImages.size() > 0) {
            categoryAdapter = new CategoryAdapter(context, arrOfAllImages);
            rltNoImage.setVisibility(View.GONE);
            gridOfFrameCategory.setVisibility(View.VISIBLE);
            gridOfFrameCategory.setAdapter(categoryAdapter);
        } else {
            rltNoImage.setVisibility(View.VISIBLE);
            gridOfFrameCategory.setVisibility(View.GONE);
        }
    }

    public void loadBannerAd() {
        adView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view is only made visible once an ad has loaded, so a failed request
                // leaves it at its layout visibility.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same single-dialog guard as the home screen, with its own static flag and dialog, built on
     * the last created instance's context.
     */
    private static void showProgressDialog() {

        if (!dialogFlag) {
            dialogFlag = true;
            pDialog = ProgressHUD.show(context, "Loading...",
                    true, false, null);
        }

    }

    /**
     * The flag is cleared even when the dialog is already gone, so a later show is not blocked.
     */
    private static void dismissProgressDialog() {

        if (dialogFlag) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog.cancel();
            }
            dialogFlag = false;
        }

    }
}
