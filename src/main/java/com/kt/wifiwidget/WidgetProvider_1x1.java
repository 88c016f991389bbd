/*
 * A 1x1 home-screen widget that shows the Wi-Fi state and signal strength and has two buttons: one
 * toggles Wi-Fi and one opens MenuActivity. onUpdate and onReceive both fetch the WifiManager and
 * current connection info into fields, then build views for each widget id through getRemoteViews.
 * getRemoteViews first calls loadPreferences, which overwrites the shared type, skin and alpha
 * fields for that one id, so those fields hold only the last widget drawn. Button clicks broadcast
 * custom actions back to this provider; onReceive acts on them, then redraws every widget.
 */
package com.kt.wifiwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.RemoteViews;

import com.kt.wifiwidget.common.Log;
import com.kt.wifiwidget.common.PreferencesManager;
import com.kt.wifiwidget.common.WidgetUtil;

public class WidgetProvider_1x1 extends AppWidgetProvider {
	private final String TAG = WidgetProvider_1x1.class.getSimpleName();
	
	private WifiManager mWifiManager;
	/**
	 * Layout variant from preferences: 0 puts the toggle on Button_Top and the menu on
	 * Button_Bottom; any other value swaps them.
	 */
	private int mType = 0;
	/**
	 * 1 selects the white drawables and anything else the black ones, but it also indexes the
	 * three-entry skin arrays below, so it must stay within 0..2.
	 */
	private int mSkin = 0;
	private int mAlpha = 0;
	/**
	 * Requested toggle direction, passed from onReceive to getRemoteViews: 0 follows the live
	 * Wi-Fi state, 1 means just switched off, 2 means just switched on.
	 */
	private int mOnOff = 0;
	WifiInfo mConnectInfo = null;
	/**
	 * True only while the menu action is being handled, so getRemoteViews draws the menu button's
	 * pressed background.
	 */
	private boolean isMenuPress = false;
	
	/**
	 * Indexed by calculateSignalLevel(rssi, 4), which gives 0..3; the last entry is the
	 * full-signal icon.
	 */
	private int[] mDrawableWifiRSSIs_wh = {R.drawable.onebyone_wifi_wh_on_1,
			R.drawable.onebyone_wifi_wh_on_2, R.drawable.onebyone_wifi_wh_on_3,
			R.drawable.onebyone_wifi_wh_on};
	private int[] mDrawableWifiRSSIs_bk = {R.drawable.onebyone_wifi_bk_on_1,
			R.drawable.onebyone_wifi_bk_on_2, R.drawable.onebyone_wifi_bk_on_3,
			R.drawable.onebyone_wifi_bk_on};

