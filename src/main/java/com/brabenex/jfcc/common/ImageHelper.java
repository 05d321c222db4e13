package com.brabenex.jfcc.common;

import android.graphics.Bitmap;

public class ImageHelper {

    /**
     * Returns the bitmap at most maxWidth wide, its aspect kept. A narrower bitmap is returned as
     * it is. For example, 1024x768 with 512 gives 512x384.
     */
    public Bitmap resizeBitmapImage(Bitmap source, int maxWidth) {
        int width = source.getWidth();
        if (width <= maxWidth)
            return source;

        int height = Math.round(source.getHeight() * (float) maxWidth / width);
        return Bitmap.createScaledBitmap(source, maxWidth, height, true);
    }
}
