/*
 * Robolectric tests of how the sticker list handed over by the game becomes the category and
 * sticker grids in the camera's two dialogs. GameHost.start() opens the camera with a default
 * list, and GameHost.handOver() opens it with given JSON. The dialogs are then opened with
 * showCatDialog() and showStickerDialog(). cells() runs pending main-looper work and then reads
 * the adapter of the newest dialog's grid.
 */
package com.brabenex.jfcc.stickercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.brabenex.jfcc.GameHost;
import com.brabenex.jfcc.R;
import com.brabenex.jfcc.stickercamera.data.StickerListData;
import com.brabenex.jfcc.stickercamera.extra.StickerExtraDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The cells of the category dialog (id sticker_list) or the sticker dialog (stickerList). */
    static ListAdapter cells(int gridId) {
        // Idling the main looper first runs posted work, so the adapter read here is already
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        return ((GridView) ShadowDialog.getLatestDialog().findViewById(gridId)).getAdapter();
    }

    /**
     * Category and sticker cells alike count as unlocked by the isUnlock flag of their
     * StickerListData.
     */
    static boolean unlocked(ListAdapter cells, int position) {
        return ((StickerListData) cells.getItem(position)).isUnlock();
    }

    @Test
    public void handOverOpensTheCameraWithTheGamesStickers() throws Exception {
        CameraActivity camera = GameHost.start();
        // The holder is empty once the camera is up, so the handed-over data has already been
        // taken out of it.
        assertNull(StickerExtraDataHolder.PullStickerData());

        camera.showCatDialog();
        ListAdapter categories = cells(R.id.sticker_list);
        // Default list: two categories, the first unlocked and the second locked; category 1 holds
        // two stickers.
        assertEquals(2, categories.getCount());
        assertTrue(unlocked(categories, 0));
        assertFalse(unlocked(categories, 1));

        camera.showStickerDialog(1);
        ListAdapter stickers = cells(R.id.stickerList);
        assertEquals(2, stickers.getCount());
        assertTrue(((StickerListData) stickers.getItem(0)).imagePath.endsWith("/cat1_a.png"));
    }

    @Test
    public void categoriesFollowRunsOfEqualCi() throws Exception {
        // Leading ci 0 opens no category; a ci that comes back opens a second one; a category is
        // unlocked by any of its stickers, and a later locked one doesn't lock it again.
        CameraActivity camera = GameHost.handOver(GameHost.stickerList("[{\"ci\":0,\"u\":true,\"ip\":\"z.png\"},"
                + "{\"ci\":3,\"u\":true,\"ip\":\"a.png\"},{\"ci\":3,\"u\":false,\"ip\":\"b.png\"},"
                + "{\"ci\":4,\"u\":false,\"ip\":\"c.png\"},{\"ci\":3,\"u\":false,\"ip\":\"d.png\"}]"), 5);
        camera.showCatDialog();
        ListAdapter categories = cells(R.id.sticker_list);
        // Trace: ci 0 (z) opens no category. The run 3, 3 (a, b) opens the first category, which
        // stays unlocked through a even though b is locked. 4 (c) opens the second, and the return
        // to 3 (d) opens a third, locked one.
        assertEquals(3, categories.getCount());
        assertTrue(unlocked(categories, 0));
        assertFalse(unlocked(categories, 1));
        assertFalse(unlocked(categories, 2));
        // showStickerDialog takes the ci value, not a position. All three stickers with ci 3 (a,
        // b, d) are listed across both runs, and z with ci 0 is not.
        camera.showStickerDialog(3);
        assertEquals(3, cells(R.id.stickerList).getCount());
    }

    @Test
    public void malformedListLeavesBothListsEmpty() throws Exception {
        GameHost.stickerList("[]");
        // The JSON is cut off after the opening bracket of "l", so it cannot be parsed. The camera
        // still opens, the holder ends empty and both grids have zero cells.
        CameraActivity camera = GameHost.handOver("{\"wp\": \"x/\", \"l\": [", 1);
        assertNull(StickerExtraDataHolder.PullStickerData());
        camera.showCatDialog();
        assertEquals(0, cells(R.id.sticker_list).getCount());
        camera.showStickerDialog(1);
        assertEquals(0, cells(R.id.stickerList).getCount());
    }
}
