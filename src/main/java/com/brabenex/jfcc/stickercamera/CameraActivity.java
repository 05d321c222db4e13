/*
 * Runs a sticker-composition screen. The user picks a background by camera capture or from the
 * gallery, passes it through the system crop activity, then adds, confirms or removes sticker
 * bitmaps on a CompositionView. Sticker and category lists are parsed once in init from JSON
 * pulled out of StickerExtraDataHolder, and they feed CatSelectDialog and StickerSelectDialog. One
 * click listener routes every button to an action method, and viewChange swaps the menus between
 * main, add and delete modes while passing the same mode to the composition view. Image requests
 * chain through onActivityResult by request code: capture or pick, then crop, then decode the
 * cropped temp file as the background and delete the temp files.
 */
package com.brabenex.jfcc.stickercamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brabenex.jfcc.R;
import com.brabenex.jfcc.Tuna;
import com.brabenex.jfcc.common.Common;
import com.brabenex.jfcc.common.ImageHelper;
import com.brabenex.jfcc.custom.CustomButton;
import com.brabenex.jfcc.permission.PermissionPlatform;
import com.brabenex.jfcc.preferences.Preferences;
import com.brabenex.jfcc.stickercamera.data.Point;
import com.brabenex.jfcc.stickercamera.data.StickerComponentData;
import com.brabenex.jfcc.stickercamera.data.StickerListData;
import com.brabenex.jfcc.stickercamera.extra.StickerExtraDataHolder;
import com.brabenex.jfcc.stickercamera.widget.CatSelectDialog;
import com.brabenex.jfcc.stickercamera.widget.CompositionView;
import com.brabenex.jfcc.stickercamera.widget.StickerSelectDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the views found in init, the temp image URIs carried between chained activity
 * requests, and the sticker lists built from the JSON.
 */
public class CameraActivity extends Activity {

    public static final String EXTRA_BUNDLE = "bundle";
    public static final String EXTRA_STICKER_ARRAY = "sticker_array";
    public static final String EXTRA_STICKER_ARRAY_SIZE = "sticker_array_size";

    /**
     * Request codes for startActivityForResult. onActivityResult branches on them, and actionCrop
     * also passes the two crop codes as its own request code, so each crop result shows which
     * source it came from.
     */
    private static final int REQ_CODE_TAKE_PICTURE = 100;
    private static final int REQ_CODE_GALLERY = 101;
    private static final int REQ_CODE_CROP_FROM_TAKE_PICTURE = 102;
    private static final int REQ_CODE_CROP_FROM_GALLERY = 103;

    /**
     * Mode values given to viewChange, which also forwards them to CompositionView.setTouchMode,
     * so the view must understand these same numbers.
     */
    public static final int MODE_MAIN = 11;
    public static final int MODE_ADD = 12;
    public static final int MODE_DELETE = 13;

    /**
     * Passed to ImageHelper.resizeBitmapImage as the limit for the decoded background before it is
     * handed to the composition view.
     */
    private static final int BACKGROUND_IMAGE_MAX_WIDTH = 512;

    private CompositionView mCompositionView;

    private FrameLayout mLayoutComposition;
    private LinearLayout mLayoutTopMenu;
    private LinearLayout mLayoutMainMenu;
    private LinearLayout mLayoutTooltip;
    private LinearLayout mLayoutAddMenu;
    private LinearLayout mLayoutDeleteMenu;

    private Button mBackButton;
    private Button mTooltipButton;
    private Button mTooltipCloseButton;

    private PopupWindow popupTooltip;
    private PopupWindow popupSNS;

    /**
     * These fields are the only place the URIs survive between startActivityForResult and
     * onActivityResult. mImageCaptureUri is set in intentCamera, mImageGalleryUri comes from the
     * gallery result, and mImageCropUri is set in actionCrop before the crop starts.
     */
    private Uri mImageCaptureUri;
    private Uri mImageGalleryUri;
    private Uri mImageCropUri;

    private View mMainView;

    /**
     * Holds the delete-button views added to mLayoutComposition while in delete mode;
     * clearDeleteButtonList takes them back out of the layout.
     */
    private ArrayList<ImageView> mDeleteButtonList;
    private ArrayList<StickerComponentData> mStickerComponentList;
    /**
     * Snapshot of each sticker's bitmap plus a copied matrix, taken when delete mode opens.
     * actionCancelDelete hands it back to the composition view, and actionDeleteCompositionView
     * discards it.
     */
    private ArrayList<StickerComponentData> mRestorationList;
    /**
     * catArray gets one entry per run of consecutive JSON items that share a ci value, and
     * stickerArray gets one entry per item. showCatDialog shows the first list and
     * showStickerDialog filters the second.
     */
    private ArrayList<StickerListData> catArray;
    private ArrayList<StickerListData> stickerArray;

