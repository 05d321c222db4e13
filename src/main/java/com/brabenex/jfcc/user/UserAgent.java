/*
 * Collects app, platform and device descriptors through one shared instance that is created lazily
 * on first use. It reads the application context held in Tuna.APP_CONTEXT. The version, locale,
 * device id, model and density getters return null while that context is unset, except density,
 * which returns 1.
 */
package com.brabenex.jfcc.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brabenex.jfcc.Tuna;

import java.util.Locale;

public class UserAgent {

	private static UserAgent itsMe = null;

	public static UserAgent getInstance() {
		itsMe = null == itsMe ? new UserAgent() : itsMe;
		return itsMe;
	}

	private String getMacaddress(Context context) {
		WifiManager wim = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wim.getConnectionInfo();
		String m_szWLANMAC = wi.getMacAddress();
		if (m_szWLANMAC == null || m_szWLANMAC.length() <= 0) {
			m_szWLANMAC = wi.getBSSID();
		}
		// Uses the Wi-Fi MAC when one is reported and otherwise the connected network's BSSID. The
		// colons are stripped, so six colon-separated hex pairs become a 12-character string.
		m_szWLANMAC = m_szWLANMAC.replace(":", "");
		return m_szWLANMAC;
	}

	public String getAppVersion() {
		if (Tuna.APP_CONTEXT == null)
			return null;
		String versionName = null;
		try {
			// Returns null if the package lookup throws.
			versionName = Tuna.APP_CONTEXT.getPackageManager().getPackageInfo(Tuna.APP_CONTEXT.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public String getMarket() {
		return "google_play";
	}

	public String getOSName() {
		return "android";
	}

	public String getLocale() {
        if (Tuna.APP_CONTEXT == null)
            return null;
        Locale locale;

        // From API N onward the first entry of the configured locale list is used. Only the
        // language part is returned, so a locale with a region yields just its language code.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            locale = Tuna.APP_CONTEXT.getResources().getConfiguration().getLocales().get(0);
        else
            locale = Tuna.APP_CONTEXT.getResources().getConfiguration().locale;

        if (locale != null) {
            return locale.getLanguage();
        }

        return null;
    }

	public String getOSVersionName() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getDeviceId() {
		if (Tuna.APP_CONTEXT == null)
			return null;
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) Tuna.APP_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			// The fallback order is telephony id, then the Wi-Fi address, then ANDROID_ID. A "0x0"
			// id counts as missing. If any step throws, the exception is caught and the ANDROID_ID
			// fallback still runs.
			if (deviceId == null || deviceId.length() < 1 || deviceId.equalsIgnoreCase("0x0")) {
				deviceId = this.getMacaddress(Tuna.APP_CONTEXT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (deviceId == null || deviceId.length() < 1) {
			deviceId = Settings.Secure.getString(Tuna.APP_CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return deviceId;
	}

	public String getDeviceModel() {
		if (Tuna.APP_CONTEXT == null)
			return null;
		return android.os.Build.MODEL;
	}

	public float getDeviceDensity() {
		if (Tuna.APP_CONTEXT == null)
			return 1;
		return Tuna.APP_CONTEXT.getResources().getDisplayMetrics().density;
	}

	public String getGoogleAccount() {
		AccountManager am = AccountManager.get(Tuna.APP_CONTEXT);
		Account[] accounts = am.getAccounts();

		// Returns the name of the first account of type com.google, or an empty string if there is
		// none.
		for (Account ac : accounts) {
			if (ac != null && ac.type.equals("com.google")) {
				return ac.name;
			}
		}

		return "";
	}

	public String getPushId() {
		return "";
	}

}
