/*
 * Custom view that draws the sourceRect region of a bitmap scaled into canvasRect, or fills with
 * black until both a bitmap and a target rect are set.
 */
package com.talrolin.pzpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class BitmapPreviewView extends View {
    private Bitmap resizedBitmap;
    private final android.graphics.Rect sourceRect;
    private android.graphics.Rect canvasRect;

    public BitmapPreviewView(Context context) {
        super(context);
        sourceRect = new android.graphics.Rect();
    }

    void setSourceRect(int left, int top, int right, int bottom) {
        sourceRect.set(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (resizedBitmap != null && canvasRect != null) {
            canvas.drawBitmap(resizedBitmap, sourceRect, canvasRect, null);
        } else {
            canvas.drawColor(Color.BLACK);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Setting a new target drops the current bitmap, so setResizedBitmap must follow this call or
     * the view draws black.
     */
    void setCanvasRect(android.graphics.Rect canvasRect) {
        this.canvasRect = canvasRect;
        resizedBitmap = null;
    }

    /**
     * Neither setter invalidates the view; the new bitmap shows on the next draw pass.
     */
    void setResizedBitmap(Bitmap bm) {
        resizedBitmap = bm;
    }
}
