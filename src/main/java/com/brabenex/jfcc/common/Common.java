/*
 * Scales a view tree in place, depth first: each view's fixed layout size, margins, padding and,
 * for text views, text size are multiplied by one factor, and then the same is done for each
 * child. Every result is truncated to whole pixels.
 */
package com.brabenex.jfcc.common;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Common {

    /**
     * Scales a view tree laid out for a 360dp-wide screen by the given factor: fixed sizes,
     * margins, paddings and text sizes. match_parent and wrap_content stay as they are.
     */
    public static void scalingView(View view, float scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Zero and the negative MATCH_PARENT and WRAP_CONTENT constants all fail this test, so
            // a zero size stays zero.
            if (params.width > 0)
                params.width = (int) (params.width * scale);
            if (params.height > 0)
                params.height = (int) (params.height * scale);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                // The casts truncate, so a 15px margin at scale 1.5 becomes 22, not 23.
                margins.setMargins((int) (margins.leftMargin * scale), (int) (margins.topMargin * scale),
                        (int) (margins.rightMargin * scale), (int) (margins.bottomMargin * scale));
            }
            view.setLayoutParams(params);
        }

        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize is in pixels, so the new size is set in px as well; 28px at scale 1.5
            // becomes 42px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each call scales every child once, so calling it again on the same tree scales
                // it again.
                scalingView(group.getChildAt(i), scale);
            }
        }
    }
}
