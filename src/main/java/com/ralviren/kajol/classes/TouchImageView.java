/*
 * ImageView subclass with only the two standard constructors, so layouts can inflate it by class
 * name; it adds no behaviour of its own.
 */
package com.ralviren.kajol.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The editor's main image view.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
