/*
 * Starts the camera screen the way the game would and prints, through System.out, the visible
 * buttons and the lock state of each category cell; it asserts nothing.
 */
package com.brabenex.jfcc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.brabenex.jfcc.stickercamera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the game's hand-over opens the camera screen from Tuna, and this prints what
 * that screen shows. Surefire runs it only when named: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        CameraActivity camera = GameHost.start();
        System.out.println("Camera screen, started from Tuna; buttons shown:");
        // The walk starts from the decor view, so every visible Button in the window is printed,
        // in tree order.
        print(camera.getWindow().getDecorView());

        camera.showCatDialog();
        // Runs the queued main-thread work, so the dialog is shown and its grid has laid out its
        // cells before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView cells = ShadowDialog.getLatestDialog().findViewById(R.id.sticker_list);
        System.out.println("Category dialog: " + cells.getCount() + " categories, locked:");
        // getChildCount counts only the cells the grid has created, which can be fewer than
        // getCount when not all of them fit.
        for (int i = 0; i < cells.getChildCount(); i++) {
            System.out.println("  " + (cells.getChildAt(i).findViewById(R.id.sticker_lock).getVisibility() == View.VISIBLE));
        }
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so buttons under a gone parent are
        // not printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof Button)
            System.out.println("  [" + ((Button) view).getText() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