    /**
     * Both dialogs are created on first use and reused later with a refreshed list.
     */
    private StickerSelectDialog mStickerSelectDialog;
    private CatSelectDialog mCatSelectDialog;

    /*****************************************************************************************************
     *
     * (1) Called Method
     *
     *****************************************************************************************************/
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // The layout must be inflated and scaled before init runs, because init looks up every
        // view by id inside it. The keep-screen-on flag holds the display awake while this
        // activity is in front.
        setScaleContentView(R.layout.activity_camera);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle is forwarded to the PermissionPlatform singleton: it is given this activity on
        // resume, and onPause is forwarded without an argument.
        PermissionPlatform.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PermissionPlatform.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*****************************************************************************************************
     *
     * (2) Initialize
     *
     *****************************************************************************************************/
    private void setScaleContentView(int layout) {
        // The layout is inflated by hand instead of through setContentView(int), so the same root
        // object can be passed to Common.scalingView after it is attached.
        View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
        setContentView(view);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        // Using the shorter side makes the factor the same in portrait and landscape. Example: a
        // 1440x2560 screen at density 3.5 gives 1440/3.5 = 411.43, truncated to 411, so the factor
        // is 411/360 ≈ 1.14. A 1080 px side at density 3.0 gives exactly 1.0.
        int shorterWidth = (widthPixels > heightPixels) ? heightPixels : widthPixels;

        // scale relative to a 360dp reference width, truncated to whole dp
        float scalingPercentage = (int) (shorterWidth / metrics.density) / 360.f;
        Common.scalingView(view, scalingPercentage);
    }

