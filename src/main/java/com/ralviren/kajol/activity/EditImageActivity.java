/*
 * Hosts a photo editing screen that stacks several layers in one container: the main picture, a
 * pen drawing layer, a sticker layer, and overlay, frame and filter images read from bundled
 * assets. onCreate binds the views and wires the click listener. It then loads the picture from a
 * local path or a remote URL and fills the sticker pager. Tool buttons open a horizontal picker or
 * a panel, and helper methods hide the other panels and reset shared fields such as selectColor.
 * Saving, sharing and cropping all flatten the container into a JPEG through saveBitmap and
 * saveImageToGallery. The static saveState flag tells those actions whether the current
 * composition is already written; a crop then rebuilds the layers from the cropped bitmap in
 * onActivityResult.
 */
package com.ralviren.kajol.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralviren.kajol.R;
import com.ralviren.kajol.classes.Constant;
import com.ralviren.kajol.classes.Globle;
import com.ralviren.kajol.classes.TouchImageView;
import com.ralviren.kajol.database.DbHelper;
import com.ralviren.kajol.drwaing.WTDrawingView;
import com.ralviren.kajol.fragment.EightFragment;
import com.ralviren.kajol.fragment.FirstFragment;
import com.ralviren.kajol.fragment.FiveFragment;
import com.ralviren.kajol.fragment.FourthFragment;
import com.ralviren.kajol.fragment.NineFragment;
import com.ralviren.kajol.fragment.SecondFragment;
import com.ralviren.kajol.fragment.SevenFragment;
import com.ralviren.kajol.fragment.SixFragment;
import com.ralviren.kajol.fragment.ThirdFragment;
import com.ralviren.kajol.utils.Utils;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.PageIndicator;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves the toolbar, with the icon, the label and the row container of each tool all
 * routed to the same branch; the remaining tools use onClickXxx methods taking a View.
 */
