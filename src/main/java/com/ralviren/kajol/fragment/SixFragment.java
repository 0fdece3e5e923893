/*
 * Lists the images in one asset folder as a grid and, on a tap, wraps the chosen image in a
 * sticker drawn at 70 by 70 and adds it to the editor. onCreateView inflates the layout and keeps
 * the context and AssetManager. It then calls initDefine, which builds the path list, sets it on
 * the grid adapter and makes this fragment the click listener. arrStickerImages holds that same
 * list, which is how onItemClick turns a tapped position into an asset path. Editor state is then
 * changed through static fields of EditImageActivity.
 */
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
import com.ralviren.kajol.adapter.EmojisGridViewAdapter;
import com.xiaopo.flying.sticker.Sticker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SixFragment extends Fragment implements AdapterView.OnItemClickListener{
    View view ;

    Context context ;

    GridView gridViewSticker ;

    ArrayList<String> arrStickerImages;

    String[] imgPath;
    AssetManager assetManager;
    Bitmap bitmap = null;
    EmojisGridViewAdapter stickerGridViewAdapter ;

    /**
     * Asset folder whose listed files fill this grid, in listing order.
     */
    String categoryName ="ic_sticker_06" ;

    Rect realBounds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_first,container,false);

        context = view.getContext();
        assetManager = context.getAssets();

        // Runs only once context and assetManager exist, since it lists assets.
        initDefine();



        return  view ;
    }

    public void initDefine(){

        gridViewSticker = (GridView) view.findViewById(R.id.gridViewSticker) ;

        // The list handed to the adapter is the one stored in arrStickerImages, keeping grid
        // positions and list indices in step.
        stickerGridViewAdapter = new EmojisGridViewAdapter(context,getArrayOfImagesFromAsset(categoryName)) ;

        gridViewSticker.setAdapter(stickerGridViewAdapter);

        gridViewSticker.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        InputStream tmpStickerImage = null;
        try {

            // Drops the "///android_asset/" prefix, so "///android_asset/ic_sticker_06/a.png" is
            // opened as "ic_sticker_06/a.png".
            tmpStickerImage = assetManager.open(arrStickerImages.get(i).replace("///android_asset/", ""));
        }catch (IOException e){
            e.printStackTrace();
        }

        bitmap = BitmapFactory.decodeStream(tmpStickerImage);
        try {
            // The stream is no longer needed once decoded, so it is closed here.
            if (tmpStickerImage != null) tmpStickerImage.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Drawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);



        // Draw box of 70 by 70, the same size getWidth and getHeight return.
        realBounds = new Rect(0,0,70,70);
        Sticker mySticker = new Sticker() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                // The canvas state is saved and restored so the sticker's matrix applies only to
                // this drawable.
                canvas.save();
                canvas.concat(getMatrix());

                bitmapDrawable.setBounds(realBounds);
                bitmapDrawable.draw(canvas);
                canvas.restore();
            }

            @Override
            public Sticker setDrawable(@NonNull Drawable drawable) {
                return null;
            }

            @NonNull
            @Override
            public Sticker setAlpha(@IntRange(from = 0, to = 255) int alpha) {
                return null;
            }

            @NonNull
            @Override
            public Drawable getDrawable() {
                return bitmapDrawable;
            }

            @Override public int getWidth() {
                return 70;
            }

            @Override public int getHeight() {
                return 70;
            }
        };

        // Adds the sticker through the static stickerView of EditImageActivity.
        EditImageActivity.stickerView.addSticker(mySticker);


        // Then the indicator is hidden, the sticker view unlocked and the sticker button tinted
        // white.
        EditImageActivity.llIndicator.setVisibility(View.GONE);
        EditImageActivity.stickerView.setLocked(false);
        EditImageActivity.btnSticker.setColorFilter(context.getResources().getColor(R.color.white));


        // Cleared whenever a sticker is added from this grid.
        EditImageActivity.saveState = false ;
    }
    public ArrayList<String> getArrayOfImagesFromAsset(String path) {
        arrStickerImages = new ArrayList<>();
        imgPath = new String[0];
        try {
            imgPath = assetManager.list(path);
            if (imgPath != null) {
                for (String img : imgPath) {
                    // One path per listed file, e.g. "a.png" in "ic_sticker_06" gives
                    // "///android_asset/ic_sticker_06/a.png".
                    arrStickerImages.add("///android_asset/" +path+"/"+img);
                }
            }
        } catch (IOException e) {
            // A listing failure leaves the list empty, so the grid has no cells.
            e.printStackTrace();
        }
        return arrStickerImages;
    }

}
