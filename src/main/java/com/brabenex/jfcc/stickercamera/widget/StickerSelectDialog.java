/*
 * Shows a dialog with a grid of stickers, lets the user pick one unlocked sticker, and on confirm
 * decodes that sticker's image file and passes the bitmap to the owning CameraActivity before
 * closing. onCreate inflates and scales the layout first, then init wires the grid, the buttons
 * and the language-dependent texts, so every other method assumes init has run. mSelectedData
 * carries the choice from the grid click handler to actionNext, and the done button stays disabled
 * while it is null. The info and close icons swap places as the help balloon opens and closes, and
 * any dismissal of the dialog also closes the balloon.
 */
package com.brabenex.jfcc.stickercamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brabenex.jfcc.R;
import com.brabenex.jfcc.common.Common;
import com.brabenex.jfcc.custom.CustomButton;
import com.brabenex.jfcc.custom.CustomTextView;
import com.brabenex.jfcc.preferences.Preferences;
import com.brabenex.jfcc.stickercamera.CameraActivity;
import com.brabenex.jfcc.stickercamera.adapter.StickerListAdapter;
import com.brabenex.jfcc.stickercamera.data.StickerListData;

import java.util.ArrayList;

/**
 * The Context passed in must be a CameraActivity, because cancel and done cast it to call back
 * into the activity.
 */
public class StickerSelectDialog extends Dialog {
	private StickerListAdapter mStickerListAdapter;
	private ArrayList<StickerListData> mStickerList = new ArrayList<StickerListData>();

	/**
	 * Null until an unlocked item is tapped; it is reset to null when the list is replaced.
	 */
	StickerListData mSelectedData;
	private Context context;
	private GridView stickerList;

	private CustomButton doneButton;

	private CustomButton cancelButton;
	private ImageView genericInfoView, genericCloseView;
	private PopupWindow popupBalloon;
	private CustomTextView title;

	public StickerSelectDialog(Context context, ArrayList<StickerListData> data) {
		// The data list is handed to the adapter later in init, not here, so it can be replaced
		// before the dialog is shown.
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		mStickerList = data;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setScaleContentView(R.layout.activity_camera_sticker);
		init();
	}

