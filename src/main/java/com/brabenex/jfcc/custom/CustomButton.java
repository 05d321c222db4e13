/*
 * A Button whose text can be given a black outline, made by running the normal text drawing an
 * extra time with a changed TextPaint.
 */
package com.brabenex.jfcc.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {

    private boolean mStroke = false;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Outlines the text: each draw first strokes it in black, then fills it in its own color.
     */
    public void setStrokeView() {
        mStroke = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStroke) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the glyph edge, so 36px text gets a 6px stroke, 3px of it
            // outside the letters.
            paint.setStrokeWidth(getTextSize() / 6);
            // SRC_IN with black turns every drawn pixel black and keeps its alpha.
            paint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
            super.onDraw(canvas);
            // The fill pass below uses the same paint, so style and filter must be reset first, or
            // the text would be drawn only as a black outline.
            paint.setStyle(Paint.Style.FILL);
            paint.setColorFilter(null);
        }
        super.onDraw(canvas);
    }
}
