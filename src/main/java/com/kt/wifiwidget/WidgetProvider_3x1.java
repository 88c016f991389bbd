/*
 * Draws a three-button home-screen widget that shows Wi-Fi state and signal strength. The left
 * button toggles Wi-Fi, the middle one opens MenuActivity, and the right one runs a ping check.
 * Every broadcast goes through onReceive, which refreshes the connection info, sets flags from the
 * action, and then rebuilds the RemoteViews of every placed instance through getRemoteViews.
 * getRemoteViews reads those flags together with the per-widget skin and alpha. A ping runs on a
 * background thread, and its outcome returns as an ACTION_WIFI_PING_RESULT broadcast that is drawn
 * on the next pass. Static fields share the ping thread and the ignore and keep flags across all
 * instances of the class.
 */
package com.kt.wifiwidget;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.RemoteViews;

import com.kt.wifiwidget.common.Log;
import com.kt.wifiwidget.common.PreferencesManager;
import com.kt.wifiwidget.common.WidgetUtil;

public class WidgetProvider_3x1 extends AppWidgetProvider {

	private final String TAG = WidgetProvider_3x1.class.getSimpleName();
	private WifiManager mWifiManager;

	/**
	 * Skin index loaded per widget by loadPreferences. It indexes the three-entry background
	 * arrays, so it must be 0 to 2. A value of 1 selects the white resource set and any other
	 * value selects the black one.
	 */
	private int mSkin = 0;
	/**
	 * Value from 0 to 255, derived in loadPreferences and applied to all three buttons.
	 */
	private int mAlpha = 0;
	/**
	 * Refreshed at the start of onUpdate and onReceive. getRemoteViews reads this and mWifiManager
	 * without assigning them, so both must be set before it is called.
	 */
	WifiInfo mConnectInfo = null;
	/**
	 * Decides whether the right button is live. onReceive recomputes it only while the active
	 * network is Wi-Fi; otherwise it keeps its earlier value, which is false on a new object.
	 */
	private boolean bEnablePingTest = false;
	/**
	 * True while the ping animation should show. A ping-test tap sets it, and a result or a menu
	 * action clears it.
	 */
	private boolean bActionPingAni = false;
	/**
	 * Set only for the widget whose ping button was tapped; getRemoteViews starts the ping thread
	 * from it.
	 */
	private boolean bRunPingThread = false;
	/**
	 * bCheckPing and bPingResult hold the extras of the last result broadcast until getRemoteViews
	 * draws them.
	 */
	private boolean bCheckPing = false;
	private boolean bPingResult = false;
	/**
	 * Static, so any instance can interrupt a ping started by another. It is replaced each time a
	 * ping starts.
	 */
	public static Thread mPingThread;
	/**
	 * The ping thread reads this after the ping returns and drops its result broadcast when it is
	 * true. Menu actions set it; a new ping test clears it.
	 */
	private static boolean bIgnorePingResult = false;
	/**
	 * When true, getRemoteViews leaves the ping status image and the right button's enabled state
	 * untouched, so a drawn result survives redraws. onReceive sets it true only for RSSI changes
	 * and false for every other action; drawing a result also sets it true.
	 */
	public static boolean keepPingResult = false;
	/**
	 * Each press flag is true only while the pressed image is drawn, about 50 ms, and is then
	 * cleared.
	 */
	private boolean isMenuPress = false;
	private boolean isLeftPress = false;
	private boolean isRightPress = false;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Connection info must be fresh before getRemoteViews runs, because it reads mConnectInfo
		// for the signal icon.
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mConnectInfo = mWifiManager.getConnectionInfo();

