/*
 * Grid adapter for saved images, where each list entry is a file path. Every cell decodes its file
 * with Utils.decodeFile(file, 200) and shows it centre-cropped at a fixed height. A tap passes
 * that same path string to EditImageActivity under Constant.IMAGE.
 */
package com.ralviren.kajol.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralviren.kajol.activity.EditImageActivity;
import com.ralviren.kajol.classes.Constant;
import com.ralviren.kajol.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * My Creations grid: one cell per saved image file; tapping one opens it in the editor.
 */
public class CategoryAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> arrOfImages;

    public CategoryAdapter(Context context, ArrayList<String> arrOfImages) {
        this.context = context;
        this.arrOfImages = arrOfImages;
    }

    @Override
    public int getCount() {
        return arrOfImages.size();
    }

    @Override
    public Object getItem(int position) {
        return arrOfImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call creates a new ImageView and decodes the file
        // again.
        ImageView imageView = new ImageView(context);
        // The parent is an AbsListView, so its LayoutParams type is required. The height is a
        // fixed 400 pixels, not dp.
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(Utils.decodeFile(new File(arrOfImages.get(position)), 200));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditImageActivity.class);
                // The path is read from the list at click time, using the position captured when
                // this cell was built.
                intent.putExtra(Constant.IMAGE, arrOfImages.get(position));
                context.startActivity(intent);
            }
        });
        return imageView;
    }
}
