/*
 * Binds wallpaper maps, keyed by Constant.IMAGE, LIKE, VIEW and W_ID, into row_wallpaper cells.
 * Picasso loads the image URL, the like and view strings are parsed and passed to Utils.format,
 * and the heart reflects DbHelper.isFavourite. The view type is asked of the hosting MainActivity,
 * and only type 1 holders request a banner ad, once, when the holder is created. Tapping the image
 * opens EditImageActivity with the image URL. Tapping the heart toggles the favourites table and,
 * on removal, calls the onFavouriteRemoved hook, which subclasses use to drop the cell.
 */
package com.ralviren.kajol.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralviren.kajol.R;
import com.ralviren.kajol.activity.EditImageActivity;
import com.ralviren.kajol.activity.MainActivity;
import com.ralviren.kajol.classes.Constant;
import com.ralviren.kajol.database.DbHelper;
import com.ralviren.kajol.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home grid. Type 1 positions (MainActivity.getType) are full-width rows that hold a banner
 * above the wallpaper of that position; type 2 positions are single cells.
 */
public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder> {

    /**
     * The adapter keeps the caller's list itself, so subclasses can remove entries from it. A
     * change made by the caller still needs a notify call on this adapter.
     */
    protected ArrayList<HashMap<String, String>> arrOfImages;
    protected Context context;
    /**
     * One helper per adapter, opened on the adapter's context and queried on the calling thread.
     */
    DbHelper dbHelper;

    public RecycleViewAdapter(ArrayList<HashMap<String, String>> arrOfImages, Context context) {
        this.arrOfImages = arrOfImages;
        this.context = context;
        this.dbHelper = new DbHelper(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Requires the context to be a MainActivity, or the cast throws ClassCastException. The
        // favourites subclass overrides this method and never reaches the cast.
        return ((MainActivity) context).getType(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wallpaper, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        // The ad is requested only when the holder is created. A recycled type 1 holder rebound to
        // another position keeps its banner. Type 2 cells inflate the same layout, ad view
        // included, but never load it.
        if (viewType == 1) {
            holder.adView.loadAd(new AdRequest.Builder().build());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final HashMap<String, String> wallpaper = arrOfImages.get(position);
        Picasso.with(context).load(wallpaper.get(Constant.IMAGE)).into(holder.imgWallpaper);
        // count() turns a null or non-numeric string into 0, so Utils.format always gets a number;
        // for example, "1500" becomes 1500.0.
        holder.txtLike.setText(Utils.format(count(wallpaper.get(Constant.LIKE))));
        holder.txtView.setText(Utils.format(count(wallpaper.get(Constant.VIEW))));
        // Each bind runs a database query to set the heart's state.
        showFavourite(holder, dbHelper.isFavourite(wallpaper.get(Constant.W_ID)));

        holder.imgWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.onClickImage(context);
                Intent intent = new Intent(context, EditImageActivity.class);
                intent.putExtra(Constant.IMAGE, wallpaper.get(Constant.IMAGE));
                context.startActivity(intent);
            }
        });
        holder.btnFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.onClickFav(context);
                // The click asks the table again instead of trusting the button's selected flag,
                // so the toggle follows what is stored.
                if (dbHelper.isFavourite(wallpaper.get(Constant.W_ID))) {
                    dbHelper.removeFavourite(wallpaper.get(Constant.W_ID));
                    showFavourite(holder, false);
                    // The position is read at click time because the one given to onBindViewHolder
                    // goes stale once items move or are removed. It can be
                    // RecyclerView.NO_POSITION (-1) while a layout is pending.
                    onFavouriteRemoved(holder.getAdapterPosition());
                } else {
                    // addFavourite ignores a W_ID that is already stored, so a second row for the
                    // same wallpaper is never added.
                    dbHelper.addFavourite(wallpaper);
                    showFavourite(holder, true);
                }
            }
        });
    }

    /**
     * Called after the wallpaper at this position stops being a favourite.
     */
    protected void onFavouriteRemoved(int position) {
    }

    /**
     * Sets both the icon and the selected flag; callers such as the screen printout read
     * isSelected to learn the state.
     */
    private void showFavourite(MyViewHolder holder, boolean favourite) {
        holder.btnFavourite.setImageResource(favourite ? R.drawable.ic_fav_on : R.drawable.ic_fav);
        holder.btnFavourite.setSelected(favourite);
    }

    /**
     * A null value makes parseDouble throw NullPointerException, and text like "1.2k" throws
     * NumberFormatException; both fall back to 0.
     */
    private static double count(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return arrOfImages.size();
    }

    /**
     * Looks up each child view once per holder. adViewRow is present in every cell because both
     * view types inflate one layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        AdView adView;
        ImageView imgWallpaper, btnFavourite;
        TextView txtLike, txtView;

        public MyViewHolder(View view) {
            super(view);
            adView = (AdView) view.findViewById(R.id.adViewRow);
            imgWallpaper = (ImageView) view.findViewById(R.id.imgWallpaper);
            btnFavourite = (ImageView) view.findViewById(R.id.btnFavourite);
            txtLike = (TextView) view.findViewById(R.id.txtLike);
            txtView = (TextView) view.findViewById(R.id.txtView);
        }
    }
}