    /**
     * These six arrays are indexed by mSkin and hold three entries each, one per skin.
     */
    private int[] mDrawableWidgetTop = {R.drawable.skin1_onebyone_bg_top,
    		R.drawable.skin2_onebyone_bg_top,
    		R.drawable.skin3_onebyone_bg_top};
    private int[] mDrawableWidgetBottom = {R.drawable.skin1_onebyone_bg_bottom,
    		R.drawable.skin2_onebyone_bg_bottom,
    		R.drawable.skin3_onebyone_bg_bottom};
    private int[] mDrawableWidgetTopNormal = {R.drawable.skin1_onebyone_bg_top_nor,
    		R.drawable.skin2_onebyone_bg_top_nor,
    		R.drawable.skin3_onebyone_bg_top_nor};
    private int[] mDrawableWidgetBottomNormal = {R.drawable.skin1_onebyone_bg_bottom_nor,
    		R.drawable.skin2_onebyone_bg_bottom_nor,
    		R.drawable.skin3_onebyone_bg_bottom_nor};
    private int[] mDrawableWidgetTopPress = {R.drawable.skin1_onebyone_bg_top_pre,
    		R.drawable.skin2_onebyone_bg_top_pre,
    		R.drawable.skin3_onebyone_bg_top_pre};
    private int[] mDrawableWidgetBottomPress = {R.drawable.skin1_onebyone_bg_bottom_pre,
    		R.drawable.skin2_onebyone_bg_bottom_pre,
    		R.drawable.skin3_onebyone_bg_bottom_pre};
    
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// getRemoteViews reads mWifiManager and mConnectInfo, so both must be set before the loop
		// runs.
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mConnectInfo = mWifiManager.getConnectionInfo();
		int nCount = appWidgetIds.length;
		for (int i=0; i<nCount; i++) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], getRemoteViews(context, appWidgetIds[i]));
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Falls back to 0 when the extra is absent; only the menu branch uses this id, and the
		// menu intents built below always carry it.
		int thisAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		Log.d(TAG, "[" + thisAppWidgetId +"] " + intent.getAction());
		
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mConnectInfo = mWifiManager.getConnectionInfo();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Every placed instance of this provider is redrawn, not just the one clicked, because a
		// Wi-Fi toggle changes what all of them show.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getComponentName(context));
		int nCount = appWidgetIds.length;
		// With no widgets placed, this returns before toggling Wi-Fi; super.onReceive still runs
		// onDeleted for the last widget removed.
		if (nCount == 0) { super.onReceive(context, intent); return; }
		// While the hotspot is on (getWifiAPState true), Wi-Fi is not touched and a toast is
		// shown. Otherwise the enabled flag is flipped and the direction is stored in mOnOff.
		if (intent.getAction().equals("com.kt.wifiwidget.ACTION_WIFI_ON_OFF")) {
			if (WidgetUtil.getWifiAPState(context)) {
				mOnOff = 0;
				WidgetUtil.toastMessage(context, context.getResources()
						.getString(R.string.wifi_not_on));
			} else {
				if (mWifiManager.isWifiEnabled()) {
					mOnOff = 1;
					mWifiManager.setWifiEnabled(false);
				} else {
					mOnOff = 2;
					mWifiManager.setWifiEnabled(true);
				}
			}
		} else {
			// Any other action clears the requested direction so the toggle icon follows the real
			// state.
			mOnOff = 0;
		}
		
		// The clicked widget is redrawn in the pressed state, the thread pauses 50 ms so that
		// frame can show, and the menu activity is then launched. The flag is cleared before the
		// redraw loop below, which restores normal backgrounds.
		if (intent.getAction().equals("com.kt.wifiwidget.ACTION_SHOW_MENU")) {
			isMenuPress = true;
			RemoteViews remoteView = getRemoteViews(context, thisAppWidgetId);
			appWidgetManager.updateAppWidget(thisAppWidgetId, remoteView);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			Intent intentMenu = new Intent(context, MenuActivity.class);
			intentMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentMenu.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, thisAppWidgetId);
			// The per-widget data URI keeps intents for different widgets from matching each
			// other, because intent matching compares data.
			intentMenu.setData(Uri.withAppendedPath(
					Uri.parse("widget://widget/id/"), String.valueOf(thisAppWidgetId)));
			
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, 
					intentMenu, 0);
			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
			isMenuPress = false;
		}
		
		// Runs after both custom actions, so a toggle or menu press is reflected on every widget.
		for (int i=0; i<nCount; i++) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], getRemoteViews(context, appWidgetIds[i]));
		}
		// For standard widget actions this dispatches to the callbacks, so an update broadcast
		// builds views here and again in onUpdate.
		super.onReceive(context, intent);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Drops the stored type, skin and alpha for each removed widget id.
		PreferencesManager config = PreferencesManager.getInstance(context);
		for (int i=0; i<appWidgetIds.length; i++) {
			config.deletePreferences(appWidgetIds[i]);
		}
		super.onDeleted(context, appWidgetIds);
	}
	
	private RemoteViews getRemoteViews(Context context, int appWidgetID) {
		// Must run first: everything below reads mType, mSkin and mAlpha for this id.
		loadPreferences(context, appWidgetID);
		// Update widget layout views.
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout_1x1);
		// These defaults are overwritten by the skin branch of the active type; values for the
		// inactive type land on views that are hidden.
		int nDrawable_a_onebyone_toggle_on = R.drawable.a_onebyone_toggle_wh_on;
        int nDrawable_a_onebyone_toggle_off = R.drawable.a_onebyone_toggle_wh_off;
        int nDrawable_a_onebyone_menu_hl = R.drawable.a_onebyone_menu_bk_hl;
        int nDrawable_b_onebyone_menu_hl = R.drawable.b_onebyone_menu_bk_hl;
        
		if (mType == 0) {
			remoteView.setViewVisibility(R.id.imageView_top_type_a, View.VISIBLE);
			remoteView.setViewVisibility(R.id.imageView_top_type_b, View.GONE);
			remoteView.setViewVisibility(R.id.imageView_bottom_type_a, View.VISIBLE);
			remoteView.setViewVisibility(R.id.imageView_bottom_type_b, View.GONE);
			// The type A menu icon and toggle icons follow the skin, white for 1 and black
			// otherwise.
			if (mSkin == 1) {
				remoteView.setImageViewResource(R.id.imageView_bottom_type_a, R.drawable.a_onebyone_menu_wh_nor);
				nDrawable_a_onebyone_toggle_on = R.drawable.a_onebyone_toggle_wh_on;
		        nDrawable_a_onebyone_toggle_off = R.drawable.a_onebyone_toggle_wh_off;
		        nDrawable_a_onebyone_menu_hl = R.drawable.a_onebyone_menu_wh_hl;
			} else {
				remoteView.setImageViewResource(R.id.imageView_bottom_type_a, R.drawable.a_onebyone_menu_bk_nor);
				nDrawable_a_onebyone_toggle_on = R.drawable.a_onebyone_toggle_bk_on;
		        nDrawable_a_onebyone_toggle_off = R.drawable.a_onebyone_toggle_bk_off;
		        nDrawable_a_onebyone_menu_hl = R.drawable.a_onebyone_menu_bk_hl;
			}
		} else {
			remoteView.setViewVisibility(R.id.imageView_top_type_b, View.VISIBLE);
			remoteView.setViewVisibility(R.id.imageView_top_type_a, View.GONE);
			remoteView.setViewVisibility(R.id.imageView_bottom_type_b, View.VISIBLE);
			remoteView.setViewVisibility(R.id.imageView_bottom_type_a, View.GONE);
			// Type B changes only the menu icon by skin; its toggle icons further down are the
			// same for every skin.
			if (mSkin == 1) {
				remoteView.setImageViewResource(R.id.imageView_top_type_b, R.drawable.b_onebyone_menu_wh_nor);
				nDrawable_b_onebyone_menu_hl = R.drawable.b_onebyone_menu_wh_hl;
			} else {
				remoteView.setImageViewResource(R.id.imageView_top_type_b, R.drawable.b_onebyone_menu_bk_nor);
				nDrawable_b_onebyone_menu_hl = R.drawable.b_onebyone_menu_bk_hl;
			}
		}
		
		 int nDrawable_onebyone_wifi_off, nDrawable_onebyone_wifi_none;
		 
		 if (mSkin == 1) {// white 
			 nDrawable_onebyone_wifi_off = R.drawable.onebyone_wifi_wh_off;
			 nDrawable_onebyone_wifi_none = R.drawable.onebyone_wifi_wh_none;
		 } else {// black
			 nDrawable_onebyone_wifi_off = R.drawable.onebyone_wifi_bk_off;
			 nDrawable_onebyone_wifi_none = R.drawable.onebyone_wifi_bk_none;
		 }
		// When pressed, only the menu button's background is set to its pressed image; the toggle
		// button keeps whatever it had.
		if (isMenuPress) {
			if (mType == 0) {
				remoteView.setImageViewResource(R.id.Button_Bottom, mDrawableWidgetBottomPress[mSkin]);
			} else {
				remoteView.setImageViewResource(R.id.Button_Top, mDrawableWidgetTopPress[mSkin]);
			}
		} else {
			// Type A uses the plain top image for the toggle and the normal image for the menu.
			// Type B uses the reverse pair.
			if (mType == 0) {
				remoteView.setImageViewResource(R.id.Button_Top, mDrawableWidgetTop[mSkin]);
				remoteView.setImageViewResource(R.id.Button_Bottom, mDrawableWidgetBottomNormal[mSkin]);
			} else {
				remoteView.setImageViewResource(R.id.Button_Top, mDrawableWidgetTopNormal[mSkin]);
				remoteView.setImageViewResource(R.id.Button_Bottom, mDrawableWidgetBottom[mSkin]);
			}
		}
		

		// Both button backgrounds share the transparency computed in loadPreferences.
		remoteView.setInt(R.id.Button_Top, "setAlpha", mAlpha);
		remoteView.setInt(R.id.Button_Bottom, "setAlpha", mAlpha);
		
		// [Middle] WiFi RSSI
		switch (mWifiManager.getWifiState()) {
			// During a transition the toggle button is disabled, so it cannot be pressed twice,
			// and an animation view replaces the signal icon. The second visibility call hides the
			// opposite skin's "on" animation.
			case WifiManager.WIFI_STATE_DISABLING:
				Log.d(TAG, "[WIFI_STATE] DISABLING");
				if (mType == 0) {
					remoteView.setBoolean(R.id.Button_Top, "setEnabled", false);
				} else {
					remoteView.setBoolean(R.id.Button_Bottom, "setEnabled", false);
				}
				remoteView.setViewVisibility((mSkin == 1) ? R.id.widget_ani_wifi_wh_off : R.id.widget_ani_wifi_bk_off, View.VISIBLE);
				remoteView.setViewVisibility((mSkin != 1) ? R.id.widget_ani_wifi_wh_on : R.id.widget_ani_wifi_bk_on, View.GONE);
				remoteView.setViewVisibility(R.id.imageView_wifi_rssi, View.GONE);
				break;
			// Re-enables both buttons after a transition and hides all four animation views.
			case WifiManager.WIFI_STATE_DISABLED:
				Log.d(TAG, "[WIFI_STATE] DISABLED");
				remoteView.setBoolean(R.id.Button_Top, "setEnabled", true);
				remoteView.setBoolean(R.id.Button_Bottom, "setEnabled", true);
				remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_onebyone_wifi_off);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_on, View.GONE);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_off, View.GONE);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_on, View.GONE);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_off, View.GONE);
				remoteView.setViewVisibility(R.id.imageView_wifi_rssi, View.VISIBLE);
				break;
			// Mirrors DISABLING, showing the "on" animation for the current skin and hiding the
			// opposite skin's "off" one.
			case WifiManager.WIFI_STATE_ENABLING:
				Log.d(TAG, "[WIFI_STATE] ENABLING");
				if (mType == 0) {
					remoteView.setBoolean(R.id.Button_Top, "setEnabled", false);
				} else {
					remoteView.setBoolean(R.id.Button_Bottom, "setEnabled", false);
				}
				remoteView.setViewVisibility((mSkin == 1) ? R.id.widget_ani_wifi_wh_on : R.id.widget_ani_wifi_bk_on, View.VISIBLE);
				remoteView.setViewVisibility((mSkin != 1) ? R.id.widget_ani_wifi_wh_off : R.id.widget_ani_wifi_bk_off, View.GONE);
				remoteView.setViewVisibility(R.id.imageView_wifi_rssi, View.GONE);
				break;
			// Re-enables both buttons and hides the animation views before choosing the signal
			// icon.
			case WifiManager.WIFI_STATE_ENABLED:
				Log.d(TAG, "[WIFI_STATE] ENABLED");
				remoteView.setBoolean(R.id.Button_Top, "setEnabled", true);
				remoteView.setBoolean(R.id.Button_Bottom, "setEnabled", true);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_on, View.GONE);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_off, View.GONE);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_on, View.GONE);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_off, View.GONE);
				remoteView.setViewVisibility(R.id.imageView_wifi_rssi, View.VISIBLE);
				// A null SSID counts as not connected: the "none" icon is shown and the menu icon
				// switches to its highlighted image.
				if (mConnectInfo.getSSID() == null) {
					remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_onebyone_wifi_none);
					if (mType == 0) {
						remoteView.setImageViewResource(R.id.imageView_bottom_type_a, nDrawable_a_onebyone_menu_hl);
					} else {
						remoteView.setImageViewResource(R.id.imageView_top_type_b, nDrawable_b_onebyone_menu_hl);
					}
				} else {
					int tempRSSI = mConnectInfo.getRssi();
					// Readings at or below -200 and an exact 0 are treated as no usable signal and
					// get the "none" icon.
					if (tempRSSI > -200 && tempRSSI !=0) {
						// Returns a level from 0 to 3, which indexes the four-entry RSSI arrays
						// directly.
						int numRSSI = WifiManager.calculateSignalLevel(tempRSSI, 4);
						if (mSkin == 1) {// white
							remoteView.setImageViewResource(R.id.imageView_wifi_rssi, mDrawableWifiRSSIs_wh[numRSSI]);
						} else {// black
							remoteView.setImageViewResource(R.id.imageView_wifi_rssi, mDrawableWifiRSSIs_bk[numRSSI]);
						}
					} else {
						remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_onebyone_wifi_none);
					}
				}
				break;
			// Shows the off icon but leaves the signal view's visibility as it was.
			case WifiManager.WIFI_STATE_UNKNOWN:
				Log.d(TAG, "[WIFI_STATE] UNKNOWN");
				remoteView.setBoolean(R.id.Button_Top, "setEnabled", true);
				remoteView.setBoolean(R.id.Button_Bottom, "setEnabled", true);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_on, View.GONE);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_off, View.GONE);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_on, View.GONE);
				remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_off, View.GONE);
				remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_onebyone_wifi_off);
				break;
		}
		// When a toggle was just requested, the icon shows the requested direction, because the
		// state read just after setWifiEnabled may not have changed yet. Otherwise transitional
		// states are grouped with the state they are heading toward.
		switch (mOnOff) {
			case 0:
				switch (mWifiManager.getWifiState()) {
					case WifiManager.WIFI_STATE_DISABLING:
					case WifiManager.WIFI_STATE_DISABLED:
					case WifiManager.WIFI_STATE_UNKNOWN:
				        remoteView.setImageViewResource(R.id.imageView_top_type_a, nDrawable_a_onebyone_toggle_off);
				        remoteView.setImageViewResource(R.id.imageView_bottom_type_b, R.drawable.b_onebyone_toggle_off);
				        break;
					case WifiManager.WIFI_STATE_ENABLING:
					case WifiManager.WIFI_STATE_ENABLED:
				        remoteView.setImageViewResource(R.id.imageView_top_type_a, nDrawable_a_onebyone_toggle_on);
				        remoteView.setImageViewResource(R.id.imageView_bottom_type_b, R.drawable.b_onebyone_toggle_on);
						break;
				}
				break;
			case 1:
		        remoteView.setImageViewResource(R.id.imageView_top_type_a, nDrawable_a_onebyone_toggle_off);
		        remoteView.setImageViewResource(R.id.imageView_bottom_type_b, R.drawable.b_onebyone_toggle_off);
				break;
			case 2:
		        remoteView.setImageViewResource(R.id.imageView_top_type_a, nDrawable_a_onebyone_toggle_on);
		        remoteView.setImageViewResource(R.id.imageView_bottom_type_b, R.drawable.b_onebyone_toggle_on);
				break;
			default:
				break;
		}
		
		// Init Button [OnOff]
		Intent onoffIntent = new Intent(context, WidgetProvider_1x1.class);
		onoffIntent.setAction("com.kt.wifiwidget.ACTION_WIFI_ON_OFF");
		onoffIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
		onoffIntent.setData(Uri.withAppendedPath(
				Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));
		// Request code 0 and no flags. The widget-specific data URI is what keeps each widget's
		// PendingIntent separate.
		PendingIntent onoffPI = PendingIntent.getBroadcast(context, 0, onoffIntent, 0);
		// The toggle goes on the top button for type 0 and the bottom button otherwise, the
		// opposite of the menu.
		if (mType == 0) {
			remoteView.setOnClickPendingIntent(R.id.Button_Top, onoffPI);
		} else {
			remoteView.setOnClickPendingIntent(R.id.Button_Bottom, onoffPI);
		}
		
		// Menu
		Intent menuIntent = new Intent(context, WidgetProvider_1x1.class);
		// Shares the toggle's data URI; the different action keeps the two PendingIntents
		// distinct.
		menuIntent.setAction("com.kt.wifiwidget.ACTION_SHOW_MENU");
		menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
		menuIntent.setData(Uri.withAppendedPath(
				Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));
		PendingIntent piMenu = PendingIntent.getBroadcast(context, 0, menuIntent, 0);
		if (mType == 0) {
			remoteView.setOnClickPendingIntent(R.id.Button_Bottom, piMenu);
		} else {
			remoteView.setOnClickPendingIntent(R.id.Button_Top, piMenu);
		}

		return remoteView;
	}
	
	/**
	 * Identifies this provider when looking up all of its placed widget ids.
	 */
	private ComponentName getComponentName(Context context) {
		return new ComponentName(context, WidgetProvider_1x1.class);
	}
	
	private void loadPreferences(Context context, int appWidgetID) {
		PreferencesManager config = PreferencesManager.getInstance(context);
		mType = config.loadPreferencesWidgetType(appWidgetID);
		mSkin = config.loadPreferencesWidgetSkin(appWidgetID);
		float fAlpha = config.loadPreferencesWidgetAlpha(appWidgetID);
		// Maps the stored value f to 255 - 25.5f, truncated. For example 0 gives 255 (opaque), 4
		// gives (2550 - 1020) / 10 = 153, and 10 gives 0. Only values from 0 to 10 stay within the
		// 0..255 alpha range.
		mAlpha = (int) ((2550 - 255 * fAlpha) / 10);
	}
}
