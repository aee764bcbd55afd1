/*
 * Draws a filled, anti-aliased circle centred in the view, its diameter the shorter side; in a 128
 * px square the radius is 64 px.
 */
package com.alvanix.cheyouxuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Loading图：占位，一个实心圆
 */
public class GifView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GifView(Context context) {
        super(context);
        paint.setColor(0xFF1E88E5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
