/*
 * Robolectric tests of placing, moving, scaling, flipping, deleting and saving stickers on the
 * camera's CompositionView. Most tests first give the view a background bitmap, since without one
 * adding and saving do nothing. A pending sticker is created either through the category and
 * sticker dialogs or directly with setCompositionViewStickerBitmap. It is shown in add mode with a
 * flip button and joins the view's sticker list when add-confirm is pressed. Helpers build
 * multi-pointer touch events, tap grid cells after running pending looper work, and read view
 * visibilities.
 */
package com.brabenex.jfcc.stickercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brabenex.jfcc.GameHost;
import com.brabenex.jfcc.R;
import com.brabenex.jfcc.stickercamera.data.Point;
import com.brabenex.jfcc.stickercamera.data.StickerComponentData;
import com.brabenex.jfcc.stickercamera.widget.CompositionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private static CompositionView composition(CameraActivity camera) {
        return camera.findViewById(R.id.composition_view);
    }

    /** The camera screen with a background, as after the crop. */
    private static CameraActivity cameraWithBackground() throws Exception {
        CameraActivity camera = GameHost.start();
        // Any non-null background enables adding and saving; 512x384 is only its size.
        composition(camera).setBackgroundBitmap(bitmap(512, 384));
        return camera;
    }

    private static void tap(GridView grid, int position) {
        // Idles the main looper so that the grid's cell views exist before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // The position is passed both as the cell position and as its row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static int mark(GridView grid, int position) {
        // Each cell holds its own selection mark, VISIBLE on the chosen cell and GONE on the
        // others.
        return grid.getChildAt(position).findViewById(R.id.sticker_selected).getVisibility();
    }

    private static int visibility(CameraActivity camera, int id) {
        return camera.findViewById(id).getVisibility();
    }

    /** Pointers as x, y pairs. */
    private static MotionEvent touch(int action, float... xy) {
        // Pointer i takes xy[2i] and xy[2i+1] and gets id i. An odd trailing value is ignored,
        // since count rounds down.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time, event time, meta state, button state, device, edge flags, source and flags
        // are all 0; x and y precision are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void addStickerThroughBothDialogs() throws Exception {
        CameraActivity camera = GameHost.start();
        CompositionView view = composition(camera);
        camera.findViewById(R.id.btn_add).performClick();
        // Without a background the add button shows a toast and opens no dialog.
        assertEquals(camera.getString(R.string.unable_add_image_ja), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        view.setBackgroundBitmap(bitmap(512, 384));
        camera.findViewById(R.id.btn_add).performClick();
        Dialog categories = ShadowDialog.getLatestDialog();
        GridView grid = categories.findViewById(R.id.sticker_list);
        View next = categories.findViewById(R.id.cat_next_button);
        // Cell 1 is the locked category of the default list, so tapping it leaves Next disabled.
        // Cell 0 enables Next and shows its mark.
        tap(grid, 1);
        assertFalse(next.isEnabled());
        tap(grid, 0);
        assertTrue(next.isEnabled());
        assertEquals(View.VISIBLE, mark(grid, 0));
        // Next hides the category dialog and opens the sticker dialog.
        next.performClick();

        Dialog stickers = ShadowDialog.getLatestDialog();
        assertFalse(categories.isShowing());
        GridView stickerGrid = stickers.findViewById(R.id.stickerList);
        View done = stickers.findViewById(R.id.doneButton);
        // Cell 0 neither enables Done nor takes the mark. Cell 1 does both, and only one cell
        // shows the mark at a time.
        tap(stickerGrid, 0);
        assertFalse(done.isEnabled());
        tap(stickerGrid, 1);
        assertTrue(done.isEnabled());
        assertEquals(View.GONE, mark(stickerGrid, 0));
        assertEquals(View.VISIBLE, mark(stickerGrid, 1));

        // Cancel returns to the category dialog with its selection cleared, so a category must be
        // chosen again before Next works.
        stickers.findViewById(R.id.cancelButton).performClick();
        assertTrue(categories.isShowing());
        assertFalse(stickers.isShowing());
        assertFalse(next.isEnabled());
        tap(grid, 0);
        next.performClick();
        tap(stickerGrid, 1);
        done.performClick();
        assertFalse(stickers.isShowing());

        // Done leaves the dialogs for add mode: the add menu and tooltip are shown, the main menu
        // is hidden and the pending sticker sits at the view's centre.
        assertEquals(View.VISIBLE, visibility(camera, R.id.layout_add_menu));
        assertEquals(View.VISIBLE, visibility(camera, R.id.layout_tooltip));
        assertEquals(View.GONE, visibility(camera, R.id.layout_main_menu));
        Point center = view.getCenterPoint(view.getForegroundMatrix(), 40, 30);
        // Checked first, so a view with zero size cannot pass the centre test at 0, 0.
        assertTrue(view.getWidth() > 0);
        assertEquals(view.getWidth() / 2f, center.getX(), 0.01);
        assertEquals(view.getHeight() / 2f, center.getY(), 0.01);
        ImageView flip = view.getForegroundFlipImageView();
        // While the sticker is pending, the flip button is a child of layout_composition.
        assertSame(camera.findViewById(R.id.layout_composition), flip.getParent());

        // Confirm commits the pending sticker to the list, detaches the flip button and brings
        // back the main menu.
        camera.findViewById(R.id.btn_add_confirm).performClick();
        assertEquals(1, view.getStickerComponentList().size());
        assertNull(flip.getParent());
        assertEquals(View.VISIBLE, visibility(camera, R.id.layout_main_menu));
        assertEquals(View.GONE, visibility(camera, R.id.layout_add_menu));
    }

    @Test
    public void pendingStickerMovesScalesFlipsAndCancels() throws Exception {
        CameraActivity camera = cameraWithBackground();
        CompositionView view = composition(camera);
        // Sets a 40x30 pending sticker directly, skipping both dialogs.
        camera.setCompositionViewStickerBitmap(bitmap(40, 30));
        Matrix matrix = view.getForegroundMatrix();
        ImageView flip = view.getForegroundFlipImageView();
        Point start = view.getCenterPoint(matrix, 40, 30);

        // A one-finger drag from 100,100 to 110,105 moves both the sticker centre and the flip
        // button by 10, 5.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 105));
        Point moved = view.getCenterPoint(matrix, 40, 30);
        assertEquals(start.getX() + 10, moved.getX(), 0.01);
        assertEquals(start.getY() + 5, moved.getY(), 0.01);
        assertEquals(10, flip.getTranslationX(), 0.01);
        assertEquals(5, flip.getTranslationY(), 0.01);

        // The second pointer goes down at 130,105, with its index 1 packed into the action bits.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 105, 130, 105));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 105, 130, 105));
        // The pointers start 20 apart and end 40 apart (100 to 140), which doubles the size: 40x30
        // becomes 80x60.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 105, 140, 105));
        assertEquals(80, view.getScaledWidth(matrix, 40), 0.01);
        assertEquals(60, view.getScaledHeight(matrix, 30), 0.01);
        // The flip button stays at the upper right, a quarter of the sticker's size from its centre.
        Point scaled = view.getCenterPoint(matrix, 40, 30);
        // The button moves by the centre's shift plus 80/4 - 40/4 = 10 in x, and by the shift
        // minus (60/4 - 30/4) = 7.5 in y.
        assertEquals(scaled.getX() + 80 / 4f - (start.getX() + 40 / 4f), flip.getTranslationX(), 0.01);
        assertEquals(scaled.getY() - 60 / 4f - (start.getY() - 30 / 4f), flip.getTranslationY(), 0.01);

        // Flipping mirrors the sticker horizontally, which leaves a negative x scale in the
        // matrix.
        flip.performClick();
        assertTrue(view.getMatrixValue(matrix)[Matrix.MSCALE_X] < 0);

        // Cancel drops the pending sticker: the matrix is gone, nothing is committed, the flip
        // button is detached and the main menu is back.
        camera.findViewById(R.id.btn_add_cancel).performClick();
        assertNull(view.getForegroundMatrix());
        assertTrue(view.getStickerComponentList().isEmpty());
        assertNull(flip.getParent());
        assertEquals(View.VISIBLE, visibility(camera, R.id.layout_main_menu));
    }

    @Test
    public void deleteRemovesStickersUntilCancelRestoresThem() throws Exception {
        CameraActivity camera = cameraWithBackground();
        CompositionView view = composition(camera);
        // Each round sets and confirms one sticker, so two are committed.
        for (int i = 0; i < 2; i++) {
            camera.setCompositionViewStickerBitmap(bitmap(40, 30));
            camera.findViewById(R.id.btn_add_confirm).performClick();
        }
        FrameLayout layout = camera.findViewById(R.id.layout_composition);

        // Delete mode adds one child per sticker to layout_composition beside its single existing
        // child, giving 3.
        camera.findViewById(R.id.btn_delete).performClick();
        assertEquals(View.VISIBLE, visibility(camera, R.id.layout_delete_menu));
        assertEquals(3, layout.getChildCount());
        StickerComponentData first = view.getStickerComponentList().get(0);
        // Tapping child 1 removes the first sticker from the list and its child from the layout at
        // once.
        layout.getChildAt(1).performClick();
        assertEquals(1, view.getStickerComponentList().size());
        assertFalse(view.getStickerComponentList().contains(first));
        assertEquals(2, layout.getChildCount());

        // Cancel restores the removed sticker and takes the per-sticker children out again,
        // leaving 1.
        camera.findViewById(R.id.btn_delete_cancel).performClick();
        assertEquals(2, view.getStickerComponentList().size());
        assertEquals(1, layout.getChildCount());
        assertEquals(View.VISIBLE, visibility(camera, R.id.layout_main_menu));

        camera.findViewById(R.id.btn_delete).performClick();
        layout.getChildAt(2).performClick();
        // Confirm keeps the removal: one sticker remains, and the layout is back to its single
        // child.
        camera.findViewById(R.id.btn_delete_confirm).performClick();
        assertEquals(1, view.getStickerComponentList().size());
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void saveWritesThePictureAndShowsTheSavedDialog() throws Exception {
        CameraActivity camera = GameHost.start();
        // With no background, save writes no file, scans nothing and shows no dialog.
        camera.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        composition(camera).setBackgroundBitmap(bitmap(512, 384));
        camera.setCompositionViewStickerBitmap(bitmap(40, 30));
        camera.findViewById(R.id.btn_add_confirm).performClick();
        camera.findViewById(R.id.btn_save).performClick();
        // The scanned path is the written file. It is non-empty and sits in the public Pictures
        // directory.
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(saved.length() > 0);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // With no app_language set, the title is the Japanese string, matching the camera default
        // seen in ScreenTest.
        assertEquals(camera.getString(R.string.dialog_notify_title_image_saved_ja), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void tooltipOpensInAddModeAndCloses() throws Exception {
        CameraActivity camera = cameraWithBackground();
        camera.setCompositionViewStickerBitmap(bitmap(40, 30));
        View tooltip = camera.findViewById(R.id.btn_tooltip);
        View close = camera.findViewById(R.id.btn_tooltip_close);

        // Opening the tooltip swaps the tooltip button for its close button, and closing swaps
        // them back.
        tooltip.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.GONE, tooltip.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        assertEquals(View.GONE, close.getVisibility());

        tooltip.performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming the sticker while the tooltip is open closes the popup and hides the close
        // button.
        camera.findViewById(R.id.btn_add_confirm).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void infoBalloonsShowThePictureForTheLanguage() throws Exception {
        // With "3", the category balloon shows title_tutorial_cat_en while the sticker balloon
        // shows dialog_sticker_help_taiwan, so each dialog maps the value on its own.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("app_language", "3").commit();
        CameraActivity camera = cameraWithBackground();
        camera.findViewById(R.id.btn_add).performClick();
        Dialog categories = ShadowDialog.getLatestDialog();
        assertBalloon(categories, R.id.genericInfo, R.id.genericInfoClose, R.id.genericInfoTutorial, R.drawable.title_tutorial_cat_en);

        // A category must be chosen before Next opens the sticker dialog.
        tap(categories.findViewById(R.id.sticker_list), 0);
        categories.findViewById(R.id.cat_next_button).performClick();
        assertBalloon(ShadowDialog.getLatestDialog(), R.id.genericInfoButton, R.id.genericCloseButton, R.id.helpContentImage,
                R.drawable.dialog_sticker_help_taiwan);
    }

    /**
     * The two dialogs use different ids for the info button, the close button and the balloon
     * image, so the ids are passed in. The picture is matched by the resource id its drawable was
     * created from.
     */
    private static void assertBalloon(Dialog dialog, int infoId, int closeId, int imageId, int picture) {
        View info = dialog.findViewById(infoId);
        View close = dialog.findViewById(closeId);
        info.performClick();
        PopupWindow balloon = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(balloon.isShowing());
        ImageView image = balloon.getContentView().findViewById(imageId);
        assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(balloon.isShowing());
        // Closing hides the balloon and leaves the info button visible and the close button gone.
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void compositionViewGeometryAndLists() throws Exception {
        CompositionView view = composition(GameHost.start());
        Matrix matrix = new Matrix();
        // Worked example: the centre of a 40x30 sticker maps (20, 15) to (-2*20+100, 3*15+50) =
        // (60, 95). The scaled sizes use the absolute scale, 2*40 = 80 and 3*30 = 90, so mirroring
        // does not make them negative.
        matrix.setScale(-2, 3);
        matrix.postTranslate(100, 50);
        Point center = view.getCenterPoint(matrix, 40, 30);
        assertEquals(60, center.getX(), 0.01);
        assertEquals(95, center.getY(), 0.01);
        assertEquals(80, view.getScaledWidth(matrix, 40), 0.01);
        assertEquals(90, view.getScaledHeight(matrix, 30), 0.01);

        // Nothing pending: nothing committed.
        view.setForegroundBitmap(bitmap(40, 30));
        // Clearing before committing leaves nothing pending, so addStickerComponentObject adds
        // nothing.
        view.clearForegroundBitmap();
        view.addStickerComponentObject();
        assertTrue(view.getStickerComponentList().isEmpty());

        view.setForegroundBitmap(bitmap(40, 30));
        Matrix placed = view.getForegroundMatrix();
        view.addStickerComponentObject();
        // The committed component holds the very Matrix object that was pending, and the pending
        // matrix is then cleared.
        assertSame(placed, view.getStickerComponentList().get(0).getMatrix());
        assertNull(view.getForegroundMatrix());

        ArrayList<StickerComponentData> list = new ArrayList<>(view.getStickerComponentList());
        // setStickerComponentList keeps its own list, so clearing the passed list afterwards
        // leaves the view's single element.
        view.setStickerComponentList(list);
        list.clear();
        assertEquals(1, view.getStickerComponentList().size());
    }
}