	private void setScaleContentView(int layoutResID) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutResID, null);
		setContentView(view);

		// 设备显示区域的尺寸
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// 获取屏幕最短边的size
		int shortSide = (metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels
				: metrics.heightPixels);
		// Converts the shorter screen side from pixels to dp so the layout scales the same in
		// portrait and landscape. For example, 1440 px at density 3.5 gives (int) 411.4 = 411 dp,
		// so the view is scaled by 411 / 360 ≈ 1.14. A 1080 px side at density 3 gives exactly 360
		// and a scale of 1.
		int sceneSize = (int) (shortSide / metrics.density);

		// 视图按 360dp 基准缩放
		Common.scalingView(
				view,
				(float) sceneSize / 360);
	}

	private void init() {
		stickerList = (GridView) findViewById(R.id.stickerList);
		mStickerListAdapter = new StickerListAdapter(context, mStickerList, StickerListAdapter.ADAPTER_TYPE_STICKER);
		stickerList.setAdapter(mStickerListAdapter);

		stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				StickerListData data = (StickerListData) parent.getItemAtPosition(pos);
				// Taps on locked items and empty positions do nothing, so the current selection
				// and the done button's state stay as they were.
				if (data == null || !data.isUnlock())
					return;

				// Only rows currently attached to the grid are cleared here. The position is also
				// passed to the adapter so that rows bound later can be drawn from it.
				for (int r = 0; r < parent.getChildCount(); r++) {
					View row = parent.getChildAt(r);
					if (row != null) {
						ImageView checkMarkView = (ImageView) row.findViewById(R.id.sticker_selected);
						if (checkMarkView != null) {
							checkMarkView.setVisibility(View.GONE);
						}
					}
				}

				ImageView checkMarkView = (ImageView) view.findViewById(R.id.sticker_selected);
				if (checkMarkView != null) {
					checkMarkView.setVisibility(View.VISIBLE);
				}

				mSelectedData = data;
				// doneButton is assigned further down in init, but this runs only on a click,
				// after init has finished.
				setButtonDisable(doneButton, false);
				mStickerListAdapter.setSelectedPosition(pos);
			}
		});

		View.OnClickListener clickListener = getClickListener();

		doneButton = (CustomButton) findViewById(R.id.doneButton);
		doneButton.setStrokeView();
		setButtonDisable(doneButton, true);
		cancelButton = (CustomButton) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);

		genericInfoView = (ImageView) findViewById(R.id.genericInfoButton);
		genericInfoView.setOnClickListener(clickListener);
		genericCloseView = (ImageView) findViewById(R.id.genericCloseButton);
		genericCloseView.setOnClickListener(clickListener);
		title = (CustomTextView) findViewById(R.id.title);
		String languageType = Preferences.getInstance().getValue("app_language");
		// The stored language value picks the resource set. "1", "2" and "3" choose the sets named
		// Japanese, Chinese and Taiwan, and any other value, including an unrecognised one, falls
		// back to English.
		if (languageType.equals("1")) {
			title.setText(R.string.app_content_title_japanese);
			cancelButton.setText(R.string.app_content_info_cancel_japanese);
			doneButton.setText(R.string.app_content_info_done_japanese);
		} else if (languageType.equals("2")) {
			title.setText(R.string.app_content_title_chinese);
			cancelButton.setText(R.string.app_content_info_cancel_chinese);
			doneButton.setText(R.string.app_content_info_done_chinese);
		} else if (languageType.equals("3")) {
			title.setText(R.string.app_content_title_taiwan);
			cancelButton.setText(R.string.app_content_info_cancel_taiwan);
			doneButton.setText(R.string.app_content_info_done_taiwan);
		} else {
			title.setText(R.string.app_content_title_english);
			cancelButton.setText(R.string.app_content_info_cancel_english);
			doneButton.setText(R.string.app_content_info_done_english);
		}

	}

	private void setButtonDisable(Button button, boolean disable) {
		// Acts only when the requested state differs from the current one, so repeated calls don't
		// reapply the gray multiply filter. Re-enabling removes the filter entirely.
		if (disable && button.isEnabled()) {
			button.setEnabled(false);
			button.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else if (!disable && !button.isEnabled()) {
			button.setEnabled(true);
			button.getBackground().setColorFilter(null);
		}
	}

	/**
	 * Needs onCreate to have run, since the adapter is created in init. The old selection is
	 * dropped because it may not exist in the new list.
	 */
	public void setStickerArray(ArrayList<StickerListData> array) {
		mStickerList = array;
		mStickerListAdapter.setStickerList(array);

		mSelectedData = null;
		setButtonDisable(doneButton, true);
	}

	private View.OnClickListener getClickListener() {
		return new View.OnClickListener() {
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.cancelButton:
					actionCancel();
					break;
				case R.id.doneButton:
					actionNext();
					break;
				case R.id.genericInfoButton:
					showPopupBalloon();
					break;
				case R.id.genericCloseButton:
					dismissPopupBalloon();
					break;
				}
			}
		};
	}

	@Override
	public void dismiss() {
		// An open balloon closes with the dialog, whichever way the dialog closes.
		dismissPopupBalloon();
		super.dismiss();
	}

	/**
	 * Calls back into the activity before this dialog closes.
	 */
	void actionCancel() {
		((CameraActivity) context).showCatDialog();
		dismiss();
	}

	void actionNext() {
		// Does nothing while no sticker is selected. With a selection the dialog closes even if
		// the file cannot be decoded, and in that case the activity gets no bitmap.
		if (mSelectedData != null) {
			String stickerPath = mSelectedData.imagePath;

			Bitmap stickerBitmap = BitmapFactory.decodeFile(stickerPath);
			if (stickerBitmap != null) {
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(stickerBitmap, stickerBitmap.getWidth(),
						stickerBitmap.getHeight(), true);
				if (scaledBitmap != null) {
					((CameraActivity) context).setCompositionViewStickerBitmap(scaledBitmap);
				}
			}

			dismiss();
		}
	}

	void showPopupBalloon() {
		// Closes any balloon that is already open, so at most one is ever shown.
		if (popupBalloon != null) {
			dismissPopupBalloon();
		}

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.content_help_dialog, null);
		ImageView helpContentImage = (ImageView) layout.findViewById(R.id.helpContentImage);
		String languageType = Preferences.getInstance().getValue("app_language");
		if (languageType.equals("1")) {
			helpContentImage.setImageResource(R.drawable.dialog_sticker_help_japaness);
		} else if (languageType.equals("2")) {
			helpContentImage.setImageResource(R.drawable.dialog_sticker_help_chinese);
		} else if (languageType.equals("3")) {
			helpContentImage.setImageResource(R.drawable.dialog_sticker_help_taiwan);
		} else {
			helpContentImage.setImageResource(R.drawable.dialog_sticker_help_english);
		}

		popupBalloon = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int posX = genericInfoView.getWidth();
		// Anchored under the info icon, shifted right by the icon's width and up by a fixed pixel
		// offset. The icon is then hidden so the close icon takes its place.
		popupBalloon.showAsDropDown(genericInfoView, posX, -130);
		genericInfoView.setVisibility(View.GONE);
		genericCloseView.setVisibility(View.VISIBLE);
	}

	void dismissPopupBalloon() {
		if (popupBalloon != null) {
			popupBalloon.dismiss();
			popupBalloon = null;
		}
		// Restores the icons even when no balloon is open, so this is also safe to call from
		// dismiss.
		genericInfoView.setVisibility(View.VISIBLE);
		genericCloseView.setVisibility(View.GONE);
	}

}
