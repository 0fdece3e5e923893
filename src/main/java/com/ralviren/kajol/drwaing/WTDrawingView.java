/*
 * Keeps one Path and one Paint per stroke in two parallel lists and replays them in order in
 * onDraw. ACTION_DOWN starts a new pair using the colour current at that moment. Move, up and
 * cancel events extend the last path. Each stroke is bracketed by EditImageActivity.disableView on
 * down and enableView on up or cancel, and every handled event sets EditImageActivity.saveState to
 * false.
 */
package com.ralviren.kajol.drwaing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralviren.kajol.activity.EditImageActivity;

import java.util.ArrayList;

/**
 * Draws the user's finger strokes, each in the stroke colour it was started with, while the pen
 * is on (EditImageActivity.selectColor != 0). The strokes stay until clear().
 */
public class WTDrawingView extends View {

    /**
     * Index i of paths and index i of paints belong to the same stroke; the two lists are always
     * added to and cleared together.
     */
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    /**
     * Opaque black until setStrokeColor is called.
     */
    private int strokeColor = 0xFF000000;

    public WTDrawingView(Context context) {
        super(context);
    }

    public WTDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only strokes started after this call use the new colour; existing Paints keep theirs.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void clear() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while the pen is off lets the touch pass to views beneath.
        if (EditImageActivity.selectColor == 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new Paint per stroke is what lets earlier strokes keep their colour. The width
                // of 12 is in pixels.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(12);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                Path path = new Path();
                path.moveTo(x, y);
                paths.add(path);
                paints.add(paint);
                EditImageActivity.disableView();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move adds a straight segment to the current path; the round joins smooth
                // the corners between segments.
                paths.get(paths.size() - 1).lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                paths.get(paths.size() - 1).lineTo(x, y);
                // Up and cancel both call enableView, so every disableView from a down is matched.
                EditImageActivity.enableView();
                break;
        }
        // Set on every handled event, down and move included, not only when a stroke ends.
        EditImageActivity.saveState = false;
        invalidate();
        return true;
    }
}
