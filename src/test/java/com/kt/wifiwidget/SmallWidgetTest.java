/*
 * Robolectric tests of the 1x1 and 2x1 widgets on Robolectric's widget host. They cover the signal
 * and toggle images for each skin, the switching animation, and the Wi-Fi toggle with its refusal
 * while the hotspot is on. They also cover the menu button, the type setting that swaps the 1x1's
 * buttons, and the removal of settings when any of the four widget sizes is deleted. Settings are
 * stored through PreferencesManager and picked up on the next broadcast the providers handle.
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
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;

import com.kt.wifiwidget.common.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

/** The 1x1 and 2x1 widgets, placed and pressed through Robolectric's widget host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTargetSdkContextImpl.class, ShadowHotspotWifiManager.class})
public class SmallWidgetTest {
	private PreferencesManager config;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetPreferences();
		config = PreferencesManager.getInstance(TestSupport.context());
		TestSupport.connectWifi("Home", -60);
		// Robolectric's calculateSignalLevel answers this share of the top level: level 2 of 0-3
		ShadowWifiManager.setSignalLevelInPercent(0.7f);
	}

	@Test
	public void oneByOneDrawsTheSignalInItsSkin() {
		// With no stored settings, the widget shows skin 1's black images and type a's toggle on
		// top.
		int widgetId = placeWidget(WidgetProvider_1x1.class, R.layout.widget_layout_1x1);
		assertEquals(R.drawable.onebyone_wifi_bk_on_3, widgetImage(widgetId, R.id.imageView_wifi_rssi));
		assertEquals(R.drawable.a_onebyone_toggle_bk_on, widgetImage(widgetId, R.id.imageView_top_type_a));

		// skin 2 takes the white images; a Wi-Fi broadcast redraws every placed widget
		config.savePreferences(widgetId, 0, 1, 0);
		TestSupport.context().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		TestSupport.idle();
		assertEquals(R.drawable.onebyone_wifi_wh_on_3, widgetImage(widgetId, R.id.imageView_wifi_rssi));
		assertEquals(R.drawable.skin2_onebyone_bg_top, widgetImage(widgetId, R.id.Button_Top));
	}

	@Test
	public void oneByOneShowsSwitchingAndOff() {
		int widgetId = placeWidget(WidgetProvider_1x1.class, R.layout.widget_layout_1x1);

		// While Wi-Fi is enabling, the widget shows the on animation instead of the signal image
		// and disables its top button.
		shadowOf(TestSupport.wifiManager()).setWifiState(WifiManager.WIFI_STATE_ENABLING);
		TestSupport.context().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		TestSupport.idle();
		assertEquals(View.VISIBLE, widgetView(widgetId, R.id.widget_ani_wifi_bk_on).getVisibility());
		assertEquals(View.GONE, widgetView(widgetId, R.id.imageView_wifi_rssi).getVisibility());
		assertFalse(widgetView(widgetId, R.id.Button_Top).isEnabled());

		// Once Wi-Fi is disabled, the animation goes, the off images show and the button is
		// enabled again.
		shadowOf(TestSupport.wifiManager()).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		TestSupport.context().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		TestSupport.idle();
		assertEquals(View.GONE, widgetView(widgetId, R.id.widget_ani_wifi_bk_on).getVisibility());
		assertEquals(R.drawable.onebyone_wifi_bk_off, widgetImage(widgetId, R.id.imageView_wifi_rssi));
		assertEquals(R.drawable.a_onebyone_toggle_bk_off, widgetImage(widgetId, R.id.imageView_top_type_a));
		assertTrue(widgetView(widgetId, R.id.Button_Top).isEnabled());
	}

	@Test
	public void oneByOneToggleSwitchesWifiUnlessTheHotspotIsOn() {
		int widgetId = placeWidget(WidgetProvider_1x1.class, R.layout.widget_layout_1x1);

		// In type a, Top is the toggle: pressing it switches Wi-Fi off and redraws the toggle as
		// off.
		clickWidget(widgetId, R.id.Button_Top);
		assertFalse(TestSupport.wifiManager().isWifiEnabled());
		assertEquals(R.drawable.a_onebyone_toggle_bk_off, widgetImage(widgetId, R.id.imageView_top_type_a));

		((ShadowHotspotWifiManager) Shadow.extract(TestSupport.wifiManager())).apState =
				ShadowHotspotWifiManager.WIFI_AP_STATE_ENABLED;
		// With the shadow's hotspot state enabled, a second press leaves Wi-Fi off and shows the
		// wifi_not_on toast.
		clickWidget(widgetId, R.id.Button_Top);
		assertFalse(TestSupport.wifiManager().isWifiEnabled());
		assertEquals(TestSupport.context().getString(R.string.wifi_not_on), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneByOneMenuOpensTheMenuForThatWidget() {
		int widgetId = placeWidget(WidgetProvider_1x1.class, R.layout.widget_layout_1x1);

		// In type a, Bottom is the menu button; after the press it shows skin 1's normal bottom
		// background.
		clickWidget(widgetId, R.id.Button_Bottom);

		assertMenuOpenedFor(widgetId);
		assertEquals(R.drawable.skin1_onebyone_bg_bottom_nor, widgetImage(widgetId, R.id.Button_Bottom));
	}

	@Test
	public void oneByOneTypeOneSwapsTheButtons() {
		int widgetId = placeWidget(WidgetProvider_1x1.class, R.layout.widget_layout_1x1);
		// Type 1 with skin 0 and alpha 3 is stored, then the app's own update action makes the
		// provider redraw with it.
		config.savePreferences(widgetId, 1, 0, 3);
		TestSupport.context().sendBroadcast(new Intent("com.kt.wifiwidget.ACTION_APPWIDGET_UPDATE"));
		TestSupport.idle();

		// Type b's images show and type a's are hidden, with the toggle now at the bottom.
		assertEquals(View.VISIBLE, widgetView(widgetId, R.id.imageView_top_type_b).getVisibility());
		assertEquals(View.GONE, widgetView(widgetId, R.id.imageView_top_type_a).getVisibility());
		assertEquals(R.drawable.b_onebyone_toggle_on, widgetImage(widgetId, R.id.imageView_bottom_type_b));

		// The buttons swap roles: top opens the menu and bottom switches Wi-Fi off.
		clickWidget(widgetId, R.id.Button_Top);
		assertMenuOpenedFor(widgetId);
		clickWidget(widgetId, R.id.Button_Bottom);
		assertFalse(TestSupport.wifiManager().isWifiEnabled());
	}

	@Test
	public void twoByOneDrawsTogglesAndOpensTheMenu() {
		int widgetId = placeWidget(WidgetProvider_2x1.class, R.layout.widget_layout_2x1);
		assertEquals(R.drawable.extend_wifi_bk_on_3, widgetImage(widgetId, R.id.imageView_wifi_rssi));
		assertEquals(R.drawable.onebytwo_menu_bk, widgetImage(widgetId, R.id.ImageViewMenu));

		// On the 2x1, ButtonRight is the menu button and ButtonLeft the Wi-Fi toggle.
		clickWidget(widgetId, R.id.ButtonRight);
		assertMenuOpenedFor(widgetId);

		clickWidget(widgetId, R.id.ButtonLeft);
		assertFalse(TestSupport.wifiManager().isWifiEnabled());
		assertEquals(R.drawable.extend_wifi_bk_off, widgetImage(widgetId, R.id.imageView_wifi_rssi));
		assertEquals(R.drawable.skin1_extend_bg_left_nor, widgetImage(widgetId, R.id.ButtonLeft));
	}

	@Test
	public void removingAnyWidgetDeletesItsSettings() {
		// The two arrays pair each provider with its layout by index.
		int[] layouts = {R.layout.widget_layout_1x1, R.layout.widget_layout_2x1, R.layout.widget_layout_3x1,
				R.layout.widget_layout_4x1};
		Class<?>[] providers = {WidgetProvider_1x1.class, WidgetProvider_2x1.class, WidgetProvider_3x1.class,
				WidgetProvider_4x1.class};
		for (int i = 0; i < providers.length; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) providers[i];
			int widgetId = placeWidget(provider, layouts[i]);
			// The stored skin 2 and alpha 7 differ from the skin 0 and alpha 3 expected after
			// deletion, so the check below can tell that the settings were removed.
			config.savePreferences(widgetId, -1, 2, 7);

			// the home screen tells the provider itself that its widget is gone
			TestSupport.context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
					.setClass(TestSupport.context(), provider)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
			TestSupport.idle();

			// The provider's simple name is the assertion message, so a failure names the widget
			// size that kept its settings.
			assertEquals(provider.getSimpleName(), 0, config.loadPreferencesWidgetSkin(widgetId));
			assertEquals(provider.getSimpleName(), 3, config.loadPreferencesWidgetAlpha(widgetId));
		}
	}
}