    private void init() {
        mStickerComponentList = new ArrayList<>();
        mRestorationList = new ArrayList<>();
        mDeleteButtonList = new ArrayList<>();
        catArray = new ArrayList<>();
        stickerArray = new ArrayList<>();


        // Parsing runs only when the string is non-null and the stored size is positive; otherwise
        // both lists stay empty. The holder is cleared after this block whether parsing succeeded
        // or threw a JSONException.
        String stickerData = StickerExtraDataHolder.PullStickerData();
        int stickerArraySize = StickerExtraDataHolder.GetStickerDataSize();
        if (stickerData != null && stickerArraySize > 0) {
            try {
                JSONObject jbasic = new JSONObject(stickerData);
                // The wp string is prepended to each item's ip string to build the image path
                // stored in every StickerListData.
                String imageRoot = jbasic.getString("wp");
                JSONArray jarray = jbasic.getJSONArray("l");

                JSONObject jsObject;
                StickerListData tmpData = null;
                // prevCI starts at 0, so a new category entry is made at each item whose ci
                // differs from the previous run. Leading items with ci 0 create no category, and
                // tmpData stays null for them. Example: ci values 1,1,2,2,1 give three category
                // entries, built from items 0, 2 and 4.
                int prevCI = 0;
                for (int j=0; j<jarray.length(); j++) {
                    jsObject= jarray.getJSONObject(j);
                    int ci = jsObject.optInt("ci");
                    int ul = jsObject.optInt("ul");
                    boolean u= jsObject.optBoolean("u");
                    StickerListData sticker = new StickerListData(ci, ul, u, imageRoot+jsObject.optString("ip"));
                    stickerArray.add(sticker);
                    if (prevCI != ci) {
                        tmpData = new StickerListData(ci, ul, u, imageRoot+jsObject.optString("ip"));
                        catArray.add(tmpData);
                        prevCI = ci;
                    }

                    // A category is marked unlocked if any item in its run has u true. The flag is
                    // only ever set to true here, so a locked first item followed by an unlocked
                    // one still unlocks the category.
                    if (tmpData != null) {
                        if (u) {
                            tmpData.unlock = true;
                        }
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        StickerExtraDataHolder.ClearStickerData();


        mCompositionView = (CompositionView) findViewById(R.id.composition_view);
        mLayoutComposition = (FrameLayout) findViewById(R.id.layout_composition);
        mLayoutTopMenu = (LinearLayout) findViewById(R.id.layout_top_menu);
        mLayoutMainMenu = (LinearLayout) findViewById(R.id.layout_main_menu);
        mLayoutAddMenu = (LinearLayout) findViewById(R.id.layout_add_menu);
        mLayoutDeleteMenu = (LinearLayout) findViewById(R.id.layout_delete_menu);
        mLayoutTooltip = (LinearLayout) findViewById(R.id.layout_tooltip);

        mBackButton = (Button) findViewById(R.id.btn_back);
        mTooltipButton = (Button) findViewById(R.id.btn_tooltip);
        mTooltipCloseButton = (Button) findViewById(R.id.btn_tooltip_close);

        // A single listener instance serves every button and dispatches by view id inside
        // getClickListener.
        View.OnClickListener onClickListener = getClickListener();

        mBackButton.setOnClickListener(onClickListener);
        mTooltipButton.setOnClickListener(onClickListener);
        mTooltipCloseButton.setOnClickListener(onClickListener);


        findViewById(R.id.btn_camera).setOnClickListener(onClickListener);
        findViewById(R.id.btn_gallery).setOnClickListener(onClickListener);
        findViewById(R.id.btn_add).setOnClickListener(onClickListener);
        findViewById(R.id.btn_delete).setOnClickListener(onClickListener);
        findViewById(R.id.btn_save).setOnClickListener(onClickListener);

        CustomButton btnAddConfirm = (CustomButton) findViewById(R.id.btn_add_confirm);
        btnAddConfirm.setOnClickListener(onClickListener);
        CustomButton btnAddCancel = (CustomButton) findViewById(R.id.btn_add_cancel);
        btnAddCancel.setOnClickListener(onClickListener);
        CustomButton btnDeleteConfirm = (CustomButton) findViewById(R.id.btn_delete_confirm);
        btnDeleteConfirm.setOnClickListener(onClickListener);
        CustomButton btnDeleteCancel = (CustomButton) findViewById(R.id.btn_delete_cancel);
        btnDeleteCancel.setOnClickListener(onClickListener);

        // app_language selects the confirm and cancel labels: "1" uses the en resources, "2" ko,
        // "3" zh, and any other value ja. The same mapping repeats for every toast and dialog
        // below.
        String app_language = Preferences.getInstance().getValue("app_language");
        if (app_language.equals("1")) {
            btnAddCancel.setText(R.string.btn_cancel_en);
            btnDeleteCancel.setText(R.string.btn_cancel_en);
            btnAddConfirm.setText(R.string.btn_confirm_en);
            btnDeleteConfirm.setText(R.string.btn_confirm_en);
        } else if (app_language.equals("2")) {
            btnAddCancel.setText(R.string.btn_cancel_ko);
            btnDeleteCancel.setText(R.string.btn_cancel_ko);
            btnAddConfirm.setText(R.string.btn_confirm_ko);
            btnDeleteConfirm.setText(R.string.btn_confirm_ko);
        } else if (app_language.equals("3")) {
            btnAddCancel.setText(R.string.btn_cancel_zh);
            btnDeleteCancel.setText(R.string.btn_cancel_zh);
            btnAddConfirm.setText(R.string.btn_confirm_zh);
            btnDeleteConfirm.setText(R.string.btn_confirm_zh);
        } else { // default(0) 일 때
            btnAddCancel.setText(R.string.btn_cancel_ja);
            btnDeleteCancel.setText(R.string.btn_cancel_ja);
            btnAddConfirm.setText(R.string.btn_confirm_ja);
            btnDeleteConfirm.setText(R.string.btn_confirm_ja);
        }
    }

    /*****************************************************************************************************
     *
     * (3) Override Method
     *
     *****************************************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are dropped, and any temp URIs stay in their fields
        // unchanged.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {

            // The camera has already written the photo to mImageCaptureUri, so cropping starts
            // from that URI, and the crop returns under REQ_CODE_CROP_FROM_TAKE_PICTURE.
            case REQ_CODE_TAKE_PICTURE: {
                actionCrop(REQ_CODE_CROP_FROM_TAKE_PICTURE);
            }
            break;

            case REQ_CODE_GALLERY: {
                // The picked image URI is read from the result intent here. The camera path
                // differs, because its output URI was chosen before launch.
                mImageGalleryUri = data.getData();
                actionCrop(REQ_CODE_CROP_FROM_GALLERY);
            }
            break;

            case REQ_CODE_CROP_FROM_TAKE_PICTURE: {
                // mImageCropUri is set in actionCrop before the crop launches. If it is null, a
                // localized toast is shown and the branch ends without changing the background.
                if (mImageCropUri == null) {
                    String app_language = Preferences.getInstance().getValue("app_language");
                    if (app_language.equals("1"))
                        Toast.makeText(this, R.string.unable_select_image_en, Toast.LENGTH_SHORT).show();
                    else if (app_language.equals("2"))
                        Toast.makeText(this, R.string.unable_select_image_ko, Toast.LENGTH_SHORT).show();
                    else if (app_language.equals("3"))
                        Toast.makeText(this, R.string.unable_select_image_zh, Toast.LENGTH_SHORT).show();
                    else // default(0) 일 때
                        Toast.makeText(this, R.string.unable_select_image_ja, Toast.LENGTH_SHORT).show();

                    break;
                }

                Bitmap bitmap = BitmapFactory.decodeFile(mImageCropUri.getPath());
                if (bitmap != null) {
                    ImageHelper imageHelper = new ImageHelper();
                    bitmap = imageHelper.resizeBitmapImage(bitmap, BACKGROUND_IMAGE_MAX_WIDTH);
                    if (bitmap != null)
                        mCompositionView.setBackgroundBitmap(bitmap);
                }

                // Both temp files are deleted after the background step, whether or not decoding
                // worked. The capture file is rebuilt as a File in the external storage root,
                // named by the content URI's last path segment.
                if (mImageCaptureUri != null) {
                    File file = new File(Environment.getExternalStorageDirectory(), mImageCaptureUri.getLastPathSegment());
                    if (file.exists())
                        file.delete();
                }

                if (mImageCropUri != null) {
                    File file = new File(mImageCropUri.getPath());
                    if (file.exists())
                        file.delete();
                }
            }
            break;

            case REQ_CODE_CROP_FROM_GALLERY: {
                if (mImageCropUri == null) {
                    String app_language = Preferences.getInstance().getValue("app_language");
                    if (app_language.equals("1"))
                        Toast.makeText(this, R.string.unable_select_image_en, Toast.LENGTH_SHORT).show();
                    else if (app_language.equals("2"))
                        Toast.makeText(this, R.string.unable_select_image_ko, Toast.LENGTH_SHORT).show();
                    else if (app_language.equals("3"))
                        Toast.makeText(this, R.string.unable_select_image_zh, Toast.LENGTH_SHORT).show();
                    else // default(0) 일 때
                        Toast.makeText(this, R.string.unable_select_image_ja, Toast.LENGTH_SHORT).show();

                    break;
                }

                Bitmap bitmap = BitmapFactory.decodeFile(mImageCropUri.getPath());
                if (bitmap != null) {
                    ImageHelper imageHelper = new ImageHelper();
                    bitmap = imageHelper.resizeBitmapImage(bitmap, BACKGROUND_IMAGE_MAX_WIDTH);
                    if (bitmap != null)
                        mCompositionView.setBackgroundBitmap(bitmap);
                }

                // Only the crop output is deleted on the gallery path; the picked original is not
                // touched.
                if (mImageCropUri != null) {
                    File file = new File(mImageCropUri.getPath());
                    if (file.exists())
                        file.delete();
                }
            }
            break;
        }
    }

    /*****************************************************************************************************
     *
     * (4) Event
     *
     *****************************************************************************************************/
    private View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Any open share popup is closed before each button click is handled.
                dismissPopupSNS();

                switch (v.getId()) {
                    case R.id.btn_back:
                        actionBack();
                        break;
                    case R.id.btn_camera:
                        actionCamera();
                        break;
                    case R.id.btn_gallery:
                        actionGallery();
                        break;
                    case R.id.btn_add:
                        actionAddSticker();
                        break;
                    case R.id.btn_delete:
                        actionDeleteSticker();
                        break;
                    case R.id.btn_save:
                        actionSaveToGallery();
                        break;
                    case R.id.btn_add_confirm:
                        actionAddCompositionView();
                        break;
                    case R.id.btn_add_cancel:
                        actionCancelAdd();
                        break;
                    case R.id.btn_delete_confirm:
                        actionDeleteCompositionView();
                        break;
                    case R.id.btn_delete_cancel:
                        actionCancelDelete();
                        break;
                    case R.id.btn_tooltip:
                        showPopupTooltip();
                        break;
                    case R.id.btn_tooltip_close:
                        dismissPopupTooltip();
                        break;
                }
            }
        };
    }

    /*****************************************************************************************************
     *
     * (5) UI Controller
     *
     *****************************************************************************************************/
    private void viewChange(int mode) {
        // Each mode sets all five menu layouts and the back button explicitly, so no menu from the
        // previous mode stays visible. Only MODE_MAIN closes the tooltip popup. Values outside the
        // three modes change no layout but still reach setTouchMode.
        switch (mode) {
            case MODE_MAIN:
                mLayoutTopMenu.setVisibility(View.VISIBLE);
                mLayoutMainMenu.setVisibility(View.VISIBLE);
                mLayoutAddMenu.setVisibility(View.GONE);
                mLayoutDeleteMenu.setVisibility(View.GONE);
                mLayoutTooltip.setVisibility(View.GONE);
                mBackButton.setVisibility(View.VISIBLE);
                dismissPopupTooltip();
                break;
            case MODE_ADD:
                mLayoutTopMenu.setVisibility(View.GONE);
                mLayoutMainMenu.setVisibility(View.GONE);
                mLayoutAddMenu.setVisibility(View.VISIBLE);
                mLayoutDeleteMenu.setVisibility(View.GONE);
                // The tooltip bar is shown only while a sticker is being added.
                mLayoutTooltip.setVisibility(View.VISIBLE);
                mBackButton.setVisibility(View.GONE);
                break;
            case MODE_DELETE:
                mLayoutTopMenu.setVisibility(View.GONE);
                mLayoutMainMenu.setVisibility(View.GONE);
                mLayoutAddMenu.setVisibility(View.GONE);
                mLayoutDeleteMenu.setVisibility(View.VISIBLE);
                mLayoutTooltip.setVisibility(View.GONE);
                mBackButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        mCompositionView.setTouchMode(mode);
    }

    private void clearDeleteButtonList() {
        // Removes every delete-button view in the list from the composition layout, including
        // buttons already removed by their own click handler.
        for (int i = 0; i < mDeleteButtonList.size(); i++) {
            mLayoutComposition.removeView(mDeleteButtonList.get(i));
        }
    }

    /*****************************************************************************************************
     *
     * (6) Logic
     *
     *
     *
     *
     ****************************************************************************************************/

    private void setStickerComponentList(StickerListData[] stickerListDatas) {
        // Opens each listed image from the APK assets by its imagePath. It appends a
        // StickerComponentData built from the bitmap and the item's unlock flag to
        // mStickerComponentList. An exception on one item skips that item and the loop moves on,
        // so the list can end up shorter than the input.
        AssetManager am = getAssets();
        InputStream is;
        for (int i = 0; i < stickerListDatas.length; i++) {
            try {
                StickerListData data = stickerListDatas[i];

                is = am.open(data.imagePath);

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A full decode rather than a bounds-only pass; the empty Rect receives any
                // padding the decoder reports.
                opt.inJustDecodeBounds = false;

                Bitmap bmp = BitmapFactory.decodeStream(is, new Rect(), opt);
                is.close();
                StickerComponentData sticker = new StickerComponentData(bmp, data.unlock);
                mStickerComponentList.add(sticker);
            } catch (Exception e) {
            }
        }
    }

    /*****************************************************************************************************
     *
     * (7) Action Event
     *
     *
     *
     *
     ****************************************************************************************************/


    public void setCompositionViewStickerBitmap(Bitmap bmp) {
        // Sets the chosen bitmap as the pending foreground. It then places an ImageView,
        // registered through setForegroundFlipImageView, near the sticker's top-right, and
        // switches to add mode. That view stays in mLayoutComposition until confirm or cancel
        // removes it.
        mCompositionView.setForegroundBitmap(bmp);

        // STEP 1. Get status
        Matrix matrix = mCompositionView.getForegroundMatrix();

        // STEP 2. Calculate position
        Point center = mCompositionView.getCenterPoint(matrix, bmp.getWidth(), bmp.getHeight());

        float h = mCompositionView.getScaledHeight(matrix, bmp.getHeight());
        float w = mCompositionView.getScaledWidth(matrix, bmp.getWidth());

        // Adding a quarter of the scaled width and subtracting a quarter of the scaled height
        // moves halfway from the center toward the top-right corner. Example: center (400,300) and
        // a scaled size of 200x160 give (450,260).
        float x = center.getX() + w / 4;
        float y = center.getY() - h / 4;

        // Converts from the composition view's coordinates into mLayoutComposition's by adding
        // half the size difference on each axis. Example: a frame 1080 wide holding a view 1000
        // wide adds 40.
        x += (mLayoutComposition.getWidth() - mCompositionView.getWidth()) / 2.f;
        y += (mLayoutComposition.getHeight() - mCompositionView.getHeight()) / 2.f;

        // STEP 3. Create delete button
        ImageView iv = new ImageView(this);

        Bitmap bmp_del = BitmapFactory.decodeResource(getResources(), R.drawable.btn_layout_delete);
        iv.setImageBitmap(bmp_del);

        // The margins put the icon's center on the computed point: a 60x60 icon at (450,260) gets
        // left 420 and top 230. NO_GRAVITY makes the margins count from the frame's top-left
        // corner.
        int left = (int) x - bmp_del.getWidth() / 2;
        int top = (int) y - bmp_del.getHeight() / 2;
        FrameLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

        param.setMargins(left, top, 0, 0);
        iv.setLayoutParams(param);
        mCompositionView.setForegroundFlipImageView(iv);
        mLayoutComposition.addView(iv);

        // STEP 4. Change view mode
        viewChange(MODE_ADD);
    }

    // HEADER
    void actionBack() {
        // Closes this screen and starts Tuna as a new activity instead of just returning to the
        // one below.
        finish();
        Intent intent = new Intent(this, Tuna.class);
        startActivity(intent);
    }

    // BOTTOM
    void actionCamera() {

        // If the permission is missing, a request is made and the camera opens later from
        // onRequestPermissionsResult. If it can no longer be requested, only a toast is shown.
        if (PermissionPlatform.getInstance().isAllowedCameraPermission()) {
            intentCamera();
        } else {
            if (PermissionPlatform.getInstance().checkCanRequestCameraPermission()) {
                PermissionPlatform.getInstance().requestCameraPermission();
            } else {
                Toast.makeText(this, R.string.permission_camera, Toast.LENGTH_SHORT).show();
            }
        }
    }

    void intentCamera() {
        // The millisecond timestamp keeps each capture file name distinct. The file sits in the
        // external storage root and is exposed through the FileProvider authority. Its content URI
        // is kept in mImageCaptureUri for actionCrop and for the later delete.
        String filename = "cats_go_pic_tmp_" + System.currentTimeMillis() + ".jpg";

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mImageCaptureUri =
                FileProvider.getUriForFile(
                        this, "com.brabenex.jfcc.provider", new File(Environment.getExternalStorageDirectory(), filename));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, REQ_CODE_TAKE_PICTURE);
    }

    void actionGallery() {
        // If no installed app can handle the pick intent, nothing happens. The chooser is given an
        // empty title.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");

        if (intent.resolveActivity(getPackageManager()) != null) {
            Intent chooserIntent = Intent.createChooser(intent, "");
            startActivityForResult(chooserIntent, REQ_CODE_GALLERY);
        }
    }

    void actionAddSticker() {
        // Stickers need a loaded background first; without one, a localized toast appears and the
        // category dialog does not open.
        if (!mCompositionView.isLoadedBackground()) {
            String app_language = Preferences.getInstance().getValue("app_language");
            if (app_language.equals("1"))
                Toast.makeText(this, R.string.unable_add_image_en, Toast.LENGTH_SHORT).show();
            else if (app_language.equals("2"))
                Toast.makeText(this, R.string.unable_add_image_ko, Toast.LENGTH_SHORT).show();
            else if (app_language.equals("3"))
                Toast.makeText(this, R.string.unable_add_image_zh, Toast.LENGTH_SHORT).show();
            else // default(0) 일 때
                Toast.makeText(this, R.string.unable_add_image_ja, Toast.LENGTH_SHORT).show();
            return;
        }

        showCatDialog();

    }

    void actionDeleteSticker() {
        // Delete mode has the same background requirement and reuses the add-image messages.
        if (!mCompositionView.isLoadedBackground()) {
            String app_language = Preferences.getInstance().getValue("app_language");
            if (app_language.equals("1"))
                Toast.makeText(this, R.string.unable_add_image_en, Toast.LENGTH_SHORT).show();
            else if (app_language.equals("2"))
                Toast.makeText(this, R.string.unable_add_image_ko, Toast.LENGTH_SHORT).show();
            else if (app_language.equals("3"))
                Toast.makeText(this, R.string.unable_add_image_zh, Toast.LENGTH_SHORT).show();
            else // default(0) 일 때
                Toast.makeText(this, R.string.unable_add_image_ja, Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<StickerComponentData> list = mCompositionView.getStickerComponentList();
        Bitmap bmp;
        Matrix matrix;

        // Each sticker's matrix values are copied into a new Matrix, so the snapshot in
        // mRestorationList keeps the transforms from before deletion even if the live matrices
        // change. The bitmaps themselves are shared, not copied.
        for (int i = 0; i < list.size(); i++) {
            StickerComponentData obj = list.get(i);
            bmp = obj.getBitmap();
            matrix = obj.getMatrix();
            float[] values = mCompositionView.getMatrixValue(matrix);
            matrix = new Matrix();
            matrix.setValues(values);
            obj = new StickerComponentData(bmp, matrix);
            mRestorationList.add(obj);
        }

        // Delete buttons use the same placement as setCompositionViewStickerBitmap: halfway from
        // each sticker's center toward its top-right, shifted into frame coordinates, with the
        // icon centered on that point.
        for (int i = 0; i < list.size(); i++) {
            StickerComponentData obj = list.get(i);
            bmp = obj.getBitmap();
            matrix = obj.getMatrix();

            Point center = mCompositionView.getCenterPoint(matrix, bmp.getWidth(), bmp.getHeight());

            float h = mCompositionView.getScaledHeight(matrix, bmp.getHeight());
            float w = mCompositionView.getScaledWidth(matrix, bmp.getWidth());

            float x = center.getX() + w / 4;
            float y = center.getY() - h / 4;

            x += (mLayoutComposition.getWidth() - mCompositionView.getWidth()) / 2.f;
            y += (mLayoutComposition.getHeight() - mCompositionView.getHeight()) / 2.f;

            ImageView iv = new ImageView(this);

            Bitmap bmp_del = BitmapFactory.decodeResource(getResources(), R.drawable.btn_layout_delete);
            iv.setImageBitmap(bmp_del);

            int left = (int) x - bmp_del.getWidth() / 2;
            int top = (int) y - bmp_del.getHeight() / 2;
            FrameLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

            param.setMargins(left, top, 0, 0);
            iv.setLayoutParams(param);

            // The sticker is linked to its button and also stored as the button's tag. The click
            // handler reads the tag to find which sticker to remove, then removes the button
            // itself from the frame.
            obj.setDeleteButtonView(iv);
            iv.setTag(obj);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StickerComponentData obj = (StickerComponentData) v.getTag();
                    mCompositionView.removeStickerComponentObject(obj);
                    mLayoutComposition.removeView(v);
                }
            });
            mLayoutComposition.addView(iv);
            mDeleteButtonList.add(iv);
        }

        viewChange(MODE_DELETE);
    }

