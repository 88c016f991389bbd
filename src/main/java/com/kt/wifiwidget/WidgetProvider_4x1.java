/*
 * Draws and drives a 4x1 home-screen widget showing Wi-Fi state, the connected SSID with an open
 * or locked icon and the signal level, plus buttons to toggle Wi-Fi, open a menu and run a ping
 * test. onReceive sets flags for each broadcast, then redraws every placed widget through
 * getRemoteViews, which reads skin and alpha via loadPreferences and wires each button to a
 * broadcast back to this provider. A ping press starts a background thread whose outcome returns
 * as an ACTION_WIFI_PING_RESULT broadcast, drawn as a smooth or error icon. Static fields carry
 * ping state between broadcasts and that thread; instance flags are mostly set and read within one
 * onReceive call.
 */
package com.kt.wifiwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.RemoteViews;

import com.kt.wifiwidget.common.Log;
import com.kt.wifiwidget.common.PreferencesManager;
import com.kt.wifiwidget.common.WidgetUtil;

public class WidgetProvider_4x1 extends AppWidgetProvider {
    private final        String            TAG                    = WidgetProvider_4x1.class.getSimpleName();
    /**
     * Static so a later broadcast, even one handled by another receiver instance, can still
     * interrupt the running ping; assigned only when getRemoteViews starts a thread.
     */
    public static        Thread            mPingThread            = null;
    /**
     * Read by the ping thread after the ping returns: when true the result is dropped instead of
     * broadcast. Set by the menu actions and cleared by a new ping test press.
     */
    private static       boolean           bIgnorePingResult      = false;
    /**
     * When true, getRemoteViews leaves the ping status image alone instead of resetting it to the
     * default icon. onReceive sets it true only for RSSI_CHANGED, and getRemoteViews sets it after
     * drawing a ping result.
     */
    public static        boolean           keepPingResult         = false;
    private WifiManager mWifiManager;
    /**
     * Skin index from preferences, used directly to index the three-entry background arrays, so it
     * must be 0, 1 or 2; skin 1 selects the white artwork.
     */
    private        int     mSkin                  = 0;
    /**
     * ImageView alpha from 0 to 255, derived in loadPreferences.
     */
    private        int     mAlpha                 = 0;
    WifiInfo     mConnectInfo;
    /**
     * Whether the ping button is wired and enabled; onReceive decides it only when the active
     * network is Wi-Fi, otherwise it keeps its prior value.
     */
    private boolean bEnablePingTest    = false;
    /**
     * Shows the ping animation in place of the status icon; set by a ping test press and cleared
     * by a result or a menu press.
     */
    private boolean bActionPingAni     = false;
    /**
     * True only while the loop in onReceive handles the widget whose ping button was pressed, so
     * only that widget's redraw starts a ping thread.
     */
    private boolean bRunPingThread     = false;
    /**
     * Carry a ping result from the result broadcast into the next draw; bCheckPing is cleared once
     * that result has been drawn.
     */
    private boolean bCheckPing         = false;
    private boolean bPingResult        = false;
    /**
     * The three press flags are true only around a pressed-image redraw of about 50 ms and pick
     * the pressed background for their button.
     */
    private boolean isMenuPress        = false;
    private boolean isLeftPress        = false;
    private boolean isRightPress       = false;

