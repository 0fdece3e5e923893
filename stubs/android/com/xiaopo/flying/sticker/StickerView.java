// Stand-in for the sticker library's StickerView: holds the stickers added, places each in the
// middle of the view and draws each through its own matrix over the view's children. Locking is
// kept as a flag; the stand-in has no touch handling.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    private final List<Sticker> stickers = new ArrayList<>();
    private boolean locked;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerView addSticker(Sticker sticker) {
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        invalidate();
        return this;
    }

    public void removeAllStickers() {
        stickers.clear();
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }
}
