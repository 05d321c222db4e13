/*
 * Pairs a sticker's bitmap with the matrix that places it; CompositionView draws each listed
 * sticker with these two.
 */
package com.brabenex.jfcc.stickercamera.data;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * A sticker placed on the composition: its bitmap, drawn with its matrix in view coordinates.
 */
public class StickerComponentData {

    private final Bitmap bitmap;
    private final Matrix matrix;
    private boolean unlock;
    private ImageView deleteButtonView;

    public StickerComponentData(Bitmap bitmap, Matrix matrix) {
        this.bitmap = bitmap;
        // The matrix is kept by reference: CompositionView hands over its pending matrix and then
        // drops its own reference to it.
        this.matrix = matrix;
    }

    public StickerComponentData(Bitmap bitmap, boolean unlock) {
        // Starts from the identity matrix, so the sticker is drawn at the view's top left at
        // bitmap size.
        this(bitmap, new Matrix());
        this.unlock = unlock;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setDeleteButtonView(ImageView view) {
        this.deleteButtonView = view;
    }
}
