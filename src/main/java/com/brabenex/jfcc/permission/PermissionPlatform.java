package com.brabenex.jfcc.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.brabenex.jfcc.Tuna;

/**
 * Runtime permissions for the camera capture. The activity in the foreground is held between its
 * onResume and onPause, and requests are made through it.
 */
public class PermissionPlatform {

    /**
     * The request code that CameraActivity.onRequestPermissionsResult checks.
     */
    public static final int REQ_CODE_CAMERA_PERMISSION = 3;

    /**
     * The capture writes its picture, and the crop its result, to external storage.
     */
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static PermissionPlatform instance = null;

    private Activity mActivity = null;
    private boolean mCameraPermissionDenied = false;

    public static PermissionPlatform getInstance() {
        instance = null == instance ? new PermissionPlatform() : instance;
        return instance;
    }

    public void onResume(Activity activity) {
        mActivity = activity;
    }

    public void onPause() {
        mActivity = null;
    }

    public boolean isAllowedCameraPermission() {
        for (String permission : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(Tuna.APP_CONTEXT, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * False without an activity in the foreground. After a denial the system asks again only while
     * it would show a rationale, which it stops doing once the user chose not to be asked again.
     */
    public boolean checkCanRequestCameraPermission() {
        if (mActivity == null)
            return false;
        if (!mCameraPermissionDenied)
            return true;
        for (String permission : CAMERA_PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission))
                return true;
        }
        return false;
    }

    public void requestCameraPermission() {
        if (mActivity != null)
            ActivityCompat.requestPermissions(mActivity, CAMERA_PERMISSIONS, REQ_CODE_CAMERA_PERMISSION);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQ_CODE_CAMERA_PERMISSION)
            return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                mCameraPermissionDenied = true;
        }
    }
}
