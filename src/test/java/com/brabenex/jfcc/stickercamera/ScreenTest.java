/*
 * Robolectric tests of the camera screen's language-dependent labels, its scaling to a 360dp-wide
 * layout, the back button and what UserAgent reports. Each test starts the camera through
 * GameHost.start(). labels() first writes the app_language preference, then gives the composition
 * view a background so the add button opens the category dialog. It then opens the sticker dialog
 * and reads six labels from the screen and both dialogs. A written preference stays for the rest
 * of the test, so an empty language means "no value" only when nothing was written before it.
 */
package com.brabenex.jfcc.stickercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabenex.jfcc.GameHost;
import com.brabenex.jfcc.R;
import com.brabenex.jfcc.Tuna;
import com.brabenex.jfcc.common.Common;
import com.brabenex.jfcc.stickercamera.widget.CompositionView;
import com.brabenex.jfcc.user.UserAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Reads the text of a TextView inside a dialog. The view under the id must be a TextView, or
     * the cast throws.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The camera screen and both dialogs' labels under the given app_language ("" for none). */
    private static String[] labels(String language) throws Exception {
        // An empty language writes nothing and leaves any stored value in place, so labels("")
        // must run before any call in the same test that writes one.
        if (!language.isEmpty())
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("app_language", language).commit();
        CameraActivity camera = GameHost.start();
        ((CompositionView) camera.findViewById(R.id.composition_view)).setBackgroundBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        camera.findViewById(R.id.btn_add).performClick();
        // Captured right after the click, because getLatestDialog returns only the newest dialog
        // and the sticker dialog opened next would replace it.
        Dialog categories = ShadowDialog.getLatestDialog();
        // Opens the sticker dialog for category 1 directly, without choosing a cell in the
        // category dialog.
        camera.showStickerDialog(1);
        Dialog stickers = ShadowDialog.getLatestDialog();
        // Result order: 0 add-cancel, 1 delete-confirm, 2 category title, 3 category next, 4
        // sticker title, 5 sticker done. The test indexes by these positions.
        return new String[] {((TextView) camera.findViewById(R.id.btn_add_cancel)).getText().toString(),
                ((TextView) camera.findViewById(R.id.btn_delete_confirm)).getText().toString(),
                text(categories, R.id.cat_select_title), text(categories, R.id.cat_next_button),
                text(stickers, R.id.title), text(stickers, R.id.doneButton)};
    }

    @Test
    public void screenOpensScaledWithLabelsInTheAppLanguage() throws Exception {
        // Each screen has its own mapping: "1" is English on the camera, Korean in the category
        // dialog and Japanese in the sticker dialog.
        Context context = RuntimeEnvironment.getApplication();
        // Without a value: Japanese, the category default, English.
        String[] none = labels("");
        // Index 0 is the camera's add-cancel button, 2 the category dialog title and 4 the sticker
        // dialog title.
        assertEquals(context.getString(R.string.btn_cancel_ja), none[0]);
        assertEquals(context.getString(R.string.kateogry_select), none[2]);
        assertEquals(context.getString(R.string.app_content_title_english), none[4]);

        String[] one = labels("1");
        // With "1" the camera buttons are compared against literal English text rather than a
        // string resource.
        assertEquals("Cancel", one[0]);
        assertEquals("OK", one[1]);
        assertEquals(context.getString(R.string.kateogry_select_ko), one[2]);
        assertEquals(context.getString(R.string.next_button_ko), one[3]);
        assertEquals(context.getString(R.string.app_content_title_japanese), one[4]);
        assertEquals(context.getString(R.string.app_content_info_done_japanese), one[5]);

        // Laid out for 360dp: Robolectric's 320dp-wide screen scales 48dp buttons by 320/360.
        CameraActivity camera = GameHost.start();
        float density = camera.getResources().getDisplayMetrics().density;
        // Example at density 1: 48 * 320 / 360 = 42.67, which the int cast truncates to 42.
        assertEquals((int) (48 * density * 320 / 360f), camera.findViewById(R.id.btn_back).getLayoutParams().height);
    }

    @Test
    public void scalingViewScalesSizesMarginsPaddingsAndText() {
        LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView fixed = new TextView(parent.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 50);
        params.setMargins(10, 20, 0, 4);
        parent.addView(fixed, params);
        fixed.setPadding(4, 0, 8, 2);
        fixed.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        TextView stretched = new TextView(parent.getContext());
        parent.addView(stretched, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Every pixel size is multiplied by 1.5. 100x50 becomes 150x75, the margins 10, 20 and 4
        // become 15, 30 and 6, the paddings 4, 8 and 2 become 6, 12 and 3, and 20px text becomes
        // 30px.
        Common.scalingView(parent, 1.5f);
        assertEquals(150, fixed.getLayoutParams().width);
        assertEquals(75, fixed.getLayoutParams().height);
        assertEquals(15, params.leftMargin);
        assertEquals(30, params.topMargin);
        assertEquals(6, params.bottomMargin);
        assertEquals(6, fixed.getPaddingLeft());
        assertEquals(12, fixed.getPaddingRight());
        assertEquals(3, fixed.getPaddingBottom());
        assertEquals(30, fixed.getTextSize(), 0.01);
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are flags, not sizes. They must pass through
        // unscaled, since multiplying them would give other negative values.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, stretched.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, stretched.getLayoutParams().height);
    }

    @Test
    public void backFinishesAndReturnsToTuna() throws Exception {
        CameraActivity camera = GameHost.start();
        camera.findViewById(R.id.btn_back).performClick();
        // Back both finishes the camera and starts Tuna. The start is checked through the
        // component class name of the next started intent.
        assertTrue(camera.isFinishing());
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(Tuna.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void userAgentReportsTheAppAndTheDevice() throws Exception {
        GameHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // The same instance is queried throughout, and getDeviceId gives different answers as the
        // shadows change, so the id is read anew on each call.
        UserAgent agent = UserAgent.getInstance();
        assertEquals("1.0", agent.getAppVersion());
        assertEquals("google_play", agent.getMarket());
        assertEquals("android", agent.getOSName());
        assertEquals(Build.VERSION.RELEASE, agent.getOSVersionName());
        assertEquals("en", agent.getLocale());
        assertEquals(Build.MODEL, agent.getDeviceModel());
        assertEquals(app.getResources().getDisplayMetrics().density, agent.getDeviceDensity(), 0);
        assertEquals("", agent.getPushId());

        // Device id: telephony, then the Wi-Fi MAC, then ANDROID_ID.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE is granted first so the telephony id can be read at all.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", agent.getDeviceId());
        // With "0x0" as the telephony id, the id comes from the MAC instead, with its colons
        // removed: aa:bb:cc:dd:ee:ff gives aabbccddeeff.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("0x0");
        shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
        assertEquals("aabbccddeeff", agent.getDeviceId());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress(null);
        // With both earlier sources null, ANDROID_ID is returned exactly as stored.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", agent.getDeviceId());

        // With no accounts the result is an empty string, not null.
        assertEquals("", agent.getGoogleAccount());
        shadowOf(AccountManager.get(app)).addAccount(new Account("someone@example.org", "com.other"));
        // Only the account of type com.google is reported. The one of another type is skipped even
        // though it was added first.
        shadowOf(AccountManager.get(app)).addAccount(new Account("someone@gmail.com", "com.google"));
        assertEquals("someone@gmail.com", agent.getGoogleAccount());
    }
}
