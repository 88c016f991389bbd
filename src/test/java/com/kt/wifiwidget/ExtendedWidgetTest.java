/*
 * Robolectric tests of the 3x1 and 4x1 widgets placed on Robolectric's widget host. They check the
 * images drawn for signal and skin, the Wi-Fi toggle and menu buttons, and the ping button's cycle
 * of animation, result image and reset. Every test starts connected to "Home" at -60 dBm, with
 * Robolectric's signal level fixed at 0.7 of the top level. A ping runs on the provider's static
 * mPingThread and reports through the main looper, so tests idle until the widget changes and then
 * join that thread.
 */
package com.kt.wifiwidget;

import static com.kt.wifiwidget.TestSupport.assertMenuOpenedFor;
import static com.kt.wifiwidget.TestSupport.clickWidget;
import static com.kt.wifiwidget.TestSupport.placeWidget;
import static com.kt.wifiwidget.TestSupport.widgetImage;
import static com.kt.wifiwidget.TestSupport.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kt.wifiwidget.common.WidgetUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiManager;

/** The 3x1 and 4x1 widgets with their ping test, through Robolectric's widget host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdkContextImpl.class)
public class ExtendedWidgetTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetPreferences();
		TestSupport.connectWifi("Home", -60);
		// With this level the widgets draw their _3 signal images, as the first assertions of each
		// size expect.
		ShadowWifiManager.setSignalLevelInPercent(0.7f);
	}

	/** The system's signal broadcast: the widgets work out that a ping can run. */
	private static void rssiChanged() {
		TestSupport.context().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		TestSupport.idle();
	}

	/** Presses the ping button and handles that broadcast alone, before the ping's result. */
	private static void pressPing(int widgetId) {
		widgetView(widgetId, R.id.ButtonRight).performClick();
		// Runs only the click's broadcast, so the ping's running state can be checked before a
		// later idle handles the ping thread's result.
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/** The press started one ping: once its thread ends, one result has been broadcast. */
	private static void assertOnePingResult(Thread pingThread) throws InterruptedException {
		// join gives up after 10000 ms without failing; if the result was not sent by then, the
		// count assertion fails instead.
		pingThread.join(10000);
		assertEquals(1, TestSupport.pingResultsSent());
	}

	@Test
	public void threeByOneDrawsTogglesAndOpensTheMenu() {
		int widgetId = placeWidget(WidgetProvider_3x1.class, R.layout.widget_layout_3x1);
		assertEquals(R.drawable.extend_wifi_bk_on_3, widgetImage(widgetId, R.id.imageView_wifi_rssi));
		assertEquals(R.drawable.onebythree_menu_bk, widgetImage(widgetId, R.id.ImageViewMenu));

		// ButtonMiddle on the 3x1 is the menu button; it must start MenuActivity with this
		// widget's id.
		clickWidget(widgetId, R.id.ButtonMiddle);
		assertMenuOpenedFor(widgetId);

		// ButtonLeft switches Wi-Fi off, and the redraw replaces the signal image with its off
		// version.
		clickWidget(widgetId, R.id.ButtonLeft);
		assertFalse(TestSupport.wifiManager().isWifiEnabled());
		assertEquals(R.drawable.extend_wifi_bk_off, widgetImage(widgetId, R.id.imageView_wifi_rssi));
	}

	@Test
	public void threeByOnePingShowsTheAnimationThenSmooth() throws Exception {
		int widgetId = placeWidget(WidgetProvider_3x1.class, R.layout.widget_layout_3x1);
		// After the signal broadcast the status shows its default ping image and the ping button
		// is enabled.
		rssiChanged();
		assertEquals(R.drawable.extend_bk_ping_default, widgetImage(widgetId, R.id.ImageViewExtendStatus));
		assertTrue(widgetView(widgetId, R.id.ButtonRight).isEnabled());

		pressPing(widgetId);
		// While the ping runs, the animation layer shows and the status image is hidden.
		assertEquals(View.VISIBLE, widgetView(widgetId, R.id.widget_ani_ping_bk).getVisibility());
		assertEquals(View.GONE, widgetView(widgetId, R.id.ImageViewExtendStatus).getVisibility());

		// The ping thread posts its result to the main looper, so the looper is idled until the
		// status image is visible again.
		TestSupport.idleUntil(() -> widgetView(widgetId, R.id.ImageViewExtendStatus).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.extend_bk_ping_smooth, widgetImage(widgetId, R.id.ImageViewExtendStatus));
		assertEquals(View.GONE, widgetView(widgetId, R.id.widget_ani_ping_bk).getVisibility());
		// The provider's static mPingThread is the thread this press started.
		assertOnePingResult(WidgetProvider_3x1.mPingThread);

		// a signal change keeps the result; the menu opening drops it
		rssiChanged();
		assertEquals(R.drawable.extend_bk_ping_smooth, widgetImage(widgetId, R.id.ImageViewExtendStatus));
		// ACTION_MENU_POPUP with the widget id is the broadcast MenuActivity sends when it opens;
		// the widget then goes back to the default ping image.
		TestSupport.context().sendBroadcast(new Intent(WidgetUtil.ACTION_MENU_POPUP)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		TestSupport.idle();
		assertEquals(R.drawable.extend_bk_ping_default, widgetImage(widgetId, R.id.ImageViewExtendStatus));
	}

	@Test
	public void fourByOneShowsTheApAndItsLockAndPings() throws Exception {
		// A scan result with the connected BSSID and WPA2 capabilities gives the 4x1 the access
		// point's security, which it shows as a closed lock.
		ScanResult ap = new ScanResult();
		ap.BSSID = TestSupport.BSSID;
		ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(TestSupport.wifiManager()).setScanResults(Arrays.asList(ap));
		int widgetId = placeWidget(WidgetProvider_4x1.class, R.layout.widget_layout_4x1);
		// contains rather than equals, so quotes or other text around the SSID do not matter.
		assertTrue(((TextView) widgetView(widgetId, R.id.TextViewExtendAP)).getText().toString().contains("Home"));
		assertEquals(R.drawable.extend_ico_lock_close, widgetImage(widgetId, R.id.ImageViewExtendLock));
		assertEquals(View.VISIBLE, widgetView(widgetId, R.id.ImageViewExtendLock).getVisibility());

		rssiChanged();
		pressPing(widgetId);
		assertEquals(View.VISIBLE, widgetView(widgetId, R.id.widget_ani_ping_bk).getVisibility());
		TestSupport.idleUntil(() -> widgetView(widgetId, R.id.ImageViewExtendStatus).getVisibility() == View.VISIBLE);
		// The 4x1 shows its own smooth image, extend_ico_ping_bk_smooth, not the 3x1's.
		assertEquals(R.drawable.extend_ico_ping_bk_smooth, widgetImage(widgetId, R.id.ImageViewExtendStatus));
		assertOnePingResult(WidgetProvider_4x1.mPingThread);

		// Switching Wi-Fi off replaces the AP text with the fixed off message and hides the lock.
		clickWidget(widgetId, R.id.ButtonLeft);
		assertFalse(TestSupport.wifiManager().isWifiEnabled());
		assertEquals("WiFi 꺼짐", ((TextView) widgetView(widgetId, R.id.TextViewExtendAP)).getText().toString());
		assertEquals(View.GONE, widgetView(widgetId, R.id.ImageViewExtendLock).getVisibility());
	}

	@Test
	public void fourByOneMenuOpensTheMenu() {
		int widgetId = placeWidget(WidgetProvider_4x1.class, R.layout.widget_layout_4x1);

		clickWidget(widgetId, R.id.ButtonMiddle);

		assertMenuOpenedFor(widgetId);
	}

	@Test
	public void withoutWifiThePingButtonIsDimmed() {
		// Wi-Fi is switched off after setUp connected it, so the signal broadcast leaves the ping
		// button disabled and shows the dimmed status image.
		TestSupport.wifiManager().setWifiEnabled(false);
		int widgetId = placeWidget(WidgetProvider_4x1.class, R.layout.widget_layout_4x1);
		rssiChanged();

		assertFalse(widgetView(widgetId, R.id.ButtonRight).isEnabled());
		assertEquals(R.drawable.extend_ico_ping_bk_dim, widgetImage(widgetId, R.id.ImageViewExtendStatus));
	}
}
