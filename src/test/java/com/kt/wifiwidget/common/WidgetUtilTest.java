/*
 * Exercises WidgetUtil under Robolectric: the security string taken from the connected access
 * point's scan entry, the fallback to a saved network's settings, the security class of a
 * WifiConfiguration, and the ping check that broadcasts a widget update on failure. Each test
 * first sets the Wi-Fi state through TestSupport.
 */
package com.kt.wifiwidget.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.kt.wifiwidget.TestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetUtilTest {

	/**
	 * Fills in only the two fields these tests vary.
	 */
	private static ScanResult scan(String bssid, String capabilities) {
		ScanResult sr = new ScanResult();
		sr.BSSID = bssid;
		sr.capabilities = capabilities;
		return sr;
	}

	@Test
	public void capabilitiesComeFromTheConnectedApsScanEntry() throws Exception {
		TestSupport.connectWifi("Home", -60);
		WifiManager wm = TestSupport.wifiManager();
		// a blank entry for the same BSSID is passed over for the later one
		shadowOf(wm).setScanResults(Arrays.asList(scan("aa:bb:cc:dd:ee:ff", "[WEP][ESS]"),
				scan(TestSupport.BSSID, " "), scan(TestSupport.BSSID, "[WPA2-PSK-CCMP][ESS]")));

		// Only the first bracketed token of the matching entry is expected: "[WPA2-PSK-CCMP][ESS]"
		// gives "WPA2-PSK-CCMP", and the trailing [ESS] is dropped.
		assertEquals("WPA2-PSK-CCMP", WidgetUtil.getCapabilities(TestSupport.context()));
	}

	@Test
	public void capabilitiesFallBackOnTheSavedNetworkThenEmpty() throws Exception {
		// the platform reports a non-UTF-8 SSID unquoted, as the saved network's name is compared
		TestSupport.connectWifi(new WifiInfo.Builder().setSsid(new byte[] {(byte) 0xfe, (byte) 0xff}).build(), -60);
		WifiManager wm = TestSupport.wifiManager();
		shadowOf(wm).setScanResults(Arrays.asList(scan(TestSupport.BSSID, "[ESS]")));
		// With only "[ESS]" in the scan entry and no saved network, the result is empty.
		assertEquals("", WidgetUtil.getCapabilities(wm));

		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"feff\"";
		conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		wm.addNetwork(conf);

		// The saved network with the RSN protocol and WPA_EAP key management now matches the
		// connected SSID and yields "WPA2".
		assertEquals("WPA2", WidgetUtil.getCapabilities(wm));
	}

	@Test
	public void savedNetworkSecurityFollowsKeyManagementFirst() {
		WifiConfiguration conf = new WifiConfiguration();
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		assertEquals("OPEN", WidgetUtil.getWifiConfigurationSecurity(conf));
		// Key management is still NONE, yet a WEP key in slot 0 turns the result into WEP.
		conf.wepKeys[0] = "\"secret\"";
		assertEquals("WEP", WidgetUtil.getWifiConfigurationSecurity(conf));
	}

	@Test
	public void pingSucceedsAgainstThisMachineWhileWifiIsConnected() throws Exception {
		TestSupport.connectWifi("Home", -60);

		assertTrue(WidgetUtil.ping_runtime(TestSupport.context()));
	}

	@Test
	public void pingFailsAndTellsTheWidgetsWhenWifiIsNotConnected() {
		TestSupport.setWifiNetwork(NetworkInfo.DetailedState.DISCONNECTED);

		assertFalse(WidgetUtil.ping_runtime(TestSupport.context()));
		List<Intent> sent = shadowOf(TestSupport.context()).getBroadcastIntents();
		// The last broadcast is checked because it is the one sent by this call.
		Intent failed = sent.get(sent.size() - 1);
		assertEquals("android.appwidget.action.APPWIDGET_UPDATE", failed.getAction());
		assertTrue(failed.getBooleanExtra(WidgetUtil.WIDGET_PING_TEST, false));
		// The default here is true, so the assertion also fails when the result extra is missing.
		assertFalse(failed.getBooleanExtra(WidgetUtil.WIDGET_PING_TEST_RESULT, true));
	}
}
