package com.brabenex.jfcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brabenex.jfcc.stickercamera.CameraActivity;
import com.brabenex.jfcc.stickercamera.extra.StickerExtraDataHolder;

/**
 * The launcher. The game that runs here is not part of this code; it opens the sticker camera
 * through startStickerCamera.
 */
public class Tuna extends Activity {

    /**
     * The application context, read by UserAgent and Preferences. Set when Tuna is created.
     */
    public static Context APP_CONTEXT = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP_CONTEXT = getApplicationContext();
    }

    /**
     * The game's hand-over: its sticker list as JSON text ({"wp": folder, "l": [{"ci", "ul", "u",
     * "ip"}, ...]}) and its size, which CameraActivity pulls and parses when it starts.
     */
    public static void startStickerCamera(String stickerData, int stickerDataSize) {
        StickerExtraDataHolder.SetStickerData(stickerData, stickerDataSize);

        Intent intent = new Intent(APP_CONTEXT, CameraActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        APP_CONTEXT.startActivity(intent);
    }
}
