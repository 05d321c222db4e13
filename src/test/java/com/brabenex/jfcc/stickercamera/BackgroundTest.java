/*
 * Drives CameraActivity through Robolectric's shadows to check how a background picture gets into
 * the composition view: by camera capture then crop, or by gallery pick through a chooser then
 * crop, and what cancellations and permission refusals change. The tests act as every outside app
 * themselves, writing a picture file where each started intent asks for it and feeding the result
 * back with receiveResult. Each flow test begins from GameHost.start, and the last test checks
 * ImageHelper's width cap on its own.
 */
package com.brabenex.jfcc.stickercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brabenex.jfcc.GameHost;
import com.brabenex.jfcc.R;
import com.brabenex.jfcc.common.ImageHelper;
import com.brabenex.jfcc.stickercamera.widget.CompositionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * The same two permissions, in the same order, that PermissionPlatform requests.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Plays the camera, gallery or crop app: writes a picture where it was asked to. */
    private static File writePicture(File file) throws Exception {
        // Only the size and the PNG format matter; the image is blank.
        ImageIO.write(new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static File cropOutput(Intent crop) {
        // Checked first, so a wrong intent fails here rather than at the cast or on a null extra.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output is a file Uri, so its path is the file to write.
        return new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private static boolean background(CameraActivity camera) {
        return ((CompositionView) camera.findViewById(R.id.composition_view)).isLoadedBackground();
    }

    @Test
    public void cameraCaptureCropsIntoTheBackground() throws Exception {
        CameraActivity camera = GameHost.start();
        // Granted before the tap, so the button starts the capture at once instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_PERMISSIONS);
        ShadowActivity shadow = shadowOf(camera);

        camera.findViewById(R.id.btn_camera).performClick();
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri captureUri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a FileProvider content Uri; its last path segment names the file,
        // which sits directly in external storage, the target/external folder that GameHost set.
        assertEquals("com.brabenex.jfcc.provider", captureUri.getAuthority());
        File captured = writePicture(new File(Environment.getExternalStorageDirectory(), captureUri.getLastPathSegment()));

        // A capture app returns no data; the picture is already at the output Uri.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivity();
        // The crop reads the captured picture through the same content Uri.
        assertEquals(captureUri, crop.getData());
        File cropped = writePicture(cropOutput(crop));
        // Unlike the capture target, the crop output is a plain file in the external storage root.
        assertEquals(Environment.getExternalStorageDirectory(), cropped.getParentFile());

        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(background(camera));
        // Both intermediate files are deleted once the background is loaded.
        assertFalse(captured.exists());
        assertFalse(cropped.exists());
    }

    @Test
    public void galleryPickCropsIntoTheBackground() throws Exception {
        CameraActivity camera = GameHost.start();
        ShadowActivity shadow = shadowOf(camera);

        // No app can pick: nothing starts.
        camera.findViewById(R.id.btn_gallery).performClick();
        assertNull(shadow.getNextStartedActivity());

        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        // Registers an app for the pick intent with this type, so the activity finds one to offer.
        shadowOf(camera.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setType("vnd.android.cursor.dir/image"), gallery);
        camera.findViewById(R.id.btn_gallery).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        // The pick is offered through a chooser, and its result comes back to the chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        File picked = writePicture(new File(camera.getFilesDir(), "picked.png"));
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivity();
        // A picked picture is cropped straight from the Uri the gallery returned.
        assertEquals(Uri.fromFile(picked), crop.getData());
        File cropped = writePicture(cropOutput(crop));

        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(background(camera));
        assertFalse(cropped.exists());
        // The picked file belongs to the gallery and is kept; only the crop output is removed.
        assertTrue(picked.exists());
    }

    @Test
    public void cancelledStepsChangeNothing() throws Exception {
        CameraActivity camera = GameHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_PERMISSIONS);
        ShadowActivity shadow = shadowOf(camera);

        camera.findViewById(R.id.btn_camera).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled capture starts no crop.
        assertNull(shadow.getNextStartedActivity());

        // A crop result before any crop was prepared only toasts.
        camera.onActivityResult(102, Activity.RESULT_OK, null);
        assertEquals(camera.getString(R.string.unable_select_image_ja), ShadowToast.getTextOfLatestToast());

        camera.findViewById(R.id.btn_camera).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivity();
        writePicture(cropOutput(crop));
        shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);
        // Even with the crop file written, a cancelled crop loads nothing.
        assertFalse(background(camera));
    }

    @Test
    public void cameraPermissionIsAskedUntilTheUserRefusesForGood() throws Exception {
        CameraActivity camera = GameHost.start();
        ShadowActivity shadow = shadowOf(camera);
        int denied = PackageManager.PERMISSION_DENIED;

        camera.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // 3 is PermissionPlatform.REQ_CODE_CAMERA_PERMISSION, and the camera and storage
        // permissions are both asked for at once.
        assertEquals(3, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        // Denied once: a toast, and the next tap asks again while the system would explain why.
        camera.onRequestPermissionsResult(3, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, denied});
        // A single denied result among the two counts as a denial and shows this toast.
        assertEquals(camera.getString(R.string.permission_camera), ShadowToast.getTextOfLatestToast());
        // A rationale for one permission is enough for the next tap to ask again.
        shadowOf(camera.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        camera.findViewById(R.id.btn_camera).performClick();
        // A new request object shows that the second tap asked again.
        assertNotSame(request, shadow.getLastRequestedPermission());

        // Refused for good: no request, the same toast.
        request = shadow.getLastRequestedPermission();
        shadowOf(camera.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        ShadowToast.reset();
        camera.findViewById(R.id.btn_camera).performClick();
        // The same object as before: this tap made no request.
        assertSame(request, shadow.getLastRequestedPermission());
        assertEquals(camera.getString(R.string.permission_camera), ShadowToast.getTextOfLatestToast());

        // Granted: the camera opens.
        while (shadow.getNextStartedActivity() != null) ;
        // The queue was just drained, so the next started activity can only come from this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_PERMISSIONS);
        // With both permissions granted in this result, the activity starts the capture itself.
        camera.onRequestPermissionsResult(3, CAMERA_PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void backgroundIsAtMost512Wide() {
        ImageHelper helper = new ImageHelper();
        Bitmap wide = helper.resizeBitmapImage(Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888), 512);
        assertEquals(512, wide.getWidth());
        // 768 * 512 / 1024 = 384, so the aspect is kept.
        assertEquals(384, wide.getHeight());
        Bitmap narrow = Bitmap.createBitmap(300, 700, Bitmap.Config.ARGB_8888);
        // 300 is within 512, so the very same bitmap comes back, not a copy.
        assertSame(narrow, helper.resizeBitmapImage(narrow, 512));
    }
}
