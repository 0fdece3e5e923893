/*
 * Horizontal strip built in the constructor. For each colour in R.array.colors it adds a 32 dp
 * square whose R.drawable.swatch background is tinted with that colour. A tap hands the colour to
 * the static EditImageActivity.setStrokeColor, so the choice is passed through the activity rather
 * than kept in this view.
 */
package com.ralviren.kajol.drwaing;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralviren.kajol.R;
import com.ralviren.kajol.activity.EditImageActivity;

/**
 * The pen's colour swatches, one per entry of R.array.colors; tapping one picks that colour.
 */
public class ColorPickerView extends LinearLayout {

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, at density 2.0 the side is 64 px and each horizontal margin is 16 px.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (final int color : getResources().getIntArray(R.array.colors)) {
            ImageView swatch = new ImageView(context);
            swatch.setBackgroundResource(R.drawable.swatch);
            ((GradientDrawable) swatch.getBackground().mutate()).setColor(color);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditImageActivity.setStrokeColor(color);
                }
            });
            addView(swatch, params);
        }
    }
}
