/*
 * Robolectric tests of MenuActivity, the popup a widget opens for its id. They check the
 * connection details it shows and the broadcast and update-check service it sends on opening. They
 * also cover its Wi-Fi, settings, configuration and help buttons, and the connection check that
 * pings and reports through a result broadcast. ShadowHotspotWifiManager lets a test turn the
 * hotspot state on, and ShadowTargetSdkContextImpl lets the app's implicit service intents start.
 */
package com.kt.wifiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kt.wifiwidget.common.WidgetUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTargetSdkContextImpl.class, ShadowHotspotWifiManager.class})
public class MenuActivityTest {
	// The tests check that this id comes back in the popup broadcast and in the configuration
	// intent.
	private static final int WIDGET_ID = 12;

	// start keeps the controller for tests that pause and resume; open returns only the activity.
	private static ActivityController<MenuActivity> start() {
		Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
		return Robolectric.buildActivity(MenuActivity.class, intent).setup();
	}

	private static MenuActivity open() {
		return start().get();
	}

	private static String text(MenuActivity menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	// Connects to Home at rssi dBm and adds a scan result with the same BSSID and WPA2
	// capabilities, which the menu shows as the security text and a closed lock.
	private static void connectWpa2(int rssi) throws Exception {
		TestSupport.connectWifi("Home", rssi);
		ScanResult ap = new ScanResult();
		ap.BSSID = TestSupport.BSSID;
		ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(TestSupport.wifiManager()).setScanResults(Arrays.asList(ap));
	}

	@Test
	public void showsTheConnectionTellsTheWidgetAndAsksForAnUpdate() throws Exception {
		connectWpa2(-60);
		MenuActivity menu = open();

		assertTrue(text(menu, R.id.textViewAP).contains("Home"));
		assertEquals("192.168.0.7", text(menu, R.id.textViewIpAddress));
		assertEquals("WPA2-PSK-CCMP", text(menu, R.id.textViewSecurity));
		// -60 dBm must show as 51% beside the raw value; the next test expects 100% for -10 dBm.
		assertEquals("51% (-60 dBm)", text(menu, R.id.textViewRSSI));
		assertEquals(menu.getString(R.string.connect_status_ready), text(menu, R.id.textViewStatus));
		assertEquals(R.drawable.menu_ico_lock_close,
				shadowOf(((ImageView) menu.findViewById(R.id.ImageViewLock)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, menu.findViewById(R.id.StatusLayout_NoData).getVisibility());

		// The first broadcast after opening is ACTION_MENU_POPUP for this widget id, which the 3x1
		// and 4x1 widgets use to reset their ping image.
		Intent popup = shadowOf(TestSupport.context()).getBroadcastIntents().get(0);
		assertEquals(WidgetUtil.ACTION_MENU_POPUP, popup.getAction());
		assertEquals(WIDGET_ID, popup.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// Opening also starts an update-check service, addressed by MIME type with the package
		// name as data; the intent is implicit, so it starts only because
		// ShadowTargetSdkContextImpl lets it through.
		Intent updateCheck = shadowOf(TestSupport.context()).getNextStartedService();
		assertEquals("vnd.olleh.app.store/vnd.update.check", updateCheck.getType());
		assertEquals(menu.getPackageName(), updateCheck.getData().toString());
	}

	@Test
	public void signalPercentIsClampedAtTheTop() throws Exception {
		// Strong signals are clamped: -10 dBm shows 100%.
		connectWpa2(-10);

		assertEquals("100% (-10 dBm)", text(open(), R.id.textViewRSSI));
	}

	@Test
	public void wifiOffShowsItsMessage() {
		// With Wi-Fi off, the no-data layout shows the Wi-Fi-off message in place of the details.
		TestSupport.wifiManager().setWifiEnabled(false);
		MenuActivity menu = open();

		assertEquals(View.VISIBLE, menu.findViewById(R.id.StatusLayout_NoData).getVisibility());
		assertEquals(menu.getString(R.string.connect_message_wifi_off), text(menu, R.id.TextView_NoData));
	}

	@Test
	public void wifiButtonSwitchesWifiUnlessTheHotspotIsOn() throws Exception {
		connectWpa2(-60);
		MenuActivity menu = open();

		// Each press flips Wi-Fi while the hotspot state is disabled.
		menu.findViewById(R.id.buttonWifiOnOff).performClick();
		assertFalse(TestSupport.wifiManager().isWifiEnabled());

		menu.findViewById(R.id.buttonWifiOnOff).performClick();
		assertTrue(TestSupport.wifiManager().isWifiEnabled());

		((ShadowHotspotWifiManager) Shadow.extract(TestSupport.wifiManager())).apState =
				ShadowHotspotWifiManager.WIFI_AP_STATE_ENABLED;
		// With the hotspot enabled, the press leaves Wi-Fi on and shows the wifi_not_on toast.
		menu.findViewById(R.id.buttonWifiOnOff).performClick();
		assertTrue(TestSupport.wifiManager().isWifiEnabled());
		assertEquals(menu.getString(R.string.wifi_not_on), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buttonsOpenTheirScreensAndCloseTheMenu() {
		MenuActivity menu = open();

		// ACTION_WIFI_SETTINGS opens the system Wi-Fi settings.
		menu.findViewById(R.id.buttonApManager).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

		// The configuration screen is opened for the same widget id the menu got.
		menu.findViewById(R.id.buttonConfig).performClick();
		Intent settings = shadowOf(menu).getNextStartedActivity();
		assertEquals(ConfigurationActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(WIDGET_ID, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		menu.findViewById(R.id.buttonHelp).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// Clicking the sub-menu panel keeps the menu open, while clicking the transparent area
		// around it closes the menu.
		menu.findViewById(R.id.SubMenuLayout).performClick();
		assertFalse(menu.isFinishing());
		menu.findViewById(R.id.TransparentLayout).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void closeButtonClosesTheMenu() {
		MenuActivity menu = open();

		menu.findViewById(R.id.buttonClose).performClick();

		assertTrue(menu.isFinishing());
	}

	/** The system's Wi-Fi broadcast enables the ping button, which is then pressed. */
	private static void startPing(MenuActivity menu) {
		menu.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		TestSupport.idle();
		assertTrue(menu.findViewById(R.id.buttonConStatus).isEnabled());

		menu.findViewById(R.id.buttonConStatus).performClick();
		// The status switches to the checking text as soon as the button is pressed, before the
		// ping result arrives.
		assertEquals(menu.getString(R.string.connect_status_check), text(menu, R.id.textViewStatus));
	}

	@Test
	public void statusButtonPingsThisMachineAndShowsGood() throws Exception {
		connectWpa2(-60);
		MenuActivity menu = open();
		startPing(menu);

		String good = menu.getString(R.string.connect_status_good);
		// The result comes from a background ping through a broadcast, so the looper is idled
		// until the good text shows; the assertion then turns a timeout into a failure.
		TestSupport.idleUntil(() -> good.equals(text(menu, R.id.textViewStatus)));
		assertEquals(good, text(menu, R.id.textViewStatus));
		// Once the result is in, the button is clickable again for another check.
		assertTrue(menu.findViewById(R.id.buttonConStatus).isClickable());
	}

	@Test
	public void pingEndingWhileHelpIsOpenShowsItsResultOnReturn() throws Exception {
		connectWpa2(-60);
		ActivityController<MenuActivity> controller = start();
		MenuActivity menu = controller.get();
		startPing(menu);

		// Help is opened and the menu paused while the ping runs, so the result broadcast is sent
		// meanwhile; after resume, the menu must show the good status from that result.
		menu.findViewById(R.id.buttonHelp).performClick();
		controller.pause();
		TestSupport.idleUntil(() -> TestSupport.pingResultsSent() > 0);
		controller.resume();

		assertEquals(menu.getString(R.string.connect_status_good), text(menu, R.id.textViewStatus));
		assertTrue(menu.findViewById(R.id.buttonConStatus).isClickable());
	}

	@Test
	public void storesUpdateAnswerOffersTheUpdate() {
		MenuActivity menu = open();
		// Services started on opening are cleared, so the next service taken is the update
		// request.
		shadowOf(TestSupport.context()).clearStartedServices();

		// The store's answer arrives as the package name plus .action.SELF_UPDATE_CHECK_RECEIVERD
		// with result true, which makes the menu show an update dialog.
		menu.sendBroadcast(new Intent(menu.getPackageName() + ".action.SELF_UPDATE_CHECK_RECEIVERD")
				.putExtra("result", true));
		TestSupport.idle();

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(offer);
		assertTrue(offer.isShowing());
		// Accepting the dialog starts the update service with the package name in the package_name
		// extra.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent update = shadowOf(TestSupport.context()).getNextStartedService();
		assertEquals("com.kt.olleh.intent.action.UPDATE", update.getAction());
		assertEquals(menu.getPackageName(), update.getStringExtra("package_name"));
	}
}
