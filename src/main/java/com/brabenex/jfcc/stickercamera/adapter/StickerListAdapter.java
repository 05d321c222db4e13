/*
 * Feeds a grid of sticker or category thumbnails: each cell is inflated once, scaled to the
 * screen, and then filled from the list item at its position. Thumbnails are decoded from the
 * item's image path at reduced size and kept in an ImagePool keyed by that path, so a cell drawn
 * again skips the decode. The list and one selected position are shared state. Replacing the list
 * resets the selection, and the owner sets the selection when a cell is picked, so recycled cells
 * redraw the marker in the right place.
 */
package com.brabenex.jfcc.stickercamera.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brabenex.jfcc.R;
import com.brabenex.jfcc.common.Common;
import com.brabenex.jfcc.stickercamera.data.StickerListData;
import com.brabenex.jfcc.stickercamera.image.ImagePool;

import java.util.ArrayList;

public class StickerListAdapter extends BaseAdapter {

	private static final int IMAGEPOOL_CAPACITY = 12;
	
	private Context context											= null;
	private final int adapterType;
	private StickerListData mStickerListData;
	private ArrayList<StickerListData> mStickerList					= new ArrayList<StickerListData>();
	public static final int ADAPTER_TYPE_CAT						= 1;
	public static final int ADAPTER_TYPE_STICKER					= 2;
	private final LayoutInflater mInflater;
	/**
	 * Index of the cell that shows the selection marker; -1 means none, because no position is
	 * negative.
	 */
	private int mSelectedPosition;
	private final ImagePool imagePool;
	private final AssetManager assetManager;
	
	public StickerListAdapter(Context c, ArrayList<StickerListData> stickerList, int adapterType)
	{
		this.context = c;
		this.mStickerList = stickerList;
		this.adapterType = adapterType;
		this.mSelectedPosition = -1;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imagePool = new ImagePool(IMAGEPOOL_CAPACITY);
		assetManager = context.getAssets();
	}
	
	public void setStickerList(ArrayList<StickerListData> stickerList)
	{
		this.mStickerList = stickerList;
		// Positions from the old list mean nothing in the new one, so the marker is cleared.
		mSelectedPosition = -1;
	}
	
	@Override
	public int getCount()
	{
		return mStickerList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions give null instead of throwing, and the dialog's click handler
		// checks for that null.
		if (position < mStickerList.size() && position >= 0) {
			return mStickerList.get(position);
		}
		else {
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{	
		return position;
	}
	
	public void setSelectedPosition(int selectedPosition)
	{
		this.mSelectedPosition = selectedPosition;
	}
	
	public int getSelectedPosition()
	{
		return this.mSelectedPosition;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView) {
			// Scaling happens only when a cell is first inflated, so a recycled cell is not scaled
			// a second time.
			convertView = mInflater.inflate(R.layout.griditem_sticker, null);
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// scale relative to a 360dp short side
			int shortSide = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
			// A 1440-pixel short side at density 3.5 is 411.4dp, truncated to 411, which gives a
			// factor of 411 / 360 ≈ 1.14; a 1080-pixel side at density 3.0 gives exactly 1.0.
			Common.scalingView(convertView, (int) (shortSide / metrics.density) / 360.0f);
		}
		
		// Cells for positions outside the list are returned inflated but unfilled.
		if (position >= mStickerList.size() || position < 0) {
    		return convertView;
    	}	
		
		mStickerListData = mStickerList.get(position);
		if (mStickerListData != null) {
			ImageView stickerImage = (ImageView) convertView.findViewById(R.id.sticker_image);
			ImageView lockImage = (ImageView) convertView.findViewById(R.id.sticker_lock);
			ImageView lockShadeImage = (ImageView) convertView.findViewById(R.id.sticker_lock_shade);
			ImageView selectedImage = (ImageView) convertView.findViewById(R.id.sticker_selected);		
			
			// Clears any bitmap a recycled cell still holds, so a failed decode leaves the cell
			// blank instead of showing another item's picture.
			stickerImage.setImageResource(android.R.color.transparent);
			
			Bitmap bitmap = this.imagePool.getImage(mStickerList.get(position).imagePath);
			if (bitmap == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 decodes a quarter of the width and height, so 400x400 becomes
				// 100x100.
				options.inSampleSize = 4;			
				bitmap = BitmapFactory.decodeFile(mStickerList.get(position).imagePath, options);
				if (bitmap != null) {
					bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
				}					
				// Only decoded bitmaps are pooled, so a path that fails to decode is tried again
				// each time its cell is drawn.
				if (bitmap != null) {
					this.imagePool.putImage(mStickerList.get(position).imagePath, bitmap);
				}					
			}		
			
			if (bitmap != null) {
				stickerImage.setImageBitmap(bitmap);
			}		
			
			// Both icons are set in either branch because a recycled cell may still carry the
			// other lock state.
			if(mStickerListData.isUnlock() == false) {
				lockShadeImage.setVisibility(ImageView.VISIBLE);
				lockImage.setVisibility(ImageView.VISIBLE);
			}
			else {
				lockShadeImage.setVisibility(ImageView.GONE);
				lockImage.setVisibility(ImageView.GONE);
			}
			
			if (this.mSelectedPosition == position) {
				selectedImage.setVisibility(ImageView.VISIBLE);
			}
			else {
				selectedImage.setVisibility(ImageView.GONE);
			}
		}
		return convertView;
	}
}
