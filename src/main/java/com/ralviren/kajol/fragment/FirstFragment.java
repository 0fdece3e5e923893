package com.ralviren.kajol.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralviren.kajol.R;
import com.ralviren.kajol.activity.EditImageActivity;
import com.ralviren.kajol.adapter.EmojisGridViewAdapter;
import com.xiaopo.flying.sticker.Sticker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FirstFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Asset paths in grid order, each prefixed with "///android_asset/"; onItemClick uses the
     * tapped position as the index.
     */
    ArrayList<String> arrStickerImages;
    String[] imgPath;
    GridView gridViewSticker;
    EmojisGridViewAdapter stickerGridViewAdapter;
    Context context;
    String categoryName = "ic_sticker_01";
    View view;
    AssetManager assetManager;
    Bitmap bitmap = null;
    Rect realBounds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_first, container, false);

        context = view.getContext();
        assetManager = context.getAssets();

        // Runs after context and assetManager are set, because building the list reads from
        // assetManager.
        initDefine();

        return view;
    }

    public void initDefine() {

        gridViewSticker = view.findViewById(R.id.gridViewSticker);
        stickerGridViewAdapter = new EmojisGridViewAdapter(context, getArrayOfImagesFromAsset(categoryName));
        gridViewSticker.setAdapter(stickerGridViewAdapter);

        gridViewSticker.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        InputStream ims = null;
        try {
            // Removing the "///android_asset/" prefix gives a path relative to the assets root,
            // e.g. "ic_sticker_01/Smileys_01(1).png". If open throws, ims stays null.
            ims = assetManager.open(arrStickerImages.get(i).replace("///android_asset/", ""));
        } catch (IOException ex) {
            ex.printStackTrace();

        }

        bitmap = BitmapFactory.decodeStream(ims);
        try {
            if (ims != null) ims.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        // The drawable is drawn into this fixed 70 by 70 box, which matches the values getWidth
        // and getHeight return.
        realBounds = new Rect(0, 0, 70, 70);

        final Sticker sticker = new Sticker() {

            @Override
            public void draw(@NonNull Canvas canvas) {
                canvas.save();
                // Applies the sticker's own matrix so moves, scales and rotations in the sticker
                // view transform the drawable; save and restore keep that transform out of later
                // drawing.
                canvas.concat(getMatrix());
                drawable.setBounds(realBounds);
                drawable.draw(canvas);
                canvas.restore();
            }

            @Override
            public Sticker setDrawable(@NonNull Drawable drawable) {
                return null;
            }

            @Override
            @NonNull
            public Drawable getDrawable() {
                return drawable;
            }

            @Override
            @NonNull
            public Sticker setAlpha(@IntRange(from = 0, to = 255) int alpha) {
                return null;
            }

            @Override
            public int getWidth() {
                return 70;
            }

            @Override
            public int getHeight() {
                return 70;
            }
        };

        // Adds the sticker, hides the indicator, unlocks the sticker view, tints the sticker
        // button white and sets saveState to false.
        EditImageActivity.stickerView.addSticker(sticker);
        EditImageActivity.llIndicator.setVisibility(View.GONE);
        EditImageActivity.stickerView.setLocked(false);
        EditImageActivity.btnSticker.setColorFilter(context.getResources().getColor(R.color.white));
        EditImageActivity.saveState = false;

    }

    /**
     * Scales to exactly newWidth x newHeight without keeping the aspect ratio. For example, 140x70
     * to 70x70 uses scales 0.5 and 1.0. bm is recycled unless it is itself returned, so callers
     * may use only the returned bitmap.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // With filter set to false the pixels are sampled without bilinear smoothing, and the full
        // source rectangle is passed through the scaling matrix.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        if (resizedBitmap != bm) {
            bm.recycle();
        }

        return resizedBitmap;

    }

    /**
     * Crops away the border of pixels equal to Color.TRANSPARENT (all ARGB bits zero), so a pixel
     * with zero alpha but nonzero color bits still counts as content. For example, in a 10 by 10
     * bitmap whose content spans x 3 to 6 and y 4 to 7, the result is left 3, top 4, right 7,
     * bottom 8, which is a 4 by 4 crop. If every pixel is transparent, no scan finds a hit and the
     * whole bitmap is returned at full size.
     */
    static Bitmap trim(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // Row-major copy of the whole bitmap, so pixel (x, y) sits at index x + width * y.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
                bmp.getHeight());
        int left = 0, right = width, top = 0, bottom = height;

        outer:
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                if (pixels[x + bmp.getWidth() * y] != Color.TRANSPARENT) {
                    left = x;
                    break outer;
                }
            }
        }

        outer:
        for (int y = 0; y < bmp.getHeight(); y++) {
            // Starts at left, since columns before it were already found to be empty.
            for (int x = left; x < bmp.getWidth(); x++) {
                if (pixels[x + bmp.getWidth() * y] != Color.TRANSPARENT) {
                    top = y;
                    break outer;
                }
            }
        }

        outer:
        for (int x = bmp.getWidth() - 1; x >= left; x--) {
            for (int y = bmp.getHeight() - 1; y >= top; y--) {
                if (pixels[x + bmp.getWidth() * y] != Color.TRANSPARENT) {
                    right = x + 1;
                    break outer;
                }
            }
        }

        outer:
        for (int y = bmp.getHeight() - 1; y >= top; y--) {
            for (int x = bmp.getWidth() - 1; x >= left; x--) {
                if (pixels[x + bmp.getWidth() * y] != Color.TRANSPARENT) {
                    bottom = y + 1;
                    break outer;
                }
            }
        }
        return Bitmap.createBitmap(bmp, left, top, right - left, bottom
                - top);
    }

    public ArrayList<String> getArrayOfImagesFromAsset(String folderName) {

        // Each call builds a new list, so onItemClick reads the same list that was last handed to
        // the adapter.
        arrStickerImages = new ArrayList<>();
        imgPath = new String[0];

        try {
            imgPath = assetManager.list(folderName);
            if (imgPath != null) {
                for (int i = 0; i < imgPath.length; i++) {
                    // Only the number of listed entries is used; names are generated as
                    // Smileys_01(1).png up to Smileys_01(n).png. For 3 entries the last path is
                    // "///android_asset/ic_sticker_01/Smileys_01(3).png". onItemClick opens these
                    // generated names, so the folder's files must follow this pattern.
                    arrStickerImages.add("///android_asset/" + folderName + "/Smileys_01(" + (i + 1) + ").png");
                }

            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return arrStickerImages;
    }
}