    /**
     * Four signal images, weakest to strongest, indexed by WifiManager.calculateSignalLevel(rssi,
     * 4), which returns 0 to 3; the _bk set is for dark art and the _wh set for skin 1.
     */
    private int[] mDrawableWifiRSSIs_bk    = new int[] {R.drawable.extend_wifi_bk_on_1, R.drawable.extend_wifi_bk_on_2, R.drawable.extend_wifi_bk_on_3, R.drawable.extend_wifi_bk_on };
    private int[] mDrawableWifiRSSIs_wh    = new int[] {R.drawable.extend_wifi_wh_on_1, R.drawable.extend_wifi_wh_on_2, R.drawable.extend_wifi_wh_on_3, R.drawable.extend_wifi_wh_on };
    /**
     * Each background array holds one entry per skin, three in all, and is indexed by mSkin.
     */
    private int[] mDrawableWidgetLeftNormal    = new int[] { R.drawable.skin1_extend_bg_left_nor,   R.drawable.skin2_extend_bg_left_nor,   R.drawable.skin3_extend_bg_left_nor   };
    private int[] mDrawableWidgetLeftPress     = new int[] { R.drawable.skin1_extend_bg_left_pre,   R.drawable.skin2_extend_bg_left_pre,   R.drawable.skin3_extend_bg_left_pre   };
    private int[] mDrawableWidgetMiddleNormal  = new int[] { R.drawable.skin1_extend_bg_middle_nor, R.drawable.skin2_extend_bg_middle_nor, R.drawable.skin3_extend_bg_middle_nor };
    private int[] mDrawableWidgetMiddlePress   = new int[] { R.drawable.skin1_extend_bg_middle_pre, R.drawable.skin2_extend_bg_middle_pre, R.drawable.skin3_extend_bg_middle_pre };
    private int[] mDrawableWidgetRightNormal   = new int[] { R.drawable.skin1_extend_bg_right_long_nor, R.drawable.skin2_extend_bg_right_long_nor, R.drawable.skin3_extend_bg_right_long_nor };
    private int[] mDrawableWidgetRightPress    = new int[] { R.drawable.skin1_extend_bg_right_long_pre, R.drawable.skin2_extend_bg_right_long_pre, R.drawable.skin3_extend_bg_right_long_pre };

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// getRemoteViews reads mWifiManager and mConnectInfo, so both must be set before any
		// widget is drawn.
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    mConnectInfo = mWifiManager.getConnectionInfo();
	    int nCount   = appWidgetIds.length;

	    for (int i = 0; i < nCount; ++i) {
	    	appWidgetManager.updateAppWidget(appWidgetIds[i], getRemoteViews(context, appWidgetIds[i]));
        }
	    super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * AppWidgetProvider's processing broadcast for provider.<br>
	 * on wifi.STATE_CHANGE, wifi.RSSI_CHANGED and the widget's button broadcasts, data update.<br>
	 * and widget's button receive widget id.<br>
	 * 
	 * @param	context		{@code context} 
	 * @param	intent		{@code intent}
	 */
    @Override  
    public void onReceive(Context context, Intent intent) {
        // Defaults to 0 when the extra is absent, as in the Wi-Fi system broadcasts, so the
        // per-widget branches below act only when the id matches a placed widget.
        int thisAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        Log.d(TAG, "[" + thisAppWidgetId + "] " + intent.getAction());
	    mWifiManager         = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    mConnectInfo         = mWifiManager.getConnectionInfo();

	    // For wifi enabled or got trigger to start ping thread.
	    ConnectivityManager cm    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Null when no network is active, in which case the whole ping-state block below is
	    // skipped.
	    NetworkInfo         netInfo = cm.getActiveNetworkInfo();

	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    // Ids of every placed widget of this provider; each gets one final redraw per broadcast at
	    // the end of the loop.
	    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getComponentName(context));
        int nCount        = appWidgetIds.length;

        // With no widget placed only the base class dispatch runs, so removing the last widget
        // still reaches onDeleted.
        if (nCount == 0) { super.onReceive(context, intent); return; }
        // Flags set in one iteration stay set for the following widgets unless reset, which is why
        // the ping block clears bRunPingThread before matching the id.
        for (int i = 0; i < nCount; ++i) {
            int appWidgetID = appWidgetIds[i];

            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            	// For a network state change, only a CONNECTED detailed state in the broadcast
            	// extra enables ping; for any other action ping is enabled when Wi-Fi is on, an
            	// SSID is present and the IP address is nonzero.
            	if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            		NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            		NetworkInfo.DetailedState detail = info.getDetailedState();
		            if(detail == NetworkInfo.DetailedState.CONNECTED) {
		                bEnablePingTest = true;
		            } else {
		                bEnablePingTest = false;
		            }
            	} else if(mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED &&
                        mConnectInfo.getSSID() != null && mConnectInfo.getIpAddress() != 0) {
            		bEnablePingTest = true;
	            }else {
	            	bEnablePingTest = false;
	            }

