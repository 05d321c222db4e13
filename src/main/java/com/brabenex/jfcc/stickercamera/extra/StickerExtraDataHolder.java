package com.brabenex.jfcc.stickercamera.extra;

/**
 * Holds the sticker list that Tuna is handed until CameraActivity pulls it, since the list can be
 * too large for an Intent extra.
 */
public class StickerExtraDataHolder {

    private static String stickerData = null;
    private static int stickerDataSize = 0;

    public static void SetStickerData(String data, int size) {
        stickerData = data;
        stickerDataSize = size;
    }

    public static String PullStickerData() {
        return stickerData;
    }

    public static int GetStickerDataSize() {
        return stickerDataSize;
    }

    public static void ClearStickerData() {
        stickerData = null;
        stickerDataSize = 0;
    }
}