		final int nCount = appWidgetIds.length;
		for( int i =0; i<nCount; i++) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], getRemoteViews(context, appWidgetIds[i]));
		}
		super.onUpdate(context, appWidgetManager,appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Holds INVALID_APPWIDGET_ID when the broadcast carries no widget id, as with system Wi-Fi
		// broadcasts. In that case no per-widget branch below matches, and only the common redraw
		// runs.
		int thisAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		Log.d(TAG, "[" + thisAppWidgetId + "] " + intent.getAction());

		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mConnectInfo = mWifiManager.getConnectionInfo();

		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); 

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Every placed instance of this provider is redrawn for any action. With none placed, only
		// the base class handling runs.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getComponentName(context));
		final int nCount = appWidgetIds.length;
		if( nCount == 0 ) {
			super.onReceive(context, intent);
			return;
		}

		for( int i =0; i<nCount; i++) {
			final int appWidgetID = appWidgetIds[i];

			// Ping availability and the start of a ping test are evaluated only while the active
			// network is Wi-Fi.
			if(activeNetwork !=null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				// For a network-state broadcast, availability comes from the intent's NetworkInfo
				// being CONNECTED. Otherwise it requires Wi-Fi enabled, a non-null SSID and a
				// non-zero IP address.
				if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					DetailedState detail = info.getDetailedState();

					if (detail == DetailedState.CONNECTED) {
						bEnablePingTest = true;
					} else {
						bEnablePingTest = false;
					}
				} else {
					if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && mConnectInfo.getSSID() != null && mConnectInfo.getIpAddress() != 0) {
						bEnablePingTest = true;
					} else {
						bEnablePingTest = false;
					}
				}
				
				// Every instance is flagged to show the ping animation. bRunPingThread is set only
				// on the pass for the tapped widget, so only that widget starts a ping.
				if(intent.getAction().equals("com.kt.wifiwidget.ACTION_WIFI_PING_TEST")){
					Log.d(TAG, "ACTION_WIFI_PING_TEST");
					bActionPingAni = true;
					bRunPingThread = false;
					bIgnorePingResult = false;
					if (thisAppWidgetId == appWidgetID) {
						bRunPingThread = true;
						Intent pingIntent = new Intent(context, WidgetProvider_4x1.class);
						pingIntent.setAction("com.kt.wifiwidget.ACTION_WIFI_PING_TEST");
						pingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
						pingIntent.setData(Uri.withAppendedPath(Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));
						PendingIntent pingPI = PendingIntent.getBroadcast(context, 0, pingIntent, 0); 
						try {
							pingPI.send();
						} catch (CanceledException e) {
							e.printStackTrace();
						}
					}
				}				
			}

			// The button actions below run regardless of network type. Each per-widget branch acts
			// only on the pass whose id matches the tapped widget.
			if(intent.getAction().equals("com.kt.wifiwidget.ACTION_WIFI_ON_OFF")){
				if (thisAppWidgetId == appWidgetID){					
					// When WidgetUtil.getWifiAPState reports true, Wi-Fi is left as it is and the
					// wifi_not_on string is shown as a toast. Otherwise Wi-Fi is set to the
					// opposite of isWifiEnabled.
					if(WidgetUtil.getWifiAPState(context)){						
						WidgetUtil.toastMessage(context,context.getResources().getString(R.string.wifi_not_on));						
					}else{
						if (mWifiManager.isWifiEnabled())
							mWifiManager.setWifiEnabled(false);
						else
							mWifiManager.setWifiEnabled(true);
					}

					// For press feedback, the pressed background is drawn, the calling thread
					// waits 50 ms, and the flag is cleared. The redraw at the end of the loop then
					// restores the normal image.
					isLeftPress = true;
					RemoteViews remoteView = getRemoteViews(context, thisAppWidgetId);
					appWidgetManager.updateAppWidget(thisAppWidgetId, remoteView);

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					isLeftPress = false;
				}
			} else if ((intent.getAction().equals("com.kt.wifiwidget.ACTION_SHOW_MENU"))){
				Log.d(TAG, "ACTION_SHOW_MENU" + thisAppWidgetId);
				// Opening the menu cancels any ping in progress: its result will not be broadcast
				// and the animation stops on every instance.
				bIgnorePingResult = true;
				bActionPingAni = false;
				if ( (mPingThread != null) && (mPingThread.isAlive()) ) 
					mPingThread.interrupt();
				
				if (thisAppWidgetId == appWidgetID) {
					isMenuPress = true;
					RemoteViews remoteView = getRemoteViews(context, thisAppWidgetId);
					appWidgetManager.updateAppWidget(thisAppWidgetId, remoteView);

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Intent intentMenu = new Intent(context, MenuActivity.class);
					intentMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentMenu.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, thisAppWidgetId );
					// The widget id goes both in an extra and in the data URI. The URI keeps these
					// PendingIntents distinct per widget, since extras are not compared when
					// PendingIntents are matched.
					intentMenu.setData(Uri.withAppendedPath(Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentMenu, 0);
					try {
						pendingIntent.send();
					} catch (CanceledException e) {
						e.printStackTrace();
					}

					isMenuPress = false;
				}
			}else if(intent.getAction().equals("com.kt.wifiwidget.ACTION_WIFI_PING_TEST")) {
				if (thisAppWidgetId == appWidgetID) {
					isRightPress = true;
					RemoteViews remoteView = getRemoteViews(context, thisAppWidgetId);
					appWidgetManager.updateAppWidget(thisAppWidgetId, remoteView);

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					isRightPress = false;
				}
			}else if(intent.getAction().equals("com.kt.wifiwidget.ACTION_MENU_POPUP")){				
				if (thisAppWidgetId == appWidgetID){
					Log.d(TAG, "ACTION_MENU_POPUP");
					// Works like ACTION_SHOW_MENU but only for the matching widget. It also drops
					// the kept ping result and leaves the animation flag unchanged.
					keepPingResult = false;
					bIgnorePingResult = true;
					if ( (mPingThread != null) && (mPingThread.isAlive()) ) 
						mPingThread.interrupt();
				}				
			}else if(intent.getAction().equals("com.kt.wifiwidget.ACTION_WIFI_PING_RESULT")){
				// A result clears the animation and stores both extras for getRemoteViews to draw;
				// each extra defaults to false when absent. A ping thread that is still running is
				// interrupted.
				Log.d(TAG, "ACTION_WIFI_PING_RESULT");
				bActionPingAni = false;
				bCheckPing = intent.getBooleanExtra("widget_ping_test", false);
				bPingResult = intent.getBooleanExtra("widget_ping_test_result", false);
				if ( (mPingThread != null) && (mPingThread.isAlive()) ) 
					mPingThread.interrupt();
			}
			
			// Only an RSSI change keeps the drawn ping result. Every other action lets the status
			// image reset to its default in the redraw below.
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				keepPingResult = true;
			}else{
				keepPingResult = false;
			}

			// Common redraw for every instance on every action, run after the branch above has set
			// its flags.
			RemoteViews remoteView = getRemoteViews(context, appWidgetID);
			appWidgetManager.updateAppWidget(appWidgetID, remoteView);

		}
		// The base class then dispatches standard widget broadcasts, so an update action is
		// redrawn a second time through onUpdate.
		super.onReceive(context, intent);
	}	

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// 해당 위젯의 Preference 정보 삭제.
		final int N = appWidgetIds.length;
		// Deletes the stored skin and alpha of each removed widget.
		PreferencesManager config = PreferencesManager.getInstance(context);
		for (int i=0; i<N; i++)
			config.deletePreferences(appWidgetIds[i]);
		super.onDeleted(context, appWidgetIds);
	}

	private RemoteViews getRemoteViews(Context context, int appWidgetID) {
		// Must run first, because the rest of this method reads mSkin and mAlpha.
		loadPreferences(context, appWidgetID);
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout_3x1);
		
		// Signal icons indexed by the level 0 to 3 that calculateSignalLevel returns for four
		// levels; one black set and one white set.
		int[] mDrawableWifiRSSIs_bk = new int[] {
				R.drawable.extend_wifi_bk_on_1,
				R.drawable.extend_wifi_bk_on_2,
				R.drawable.extend_wifi_bk_on_3,
				R.drawable.extend_wifi_bk_on
		};
		int[] mDrawableWifiRSSIs_wh = new int[] {
				R.drawable.extend_wifi_wh_on_1,
				R.drawable.extend_wifi_wh_on_2,
				R.drawable.extend_wifi_wh_on_3,
				R.drawable.extend_wifi_wh_on
		};

		// Button backgrounds with one entry per skin from 0 to 2, in normal and pressed variants.
		int[] mDrawableWidgetLeftNormal = new int[] {
				R.drawable.skin1_extend_bg_left_nor,
				R.drawable.skin2_extend_bg_left_nor,
				R.drawable.skin3_extend_bg_left_nor
		};

		int[] mDrawableWidgetLeftPress = new int[] {
				R.drawable.skin1_extend_bg_left_pre,
				R.drawable.skin2_extend_bg_left_pre,
				R.drawable.skin3_extend_bg_left_pre
		};

		int[] mDrawableWidgetMiddleNormal = new int[] {
				R.drawable.skin1_extend_bg_middle_nor,
				R.drawable.skin2_extend_bg_middle_nor,
				R.drawable.skin3_extend_bg_middle_nor
		};

		int[] mDrawableWidgetMiddlePress = new int[] {
				R.drawable.skin1_extend_bg_middle_pre,
				R.drawable.skin2_extend_bg_middle_pre,
				R.drawable.skin3_extend_bg_middle_pre
		};

		int[] mDrawableWidgetRightNormal = new int[] {
				R.drawable.skin1_extend_bg_right_short_nor,
				R.drawable.skin2_extend_bg_right_short_nor,
				R.drawable.skin3_extend_bg_right_short_nor
		};

		int[] mDrawableWidgetRightPress = new int[] {
				R.drawable.skin1_extend_bg_right_short_pre,
				R.drawable.skin2_extend_bg_right_short_pre,
				R.drawable.skin3_extend_bg_right_short_pre
		};
		// 기본 스킨 적용
		int[] mDrawableWifiRSSIs = mDrawableWifiRSSIs_bk;

		// Each press flag picks the pressed or normal background for its button.
		if(isLeftPress){ //leftPress
			remoteView.setImageViewResource(R.id.ButtonLeft, mDrawableWidgetLeftPress[mSkin]);
		}else{
			remoteView.setImageViewResource(R.id.ButtonLeft, mDrawableWidgetLeftNormal[mSkin]);
		}
		if(isMenuPress){//middlePress
			remoteView.setImageViewResource(R.id.ButtonMiddle, mDrawableWidgetMiddlePress[mSkin]);
		}else{
			remoteView.setImageViewResource(R.id.ButtonMiddle, mDrawableWidgetMiddleNormal[mSkin]);
		}
		if(isRightPress){//rightPress
			remoteView.setImageViewResource(R.id.ButtonRight, mDrawableWidgetRightPress[mSkin]);
		}else{
			remoteView.setImageViewResource(R.id.ButtonRight, mDrawableWidgetRightNormal[mSkin]);
		}

		int nDrawablePingDefault;
		int nDrawablePingDim;
		int nDrawablePingError;
		int nDrawablePingSmooth;
		int nDrawable_extend_wifi_off;
		int nDrawable_extend_wifi_none;

		// 스킨에 따른 리소스 선택
		if (mSkin == 1) {
			remoteView.setImageViewResource(R.id.ImageViewMenu, R.drawable.onebythree_menu_wh);
			nDrawablePingDefault = R.drawable.extend_wh_ping_default;
			nDrawablePingDim = R.drawable.extend_wh_ping_dim;
			nDrawablePingError = R.drawable.extend_wh_ping_error;
			nDrawablePingSmooth = R.drawable.extend_wh_ping_smooth;
			nDrawable_extend_wifi_off = R.drawable.extend_wifi_wh_off;
			nDrawable_extend_wifi_none = R.drawable.extend_wifi_wh_none;
			mDrawableWifiRSSIs = mDrawableWifiRSSIs_wh;
		} else {
			remoteView.setImageViewResource(R.id.ImageViewMenu, R.drawable.onebythree_menu_bk);
			nDrawablePingDefault = R.drawable.extend_bk_ping_default;
			nDrawablePingDim = R.drawable.extend_bk_ping_dim;
			nDrawablePingError = R.drawable.extend_bk_ping_error;
			nDrawablePingSmooth = R.drawable.extend_bk_ping_smooth;
			nDrawable_extend_wifi_off = R.drawable.extend_wifi_bk_off;
			nDrawable_extend_wifi_none = R.drawable.extend_wifi_bk_none;
			mDrawableWifiRSSIs = mDrawableWifiRSSIs_bk;
		}
		// The alpha from loadPreferences applies to all three buttons.
		remoteView.setInt(R.id.ButtonLeft, "setAlpha", mAlpha);
		remoteView.setInt(R.id.ButtonMiddle, "setAlpha", mAlpha);
		remoteView.setInt(R.id.ButtonRight, "setAlpha", mAlpha);

		// During DISABLING and ENABLING, the left button is disabled and the matching on or off
		// animation shows in place of the signal icon.
		switch (mWifiManager.getWifiState()) {
		case WifiManager.WIFI_STATE_DISABLING: 
			// 와이파이 비활성화 중
			Log.d(TAG, "[WIFI_STATE] DISABLING");
			remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", false);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_on, View.GONE);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_on, View.GONE);
			remoteView.setViewVisibility(R.id.imageView_wifi_rssi, View.GONE);
			remoteView.setViewVisibility(((mSkin == 1) ? R.id.widget_ani_wifi_wh_off : R.id.widget_ani_wifi_bk_off),
					View.VISIBLE);
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			// 와이파이 활성화 중
			Log.d(TAG, "[WIFI_STATE] ENABLING");
			remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", false);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_off, View.GONE);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_off, View.GONE);
			remoteView.setViewVisibility(R.id.imageView_wifi_rssi, View.GONE);
			remoteView.setViewVisibility(((mSkin == 1) ? R.id.widget_ani_wifi_wh_on : R.id.widget_ani_wifi_bk_on),
					View.VISIBLE);
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			// 와이파이 비활성화 상태
			Log.d(TAG, "[WIFI_STATE] DISABLED");
			remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", true);				
			remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_extend_wifi_off);
			remoteView.setViewVisibility(R.id.imageView_wifi_rssi, View.VISIBLE);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_on, View.GONE);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_off, View.GONE);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_on, View.GONE);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_off, View.GONE);
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			// 와이파이 활성화 상태
			Log.d(TAG, "[WIFI_STATE] ENABLED");
			remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", true);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_on, View.GONE);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_off, View.GONE);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_on, View.GONE);
			remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_off, View.GONE);
			remoteView.setViewVisibility(R.id.imageView_wifi_rssi, View.VISIBLE);
			// With no SSID, the none icon and the highlighted menu icon are shown. Otherwise an
			// RSSI above -200 and not 0 is mapped to a level from 0 to 3; for example, level 3
			// selects the last entry, the full icon. Any other RSSI shows the none icon.
			if (mConnectInfo.getSSID() == null) {
				remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_extend_wifi_none);
				remoteView.setImageViewResource(R.id.ImageViewMenu, R.drawable.onebythree_menu_hl);
			} else {
				int tempRSSI = mConnectInfo.getRssi();
				if (tempRSSI > -200 && tempRSSI != 0) {
					int numRSSI = WifiManager.calculateSignalLevel(tempRSSI, 4);
					remoteView.setImageViewResource(R.id.imageView_wifi_rssi, mDrawableWifiRSSIs[numRSSI]);
				} else {
					remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_extend_wifi_none);
				}
			}
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:    
			// 알 수 없는 상태
			Log.d(TAG, "[WIFI_STATE] UNKNOWN");
			// UNKNOWN only swaps the icon and leaves view visibility and the left button's enabled
			// state unset in these views.
			remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_extend_wifi_off);
			break;
		default:
			break;
		}

		// 좌측 버튼 설정
		Intent wifiIntent = new Intent(context, WidgetProvider_3x1.class);
		wifiIntent.setAction("com.kt.wifiwidget.ACTION_WIFI_ON_OFF");
		wifiIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
		wifiIntent.setData(Uri.withAppendedPath(Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));

		// Every PendingIntent here uses request code 0 and flags 0. They still stay distinct per
		// widget and per button because their actions and data URIs differ.
		PendingIntent wifiPI = PendingIntent.getBroadcast(context, 0, wifiIntent, 0);

		remoteView.setOnClickPendingIntent(R.id.ButtonLeft, wifiPI);

		// 중간 버튼 설정
		Intent showMenuIntent = new Intent(context, WidgetProvider_3x1.class);
		showMenuIntent.setAction("com.kt.wifiwidget.ACTION_SHOW_MENU");
		showMenuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
		showMenuIntent.setData(Uri.withAppendedPath(Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, showMenuIntent, 0);
		remoteView.setOnClickPendingIntent(R.id.ButtonMiddle, pendingIntent);

		// 우측 버튼 설정
		if (bEnablePingTest) {
			Intent pingIntent = new Intent(context, WidgetProvider_3x1.class);
			pingIntent.setAction("com.kt.wifiwidget.ACTION_WIFI_PING_TEST");
			pingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
			pingIntent.setData(Uri.withAppendedPath(Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));
			PendingIntent pingPI = PendingIntent.getBroadcast(context, 0, pingIntent, 0); 
			remoteView.setOnClickPendingIntent(R.id.ButtonRight, pingPI);
			
			Log.d(TAG, "if(keepPingResult == "+keepPingResult+") {");
			// Without a kept result, the status shows the default icon and the button is enabled.
			if (keepPingResult == false) {
				remoteView.setImageViewResource(R.id.ImageViewExtendStatus, nDrawablePingDefault);
				remoteView.setBoolean(R.id.ButtonRight, "setEnabled", true);
			}
			
			Log.d(TAG, "if(bActionPingAni == "+bActionPingAni+") {");
			// While animating, the static icon is hidden, the animation for the current skin is
			// shown, and the button is disabled so the ping cannot be started twice.
			if (bActionPingAni == true) {
				remoteView.setViewVisibility(R.id.ImageViewExtendStatus, View.GONE);
				remoteView.setViewVisibility((mSkin == 1) ? R.id.widget_ani_ping_wh : R.id.widget_ani_ping_bk, View.VISIBLE);
				remoteView.setViewVisibility((mSkin == 1) ? R.id.widget_ani_ping_bk : R.id.widget_ani_ping_wh, View.GONE);
				remoteView.setBoolean(R.id.ButtonRight, "setEnabled", false);
				Log.d(TAG, "if(bRunPingThread == "+bRunPingThread+") {");
				// The pressed-image draw only shows the animation; the redraw after it starts the ping.
				if (bRunPingThread == true && isRightPress == false) {
					// With no IP address, a failed result is broadcast at once instead of starting
					// a thread.
					if (mWifiManager.getConnectionInfo().getIpAddress() == 0) {
						Intent intent_send_widget = new Intent("com.kt.wifiwidget.ACTION_WIFI_PING_RESULT");           
						intent_send_widget.putExtra("widget_ping_test", true); 
						intent_send_widget.putExtra("widget_ping_test_result", false);
						context.sendBroadcast(intent_send_widget);
					} else {
						// The thread reads the static bIgnorePingResult after the ping returns, so
						// a menu action during the ping suppresses its result broadcast.
						mPingThread = new Thread(new Runnable() {
							public void run() {
								boolean pingState = WidgetUtil.ping_runtime(context);
								if (!bIgnorePingResult) {
									Intent intent_send_widget = new Intent("com.kt.wifiwidget.ACTION_WIFI_PING_RESULT");           
									intent_send_widget.putExtra("widget_ping_test", true); 
									intent_send_widget.putExtra("widget_ping_test_result", pingState);
									context.sendBroadcast(intent_send_widget);
								}
							}
						});
						mPingThread.start();
					}
				}
			} else {
				remoteView.setViewVisibility(R.id.ImageViewExtendStatus, View.VISIBLE);
				remoteView.setViewVisibility(R.id.widget_ani_ping_wh, View.GONE);
				remoteView.setViewVisibility(R.id.widget_ani_ping_bk, View.GONE);
				remoteView.setBoolean(R.id.ButtonRight, "setEnabled", true);
			}
			Log.d(TAG, "if(bCheckPing == "+bCheckPing+") {");
			// A pending result is drawn once, as the smooth or the error icon. bCheckPing is then
			// cleared and keepPingResult set, so later RSSI-triggered redraws keep it.
			if (bCheckPing == true) {
				if ((mPingThread != null) && (mPingThread.isAlive()))
					mPingThread.interrupt();
				if (bPingResult == true) {
					remoteView.setImageViewResource(R.id.ImageViewExtendStatus, nDrawablePingSmooth);
				} else {
					remoteView.setImageViewResource(R.id.ImageViewExtendStatus, nDrawablePingError);
				}
				remoteView.setViewVisibility(R.id.ImageViewExtendStatus, View.VISIBLE);
				remoteView.setViewVisibility(R.id.widget_ani_ping_wh, View.GONE);
				remoteView.setViewVisibility(R.id.widget_ani_ping_bk, View.GONE);
				remoteView.setBoolean(R.id.ButtonRight, "setEnabled", true);
				bCheckPing = false;
				keepPingResult = true;
			}
		} else {
			remoteView.setBoolean(R.id.ButtonRight, "setEnabled", false);
			remoteView.setImageViewResource(R.id.ImageViewExtendStatus, nDrawablePingDim);
			remoteView.setViewVisibility(R.id.ImageViewExtendStatus, View.VISIBLE);
			remoteView.setViewVisibility(R.id.widget_ani_ping_wh, View.GONE);
			remoteView.setViewVisibility(R.id.widget_ani_ping_bk, View.GONE);
		}
		return remoteView;
	}

	private ComponentName getComponentName(Context context) {
		// Used by onReceive to list every placed instance of this provider.
		return new ComponentName(context, WidgetProvider_3x1.class);
	}

	private void loadPreferences(Context context, int appWidgetID) {
		PreferencesManager config = PreferencesManager.getInstance(context);
		mSkin = config.loadPreferencesWidgetSkin(appWidgetID);

		// 저장된 알파값을 0 ~ 255 범위의 값으로 변환
		float fAlpha = config.loadPreferencesWidgetAlpha(appWidgetID);
		// Maps a stored alpha of 0 to 10 onto 255 down to 0. A stored 0 gives 255, 10 gives 0, and
		// 4 gives (2550 - 1020) / 10 = 153. The cast truncates, so 5 gives 127.
		mAlpha = (int)(((255 * 10) - (fAlpha * 255)) / 10);
	}
}
