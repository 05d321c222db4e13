/*
 * The size limit is kept by LinkedHashMap's eviction hook, which runs after each put.
 */
package com.brabenex.jfcc.stickercamera.image;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decoded bitmaps by image path; only the most recently used capacity entries are kept.
 */
public class ImagePool {

    private final LinkedHashMap<String, Bitmap> mImages;

    public ImagePool(final int capacity) {
        // true selects access order, so getImage also counts as use; capacity + 1 slots at load
        // factor 1 let the table hold capacity + 1 entries before it must grow.
        mImages = new LinkedHashMap<String, Bitmap>(capacity + 1, 1f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                // With capacity 2: put a, put b, get a, put c evicts b.
                return size() > capacity;
            }
        };
    }

    public Bitmap getImage(String path) {
        // Gives null for a path that was never put or has been evicted.
        return mImages.get(path);
    }

    public void putImage(String path, Bitmap bitmap) {
        mImages.put(path, bitmap);
    }
}
