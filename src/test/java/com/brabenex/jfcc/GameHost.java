package com.brabenex.jfcc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brabenex.jfcc.stickercamera.CameraActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Plays the game's part, which is not in this code: it launches Tuna, writes the sticker pictures
 * into the app's files folder and hands their list over through Tuna.startStickerCamera.
 */
public class GameHost {

    /**
     * Two categories: 1 unlocked by its second sticker, 2 locked.
     */
    public static final String STICKERS = "[{\"ci\":1,\"ul\":0,\"u\":false,\"ip\":\"cat1_a.png\"},"
            + "{\"ci\":1,\"ul\":0,\"u\":true,\"ip\":\"cat1_b.png\"},"
            + "{\"ci\":2,\"ul\":3,\"u\":false,\"ip\":\"cat2_a.png\"}]";

    /**
     * Launches Tuna and writes a 40x30 PNG for each entry; returns the list as the game hands it
     * over, with the files folder as "wp".
     */
    public static String stickerList(String entries) throws Exception {
        Tuna tuna = Robolectric.buildActivity(Tuna.class).setup().get();
        JSONArray list = new JSONArray(entries);
        for (int i = 0; i < list.length(); i++) {
            File file = new File(tuna.getFilesDir(), list.getJSONObject(i).getString("ip"));
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", file);
        }
        return new JSONObject().put("wp", tuna.getFilesDir() + "/").put("l", list).toString();
    }

    /**
     * The hand-over; returns the CameraActivity that Tuna started, resumed.
     */
    public static CameraActivity handOver(String json, int size) {
        // FileProvider keeps the roots it found for the whole process: every run shares one
        // external storage folder.
        File external = new File("target/external").getAbsoluteFile();
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        Tuna.startStickerCamera(json, size);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(CameraActivity.class, started).setup().get();
    }

    public static CameraActivity start() throws Exception {
        return handOver(stickerList(STICKERS), 3);
    }
}
