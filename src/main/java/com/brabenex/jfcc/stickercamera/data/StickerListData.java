package com.brabenex.jfcc.stickercamera.data;

/**
 * One entry of the game's sticker list, or the category it opens.
 */
public class StickerListData {

    public int catIndex;
    public boolean unlock;
    public String imagePath;

    /**
     * ci is the category index, u the unlock flag and imagePath the picture's file; ul is given
     * by the game's list and not read here.
     */
    public StickerListData(int ci, int ul, boolean u, String imagePath) {
        this.catIndex = ci;
        this.unlock = u;
        this.imagePath = imagePath;
    }

    public boolean isUnlock() {
        return unlock;
    }
}
