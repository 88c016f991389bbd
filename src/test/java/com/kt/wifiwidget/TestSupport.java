/*
 * Static helpers shared by the Robolectric tests. They reset the PreferencesManager singleton and
 * set the phone's Wi-Fi state through the WifiManager and ConnectivityManager shadows. They also
 * place and read widgets on the AppWidgetManager shadow and run the main looper. Tests call
 * resetPreferences and connectWifi in set-up before placing widgets, because a provider draws from
 * that state when the widget is created.
 */
package com.kt.wifiwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.kt.wifiwidget.common.PreferencesManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Shared test set-up: a fresh settings singleton and the phone's Wi-Fi state. */
public final class TestSupport {
	public static final String BSSID = "00:11:22:33:44:55";

	private TestSupport() {
	}

	/** PreferencesManager keeps the first test's preferences; each test starts from its own. */
	public static void resetPreferences() throws ReflectiveOperationException {
		// Clears the private static instance field by reflection, so the next getInstance builds a
		// new manager; renaming that field breaks every test set-up.
		Field instance = PreferencesManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	public static WifiManager wifiManager() {
		return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
	}

	/** Wi-Fi on, joined to ssid at rssi dBm with an address, and the active network. */
	public static void connectWifi(String ssid, int rssi) throws UnknownHostException {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		connectWifi(info, rssi);
	}

	public static void connectWifi(WifiInfo info, int rssi) throws UnknownHostException {
		wifiManager().setWifiEnabled(true);
		shadowOf(info).setBSSID(BSSID);
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 0, 7}));
		shadowOf(wifiManager()).setConnectionInfo(info);
		setWifiNetwork(NetworkInfo.DetailedState.CONNECTED);
	}

	public static void setWifiNetwork(NetworkInfo.DetailedState state) {
		// Only CONNECTED counts as connected; any other state is kept as the Wi-Fi network's info,
		// with no active network.
		boolean connected = state == NetworkInfo.DetailedState.CONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected);
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// a null active network clears every network, so it goes first
		shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** Places a widget as the home screen does; its provider's onUpdate draws it. */
	public static int placeWidget(Class<? extends AppWidgetProvider> provider, int layout) {
		// Returns the id createWidget assigns, which the other helpers take to find the widget's
		// views.
		return shadowOf(AppWidgetManager.getInstance(context())).createWidget(provider, layout);
	}

	public static View widgetView(int widgetId, int viewId) {
		// Looks the view up in the host's current view for the widget, so it reflects the latest
		// update the provider pushed.
		return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId).findViewById(viewId);
	}

	/** The drawable resource an ImageView of a placed widget shows. */
	public static int widgetImage(int widgetId, int viewId) {
		return shadowOf(((ImageView) widgetView(widgetId, viewId)).getDrawable()).getCreatedFromResId();
	}

	/** Presses a widget's view: its PendingIntent is sent and the broadcast handled. */
	public static void clickWidget(int widgetId, int viewId) {
		widgetView(widgetId, viewId).performClick();
		idle();
	}

	/** The widget's menu press started MenuActivity for that widget. */
	public static void assertMenuOpenedFor(int widgetId) {
		// Takes the next started activity from the application's queue, so each call consumes one
		// start; an earlier start that was never checked would be taken instead.
		Intent menu = shadowOf(context()).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(widgetId, menu.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	/** How many ping results have been broadcast, by a menu or a widget. */
	public static long pingResultsSent() {
		// Counts every ping-result broadcast sent since the test began, as the application shadow
		// keeps all sent broadcast intents.
		return shadowOf(context()).getBroadcastIntents().stream()
				.filter(sent -> "com.kt.wifiwidget.ACTION_WIFI_PING_RESULT".equals(sent.getAction())).count();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (a ping thread reports through it), 10 s at most. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Sleeps 50 ms between idles so the ping thread's posted result can arrive; the loop ends
		// when done holds or at the deadline without failing, so callers assert afterwards.
		long end = SystemClock.uptimeMillis() + 10000;
		idle();
		while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
	}
}
