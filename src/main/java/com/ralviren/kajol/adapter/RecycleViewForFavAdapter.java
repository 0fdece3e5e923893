package com.ralviren.kajol.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The favourites grid: the home grid's cell without ad rows. Un-favouriting removes the cell.
 */
public class RecycleViewForFavAdapter extends RecycleViewAdapter {

    public RecycleViewForFavAdapter(ArrayList<HashMap<String, String>> arrOfImages, Context context) {
        super(arrOfImages, context);
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    protected void onFavouriteRemoved(int position) {
        arrOfImages.remove(position);
        notifyItemRemoved(position);
    }
}
