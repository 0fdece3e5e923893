package com.ralviren.kajol.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import com.ralviren.kajol.adapter.StickerGridViewAdapter;
import com.xiaopo.flying.sticker.Sticker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class NineFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Asset paths in grid order, each prefixed with "///android_asset/"; onItemClick uses the
     * tapped position as the index.
     */
    ArrayList<String> arrStickerImages;
    String[] imgPath;
    GridView gridViewSticker;
    StickerGridViewAdapter stickerGridViewAdapter;
    Context context;
    String categoryName = "ic_sticker_09";
    View view;
    AssetManager assetManager;
    Bitmap bitmap = null;
    Rect realBounds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.main_first, container, false);

        context = view.getContext();
        assetManager = context.getAssets();

        // Runs after context and assetManager are set, because building the list reads from
        // assetManager.
        initDefine();

        return view;
    }

    public void initDefine() {

        gridViewSticker = view.findViewById(R.id.gridViewSticker);
        stickerGridViewAdapter = new StickerGridViewAdapter(context, getArrayOfImagesFromAsset(categoryName));
        gridViewSticker.setAdapter(stickerGridViewAdapter);

        gridViewSticker.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        InputStream ims = null;
        try {
            // Removing the "///android_asset/" prefix gives a path relative to the assets root,
            // e.g. "///android_asset/ic_sticker_09/a.png" becomes "ic_sticker_09/a.png". If open
            // throws, ims stays null.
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
        // The drawable is drawn into this fixed 170 by 170 box, which matches the values getWidth
        // and getHeight return.
        realBounds = new Rect(0, 0, 170, 170);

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
                return 170;
            }

            @Override
            public int getHeight() {
                return 170;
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

    public ArrayList<String> getArrayOfImagesFromAsset(String folderName) {

        // Each call builds a new list, so onItemClick reads the same list that was last handed to
        // the adapter.
        arrStickerImages = new ArrayList<>();
        imgPath = new String[0];

        try {
            // list gives entry names only, not full paths; each name is prefixed with the folder
            // and the asset URI prefix. If it throws, the list stays empty.
            imgPath = assetManager.list(folderName);

            if (imgPath != null) {
                for (int i = 0; i < imgPath.length; i++) {
                    arrStickerImages.add("///android_asset/" + folderName + "/" + imgPath[i]);
                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return arrStickerImages;
    }

}
