package com.ralviren.kajol.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The first sticker page's grid; the cells are those of EmojisGridViewAdapter.
 */
public class StickerGridViewAdapter extends EmojisGridViewAdapter {

    public StickerGridViewAdapter(Context context, ArrayList<String> arrStickerImages) {
        super(context, arrStickerImages);
    }
}