    void actionCrop(int type) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (type == REQ_CODE_CROP_FROM_TAKE_PICTURE) {
            intent.setDataAndType(mImageCaptureUri, "image/*");
        } else {
            intent.setDataAndType(mImageGalleryUri, "image/*");
        }

        String filename = "cats_go_tmp_" + System.currentTimeMillis() + ".jpg";
        mImageCropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename));

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCropUri);
        // Lets the crop app read a content URI such as the FileProvider capture URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, type);
    }

    void actionSaveToGallery() {
        // The confirmation dialog appears only when write() returns true; a false result shows
        // nothing. The language branches differ only in their title, message and button resources.
        if (mCompositionView.write()) {
            String app_language = Preferences.getInstance().getValue("app_language");
            if (app_language.equals("1")) {
                new AlertDialog.Builder(this).setTitle(R.string.dialog_notify_title_image_saved_en)
                        .setMessage(R.string.message_image_saved_en)
                        .setPositiveButton(R.string.btn_confirm_en, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else if (app_language.equals("2")) {
                new AlertDialog.Builder(this).setTitle(R.string.dialog_notify_title_image_saved_ko)
                        .setMessage(R.string.message_image_saved_ko)
                        .setPositiveButton(R.string.btn_confirm_ko, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();

            } else if (app_language.equals("3")) {
                new AlertDialog.Builder(this).setTitle(R.string.dialog_notify_title_image_saved_zh)
                        .setMessage(R.string.message_image_saved_zh)
                        .setPositiveButton(R.string.btn_confirm_zh, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.dialog_notify_title_image_saved_ja)
                        .setMessage(R.string.message_image_saved_ja)
                        .setPositiveButton(R.string.btn_confirm_ja, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }
    }

    void actionPublishToSNS() {

        // Uses the same background check as adding stickers before building the share popup.
        if (!mCompositionView.isLoadedBackground()) {
            String app_language = Preferences.getInstance().getValue("app_language");
            if (app_language.equals("1"))
                Toast.makeText(this, R.string.unable_add_image_en, Toast.LENGTH_SHORT).show();
            else if (app_language.equals("2"))
                Toast.makeText(this, R.string.unable_add_image_ko, Toast.LENGTH_SHORT).show();
            else if (app_language.equals("3"))
                Toast.makeText(this, R.string.unable_add_image_zh, Toast.LENGTH_SHORT).show();
            else // default(0) 일 때
                Toast.makeText(this, R.string.unable_add_image_ja, Toast.LENGTH_SHORT).show();
            return;
        }

        showPopupSNS();
    }


    void actionAddCompositionView() {
        // Removes the pending sticker's extra ImageView from the frame before the foreground is
        // committed as a sticker, so no button outlives add mode.
        mLayoutComposition.removeView(mCompositionView.getForegroundFlipImageView());

        mCompositionView.addStickerComponentObject();
        viewChange(MODE_MAIN);
    }

    void actionCancelAdd() {
        // Removes the same ImageView, then drops the pending foreground bitmap instead of
        // committing it.
        mLayoutComposition.removeView(mCompositionView.getForegroundFlipImageView());

        mCompositionView.clearForegroundBitmap();
        viewChange(MODE_MAIN);
    }

    /**
     * Keeps the removals already made by individual button clicks, drops the snapshot, and takes
     * the remaining delete buttons out of the frame.
     */
    void actionDeleteCompositionView() {
        // remove delete button

        mRestorationList.clear();
        clearDeleteButtonList();

        viewChange(MODE_MAIN);
    }

    void actionCancelDelete() {
        // Restores the snapshot taken in actionDeleteSticker, which undoes removals made by button
        // clicks, then clears the list and the buttons.
        mCompositionView.setStickerComponentList(mRestorationList);
        mRestorationList.clear();

        // remove delete button
        clearDeleteButtonList();

        viewChange(MODE_MAIN);
    }


    void showPopupTooltip() {

        // Only one tooltip popup exists at a time; an open one is dismissed before a new one is
        // built.
        if (popupTooltip != null) {
            dismissPopupTooltip();
        }

        // push 아래
        int buttonWidth = mTooltipButton.getWidth();
        int yOffset = 0;
        // Places the popup directly below the button, shifted left by three button widths: a 40 px
        // button gives an xOffset of -120.
        int xOffset = -1 * buttonWidth * 3;

        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_tooltip_layout, null);

        popupTooltip = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        popupTooltip.showAsDropDown(mTooltipButton, xOffset, yOffset);
        // The open button is swapped for the close button; dismissPopupTooltip swaps them back.
        mTooltipButton.setVisibility(View.GONE);
        mTooltipCloseButton.setVisibility(View.VISIBLE);
    }


    void dismissPopupTooltip() {
        if (popupTooltip != null) {
            popupTooltip.dismiss();
            popupTooltip = null;
        }

        // The buttons are reset even when no popup was open, so viewChange(MODE_MAIN) always
        // leaves the open button visible.
        mTooltipButton.setVisibility(View.VISIBLE);
        mTooltipCloseButton.setVisibility(View.GONE);
    }



    /**
     * Builds the share popup from popup_sns_layout and wires its clipboard button to a localized
     * toast. Any previous popup is dismissed first, and the new one is kept in popupSNS for
     * dismissPopupSNS.
     */
    void showPopupSNS() {

        if (popupSNS != null) {
            dismissPopupSNS();
        }

        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_sns_layout, null);
        popupSNS = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        Button btnSns = (Button) popupView.findViewById(R.id.btn_sns_sns);

        Button btnClipboard = (Button) popupView.findViewById(R.id.btn_sns_clipboard);
        btnClipboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String app_language = Preferences.getInstance().getValue("app_language");
                if (app_language.equals("1"))
                    Toast.makeText(CameraActivity.this, R.string.message_clipboard_copied_en, Toast.LENGTH_SHORT).show();
                else if (app_language.equals("2"))
                    Toast.makeText(CameraActivity.this, R.string.message_clipboard_copied_ko, Toast.LENGTH_SHORT).show();
                else if (app_language.equals("3"))
                    Toast.makeText(CameraActivity.this, R.string.message_clipboard_copied_zh, Toast.LENGTH_SHORT).show();
                else // default(0) 일 때
                    Toast.makeText(CameraActivity.this, R.string.message_clipboard_copied_ja, Toast.LENGTH_SHORT).show();
            }

        });
    }

    void dismissPopupSNS() {
        // Does nothing when no popup is open. Otherwise it dismisses the popup and clears the
        // field, so the next showPopupSNS builds a fresh one.
        if (popupSNS != null) {
            popupSNS.dismiss();
            popupSNS = null;
        }
    }

    public void showCatDialog() {
        // On the first call the dialog is created with catArray; after that, the current catArray
        // is passed to the existing instance before it is shown.
        if (mCatSelectDialog == null) {
            mCatSelectDialog = new CatSelectDialog(this, catArray);
        } else {
            mCatSelectDialog.setStickerArray(catArray);
        }
        mCatSelectDialog.show();
    }

    public void showStickerDialog(int catIndex) {
        // Collects the stickers whose catIndex equals the argument, in their stickerArray order.
        // Example: catIndex values 1,1,2 with argument 2 give a one-item list; an index that
        // matches nothing gives an empty list.
        ArrayList<StickerListData> stickerList = new ArrayList<>();
        for (int i = 0; i < stickerArray.size(); i++) {
            StickerListData ss = stickerArray.get(i);
            if (catIndex == ss.catIndex) {
                stickerList.add(ss);
            }
        }

        if (mStickerSelectDialog == null) {
            mStickerSelectDialog = new StickerSelectDialog(this, stickerList);
        } else {
            mStickerSelectDialog.setStickerArray(stickerList);
        }
        mStickerSelectDialog.show();
    }

    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // camera permission request
        if (requestCode == PermissionPlatform.REQ_CODE_CAMERA_PERMISSION) {
            // Only the camera request code is handled. It is forwarded to PermissionPlatform
            // first, then the camera opens if every result was granted.
            PermissionPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (grantResults.length > 0) {
                // isAllGranted starts true and is ANDed with each result, so any single denial
                // makes it false: {GRANTED, DENIED} yields false and a toast instead of the
                // camera.
                boolean isAllGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    isAllGranted = isAllGranted & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }

                if (isAllGranted) {
                    intentCamera();
                } else {
                    // Permission is denied
                    Toast.makeText(this, R.string.permission_camera, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