public class EditImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so that the static helpers setStrokeColor, disableView and enableView can reach these
     * views without an instance; each onCreate overwrites them with the newest activity's views.
     */
    static WTDrawingView mDrawingView;
    /**
     * Current pen color. setDrawingView sets it to black and setStrokeColor to the picked color;
     * most other tools put it back to 0.
     */
    public static int selectColor = 0;
    /**
     * Set to this activity in onCreate and used for resources, dialogs, toasts and permission
     * requests, which cast it back to Activity.
     */
    static Context context;
    public static StickerView stickerView;
    public static PageIndicator indicator;
    public static ViewPager pager;
    SeekBar brightness;

    Button btnBack;
    public static ImageView btnSticker;
    ImageView btnText;
    ImageView btnFilter;
    ImageView btnMagic;
    ImageView btnAddPhoto;
    ImageView btnCrop;
    ImageView btnFrame;
    ImageView btnOverlay;
    ImageView btnFlip;
    ImageView btnSetting;
    ImageView btnShare;
    ImageView btnReset;
    ImageView btnSave;
    ImageView btnContrast;
    ImageView btnBrightness;

    LinearLayout llBack;
    LinearLayout llSticker;
    LinearLayout llText;
    LinearLayout llFilter;
    LinearLayout llMagic;
    LinearLayout llSetting;
    LinearLayout llShare;
    LinearLayout llSave;

    TextView txtBack;
    TextView txtSticker;
    TextView txtText;
    TextView txtFilter;
    TextView txtMagic;
    TextView txtSave;
    TextView txtShare;
    TextView txtSetting;
    TextView txtFrame;
    static LinearLayout llToolButton;

    RelativeLayout rltMain;
    RelativeLayout rltFullScreen;
    RelativeLayout rltBrightness;
    public static LinearLayout llIndicator;
    /**
     * Record which tool was chosen last; the closeViewOnClick and disableViewOnReClick helpers set
     * and clear them together.
     */
    boolean isClickSticker = false;
    boolean isClickFilter = false;
    boolean isClickMagic = false;
    /**
     * Toggled by onClickFlip; true while the shown picture is the mirrored copy of originalBitmap.
     */
    boolean isHorizontalFlip = false;

    /**
     * True only right after saveImageToGallery has written the composition; brightness, flip, new
     * photos, layer picks, pen color and reset set it back to false. Save then shows an "already
     * saved" message and Share reuses the last file URI instead of capturing again.
     */
    public static boolean saveState;

    RecyclerView recycleFilter;
    RecyclerView recycleFrame;
    RecyclerView recycleOverlay;
    /**
     * Thumbnail resources, kept in the same order as arrImagePath, so row i shows arrImg[i] and
     * applies asset arrImagePath[i].
     */
    ArrayList<Integer> arrImg;
    ArrayList<Integer> arrFrameImg;
    ArrayList<Integer> arrOverlayImg;
    /**
     * Asset path lists stay null until their picker is opened for the first time; onActivityResult
     * checks for null before resetting a layer to entry 0.
     */
    ArrayList<String> arrImagePath;
    ArrayList<String> arrFrameImagePath;
    ArrayList<String> arrOverlayImagePath;
    TouchImageView imgMainImage;
    ImageView imgFilterImage;
    ImageView imgFrameImage;
    ImageView imgOverlayImage;
    /**
     * Tell saveImageToGallery what follows the write: a share intent, the crop screen, or a
     * confirmation message.
     */
    boolean isShare = false;
    boolean isCrop = false;
    boolean isFavourite = false;


    AdRequest adRequest;
    AdView adView;


    static RelativeLayout ColorPicker_layout;


    /**
     * Sticker pages in display order; the pager adapter also reads its size for getCount.
     */
    final List<Fragment> fragmentsList = new ArrayList<Fragment>();


    /**
     * Color swatch whose background GradientDrawable setStrokeColor recolors.
     */
    static ImageView selectedImage;

    boolean isClickFrame = false;
    boolean isClickOverlay = false;
    boolean isClickContrast = false;
    boolean isClickBrightness = false;
    Animation slideUpAnimation;
    Animation slideDownAnimation;
    /**
     * Starts as the intent's path or URL; a photo picked through Add Photo overwrites it with that
     * file's path.
     */
    String PictureURL = "";
    /**
     * Source for onClickFlip. Set by decodeFile for a local picture, by GetWallPaper for a remote
     * one, and replaced by the cropped bitmap after a crop.
     */
    Bitmap originalBitmap = null;

    LinearLayout llFrame;

    LinearLayout llButtonCollection;
    Button btnTools;

    DbHelper dbHelper;
    SweetAlertDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        // Assigned before the other setup calls because getAppContent, setFragment and the helpers
        // all read the static context.
        context = EditImageActivity.this;
        getSupportActionBar().hide();
        // Must run first: initAction, loadBannerAd, getAppContent and setFragment all use views
        // that initDefine finds.
        initDefine();
        initAction();
        loadBannerAd();
        getAppContent();
        setFragment();
        // Static, so an earlier instance may have left it true; a fresh screen starts as unsaved.
        saveState = false;
        dbHelper = new DbHelper(context);
        Utils.initFullAdd(context);
    }

    @Override
    protected void onDestroy() {
        // Clears the static flag so a later instance does not start out as saved.
        saveState = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel; only when none is open does openConfirmExit ask to
        // leave.
        openConfirmExit();
    }

    /**
     * Collapses the tool tray and hides every picker and panel, then clears the pen color and all
     * five tool flags.
     */
    public void closeViewOnClickBack() {
        findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
        btnTools.setTextColor(context.getResources().getColor(R.color.white));
        llIndicator.setVisibility(View.GONE);
        recycleFilter.setVisibility(View.GONE);
        ColorPicker_layout.setVisibility(View.GONE);
        rltBrightness.setVisibility(View.GONE);
        recycleFrame.setVisibility(View.GONE);
        recycleOverlay.setVisibility(View.GONE);
        selectColor = 0;
        isClickSticker = false;
        isClickFilter = false;
        isClickFrame = false;
        isClickOverlay = false;
        isClickMagic = false;

    }

    /**
     * Hides the filter, frame, overlay, color and brightness panels but leaves the sticker pager
     * alone, marking the sticker tool as the active one.
     */
    public void closeViewOnClickSticker() {
        recycleFilter.setVisibility(View.GONE);
        ColorPicker_layout.setVisibility(View.GONE);
        rltBrightness.setVisibility(View.GONE);
        recycleFrame.setVisibility(View.GONE);
        recycleOverlay.setVisibility(View.GONE);
        selectColor = 0;

        isClickSticker = true;
        isClickFilter = false;
        isClickMagic = false;
        isClickContrast = false;
        isClickBrightness = false;
        isClickFrame = false;
        isClickOverlay = false;
    }

    /**
     * Runs before the text screen opens: collapses the tray with the slide-down animation,
     * restores the Tools label color and clears the pen color.
     */
    public void closeViewOnClickText() {
        recycleFilter.setVisibility(View.GONE);
        ColorPicker_layout.setVisibility(View.GONE);
        rltBrightness.setVisibility(View.GONE);
        llIndicator.setVisibility(View.GONE);
        recycleOverlay.setVisibility(View.GONE);
        findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
        llButtonCollection.startAnimation(slideDownAnimation);
        btnTools.setTextColor(context.getResources().getColor(R.color.white));
        selectColor = 0;
    }

    /**
     * Runs before setupFilter, so the filter list is the only picker left visible.
     */
    public void closeViewOnClickFilter() {
        llIndicator.setVisibility(View.GONE);
        ColorPicker_layout.setVisibility(View.GONE);
        rltBrightness.setVisibility(View.GONE);
        recycleFrame.setVisibility(View.GONE);
        recycleOverlay.setVisibility(View.GONE);

        findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
        llButtonCollection.startAnimation(slideDownAnimation);
        btnTools.setTextColor(context.getResources().getColor(R.color.white));
        selectColor = 0;
    }

    /**
     * Leaves ColorPicker_layout and selectColor alone because setDrawingView, called right after,
     * shows the picker and sets black.
     */
    public void closeViewOnClickPen() {
        llIndicator.setVisibility(View.GONE);
        recycleFilter.setVisibility(View.GONE);
        rltBrightness.setVisibility(View.GONE);
        recycleFrame.setVisibility(View.GONE);
        recycleOverlay.setVisibility(View.GONE);

        findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
        llButtonCollection.startAnimation(slideDownAnimation);
        btnTools.setTextColor(context.getResources().getColor(R.color.white));
    }

    /**
     * Checks the panels in a fixed order and hides only the first visible one per press. With the
     * filter list and the brightness panel both open, the first press hides the filter list, the
     * second hides brightness, and the third shows the exit dialog.
     */
    public void openConfirmExit() {
        if (llIndicator.getVisibility() == View.VISIBLE) {
            llIndicator.setVisibility(View.GONE);
        } else if (recycleFilter.getVisibility() == View.VISIBLE) {
            recycleFilter.setVisibility(View.GONE);
        } else if (ColorPicker_layout.getVisibility() == View.VISIBLE) {
            ColorPicker_layout.setVisibility(View.GONE);
            selectColor = 0;
        } else if (recycleOverlay.getVisibility() == View.VISIBLE) {
            recycleOverlay.setVisibility(View.GONE);

        } else if (recycleFrame.getVisibility() == View.VISIBLE) {
            recycleFrame.setVisibility(View.GONE);

        } else if (rltBrightness.getVisibility() == View.VISIBLE) {
            rltBrightness.setVisibility(View.GONE);
        } else {
            // Yes closes the dialog and finishes the activity; No only closes the dialog;
            // cancelable, so tapping outside behaves like No.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Are You Sure To Exit ?");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    // Progress above 100 lightens with a white overlay, below 100 darkens with a black one.
    public static PorterDuffColorFilter setBrightness(int progress) {
        // With the slider range 0..200 the alpha runs 0..255. At 150: (150-100)*255/100 =
        // 12750/100 = 127, a half white layer; at 40: (100-40)*255/100 = 153 black; at 100: alpha
        // 0, so the picture is unchanged. SRC_ATOP keeps the black inside the picture's own opaque
        // pixels.
        if (progress >= 100) {
            int value = (progress - 100) * 255 / 100;
            return new PorterDuffColorFilter(
                    Color.argb(value, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        } else {
            int value = (100 - progress) * 255 / 100;
            return new PorterDuffColorFilter(
                    Color.argb(value, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above MainActivity when it is already on the
     * back stack; finish then closes this screen as well.
     */
    public void onHomeClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are You Sure To Go Home Screen?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(EditImageActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the system picker for any image type; the result comes back to onActivityResult under
     * Constant.ADD_PIC.
     */
    public void onClickAddPhoto(View view) {
        selectColor = 0;

        // The write check runs first, and && stops at the first false, so a tap asks for at most
        // one permission; the user taps again after granting it.
        if (isWriteExternalStoragePermissionGranted() && isReadExternalStoragePermissionGranted()) {

            findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
            llButtonCollection.startAnimation(slideDownAnimation);
            btnTools.setTextColor(context.getResources().getColor(R.color.white));

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), Constant.ADD_PIC);
        }
    }

    @Override
    protected void onResume() {
        // saveBitmap and getOnlyBitmap lock the sticker view for their capture, so returning from
        // the share or crop screen unlocks it again.
        stickerView.setLocked(false);
        super.onResume();
    }

    /**
     * Setting isCrop makes saveImageToGallery send the written file to CropImageActivity instead
     * of showing the saved message.
     */
    public void onClickCrop(View view) {
        selectColor = 0;
        if (isWriteExternalStoragePermissionGranted() && isReadExternalStoragePermissionGranted()) {
            isCrop = true;
            findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
            llButtonCollection.startAnimation(slideDownAnimation);
            btnTools.setTextColor(context.getResources().getColor(R.color.white));
            saveBitmap();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the picked photo, which is added as a sticker, and the crop result, which
        // replaces the main picture.
        if (requestCode == Constant.ADD_PIC) {

            if (data != null) {


                Uri uri = data.getData();
                try {
                    // getFilePath turns the content URI into a filesystem path, or returns null,
                    // in which case nothing is added.
                    PictureURL = getFilePath(context, uri);

                    if (PictureURL != null) {
                        File imgFile = new File(PictureURL);
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), myBitmap);
                        // The sticker view goes to the front first, then the overlay, frame and
                        // filter images in that order; the last one raised is topmost, so these
                        // images stay above the new sticker.
                        stickerView.bringToFront();
                        stickerView.setLocked(false);
                        stickerView.addSticker(new DrawableSticker(bitmapDrawable));
                        saveState = false;
                        imgOverlayImage.bringToFront();
                        imgFrameImage.bringToFront();
                        imgFilterImage.bringToFront();

                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == Constant.CROP && Globle.isCrop == true) {
            // The crop started from a capture of the whole container, so frame, filter and overlay
            // are already in the new picture; each layer that was ever picked is set back to its
            // list's entry 0, "effect/original.png", so it is not applied twice.
            if (arrImagePath != null) {
                imgFilterImage.setImageBitmap(getBitmap(arrImagePath.get(0)));
            }
            if (arrFrameImagePath != null) {
                imgFrameImage.setImageBitmap(getBitmap(arrFrameImagePath.get(0)));
            }
            if (arrOverlayImagePath != null) {
                imgOverlayImage.setImageBitmap(getBitmap(arrOverlayImagePath.get(0)));
            }
            // Stickers are already part of the cropped picture too.
            stickerView.removeAllStickers();
            // The cropped bitmap already holds the brightness and the pen strokes.
            onClickBrightnessNone(null);
            mDrawingView.clear();
            // The cropped bitmap becomes the flip source, so a later flip mirrors the cropped
            // picture and not the one from before.
            originalBitmap = Globle.cropImageGalleryBitmap;
            imgMainImage.setImageBitmap(Globle.cropImageGalleryBitmap);
        }


    }


    /**
     * Collapses the tool tray before the home confirmation appears.
     */
    public void onClickHome(View view) {
        findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
        btnTools.setTextColor(context.getResources().getColor(R.color.white));
        onHomeClick();
    }

    /**
     * Always flips from originalBitmap, never from the displayed bitmap. A second tap uses the
     * identity scale (1, 1), which shows the unflipped image again. For a remote picture
     * originalBitmap is decoded only when GetWallPaper finishes; until then a tap does nothing.
     */
    public void onClickFlip(View view) {
        selectColor = 0;
        Bitmap bmp = originalBitmap;
        if (bmp == null) {
            return;
        }
        // Hides every picker and panel but leaves the tool tray and the drawing layer as they are.
        closeInSideView();
        Matrix matrix = new Matrix();
        Utils.onClickFlip(context);
        if (isHorizontalFlip == false) {
            isHorizontalFlip = true;
            matrix.preScale(-1.0f, 1.0f);
            setTextAndButtonColor(btnFlip);
        } else {
            isHorizontalFlip = false;
            matrix.preScale(1.0f, 1.0f);
        }


        // createBitmap applies the matrix and shifts the result back into positive coordinates, so
        // a preScale(-1, 1) mirror keeps the same width and height; filter true smooths the
        // sampling.
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        imgMainImage.setImageBitmap(resizedBitmap);
        saveState = false;

    }

    /**
     * Hides every picker and panel at once without touching the tool tray or the pen color.
     */
    public void closeInSideView() {
        llIndicator.setVisibility(View.GONE);
        recycleFilter.setVisibility(View.GONE);
        ColorPicker_layout.setVisibility(View.GONE);
        recycleOverlay.setVisibility(View.GONE);
        recycleFrame.setVisibility(View.GONE);
        rltBrightness.setVisibility(View.GONE);
    }

    /**
     * Shows the sticker pager, then raises the sticker view and afterwards the overlay, frame and
     * filter images so they keep drawing above the stickers.
     */
    public void setupSticker() {
        findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
        llButtonCollection.startAnimation(slideDownAnimation);
        btnTools.setTextColor(context.getResources().getColor(R.color.white));
        llIndicator.setVisibility(View.VISIBLE);
        llIndicator.bringToFront();
        stickerView.bringToFront();
        imgOverlayImage.bringToFront();
        imgFrameImage.bringToFront();
        imgFilterImage.bringToFront();
        Utils.onClickSticker(context);
    }

    /**
     * Rebuilds both lists and a new adapter each time the filter tool opens, so the highlight
     * starts at none (selectedPosition -1) even if a filter is already on the picture.
     */
    public void setupFilter() {
        Utils.onClickFilter(context);
        arrImg = new ArrayList<>();
        arrImg.add(R.drawable.circle_none);
        arrImg.add(R.drawable.a00);
        arrImg.add(R.drawable.a01);
        arrImg.add(R.drawable.a02);
        arrImg.add(R.drawable.a03);
        arrImg.add(R.drawable.a04);
        arrImg.add(R.drawable.a05);
        arrImg.add(R.drawable.a06);
        arrImg.add(R.drawable.a07);
        arrImg.add(R.drawable.a08);
        arrImg.add(R.drawable.a09);
        arrImg.add(R.drawable.a10);
        arrImg.add(R.drawable.a11);
        arrImg.add(R.drawable.a12);
        arrImg.add(R.drawable.a13);
        arrImg.add(R.drawable.a14);
        arrImg.add(R.drawable.a15);
        arrImg.add(R.drawable.a16);
        arrImg.add(R.drawable.a17);
        arrImg.add(R.drawable.a18);


        // Index i here must match index i in arrImg: 20 entries each, and entry 0
        // ("effect/original.png") pairs with the circle_none thumbnail.
        arrImagePath = new ArrayList<>();
        arrImagePath.add("effect/original.png");
        arrImagePath.add("effect/00.png");
        arrImagePath.add("effect/01.png");
        arrImagePath.add("effect/02.png");
        arrImagePath.add("effect/03.png");
        arrImagePath.add("effect/04.png");
        arrImagePath.add("effect/05.png");
        arrImagePath.add("effect/06.png");
        arrImagePath.add("effect/07.png");
        arrImagePath.add("effect/08.png");
        arrImagePath.add("effect/09.png");
        arrImagePath.add("effect/10.png");
        arrImagePath.add("effect/11.png");
        arrImagePath.add("effect/12.png");
        arrImagePath.add("effect/13.png");
        arrImagePath.add("effect/14.png");
        arrImagePath.add("effect/15.png");
        arrImagePath.add("effect/16.png");
        arrImagePath.add("effect/17.png");
        arrImagePath.add("effect/18.png");

        // The rows have a fixed size, so setHasFixedSize lets the list skip relayout of itself
        // when items change.
        recycleFilter.setHasFixedSize(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(EditImageActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recycleFilter.setLayoutManager(layoutManager);
        FilterRow adapter = new FilterRow(arrImg, arrImagePath);
        recycleFilter.setAdapter(adapter);
        recycleFilter.setVisibility(View.VISIBLE);
        recycleFilter.bringToFront();
    }

    /**
     * Same pattern as setupFilter for the frame layer: 31 thumbnails (default_bottom, h1..h10,
     * frame11..frame30) paired with 31 asset paths.
     */
    public void setupFrame() {
        selectColor = 0;
        arrFrameImg = new ArrayList<>();
        arrFrameImg.add(R.drawable.default_bottom);
        arrFrameImg.add(R.drawable.h1);
        arrFrameImg.add(R.drawable.h2);
        arrFrameImg.add(R.drawable.h3);
        arrFrameImg.add(R.drawable.h4);
        arrFrameImg.add(R.drawable.h5);
        arrFrameImg.add(R.drawable.h6);
        arrFrameImg.add(R.drawable.h7);
        arrFrameImg.add(R.drawable.h8);
        arrFrameImg.add(R.drawable.h9);
        arrFrameImg.add(R.drawable.h10);
        arrFrameImg.add(R.drawable.frame11);
        arrFrameImg.add(R.drawable.frame12);
        arrFrameImg.add(R.drawable.frame13);
        arrFrameImg.add(R.drawable.frame14);
        arrFrameImg.add(R.drawable.frame15);
        arrFrameImg.add(R.drawable.frame16);
        arrFrameImg.add(R.drawable.frame17);
        arrFrameImg.add(R.drawable.frame18);
        arrFrameImg.add(R.drawable.frame19);
        arrFrameImg.add(R.drawable.frame20);
        arrFrameImg.add(R.drawable.frame21);
        arrFrameImg.add(R.drawable.frame22);
        arrFrameImg.add(R.drawable.frame23);
        arrFrameImg.add(R.drawable.frame24);
        arrFrameImg.add(R.drawable.frame25);
        arrFrameImg.add(R.drawable.frame26);
        arrFrameImg.add(R.drawable.frame27);
        arrFrameImg.add(R.drawable.frame28);
        arrFrameImg.add(R.drawable.frame29);
        arrFrameImg.add(R.drawable.frame30);


        // Entry 0 reuses "effect/original.png", the asset that the crop result and the filter list
        // also use for "no effect".
        arrFrameImagePath = new ArrayList<>();
        arrFrameImagePath.add("effect/original.png");
        arrFrameImagePath.add("frame/frame01.png");
        arrFrameImagePath.add("frame/frame02.png");
        arrFrameImagePath.add("frame/frame03.png");
        arrFrameImagePath.add("frame/frame04.png");
        arrFrameImagePath.add("frame/frame05.png");
        arrFrameImagePath.add("frame/frame06.png");
        arrFrameImagePath.add("frame/frame07.png");
        arrFrameImagePath.add("frame/frame08.png");
        arrFrameImagePath.add("frame/frame09.png");
        arrFrameImagePath.add("frame/frame10.png");
        arrFrameImagePath.add("frame/frame11.png");
        arrFrameImagePath.add("frame/frame12.png");
        arrFrameImagePath.add("frame/frame13.png");
        arrFrameImagePath.add("frame/frame14.png");
        arrFrameImagePath.add("frame/frame15.png");
        arrFrameImagePath.add("frame/frame16.png");
        arrFrameImagePath.add("frame/frame17.png");
        arrFrameImagePath.add("frame/frame18.png");
        arrFrameImagePath.add("frame/frame19.png");
        arrFrameImagePath.add("frame/frame20.png");
        arrFrameImagePath.add("frame/frame21.png");
        arrFrameImagePath.add("frame/frame22.png");
        arrFrameImagePath.add("frame/frame23.png");
        arrFrameImagePath.add("frame/frame24.png");
        arrFrameImagePath.add("frame/frame25.png");
        arrFrameImagePath.add("frame/frame26.png");
        arrFrameImagePath.add("frame/frame27.png");
        arrFrameImagePath.add("frame/frame28.png");
        arrFrameImagePath.add("frame/frame29.png");
        arrFrameImagePath.add("frame/frame30.png");


        recycleFrame.setHasFixedSize(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(EditImageActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recycleFrame.setLayoutManager(layoutManager);
        FrameRow adapter = new FrameRow(arrFrameImg, arrFrameImagePath);
        recycleFrame.setAdapter(adapter);
        recycleFrame.setVisibility(View.VISIBLE);
        recycleFrame.bringToFront();
    }

    /**
     * Same pattern for the overlay layer: 17 thumbnails paired with 17 asset paths, entry 0 again
     * being "effect/original.png".
     */
    public void setupOverlay() {
        arrOverlayImg = new ArrayList<>();
        arrOverlayImg.add(R.drawable.default_bottom);
        arrOverlayImg.add(R.drawable.overlay_icon1);
        arrOverlayImg.add(R.drawable.overlay_icon2);
        arrOverlayImg.add(R.drawable.overlay_icon3);
        arrOverlayImg.add(R.drawable.overlay_icon4);
        arrOverlayImg.add(R.drawable.overlay_icon5);
        arrOverlayImg.add(R.drawable.overlay_icon6);
        arrOverlayImg.add(R.drawable.overlay_icon7);
        arrOverlayImg.add(R.drawable.overlay_icon8);
        arrOverlayImg.add(R.drawable.overlay_icon9);
        arrOverlayImg.add(R.drawable.overlay_icon10);
        arrOverlayImg.add(R.drawable.overlay_icon11);
        arrOverlayImg.add(R.drawable.overlay_icon12);
        arrOverlayImg.add(R.drawable.overlay_icon13);
        arrOverlayImg.add(R.drawable.overlay_icon14);
        arrOverlayImg.add(R.drawable.overlay_icon15);
        arrOverlayImg.add(R.drawable.overlay_icon16);


        arrOverlayImagePath = new ArrayList<>();
        arrOverlayImagePath.add("effect/original.png");
        arrOverlayImagePath.add("overlay/paper1.png");
        arrOverlayImagePath.add("overlay/paper2.png");
        arrOverlayImagePath.add("overlay/paper3.png");
        arrOverlayImagePath.add("overlay/paper4.png");
        arrOverlayImagePath.add("overlay/paper5.png");
        arrOverlayImagePath.add("overlay/paper6.png");
        arrOverlayImagePath.add("overlay/paper7.png");
        arrOverlayImagePath.add("overlay/paper8.png");
        arrOverlayImagePath.add("overlay/paper9.png");
        arrOverlayImagePath.add("overlay/paper10.png");
        arrOverlayImagePath.add("overlay/paper11.png");
        arrOverlayImagePath.add("overlay/paper12.png");
        arrOverlayImagePath.add("overlay/paper13.png");
        arrOverlayImagePath.add("overlay/paper14.png");
        arrOverlayImagePath.add("overlay/paper15.png");
        arrOverlayImagePath.add("overlay/paper16.png");

        recycleOverlay.setHasFixedSize(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(EditImageActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recycleOverlay.setLayoutManager(layoutManager);
        OverlayRow adapter = new OverlayRow(arrOverlayImg, arrOverlayImagePath);
        recycleOverlay.setAdapter(adapter);
        recycleOverlay.setVisibility(View.VISIBLE);
        recycleOverlay.bringToFront();
    }

    /**
     * Raises the drawing view over its siblings and starts the pen in black; the color picker is
     * shown on top and the filter list and sticker pager are hidden.
     */
    public void setDrawingView() {
        Utils.onClickPen(context);
        mDrawingView.bringToFront();
        selectColor = context.getResources().getColor(R.color.black);

        mDrawingView.setStrokeColor(selectColor);
        ColorPicker_layout.setVisibility(View.VISIBLE);
        ColorPicker_layout.bringToFront();
        recycleFilter.setVisibility(View.GONE);
        llIndicator.setVisibility(View.GONE);
    }


    /**
     * Static toggles for the color picker and the tool button row, callable without an instance
     * through the static view fields.
     */
    public static void disableView() {
        ColorPicker_layout.setVisibility(View.GONE);
        llToolButton.setVisibility(View.GONE);
    }

    public static void enableView() {
        ColorPicker_layout.setVisibility(View.VISIBLE);
        llToolButton.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the shared pen color, the drawing view's stroke and the swatch; the swatch
     * background must be a GradientDrawable or the cast throws ClassCastException. The drawing
     * view is raised again and the composition counts as unsaved.
     */
    public static void setStrokeColor(int color) {
        selectColor = color;
        mDrawingView.setStrokeColor(selectColor);
        GradientDrawable bgShape = (GradientDrawable) selectedImage.getBackground();
        bgShape.setColor(selectColor);
        mDrawingView.bringToFront();
        saveState = false;
    }

    /**
     * Turns the tool icon back to white and hides its panel, clearing the filter, pen and sticker
     * flags together.
     */
    public void disableViewOnReClickSticker() {
        llIndicator.setVisibility(View.GONE);
        btnSticker.setColorFilter(context.getResources().getColor(R.color.white));
        isClickFilter = false;
        isClickMagic = false;
        isClickSticker = false;
    }

    public void disableViewOnReClickFilter() {
        btnFilter.setColorFilter(context.getResources().getColor(R.color.white));
        recycleFilter.setVisibility(View.GONE);
        isClickFilter = false;
        isClickMagic = false;
        isClickSticker = false;
    }

    /**
     * Also clears the pen color, so selectColor is 0 whenever the color picker is closed this way.
     */
    public void disableViewOnReClickPen() {
        selectColor = 0;
        btnMagic.setColorFilter(context.getResources().getColor(R.color.white));
        ColorPicker_layout.setVisibility(View.GONE);
        isClickFilter = false;
        isClickMagic = false;
        isClickSticker = false;
    }

    /**
     * Latest capture of rltMain; each new capture recycles the previous one first, so only one is
     * kept at a time.
     */
    Bitmap saveBitmap = null;
    String fileName = "";
    /**
     * Folder, output file and FileProvider URI of the last written image; shareImage sends uri
     * again while saveState is true.
     */
    File file, f;
    Uri uri;


    /**
     * Captures the layered container into saveBitmap and writes it through saveImageToGallery,
     * which also dismisses the progress dialog opened here.
     */
    public void saveBitmap() {
        openLoader();
        stickerView.setLocked(true);
        // INVISIBLE rather than GONE hides these panels from the capture while keeping their
        // layout space, so the sibling views do not move between what the user sees and what is
        // captured. They stay hidden afterwards until a tool shows them again.
        llIndicator.setVisibility(View.INVISIBLE);
        ColorPicker_layout.setVisibility(View.INVISIBLE);
        recycleFilter.setVisibility(View.INVISIBLE);
        recycleFrame.setVisibility(View.INVISIBLE);
        recycleOverlay.setVisibility(View.INVISIBLE);
        brightness.setVisibility(View.INVISIBLE);
        // Raised in bottom-to-top order: main picture, pen strokes, stickers, overlay, frame,
        // filter; the last raised is drawn on top in the captured image.
        imgMainImage.bringToFront();
        mDrawingView.bringToFront();
        stickerView.bringToFront();
        imgOverlayImage.bringToFront();
        imgFrameImage.bringToFront();
        imgFilterImage.bringToFront();

        // Builds the drawing cache of rltMain; createBitmap then takes a bitmap from that cache as
        // saveBitmap.
        rltMain.setDrawingCacheEnabled(true);
        rltMain.buildDrawingCache(true);
        if (saveBitmap != null) {
            saveBitmap.recycle();
            saveBitmap = null;
        }
        rltMain.invalidate();
        saveBitmap = Bitmap.createBitmap(rltMain.getDrawingCache());

        // Unlocked right after the capture, so stickers can be edited again while the file is
        // written.
        stickerView.setLocked(false);
        saveImageToGallery();

    }


    /**
     * Same capture as saveBitmap without hiding panels, writing a file or showing a loader; the
     * sticker view stays locked until onResume unlocks it.
     */
    public Bitmap getOnlyBitmap() {
        stickerView.setLocked(true);
        rltMain.invalidate();
        rltMain.setDrawingCacheEnabled(true);
        rltMain.buildDrawingCache(true);
        if (saveBitmap != null) {
            saveBitmap.recycle();
            saveBitmap = null;
        }
        saveBitmap = Bitmap.createBitmap(rltMain.getDrawingCache());
        return saveBitmap;
    }

    /**
     * Replace clears saveState before calling saveBitmap, so a new capture and a new file are made
     * even if the picture was saved already.
     */
    public void openSaveAs() {
        new SweetAlertDialog(EditImageActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Replace Or Save?")
                .setConfirmButton("Replace", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        saveState = false;
                        sweetAlertDialog.dismiss();
                        saveBitmap();
                    }
                })
                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Sets saveState first, writes saveBitmap as a JPEG at quality 100, then shares, opens the
     * crop screen or confirms. The name is the current time in milliseconds plus "image.jpg": a
     * time of 12345 gives "12345image.jpg" inside a folder named after app_name under the app's
     * files directory.
     */
    public void saveImageToGallery() {
        saveState = true;
        fileName = System.currentTimeMillis() + "image";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            file = new File(context.getFilesDir() + File.separator + context.getResources().getString(R.string.app_name));
            if (!file.exists()) {
                file.mkdirs();
            }
            f = new File(file.getAbsolutePath() + "/" + fileName + ".jpg");
            // getUriForFile throws IllegalArgumentException unless a FileProvider with the
            // authority "<package>.provider" is declared and its paths cover this folder.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", f);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (saveBitmap != null) {
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            dismissLoader();
        } else {
            dismissLoader();
            Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();
        }
        dismissLoader();

        // isShare is cleared once used, so only the save started by shareImage leads to a share
        // intent.
        if (isShare) {
            isShare = false;
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            String PlayStore = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            share.putExtra(Intent.EXTRA_TEXT, PlayStore);
            share.putExtra(Intent.EXTRA_TITLE, PlayStore);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(share);
        } else if (isCrop) {
            // The crop screen gets a picture that will change, so the composition counts as
            // unsaved again.
            saveState = false;
            Intent intent = new Intent(EditImageActivity.this, CropImageActivity.class);
            // The crop screen receives the absolute path under the extra "Picture" and answers
            // through onActivityResult with Constant.CROP.
            intent.putExtra("Picture", f.getAbsolutePath());
            startActivityForResult(intent, Constant.CROP);
        } else {
            Snackbar.make(btnSave, "Save Successfully To My Creation", Snackbar.LENGTH_LONG).show();
        }
        // Turns the save icon back to white after every save, whichever branch ran.
        btnSave.setColorFilter(context.getResources().getColor(R.color.white));
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Save Failed", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Adds a MediaStore row that points at the file's absolute path with the type "image/jpeg".
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Decodes a bundled asset by its relative path, such as "frame/frame03.png". If opening fails,
     * istr stays null and decodeStream returns null, so the layer that receives it shows nothing.
     */
    public Bitmap getBitmap(String file) {


        AssetManager assetManager = getAssets();

        InputStream istr = null;
        try {
            istr = assetManager.open(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Unsaved: sets isShare and captures, and saveImageToGallery sends the intent once the file is
     * written. Saved: shares the URI of the last written file without capturing again.
     */
    public void shareImage() {
        if (saveState == false) {
            isShare = true;
            saveBitmap();
        } else {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            String PlayStore = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            share.putExtra(Intent.EXTRA_TEXT, PlayStore);
            share.putExtra(Intent.EXTRA_TITLE, PlayStore);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(share);
        }
    }

    /**
     * Below API 23 permissions are granted at install, so the method returns true. From API 23 on,
     * a missing permission is requested with request code 3 and false is returned; the caller then
     * does nothing for this tap.
     */
    public boolean isReadExternalStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues", "Permission is granted1");
                return true;
            } else {
                Log.v("ContentValues", "Permission is revoked1");
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Same check and request for write access, using the same request code 3.
     */
    public boolean isWriteExternalStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues", "Permission is granted1");
                return true;
            } else {
                Log.v("ContentValues", "Permission is revoked1");
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        3);
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Binds every view field; any field read before this runs is still null.
     */
    public void initDefine() {
        imgMainImage = (TouchImageView) findViewById(R.id.imgMainImage);
        imgFilterImage = (ImageView) findViewById(R.id.imgFilterImage);
        imgFrameImage = (ImageView) findViewById(R.id.imgFrame);
        imgOverlayImage = (ImageView) findViewById(R.id.imgOverlay);
        adView = (AdView) findViewById(R.id.adView);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSticker = (ImageView) findViewById(R.id.btnSticker);
        btnText = (ImageView) findViewById(R.id.btnText);
        btnFilter = (ImageView) findViewById(R.id.btnFilter);
        btnMagic = (ImageView) findViewById(R.id.btnMagic);
        btnAddPhoto = (ImageView) findViewById(R.id.btnAddPhoto);
        btnCrop = (ImageView) findViewById(R.id.btnCrop);
        btnFrame = (ImageView) findViewById(R.id.btnFrame);
        btnOverlay = (ImageView) findViewById(R.id.btnOverlay);
        btnFlip = (ImageView) findViewById(R.id.btnFlip);
        btnSave = (ImageView) findViewById(R.id.btnSave);
        btnShare = (ImageView) findViewById(R.id.btnShare);

        llButtonCollection = (LinearLayout) findViewById(R.id.llButtonCollection);
        btnTools = (Button) findViewById(R.id.btnTools);
        llToolButton = (LinearLayout) findViewById(R.id.llToolButton);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        llSticker = (LinearLayout) findViewById(R.id.llSticker);
        llText = (LinearLayout) findViewById(R.id.llText);
        llFilter = (LinearLayout) findViewById(R.id.llFilter);
        llMagic = (LinearLayout) findViewById(R.id.llMagic);
        llSave = (LinearLayout) findViewById(R.id.llSave);
        llShare = (LinearLayout) findViewById(R.id.llShare);
        txtBack = (TextView) findViewById(R.id.txtBack);
        rltBrightness = (RelativeLayout) findViewById(R.id.rltBrightness);
        txtSticker = (TextView) findViewById(R.id.txtSticker);
        txtText = (TextView) findViewById(R.id.txtText);
        txtFilter = (TextView) findViewById(R.id.txtFilter);
        txtMagic = (TextView) findViewById(R.id.txtMagic);
        txtSave = (TextView) findViewById(R.id.txtSave);
        txtShare = (TextView) findViewById(R.id.txtShare);
        stickerView = (StickerView) findViewById(R.id.stickerView);
        pager = (ViewPager) findViewById(R.id.view_pager);
        indicator = (PageIndicator) findViewById(R.id.image_emoji_indicator);
        llIndicator = (LinearLayout) findViewById(R.id.llIndicator);
        recycleFilter = (RecyclerView) findViewById(R.id.recycleFilter);
        recycleFrame = (RecyclerView) findViewById(R.id.recycleFrame);
        recycleOverlay = (RecyclerView) findViewById(R.id.recycleOverlay);
        mDrawingView = (WTDrawingView) findViewById(R.id.drawing_view);
        btnReset = (ImageView) findViewById(R.id.btnReset);
        selectedImage = (ImageView) findViewById(R.id.SelectedColor);
        ColorPicker_layout = (RelativeLayout) findViewById(R.id.ColorPicker_layout);
        rltMain = (RelativeLayout) findViewById(R.id.rltMain);
        rltFullScreen = (RelativeLayout) findViewById(R.id.rltFullScreen);

        brightness = (SeekBar) findViewById(R.id.seekBrightness);
        btnBrightness = (ImageView) findViewById(R.id.btnBrightness);
        // Each progress change sets the main picture's color filter and marks the picture unsaved.
        // SeekBar reports changes made by setProgress too, so a reset from code also reaches the
        // picture when the value actually changes.
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                saveState = false;
                imgMainImage.setColorFilter(setBrightness(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
        // The tray slides with these two animations; they are loaded once here and reused by every
        // tool.
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down);
    }

    /**
     * setupFrame shows the frame list first; the other pickers and panels are hidden after it.
     */
    public void onClickFrame(View view) {
        findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
        llButtonCollection.startAnimation(slideDownAnimation);
        btnTools.setTextColor(context.getResources().getColor(R.color.white));
        setupFrame();
        recycleFilter.setVisibility(View.GONE);
        recycleOverlay.setVisibility(View.GONE);
        llIndicator.setVisibility(View.GONE);
        ColorPicker_layout.setVisibility(View.GONE);
        rltBrightness.setVisibility(View.GONE);
        setTextAndButtonColor(btnFrame);
    }

    /**
     * Opening the tray also hides every picker and clears the pen color through disableOtherView;
     * closing it only slides it down.
     */
    public void onClickTools(View view) {
        if (findViewById(R.id.llButtonCollection).getVisibility() == View.GONE) {
            findViewById(R.id.llButtonCollection).setVisibility(View.VISIBLE);
            btnTools.setTextColor(context.getResources().getColor(R.color.PaleGoldenrod));
            llButtonCollection.startAnimation(slideUpAnimation);
            disableOtherView();
        } else {
            findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
            llButtonCollection.startAnimation(slideDownAnimation);
            btnTools.setTextColor(context.getResources().getColor(R.color.white));
            llButtonCollection.startAnimation(slideDownAnimation);
        }
    }

    /**
     * Same hiding as closeInSideView, plus selectColor is set back to 0.
     */
    public void disableOtherView() {
        selectColor = 0;
        llIndicator.setVisibility(View.GONE);
        recycleFilter.setVisibility(View.GONE);
        ColorPicker_layout.setVisibility(View.GONE);
        recycleOverlay.setVisibility(View.GONE);
        recycleFrame.setVisibility(View.GONE);
        rltBrightness.setVisibility(View.GONE);
    }

    /**
     * setupOverlay shows the overlay list; every other picker and panel is then hidden and the pen
     * color cleared.
     */
    public void onClickOverlay(View view) {
        findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
        llButtonCollection.startAnimation(slideDownAnimation);
        btnTools.setTextColor(context.getResources().getColor(R.color.white));
        setupOverlay();
        recycleFilter.setVisibility(View.GONE);
        recycleFrame.setVisibility(View.GONE);
        llIndicator.setVisibility(View.GONE);
        ColorPicker_layout.setVisibility(View.GONE);
        rltBrightness.setVisibility(View.GONE);
        selectColor = 0;
    }

    /**
     * Puts the slider at its neutral middle, 100 of 200. If it was somewhere else, the listener
     * also removes the earlier brightness from the picture.
     */
    public void onClickBrightness(View view) {
        findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
        llButtonCollection.startAnimation(slideDownAnimation);
        btnTools.setTextColor(context.getResources().getColor(R.color.white));
        brightness.setMax(200);
        brightness.setProgress(100);
        // saveBitmap hides the slider for the capture.
        brightness.setVisibility(View.VISIBLE);
        llIndicator.setVisibility(View.GONE);
        ColorPicker_layout.setVisibility(View.GONE);
        recycleFrame.setVisibility(View.GONE);
        recycleOverlay.setVisibility(View.GONE);
        recycleFilter.setVisibility(View.GONE);
        selectColor = 0;
        rltBrightness.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the neutral filter directly as well, because the listener is not called when the
     * progress is already 100 and so would not reset the picture.
     */
    public void onClickBrightnessNone(View view) {
        brightness.setMax(200);
        brightness.setProgress(100);
        imgMainImage.setColorFilter(setBrightness(100));
    }

    /**
     * Scales each RGB channel by 1 + contrast around mid gray: translate = (0.5 - 0.5 * apply) *
     * 255. At contrast 0.5, apply is 1.5 and translate is -63.75, so a channel of 200 becomes
     * 236.25, 127.5 stays put and 50 becomes 11.25; results are clamped to 0..255. Contrast 0
     * leaves the picture unchanged, -1 makes it flat gray, alpha is kept, and src is drawn into a
     * new bitmap without being changed.
     */
    public Bitmap changeBitmapContrast(Bitmap src, float contrast) {
        float apply = 1 + contrast;
        float translate = (-.5f * apply + .5f) * 255.f;
        ColorMatrix cMatrix = new ColorMatrix(new float[]{
                apply, 0, 0, 0, translate,
                0, apply, 0, 0, translate,
                0, 0, apply, 0, translate,
                0, 0, 0, 1, 0});
        Bitmap resultValue = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas c = new Canvas(resultValue);
        RectF canvasRect = new RectF();
        canvasRect.set(0, 0, src.getWidth(), src.getHeight());
        Paint pp = new Paint();
        pp.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        c.drawBitmap(src, null, canvasRect, pp);
        return resultValue;
    }

    /**
     * Registers this activity for each tool's icon, label and row container; the reset icon is the
     * only one without a label or container.
     */
    public void initAction() {
        btnBack.setOnClickListener(this);
        btnSticker.setOnClickListener(this);
        btnText.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        btnMagic.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        txtBack.setOnClickListener(this);
        txtSticker.setOnClickListener(this);
        llSticker.setOnClickListener(this);
        txtText.setOnClickListener(this);
        txtFilter.setOnClickListener(this);
        txtMagic.setOnClickListener(this);
        txtSave.setOnClickListener(this);
        txtShare.setOnClickListener(this);
        llBack.setOnClickListener(this);
        llText.setOnClickListener(this);
        llFilter.setOnClickListener(this);
        llMagic.setOnClickListener(this);
        llSave.setOnClickListener(this);
        llShare.setOnClickListener(this);
        btnReset.setOnClickListener(this);
    }

    public void getAppContent() {
        PictureURL = getIntent().getStringExtra(Constant.IMAGE);
        if (PictureURL.contains(getPackageName())) {
            originalBitmap = BitmapFactory.decodeFile(PictureURL);
            Picasso.with(context).load("file://" + PictureURL).into(imgMainImage);
        } else {
            if (Utils.isOnline(context)) {
                new GetWallPaper().execute();
                Picasso.with(context).load(PictureURL).into(imgMainImage);

            } else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Page order follows the insertion order, so NineFragment comes first. The offscreen limit
     * keeps up to five pages on each side of the current one alive, and the indicator follows the
     * pager.
     */
    public void setFragment() {
        fragmentsList.add(new NineFragment());
        fragmentsList.add(new FirstFragment());
        fragmentsList.add(new SecondFragment());
        fragmentsList.add(new ThirdFragment());
        fragmentsList.add(new FourthFragment());
        fragmentsList.add(new FiveFragment());
        fragmentsList.add(new SixFragment());
        fragmentsList.add(new SevenFragment());
        fragmentsList.add(new EightFragment());
        PreviewSlidePagerAdapter previewSlidePagerAdapter = new PreviewSlidePagerAdapter(getSupportFragmentManager(), fragmentsList);
        pager.setAdapter(previewSlidePagerAdapter);
        pager.setOffscreenPageLimit(5);
        indicator.setViewPager(pager);
    }

    /**
     * Dispatches on view identity, so the icon, label and container of a tool all run the same
     * branch.
     */
    @Override
    public void onClick(View v) {
        if (v == btnBack || v == llBack || v == txtBack) {
            openConfirmExit();
        } else if (v == btnSticker || v == llSticker || v == txtSticker) {
            setupSticker();
        } else if (v == btnText || v == llText || v == txtText) {
            closeViewOnClickText();
            Intent intent = new Intent(EditImageActivity.this, AddTextStickerActivity.class);
            startActivityForResult(intent, Constant.TEXT);
        } else if (v == btnFilter || v == llFilter || v == txtFilter) {
            closeViewOnClickFilter();
            setupFilter();
        } else if (v == btnMagic || v == llMagic || v == txtMagic) {
            closeViewOnClickPen();
            setDrawingView();
        } else if (v == btnSave || v == llSave || v == txtSave) {
            // Here the read check runs before the write check; a tap asks for at most one missing
            // permission.
            if (isReadExternalStoragePermissionGranted() && isWriteExternalStoragePermissionGranted()) {

                findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
                llButtonCollection.startAnimation(slideDownAnimation);
                btnTools.setTextColor(context.getResources().getColor(R.color.white));
                // A plain save must not open the crop screen, even if an earlier crop set isCrop.
                isCrop = false;
                if (saveState == false) {
                    saveBitmap();
                } else {
                    Snackbar.make(btnSave, "Image Already Save", Snackbar.LENGTH_LONG).show();
                }
                Utils.onClickSave(context);
            }
        } else if (v == btnReset) {
            // Reset clears only the pen strokes; stickers, layers, flip and brightness stay.
            mDrawingView.clear();
            saveState = false;
        } else if (v == btnShare || v == llShare || v == txtShare) {
            if (isReadExternalStoragePermissionGranted() && isWriteExternalStoragePermissionGranted()) {
                // Share clears isCrop as well, so the share branch is the one that follows the
                // save.
                isCrop = false;
                findViewById(R.id.llButtonCollection).setVisibility(View.GONE);
                llButtonCollection.startAnimation(slideDownAnimation);
                btnTools.setTextColor(context.getResources().getColor(R.color.white));
                shareImage();
            }
        }
    }

    /**
     * The banner view becomes visible only after onAdLoaded fires.
     */
    public void loadBannerAd() {
        adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog. Each call creates a new one and replaces pDialog, so
     * dismissLoader closes only the dialog from the latest call.
     */
    public void openLoader() {
        pDialog = new SweetAlertDialog(EditImageActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public void dismissLoader() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    public void setTextAndButtonColor(View view) {
    }

    /**
     * Turns a picked URI into a filesystem path. A document from external storage with ID
     * "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg". A download
     * ID is appended to the public downloads URI. A media ID such as "image:42" becomes the images
     * table queried with _id=? and "42". A content URI is then queried for its DATA column, a file
     * URI returns its path, and anything else returns null.
     */
    @SuppressLint("NewApi")
    public static String getFilePath(Context context, Uri uri) throws URISyntaxException {

        String selection = null;
        String[] selectionArgs = null;
        // Document URIs (API 19, KitKat, and later) are resolved to their provider URI first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        // Any exception during the query is swallowed, and an empty cursor also falls through, so
        // both cases end in null; the cursor is closed in every case.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Each of these three checks compares the URI authority with a fixed authority of the system
     * document providers.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * A FragmentStatePagerAdapter saves and destroys the state of pages that leave the offscreen
     * window; getItem hands back the stored fragment instance for the position.
     */
    private class PreviewSlidePagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> mFragments;

        PreviewSlidePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragments == null) {
                return null;
            } else {
                return mFragments.get(position);
            }
        }

        @Override
        public int getCount() {
            // Reads the outer fragmentsList, the same list that setFragment passes to the
            // constructor.
            return fragmentsList.size();
        }
    }

    /**
     * Adapter for the filter list. selectedPosition -1 means no row is highlighted; tapping a row
     * applies its asset to imgFilterImage and moves the highlight.
     */
    public class FilterRow extends RecyclerView.Adapter<FilterRow.MyViewHolder> {
        private ArrayList<Integer> ImgList;
        ArrayList<String> imgPath;

        private int selectedPosition = -1;

        public FilterRow(ArrayList<Integer> ImgList, ArrayList<String> imgPath) {
            this.ImgList = ImgList;
            this.imgPath = imgPath;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.filter_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.imgRow.setImageResource(ImgList.get(position));
            if (selectedPosition == position) {
                holder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                holder.imgSelected.setVisibility(View.GONE);
            }
            holder.imgRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // notifyDataSetChanged rebinds every visible row, so only the newly selected
                    // row keeps its check mark.
                    selectedPosition = position;
                    // Loads the asset at the same index as the tapped thumbnail; entry 0 puts the
                    // "original" asset on the layer.
                    imgFilterImage.setImageBitmap(getBitmap(imgPath.get(position)));
                    saveState = false;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return ImgList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imgRow, imgSelected;

            public MyViewHolder(View view) {
                super(view);
                imgRow = (ImageView) view.findViewById(R.id.imgRow);
                imgSelected = (ImageView) view.findViewById(R.id.imgSelected);
            }
        }
    }

    /**
     * Same pattern as FilterRow for the frame layer, using the frame_overlay_row layout.
     */
    public class FrameRow extends RecyclerView.Adapter<FrameRow.MyViewHolder> {
        private ArrayList<Integer> ImgList;
        ArrayList<String> imgPath;

        private int selectedPosition = -1;

        public FrameRow(ArrayList<Integer> ImgList, ArrayList<String> imgPath) {
            this.ImgList = ImgList;
            this.imgPath = imgPath;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frame_overlay_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.imgRow.setImageResource(ImgList.get(position));
            if (selectedPosition == position) {
                holder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                holder.imgSelected.setVisibility(View.GONE);
            }
            holder.imgRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.onClickFrame(context);
                    selectedPosition = position;
                    imgFrameImage.setImageBitmap(getBitmap(imgPath.get(position)));
                    saveState = false;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return ImgList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imgRow, imgSelected;

            public MyViewHolder(View view) {
                super(view);
                imgRow = (ImageView) view.findViewById(R.id.imgRow);
                imgSelected = (ImageView) view.findViewById(R.id.imgSelected);
            }
        }
    }

    /**
     * Same pattern as FrameRow for the overlay layer; a tap sets imgOverlayImage.
     */
    public class OverlayRow extends RecyclerView.Adapter<OverlayRow.MyViewHolder> {
        private ArrayList<Integer> ImgList;
        ArrayList<String> imgPath;

        private int selectedPosition = -1;

        public OverlayRow(ArrayList<Integer> ImgList, ArrayList<String> imgPath) {
            this.ImgList = ImgList;
            this.imgPath = imgPath;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frame_overlay_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.imgRow.setImageResource(ImgList.get(position));
            if (selectedPosition == position) {
                holder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                holder.imgSelected.setVisibility(View.GONE);
            }
            holder.imgRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.onClickOverlay(context);
                    selectedPosition = position;
                    imgOverlayImage.setImageBitmap(getBitmap(imgPath.get(position)));
                    saveState = false;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return ImgList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imgRow, imgSelected;

            public MyViewHolder(View view) {
                super(view);
                imgRow = (ImageView) view.findViewById(R.id.imgRow);
                imgSelected = (ImageView) view.findViewById(R.id.imgSelected);
            }
        }
    }

    /**
     * Moves the tray up by five times its own height over 700 ms and keeps it there after the
     * animation ends; a 40-pixel tray ends 200 pixels higher. As a view animation it moves the
     * drawing but not the layout bounds.
     */
    public void SlideToAbove() {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -5.0f);
        slide.setDuration(700);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        llButtonCollection.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

        });
    }

    /**
     * Downloads PictureURL on a background thread and decodes it into originalBitmap. The field is
     * cleared first, so a failed download leaves it null and onClickFlip returns early.
     */
    class GetWallPaper extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            try {
                URL url = new URL(PictureURL);
                originalBitmap = null;
                InputStream in = url.openConnection().getInputStream();
                originalBitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
