/*
 * Sizes the view to the drawable's aspect ratio, scaled up or down to the largest size that fits
 * within both limits of the measure specs.
 */
package com.jalmevan.face.makeup.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that measures itself to its picture's proportions, as large as the space its
 * parent gives allows.
 */
public class ProportionalImageView extends ImageView {

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        int pictureWidth = d == null ? 0 : d.getIntrinsicWidth();
        int pictureHeight = d == null ? 0 : d.getIntrinsicHeight();
        // If there is no drawable, or its intrinsic size is not positive, ImageView's own
        // measuring is used.
        if (pictureWidth <= 0 || pictureHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // An exact size is also treated only as a limit, so the result can be smaller than an
        // EXACTLY spec, and an UNSPECIFIED side is capped at the picture's own size.
        int maxWidth = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? pictureWidth : View.MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? pictureHeight : View.MeasureSpec.getSize(heightMeasureSpec);
        // For example, a 400x300 picture with 800x900 limits gets min(2.0, 3.0) = 2.0 and measures
        // 800x600.
        float scale = Math.min((float) maxWidth / pictureWidth, (float) maxHeight / pictureHeight);
        setMeasuredDimension(Math.round(pictureWidth * scale), Math.round(pictureHeight * scale));
    }
}
