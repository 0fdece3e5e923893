/*
 * Grid adapter whose entries carry a "///android_asset/" prefix. The adapter strips that prefix to
 * get a path AssetManager can open, decodes the asset with BitmapFactory and shows it fit-centred
 * in a 150-pixel-tall cell. An asset that fails to open leaves the cell empty rather than failing
 * the grid.
 */
package com.ralviren.kajol.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Sticker grid: one cell per asset sticker, given as a "///android_asset/..." path.
 */
public class EmojisGridViewAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> arrStickerImages;

    public EmojisGridViewAdapter(Context context, ArrayList<String> arrStickerImages) {
        this.context = context;
        this.arrStickerImages = arrStickerImages;
    }

    @Override
    public int getCount() {
        return arrStickerImages.size();
    }

    @Override
    public Object getItem(int position) {
        return arrStickerImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old bitmap until the decode below or the null drawable in the
        // catch replaces it.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            // For example, "///android_asset/stickers/a.png" becomes "stickers/a.png", the
            // relative form AssetManager.open expects. An entry without the prefix is opened
            // unchanged.
            InputStream in = context.getAssets().open(arrStickerImages.get(position).replace("///android_asset/", ""));
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the drawable stops a recycled cell from still showing the previous sticker
            // when this asset is missing.
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
