package com.brabenex.jfcc.stickercamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brabenex.jfcc.stickercamera.CameraActivity;
import com.brabenex.jfcc.stickercamera.data.Point;
import com.brabenex.jfcc.stickercamera.data.StickerComponentData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The picture being composed: the background fitted into the view, the placed stickers, and the
 * pending sticker (the foreground) on top. Sticker matrices are in view coordinates.
 */
public class CompositionView extends View {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap mBackgroundBitmap;
    private Bitmap mForegroundBitmap;
    private Matrix mForegroundMatrix;
    private ImageView mForegroundFlipImageView;
    private ArrayList<StickerComponentData> mStickerComponentList = new ArrayList<>();

    private int mTouchMode = CameraActivity.MODE_MAIN;
    private float mLastX;
    private float mLastY;
    private float mLastDistance;

    public CompositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        mBackgroundBitmap = bitmap;
        invalidate();
    }

    public boolean isLoadedBackground() {
        return mBackgroundBitmap != null;
    }

    /**
     * The pending sticker, placed at its own size in the middle of the view.
     */
    public void setForegroundBitmap(Bitmap bitmap) {
        mForegroundBitmap = bitmap;
        mForegroundMatrix = new Matrix();
        mForegroundMatrix.setTranslate((getWidth() - bitmap.getWidth()) / 2.f, (getHeight() - bitmap.getHeight()) / 2.f);
        invalidate();
    }

    public Matrix getForegroundMatrix() {
        return mForegroundMatrix;
    }

    /**
     * The button at the pending sticker's upper right: it follows the sticker, and a tap on it
     * flips the sticker left to right.
     */
    public void setForegroundFlipImageView(ImageView view) {
        mForegroundFlipImageView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mForegroundMatrix.preScale(-1, 1, mForegroundBitmap.getWidth() / 2.f, mForegroundBitmap.getHeight() / 2.f);
                invalidate();
            }
        });
    }

    public ImageView getForegroundFlipImageView() {
        return mForegroundFlipImageView;
    }

    public void clearForegroundBitmap() {
        mForegroundBitmap = null;
        mForegroundMatrix = null;
        mForegroundFlipImageView = null;
        invalidate();
    }

    /**
     * Commits the pending sticker to the sticker list.
     */
    public void addStickerComponentObject() {
        if (mForegroundBitmap != null)
            mStickerComponentList.add(new StickerComponentData(mForegroundBitmap, mForegroundMatrix));
        clearForegroundBitmap();
    }

    public ArrayList<StickerComponentData> getStickerComponentList() {
        return mStickerComponentList;
    }

    /**
     * Keeps a copy, so the caller may clear its list afterwards.
     */
    public void setStickerComponentList(ArrayList<StickerComponentData> list) {
        mStickerComponentList = new ArrayList<>(list);
        invalidate();
    }

    public void removeStickerComponentObject(StickerComponentData obj) {
        mStickerComponentList.remove(obj);
        invalidate();
    }

    public float[] getMatrixValue(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * The centre of a width x height bitmap drawn with the matrix.
     */
    public Point getCenterPoint(Matrix matrix, int width, int height) {
        float[] point = {width / 2.f, height / 2.f};
        matrix.mapPoints(point);
        return new Point(point[0], point[1]);
    }

    public float getScaledWidth(Matrix matrix, int width) {
        float[] vector = {width, 0};
        matrix.mapVectors(vector);
        return (float) Math.hypot(vector[0], vector[1]);
    }

    public float getScaledHeight(Matrix matrix, int height) {
        float[] vector = {0, height};
        matrix.mapVectors(vector);
        return (float) Math.hypot(vector[0], vector[1]);
    }

    /**
     * Takes CameraActivity's MODE_* values. Only MODE_ADD moves the pending sticker.
     */
    public void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchMode != CameraActivity.MODE_ADD || mForegroundBitmap == null)
            return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                // A finger came or went: the next move starts from the fingers that stay.
                int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                mLastDistance = 0;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // One finger moves the sticker, two scale it about their midpoint.
                Matrix change = new Matrix();
                if (event.getPointerCount() > 1) {
                    float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    if (mLastDistance > 0) {
                        float scale = distance / mLastDistance;
                        change.setScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    mLastDistance = distance;
                } else {
                    change.setTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                transformForeground(change);
            }
            break;
        }
        return true;
    }

    /**
     * Applies the change to the pending sticker and moves the flip button along with its upper
     * right, the anchor CameraActivity placed it at.
     */
    private void transformForeground(Matrix change) {
        Point before = getFlipAnchor();
        mForegroundMatrix.postConcat(change);
        Point after = getFlipAnchor();
        if (mForegroundFlipImageView != null) {
            mForegroundFlipImageView.setTranslationX(mForegroundFlipImageView.getTranslationX() + after.getX() - before.getX());
            mForegroundFlipImageView.setTranslationY(mForegroundFlipImageView.getTranslationY() + after.getY() - before.getY());
        }
        invalidate();
    }

    private Point getFlipAnchor() {
        int width = mForegroundBitmap.getWidth();
        int height = mForegroundBitmap.getHeight();
        Point center = getCenterPoint(mForegroundMatrix, width, height);
        return new Point(center.getX() + getScaledWidth(mForegroundMatrix, width) / 4,
                center.getY() - getScaledHeight(mForegroundMatrix, height) / 4);
    }

    /**
     * Fits the background into the view, centred, its aspect kept.
     */
    private Matrix getBackgroundMatrix() {
        Matrix matrix = new Matrix();
        if (getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBackgroundBitmap != null)
            canvas.drawBitmap(mBackgroundBitmap, getBackgroundMatrix(), mPaint);
        for (StickerComponentData sticker : mStickerComponentList) {
            canvas.drawBitmap(sticker.getBitmap(), sticker.getMatrix(), mPaint);
        }
        if (mForegroundBitmap != null)
            canvas.drawBitmap(mForegroundBitmap, mForegroundMatrix, mPaint);
    }

    /**
     * Saves the background with its stickers, at the background's size, as a JPEG in external
     * storage's Pictures folder and tells the media scanner. False without a background or when
     * the file can't be written.
     */
    public boolean write() {
        if (mBackgroundBitmap == null)
            return false;

        Bitmap picture = Bitmap.createBitmap(mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Matrix toPicture = new Matrix();
        getBackgroundMatrix().invert(toPicture);
        canvas.concat(toPicture);
        onDraw(canvas);

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(folder, "sticker_" + System.currentTimeMillis() + ".jpg");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!picture.compress(Bitmap.CompressFormat.JPEG, 95, out))
                return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        MediaScannerConnection.scanFile(getContext(), new String[]{file.getPath()}, null, null);
        return true;
    }
}
