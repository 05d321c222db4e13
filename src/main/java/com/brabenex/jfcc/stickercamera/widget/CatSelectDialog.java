/*
 * Shows a modal grid of sticker categories and lets the user pick one unlocked category before
 * moving on to the sticker choice in CameraActivity. onCreate inflates and scales the layout, then
 * init wires the grid to a category-type StickerListAdapter, hooks up the buttons, and sets the
 * texts from the stored app language. Picking an unlocked cell records the item and its position
 * and enables the next button, which stays disabled while nothing is picked. Next hands the
 * category index to the activity and closes the dialog. An info icon opens a tutorial balloon, and
 * a close icon takes its place while the balloon is open.
 */
package com.brabenex.jfcc.stickercamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class CatSelectDialog extends Dialog {
	
	private ArrayList<StickerListData> mCatList = new ArrayList<StickerListData>();
	/**
	 * The last unlocked category picked. It is null until the first pick and again after the list
	 * is replaced, and while it is null next does nothing.
	 */
	StickerListData mSelectedData;
	
	private final Context context;
	private ImageView genericInfoView = null;
	private ImageView genericCloseView = null;
	private CustomTextView title = null;
	private CustomButton cancelButton = null;
	private CustomButton nextButton = null;
	private GridView stickerList = null;
	private StickerListAdapter mStickerListAdapter;
	private PopupWindow popupBalloon = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this comes before
		// setScaleContentView; init then needs the inflated views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setScaleContentView(R.layout.first_select);
		init();
	}
	
	public CatSelectDialog(
			Context context,
			ArrayList<StickerListData> array)
	{
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.mCatList = array;
	}
	
	private void setScaleContentView(int layoutResID)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutResID, null);
		this.setContentView(view);
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// scale relative to a 360dp short side
		int shortSide = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
		// This uses the same 360dp baseline as the grid cells, so the dialog and its cells scale
		// by the same factor.
		Common.scalingView(view, (int) (shortSide / metrics.density) / 360.0f);
	}
	
	private void init()
	{
		stickerList = (GridView) this.findViewById(R.id.sticker_list);
        mStickerListAdapter = new StickerListAdapter(context, mCatList, StickerListAdapter.ADAPTER_TYPE_CAT);
		
		stickerList.setAdapter(mStickerListAdapter);
		stickerList.setOnItemClickListener(
				new GridView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						StickerListData data = (StickerListData) parent.getItemAtPosition(position);
						// Null or locked items are ignored, so the previous selection and button
						// state stay as they were.
						if (data != null && data.isUnlock() == true) {
							ImageView imageView;						
							int count = parent.getChildCount();						
							// Only the cells currently attached to the grid are cleared here.
							// Off-screen cells get the right state from the adapter's selected
							// position when they are redrawn.
							for (int i = 0; i < count; i++) {
								View gridView = parent.getChildAt(i);
								if (gridView != null) {
									imageView = (ImageView) gridView.findViewById(R.id.sticker_selected);
									if (null != imageView){										
										imageView.setVisibility(ImageView.GONE);
									}
								}
							}						
							imageView = (ImageView) view.findViewById(R.id.sticker_selected);
							if (null != imageView){								
								imageView.setVisibility(ImageView.VISIBLE);
							}
							mSelectedData = data;
							
							setButtonDisable(nextButton, false);
							// Storing the position lets the adapter redraw the marker on the
							// correct cell after scrolling recycles views.
							mStickerListAdapter.setSelectedPosition(position);
						}
					}
				}
		);
		
		View.OnClickListener clickListener = getClickListener();
		
		// The item listener above reads nextButton only when a cell is clicked, so assigning it
		// here is still in time.
		nextButton = (CustomButton) this.findViewById(R.id.cat_next_button);
        nextButton.setStrokeView();
		// Next starts disabled until an unlocked category is picked.
		setButtonDisable(nextButton, true);		
		cancelButton = (CustomButton) this.findViewById(R.id.cat_cancel_button);
		cancelButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		
		genericInfoView = (ImageView)findViewById(R.id.genericInfo);	
		genericInfoView.setOnClickListener(clickListener);

		genericCloseView = (ImageView)findViewById(R.id.genericInfoClose);	
		genericCloseView.setOnClickListener(clickListener);
		
		title = (CustomTextView) this.findViewById(R.id.cat_select_title);
		
		Preferences prefs = Preferences.getInstance();
		String appLang = prefs.getValue("app_language");

		//------------------------------------
		//
		// Korean:		1
		// Japanese:	2
		// English:		3
		// default:		any other value
		//
		//------------------------------------
		
		if (appLang.equals("1")) {
			title.setText(R.string.kateogry_select_ko);
			cancelButton.setText(R.string.cancel_button_ko);
			nextButton.setText(R.string.next_button_ko);
		} else if (appLang.equals("2")) {
			title.setText(R.string.kateogry_select_jp);
			cancelButton.setText(R.string.cancel_button_jp);
			nextButton.setText(R.string.next_button_jp);
		} else if (appLang.equals("3")) {
			title.setText(R.string.kateogry_select_en);
			cancelButton.setText(R.string.cancel_button_en);
			nextButton.setText(R.string.next_button_en);
		} else {
			title.setText(R.string.kateogry_select);
			cancelButton.setText(R.string.cancel_button);
			nextButton.setText(R.string.next_button);
		}
	}
	
	private void setButtonDisable(Button button, boolean disable)
	{
		// This acts only when the requested state differs from the current one, so the gray
		// multiply filter is added once and removed once. A call with the current state does
		// nothing.
		if (disable == true && button.isEnabled() == true) {
			button.setEnabled(false);
			button.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}
		else if (disable == false && button.isEnabled() == false) {
			button.setEnabled(true);
			button.getBackground().setColorFilter(null);
		}
	}
	
	/**
	 * This uses the adapter created in init, so it must be called after onCreate has run.
	 */
	public void setStickerArray(ArrayList<StickerListData> array)
	{
		mCatList = array;
		
		mStickerListAdapter.setStickerList(mCatList);
		
		mSelectedData = null;
		setButtonDisable(nextButton, true);
	}
	
	private android.view.View.OnClickListener getClickListener() {
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.cat_cancel_button:
					actionCancel();
					break;
				case R.id.cat_next_button:
					actionNext();
					break;
				case R.id.genericInfo:
					showPopupBalloon();
					break;
				case R.id.genericInfoClose:
					dismissPopupBalloon();
					break;
				default:
					break;
				}		
			}
		};
		return listener;
	}
	
	@Override
	public void dismiss() {
		// An open balloon closes with the dialog, whichever way the dialog closes.
		dismissPopupBalloon();
		super.dismiss();
	}

	void actionCancel() {
		dismiss();
	}
	
	void actionNext() {
		if (mSelectedData != null) {
			// The dialog must have been created with a CameraActivity as its context, or this cast
			// throws.
			CameraActivity parent = (CameraActivity) context;
			parent.showStickerDialog(mSelectedData.catIndex);
			dismiss();
		}
	}
	
	void showPopupBalloon()
    {
        // Closing any existing balloon first keeps at most one open.
        if (popupBalloon != null) {
            dismissPopupBalloon();
        }

        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_generic_camera, null);
        ImageView tutorialView = (ImageView) popupView.findViewById(R.id.genericInfoTutorial);
        
        Preferences prefs = Preferences.getInstance();
		String appLang = prefs.getValue("app_language");
		
		//------------------------------------
		//
		// Korean:		1
		// Japanese:	2
		// English:		3
		// default:		any other value
		//
		//------------------------------------
		
		if (appLang.equals("1")) {
			tutorialView.setImageResource(R.drawable.title_tutorial_cat_ko);
		} else if (appLang.equals("2")) {
			tutorialView.setImageResource(R.drawable.title_tutorial_cat_jp);
		} else if (appLang.equals("3")) {
			tutorialView.setImageResource(R.drawable.title_tutorial_cat_en);
		} else {
			tutorialView.setImageResource(R.drawable.title_tutorial_cat);
		}
        
        popupBalloon = new PopupWindow(popupView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float scale = metrics.widthPixels;
        scale = scale / metrics.density;
        // Unlike the layout scaling, this uses only the width, and the cast truncates the dp
        // value. For example, 1080 px at density 3.0 is 360dp, which gives a factor of 1.0.
        scale = (int) scale / 360.0f;
        int height = 130;
        // The compound assignment truncates back to int, so with a factor of 1.14, 130 becomes
        // 148. Negating it moves the balloon up from the anchor's bottom edge, and the x offset of
        // the icon's width puts it just to the right of the icon.
        height *= scale;
        height = - height;
        popupBalloon.showAsDropDown(genericInfoView, genericInfoView.getWidth(), height);
        
        genericInfoView.setVisibility(View.GONE);
        genericCloseView.setVisibility(View.VISIBLE);
    }

    void dismissPopupBalloon()
    {
        if (popupBalloon != null) {
            popupBalloon.dismiss();
            popupBalloon = null;
        }

        // The icons are reset even when no balloon was open, so dismiss can call this at any time.
        genericInfoView.setVisibility(View.VISIBLE);
        genericCloseView.setVisibility(View.GONE);
    }
}