                // Every widget shows the ping animation, but bRunPingThread is reset here so only
                // the pressed widget, matched below, launches a ping.
                if (intent.getAction().equals("com.kt.wifiwidget.ACTION_WIFI_PING_TEST")) {
                    Log.d(TAG, "ACTION_WIFI_PING_TEST");
                    bActionPingAni     = true;
                    bRunPingThread     = false;
                    bIgnorePingResult  = false;

                    if(thisAppWidgetId == appWidgetID) {
                        bRunPingThread = true;

                        // The press is also forwarded, with the same id and per-id data URI, as a
                        // broadcast to WidgetProvider_3x1.
                        Intent pingIntent = new Intent(context, WidgetProvider_3x1.class);
                        pingIntent.setAction("com.kt.wifiwidget.ACTION_WIFI_PING_TEST");
                        pingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
                        pingIntent.setData(Uri.withAppendedPath(Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));
                        PendingIntent pingPI = PendingIntent.getBroadcast(context, 0, pingIntent, 0);
                        try {
                            pingPI.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Only the pressed widget acts: the toggle is refused with a toast when
            // WidgetUtil.getWifiAPState reports true, otherwise Wi-Fi is set to the opposite of
            // its current enabled state.
            if (intent.getAction().equals("com.kt.wifiwidget.ACTION_WIFI_ON_OFF")) {
                if(thisAppWidgetId       == appWidgetID) {
                    if (WidgetUtil.getWifiAPState(context)) {
                        WidgetUtil.toastMessage(context, context.getResources().getString(R.string.wifi_not_on));
                    } else {
                        if (mWifiManager.isWifiEnabled()) {
                            mWifiManager.setWifiEnabled(false);
                        } else {
                            mWifiManager.setWifiEnabled(true);
                        }
                    }

                    // Draws the pressed background, holds it for 50 ms on the receiving thread,
                    // then clears the flag so the final redraw at the loop's end restores the
                    // normal image; the menu and ping branches use the same flash.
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

            } else if (intent.getAction().equals("com.kt.wifiwidget.ACTION_SHOW_MENU")) {
                Log.d(TAG, "ACTION_SHOW_MENU"+thisAppWidgetId);
                // Runs for every widget in the loop, not just the pressed one: it stops the ping
                // animation, makes a running ping drop its result, and interrupts that thread.
                bIgnorePingResult = true;
                bActionPingAni = false;
                if(mPingThread!=null && mPingThread.isAlive())
                    mPingThread.interrupt();

                if(thisAppWidgetId       == appWidgetID) {
                    isMenuPress = true;
                    RemoteViews remoteView = getRemoteViews(context, thisAppWidgetId);
                    appWidgetManager.updateAppWidget(thisAppWidgetId, remoteView);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // MenuActivity is started from a receiver, where there is no calling activity,
                    // hence FLAG_ACTIVITY_NEW_TASK; the widget id travels both as an extra and in
                    // the data URI.
                    Intent intentMenu = new Intent(context, MenuActivity.class);
                    intentMenu .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentMenu.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, thisAppWidgetId);
                    intentMenu.setData(Uri.withAppendedPath(Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentMenu, 0);

                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                    isMenuPress = false;
                }

            } else if (intent.getAction().equals("com.kt.wifiwidget.ACTION_WIFI_PING_TEST")) {
                // Only the press flash is drawn here; the final redraw, with isRightPress cleared
                // and bRunPingThread still set, starts the ping. Example on Wi-Fi: pressing widget
                // 7 draws 7 pressed with the animation, waits 50 ms, then draws 7 again and
                // launches the thread.
                if(thisAppWidgetId       == appWidgetID) {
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

            } else if (intent.getAction().equals("com.kt.wifiwidget.ACTION_MENU_POPUP")){
                if(thisAppWidgetId       == appWidgetID) {
                    Log.d(TAG, "ACTION_MENU_POPUP");
                    // Clearing keepPingResult brings back the default ping icon on the next draw.
                    keepPingResult =false;
                    bIgnorePingResult = true;
                    if(mPingThread!=null && mPingThread.isAlive())
                        mPingThread.interrupt();
                }

            } else if (intent.getAction().equals("com.kt.wifiwidget.ACTION_WIFI_PING_RESULT")){
                // Applies to every widget: the result flags feed the draw below, which shows the
                // smooth or error icon; missing extras count as no result and as failure.
                Log.d(TAG, "ACTION_WIFI_PING_RESULT");
                bActionPingAni = false;
                bCheckPing = intent.getBooleanExtra("widget_ping_test", false);
                bPingResult = intent.getBooleanExtra("widget_ping_test_result", false);
                if(mPingThread!=null && mPingThread.isAlive())
                    mPingThread.interrupt();
            }

            // Decides per widget whether a drawn ping icon survives: only a signal-strength update
            // keeps it, and any other broadcast resets it to the default unless a result is drawn
            // in this pass.
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                keepPingResult = true;
            } else {
                keepPingResult = false;
            }

            // Final redraw for each widget with the flags as they now stand; the press flags are
            // already cleared, so buttons appear unpressed.
            RemoteViews remoteView = getRemoteViews(context, appWidgetID);
            appWidgetManager.updateAppWidget(appWidgetID, remoteView);
        }

        // The base class then dispatches the standard widget actions, so an update broadcast
        // reaches onUpdate after this loop has drawn.
        super.onReceive(context, intent);  
    }

    /**
     * when delete widget to save Preference cleared.
     * 
     * @param	context		{@code context} widget context
     * @param	appWidgetIds	{@code int array} widget's ID.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
	    // Removes the stored skin and alpha of each deleted widget so nothing stays keyed to its
	    // id.
	    PreferencesManager config = PreferencesManager.getInstance(context);

	    for (int i = 0; i < appWidgetIds.length; ++i) {
	    	config.deletePreferences(appWidgetIds[i]);
	    }
	    super.onDeleted(context, appWidgetIds);
    }

	/**
	 * Builds the complete view for one widget from its stored skin and alpha and the current Wi-Fi
	 * state. When bActionPingAni and bRunPingThread are both set and the button is not drawn
	 * pressed, it also starts the ping thread or sends an immediate failure result.
	 */
	private RemoteViews getRemoteViews(Context context, int appWidgetID) {
	    // Must run first: every drawable choice below is indexed or selected by mSkin, and the
	    // buttons use mAlpha.
	    loadPreferences(context, appWidgetID);

	    RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1);
	    // Starts with the dark set; the skin branch below replaces it for skin 1.
	    int[]     mDrawableWifiRSSIs  = mDrawableWifiRSSIs_bk;

        if (isLeftPress) {
            remoteView.setImageViewResource(R.id.ButtonLeft, mDrawableWidgetLeftPress[mSkin]);
        } else {
            remoteView.setImageViewResource(R.id.ButtonLeft, mDrawableWidgetLeftNormal[mSkin]);
        }

        if (isMenuPress) {
            remoteView.setImageViewResource(R.id.ButtonMiddle, mDrawableWidgetMiddlePress[mSkin]);
        } else {
            remoteView.setImageViewResource(R.id.ButtonMiddle, mDrawableWidgetMiddleNormal[mSkin]);
        }

        if (isRightPress) {
            remoteView.setImageViewResource(R.id.ButtonRight, mDrawableWidgetRightPress[mSkin]);
        } else {
            remoteView.setImageViewResource(R.id.ButtonRight, mDrawableWidgetRightNormal[mSkin]);
        }

	    int nDrawablePingDefault  = 0;
	    int nDrawablePingDim      = 0;
	    int nDrawablePingError    = 0;
	    int nDrawablePingSmooth   = 0;
	    int nDrawable_extend_wifi_off  = 0;
	    int nDrawable_extend_wifi_none = 0;

	    // Skin 1 uses white icons and white SSID text; every other skin value uses dark icons and
	    // dark grey text.
	    if(mSkin == 1) {
            remoteView.setTextColor(R.id.TextViewExtendAP, Color.WHITE);
	    	nDrawablePingDefault          = R.drawable.extend_ico_ping_wh_default;
	    	nDrawablePingDim              = R.drawable.extend_ico_ping_wh_dim;
	    	nDrawablePingError            = R.drawable.extend_ico_ping_wh_error;
	    	nDrawablePingSmooth           = R.drawable.extend_ico_ping_wh_smooth;
	    	nDrawable_extend_wifi_off     = R.drawable.extend_wifi_wh_off;
	    	nDrawable_extend_wifi_none    = R.drawable.extend_wifi_wh_none;
	    	mDrawableWifiRSSIs            = mDrawableWifiRSSIs_wh;
            remoteView.setImageViewResource(R.id.ImageViewMenu, R.drawable.onebythree_menu_wh);
	    } else {
            remoteView.setTextColor(R.id.TextViewExtendAP, Color.rgb(46,46,46));
	    	nDrawablePingDefault          = R.drawable.extend_ico_ping_bk_default;
	    	nDrawablePingDim              = R.drawable.extend_ico_ping_bk_dim;
	    	nDrawablePingError            = R.drawable.extend_ico_ping_bk_error;
	    	nDrawablePingSmooth           = R.drawable.extend_ico_ping_bk_smooth;
	    	nDrawable_extend_wifi_off     = R.drawable.extend_wifi_bk_off;
	    	nDrawable_extend_wifi_none    = R.drawable.extend_wifi_bk_none;
	    	mDrawableWifiRSSIs            = mDrawableWifiRSSIs_bk;
	    	remoteView.setImageViewResource(R.id.ImageViewMenu, R.drawable.onebythree_menu_bk);
        }
	
	    // Only the three button backgrounds are given the alpha here.
	    remoteView.setInt(R.id.ButtonLeft, "setAlpha", mAlpha);
	    remoteView.setInt(R.id.ButtonMiddle, "setAlpha", mAlpha);
        remoteView.setInt(R.id.ButtonRight, "setAlpha", mAlpha);

	    // During both transition states the left button is disabled and the skin's on or off
	    // animation replaces the signal image; the settled states re-enable the button and hide
	    // every animation.
	    switch (mWifiManager.getWifiState()) {
        case WifiManager.WIFI_STATE_DISABLING: {
		    Log.d(TAG, "[WIFI_STATE] DISABLING");
		    remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", false);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_on, View.GONE);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_on, View.GONE);
		    remoteView.setViewVisibility(R.id.imageView_wifi_rssi,  View.GONE);
		    remoteView.setViewVisibility((mSkin==1) ? R.id.widget_ani_wifi_wh_off : R.id.widget_ani_wifi_bk_off, View.VISIBLE);
		    break;
        }
        case WifiManager.WIFI_STATE_DISABLED:
	    	Log.d(TAG, "[WIFI_STATE] DISABLED");
		    remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", true);
		    remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_extend_wifi_off);
		    remoteView.setViewVisibility(R.id.imageView_wifi_rssi,  View.VISIBLE);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_on, View.GONE);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_off, View.GONE);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_on, View.GONE);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_off, View.GONE);
		    break;
        case WifiManager.WIFI_STATE_ENABLING:
		    Log.d(TAG, "[WIFI_STATE] ENABLING");
		    remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", false);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_off,  View.GONE);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_off,  View.GONE);
		    remoteView.setViewVisibility(R.id.imageView_wifi_rssi,  View.GONE);
		    remoteView.setViewVisibility((mSkin==1) ? R.id.widget_ani_wifi_wh_on : R.id.widget_ani_wifi_bk_on, View.VISIBLE);
		    break;
        case WifiManager.WIFI_STATE_ENABLED:
		    Log.d(TAG, "[WIFI_STATE] ENABLED");
		    remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", true);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_on, View.GONE);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_bk_off, View.GONE);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_on, View.GONE);
		    remoteView.setViewVisibility(R.id.widget_ani_wifi_wh_off, View.GONE);
		    remoteView.setViewVisibility(R.id.imageView_wifi_rssi,  View.VISIBLE);

		    // Wi-Fi is on but no SSID is known: the no-network image and the highlighted menu
		    // image are shown.
		    if(mConnectInfo.getSSID() == null) {
		    	remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_extend_wifi_none);
                remoteView.setImageViewResource(R.id.ImageViewMenu, R.drawable.onebythree_menu_hl);
		    } else {
		        int   numRSSI;
		        int   tempRSSI  = mConnectInfo.getRssi();

                // An RSSI of 0 or of -200 and below is treated as no reading and shows the
                // no-network image instead of a level.
                if(tempRSSI > -200 && tempRSSI != 0) {
		            // Returns 0 to 3, matching the four-entry array: level 3, the strongest, picks
		            // the last image and level 0 the _1 image.
		            numRSSI = WifiManager.calculateSignalLevel(tempRSSI, 4);
                    remoteView.setImageViewResource(R.id.imageView_wifi_rssi, mDrawableWifiRSSIs[numRSSI]);
		        } else {
			    	remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_extend_wifi_none);
                }
            }
		    break;
	    // Only the image is swapped; visibilities and the left button's enabled state stay as the
	    // layout defines them.
	    case WifiManager.WIFI_STATE_UNKNOWN:
		    Log.d(TAG, "[WIFI_STATE] UNKNOWN");
		    remoteView.setImageViewResource(R.id.imageView_wifi_rssi, nDrawable_extend_wifi_off);
		    break;
	    }
	
	    // 오픈키가 설정된 AP, 설정되지 않은 AP 구분하여 보여줌.
	    if(mWifiManager.isWifiEnabled()&& mConnectInfo.getSSID() != null) {
	        // WidgetUtil.getCapabilities yields a capability string; any occurrence of OPEN
	        // selects the open lock icon.
	        String strCapabilities = WidgetUtil.getCapabilities(mWifiManager);
	        if(strCapabilities.contains("OPEN")) {
	            remoteView.setImageViewResource(R.id.ImageViewExtendLock, R.drawable.extend_ico_lock_open);
	        } else {
	            remoteView.setImageViewResource(R.id.ImageViewExtendLock, R.drawable.extend_ico_lock_close);
	        }
	        remoteView.setTextViewText(R.id.TextViewExtendAP, mConnectInfo.getSSID());
	        remoteView.setViewVisibility(R.id.ImageViewExtendLock, View.VISIBLE);
	    } else {
            if(mWifiManager.isWifiEnabled()) {
                // The text reads network not connected when Wi-Fi is on without an SSID and WiFi
                // off otherwise; the lock icon is hidden in both cases.
                remoteView.setTextViewText(R.id.TextViewExtendAP, "네트워크 연결 안됨");
            } else {
                remoteView.setTextViewText(R.id.TextViewExtendAP, "WiFi 꺼짐");
            }
	        remoteView.setViewVisibility(R.id.ImageViewExtendLock, View.GONE);
	    }
	
	    // On click Button Left setup
	    Intent onoffIntent  = new Intent(context, WidgetProvider_4x1.class);
	    // Each button click is a broadcast back to this provider carrying the widget id, handled
	    // in onReceive.
	    onoffIntent.setAction("com.kt.wifiwidget.ACTION_WIFI_ON_OFF");
	    onoffIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
	    // The id goes into the data URI because extras do not make Intents distinct: with request
	    // code 0 and flags 0, getBroadcast would otherwise return one PendingIntent shared by all
	    // widgets.
	    onoffIntent.setData(Uri.withAppendedPath(Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));
	    PendingIntent onoffPI      = PendingIntent.getBroadcast(context, 0, onoffIntent, 0);
	    remoteView.setOnClickPendingIntent(R.id.ButtonLeft, onoffPI);
    
        // On click Button Middle setup
	    Intent menuIntent  = new Intent(context, WidgetProvider_4x1.class);
	    menuIntent.setAction("com.kt.wifiwidget.ACTION_SHOW_MENU");
	    menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
	    menuIntent.setData(Uri.withAppendedPath(Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));
	    PendingIntent menuPI      = PendingIntent.getBroadcast(context, 0, menuIntent, 0);
	    remoteView.setOnClickPendingIntent(R.id.ButtonMiddle, menuPI);
	
	    Log.d(TAG, "if(bEnablePingTest == " + bEnablePingTest + ") {");
        // The ping button gets a click action only while ping is enabled; otherwise it is disabled
        // with the dim icon in the else branch.
        if(bEnablePingTest) {
            // On click Button Right setup
	        Intent pingIntent  = new Intent(context, WidgetProvider_4x1.class);
	        pingIntent.setAction("com.kt.wifiwidget.ACTION_WIFI_PING_TEST");
	        pingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
	        pingIntent.setData(Uri.withAppendedPath(Uri.parse("widget://widget/id/"), String.valueOf(appWidgetID)));
	        PendingIntent pingPI      = PendingIntent.getBroadcast(context, 0, pingIntent, 0);
	        remoteView.setOnClickPendingIntent(R.id.ButtonRight, pingPI);

	        Log.d(TAG, "if(keepPingResult == " + keepPingResult + ") {");
	        // Show the default ping icon unless the last result is kept.
	        if(!keepPingResult) {
	            remoteView.setImageViewResource(R.id.ImageViewExtendStatus, nDrawablePingDefault);
		    	remoteView.setBoolean(R.id.ButtonRight, "setEnabled", true);
	        }
	        
	        // Start PingThread
	        Log.d(TAG, "if(bActionPingAni == " + bActionPingAni + ") {");
	        // While the ping runs, the animation matching the skin replaces the status image and
	        // the button is disabled, so no second ping can be started from it.
	        if(bActionPingAni) {
	            remoteView.setViewVisibility(R.id.ImageViewExtendStatus, View.GONE);
	            remoteView.setViewVisibility((mSkin == 1) ? R.id.widget_ani_ping_wh : R.id.widget_ani_ping_bk, View.VISIBLE);
	            remoteView.setViewVisibility((mSkin == 1) ? R.id.widget_ani_ping_bk : R.id.widget_ani_ping_wh, View.GONE);
		    	remoteView.setBoolean(R.id.ButtonRight, "setEnabled", false);

	            Log.d(TAG, "if(bRunPingThread == " + bRunPingThread + ") {");
	            // The pressed-image draw only shows the animation; the redraw after it starts the ping.
	            if(bRunPingThread && !isRightPress) {
		            // With no IP address assigned the ping is skipped and a failure result is
		            // broadcast at once, arriving back as ACTION_WIFI_PING_RESULT.
		            if(mWifiManager.getConnectionInfo().getIpAddress() == 0) {
		                Intent intent_send_widget = new Intent("com.kt.wifiwidget.ACTION_WIFI_PING_RESULT");
		                intent_send_widget.putExtra("widget_ping_test"       , true);
		                intent_send_widget.putExtra("widget_ping_test_result", false);
		                context.sendBroadcast(intent_send_widget);
		            } else {
		                // The ping runs on its own thread, kept in the static field so a menu
		                // press or an arriving result can interrupt it.
		                mPingThread = new Thread(new Runnable() {
		                    public void run() {
			                    boolean pingState = WidgetUtil.ping_runtime(context);
			                    // Checked after the ping returns, so a menu press made during the
			                    // ping suppresses the result broadcast.
			                    if(!bIgnorePingResult) {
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
	        
	        // Refresh result of Ping.
	        Log.d(TAG, "if(bCheckPing == "+bCheckPing+") {");
	        // Set only by a result broadcast: a ping still running is interrupted, the smooth or
	        // error icon replaces the animation, and the button is re-enabled.
	        if(bCheckPing) {
	            if(mPingThread!=null && mPingThread.isAlive()) {
		           mPingThread.interrupt();
	            }
	            if(bPingResult) {
	                remoteView.setImageViewResource(R.id.ImageViewExtendStatus, nDrawablePingSmooth);
	            } else {
	                remoteView.setImageViewResource(R.id.ImageViewExtendStatus, nDrawablePingError);
	            }

	            remoteView.setViewVisibility(R.id.ImageViewExtendStatus, View.VISIBLE);
	            remoteView.setViewVisibility(R.id.widget_ani_ping_wh, View.GONE);
	            remoteView.setViewVisibility(R.id.widget_ani_ping_bk, View.GONE);
		    	remoteView.setBoolean(R.id.ButtonRight, "setEnabled", true);
	            
	            // Flag initialize...
	            bCheckPing   = false;
	            // bCheckPing is cleared so the result is drawn once, and keepPingResult is set so
	            // the icon is not reset to the default until onReceive next overwrites that flag.
	            keepPingResult    = true;
	        }
        } else {
	        // if widget Network system is not full spec.
	    	//   - Widget Button Right is Disable.
        	remoteView.setBoolean(R.id.ButtonRight, "setEnabled", false);
        	// Ping disabled: the dim icon is shown and both ping animations hidden, whatever
        	// bActionPingAni holds.
        	remoteView.setImageViewResource(R.id.ImageViewExtendStatus, nDrawablePingDim);
	        remoteView.setViewVisibility(R.id.ImageViewExtendStatus, View.VISIBLE);
	        remoteView.setViewVisibility(R.id.widget_ani_ping_wh, View.GONE);
	        remoteView.setViewVisibility(R.id.widget_ani_ping_bk, View.GONE);
        }

	    return remoteView;
	}
	
	// To acquire WidgetProvider's component Name.
	private ComponentName getComponentName(Context context) {
    	// Identifies this provider so getAppWidgetIds returns only the 4x1 widgets.
    	return new ComponentName(context, WidgetProvider_4x1.class);
	}
	
    /**
     * brightness will change alpha value, skin will change from shared preferences.<br>
     * 
     * @param	context			{@code context}
     * @param	widgetId		{@code int} widget's ID
     */
	private void loadPreferences(Context context, int widgetId) {
	    PreferencesManager config  = PreferencesManager.getInstance(context);

        mSkin     = config.loadPreferencesWidgetSkin(widgetId);
	    float fAlpha = config.loadPreferencesWidgetAlpha(widgetId);
	    // Maps the stored value linearly to an alpha of 255 minus 25.5 times the value, truncated:
	    // 0 gives 255, opaque; 4 gives 153; 10 gives 0, fully transparent.
	    mAlpha    = (int) ((2550.0f - 255.0f * fAlpha) / 10.0f);
	}
}
