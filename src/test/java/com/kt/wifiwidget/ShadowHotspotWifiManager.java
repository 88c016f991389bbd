/*
 * Robolectric shadow of WifiManager whose getWifiApState returns the apState field, which starts
 * as disabled. Tests reach the shadow through Shadow.extract and set the field to
 * WIFI_AP_STATE_ENABLED to make the app refuse to switch Wi-Fi.
 */
package com.kt.wifiwidget;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** Robolectric's WifiManager with a hotspot state that a test sets. */
@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {
	static final int WIFI_AP_STATE_DISABLED = 11;
	static final int WIFI_AP_STATE_ENABLED = 13;

	int apState = WIFI_AP_STATE_DISABLED;

	@Implementation
	protected int getWifiApState() {
		return apState;
	}
}
