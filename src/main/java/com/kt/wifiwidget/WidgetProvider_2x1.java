/*
 * Draws and drives a 2x1 home-screen widget that toggles Wi-Fi and opens a menu activity. Every
 * redraw goes through getRemoteViews, which first loads the per-widget skin and alpha through
 * loadPreferences. It then draws from the WifiManager and connection snapshot that onUpdate or
 * onReceive stored just before. Button taps come back to this same class as broadcasts carrying
 * the widget id. onReceive acts on the tap, briefly shows the pressed look on the tapped widget,
 * redraws every placed instance and then hands the intent to the base class.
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

public class WidgetProvider_2x1 extends AppWidgetProvider
{
	private final String TAG = WidgetProvider_2x1.class.getSimpleName();

	private WifiManager mWifiManager;

	/**
	 * Index into the three-entry skin background arrays, so a stored value outside 0 to 2 would
	 * throw when the buttons are drawn; skin 1 also switches the icons to the white set. It is
	 * overwritten for each widget drawn.
	 */
	private int mSkin = 0;
	/**
	 * Alpha value from 0 to 255 applied to both button backgrounds, derived in loadPreferences.
	 */
	private int mAlpha = 0;
	/**
	 * Connection snapshot read in onUpdate or onReceive before any redraw; getRemoteViews reads
	 * its SSID and RSSI without fetching it again.
	 */
	WifiInfo mConnectInfo = null;
	
	/**
	 * Press flags are set only around the single redraw of the tapped widget and cleared before
	 * the redraw of all widgets, so only that one frame uses the pressed drawables.
	 */
	private boolean isMenuPress = false;
	private boolean isLeftPress = false;
	
	/**
	 * Four signal icons, weakest first. The array length is passed to calculateSignalLevel, so the
	 * returned level always indexes inside the array.
	 */
	private int[] mDrawableWifiRSSIs_bk =
			{
				R.drawable.extend_wifi_bk_on_1,
				R.drawable.extend_wifi_bk_on_2,
				R.drawable.extend_wifi_bk_on_3,
				R.drawable.extend_wifi_bk_on
			};
	private int[] mDrawableWifiRSSIs_wh =
			{
				R.drawable.extend_wifi_wh_on_1,
				R.drawable.extend_wifi_wh_on_2,
				R.drawable.extend_wifi_wh_on_3,
				R.drawable.extend_wifi_wh_on
			};
	/**
	 * One entry per skin, indexed by mSkin; all four background arrays must keep the same skin
	 * order.
	 */
	private int[] mDrawableWidgetLeftNormal =
			{
				R.drawable.skin1_extend_bg_left_nor,
				R.drawable.skin2_extend_bg_left_nor,
				R.drawable.skin3_extend_bg_left_nor,
			};
	private int[] mDrawableWidgetLeftPress =
			{
				R.drawable.skin1_extend_bg_left_pre,
				R.drawable.skin2_extend_bg_left_pre,
				R.drawable.skin3_extend_bg_left_pre,
			};
	private int[] mDrawableWidgetRightNormal =
			{
				R.drawable.skin1_extend_bg_right_short_nor,
				R.drawable.skin2_extend_bg_right_short_nor,
				R.drawable.skin3_extend_bg_right_short_nor,
			};
	private int[] mDrawableWidgetRightPress =
			{
				R.drawable.skin1_extend_bg_right_short_pre,
				R.drawable.skin2_extend_bg_right_short_pre,
				R.drawable.skin3_extend_bg_right_short_pre,
			};
	
	/*
	 * onUpdate
	 * @param Context context
	 * @param AppWidgetManager appWidgetManager
	 * @param int[] appWidgetIds
	 * @return void
	 * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context,
	 * 		android.appwidget.AppWidgetManager, int[])
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
			int[] appWidgetIds)
	{
		// getSystemService
		mWifiManager = 
				(WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
		// Must be set before getRemoteViews, which dereferences both mWifiManager and
		// mConnectInfo.
		mConnectInfo = mWifiManager.getConnectionInfo();

		// update
        final int nCount = appWidgetIds.length;
        // Each widget id gets its own RemoteViews because skin and alpha are stored per widget.
        for (int i = 0; i < nCount; i++)
        {
			appWidgetManager.updateAppWidget(
					appWidgetIds[i], getRemoteViews(context, appWidgetIds[i]));
        }
        
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/*
	 * onReceive
	 * @param Context context
	 * @param Intent intent
	 * @return void
	 * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context,
	 * 		android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Taps carry the id of the widget that built the PendingIntent; other broadcasts without
		// this extra fall back to 0.
		final int thisAppWidgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		
		Log.d(TAG, "[" + thisAppWidgetId + "] " + intent.getAction());
		
		// getSystemService
		mWifiManager = 
				(WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
		// Refreshed on every broadcast so the redraw below reflects the current connection.
		mConnectInfo = mWifiManager.getConnectionInfo();
		
		// getAppWidgetIds
		final AppWidgetManager appWidgetManager = 
			AppWidgetManager.getInstance(context);
		// Only instances of this provider are returned, so the redraw loop never touches other
		// widget sizes.
		final int[] appWidgetIds = 
				appWidgetManager.getAppWidgetIds(getComponentName(context));
		final int nCount = appWidgetIds.length;
		
		// With no widgets placed only the base class dispatch runs, so removing the last widget
		// still reaches onDeleted.
		if (nCount == 0)
		{
			super.onReceive(context, intent);
			return;
		}
		
		/*
		 * Wi-Fi On/Off button (left side)
		 */
		if (intent.getAction().equals("com.kt.wifiwidget.ACTION_WIFI_ON_OFF"))
		{
			// When WidgetUtil reports the hotspot state as true, Wi-Fi is left unchanged and only
			// a message is shown.
			if (WidgetUtil.getWifiAPState(context))
			{
				WidgetUtil.toastMessage(context, 
						context.getResources().getString(R.string.wifi_not_on));
			}
			else
			{
				// Flips the current state; the widget then follows the DISABLING or ENABLING state
				// on later redraws.
				if (mWifiManager.isWifiEnabled())
				{
					mWifiManager.setWifiEnabled(false);
				}
				else
				{
					mWifiManager.setWifiEnabled(true);
				}
			}
			
			// widget update
			isLeftPress = true;
			// Redraws only the tapped widget with the pressed left background.
			RemoteViews remoteView = getRemoteViews(context, thisAppWidgetId);
			appWidgetManager.updateAppWidget(thisAppWidgetId, remoteView);
			
			// button press effect sleep
			try
			{
				// Keeps the pressed frame on screen for 50 ms before the loop below replaces it;
				// this blocks the receiving thread for that time.
				Thread.sleep(50);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			
			// Cleared before the loop so every widget, including the tapped one, goes back to the
			// normal background.
			isLeftPress = false;
		}
		
		/*
		 * Menu button (right side)
		 */
		else if (intent.getAction().equals(
				"com.kt.wifiwidget.ACTION_SHOW_MENU"))
		{
			// widget update
			isMenuPress = true;
			RemoteViews remoteView = getRemoteViews(context, thisAppWidgetId);
			appWidgetManager.updateAppWidget(thisAppWidgetId, remoteView);
			
			// button press effect sleep
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			
			// open menu
			Intent intentMenu = new Intent(context, MenuActivity.class);
			// NEW_TASK is required because the activity is started from a receiver context, not
			// from an activity.
			intentMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
					Intent.FLAG_ACTIVITY_NEW_TASK);
			// The extra tells the menu which widget's settings to edit.
			intentMenu.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 
					thisAppWidgetId);
			// Intents that differ only in extras match as the same PendingIntent; the per-id data
			// URI keeps a separate one for each widget.
			intentMenu.setData(Uri.withAppendedPath(
                    Uri.parse("widget://widget/id/"),
                    String.valueOf(thisAppWidgetId)));
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 0, intentMenu, 0);
			try
			{
				// The flag reset below still runs when sending fails, because the exception is
				// caught here.
				pendingIntent.send();
			}
			catch (PendingIntent.CanceledException e)
			{
				e.printStackTrace();
			}
			
			isMenuPress = false;
		}
		
        // Runs for every action, including standard widget broadcasts that the base class then
        // sends on to onUpdate, so those widgets are drawn twice.
        for (int i = 0; i < nCount; i++)
        {
			appWidgetManager.updateAppWidget(
					appWidgetIds[i], getRemoteViews(context, appWidgetIds[i]));
        }
        
		// The base class handles the standard widget actions, such as calling onUpdate or
		// onDeleted.
		super.onReceive(context, intent);
	}

	/*
	 * onDeleted
	 * @param Context context
	 * @param int[] appWidgetIds
	 * @return void
	 * @see android.appwidget.AppWidgetProvider#onDeleted(android.content.Context,
	 * 		int[])
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		PreferencesManager config = PreferencesManager.getInstance(context);
		final int nCount = appWidgetIds.length;
		for(int i = 0; i < nCount; i++)
		{
			// Drops the stored skin and alpha of each removed widget so a reused id starts from
			// its defaults.
			config.deletePreferences(appWidgetIds[i]);
		}
		
		super.onDeleted(context, appWidgetIds);
	}
	
	/*
	 * getRemoteViews
	 * @param Context context
	 * @param int appWidgetID
	 * @return RemoteViews remoteView
	 */
	private RemoteViews getRemoteViews(Context context, int appWidgetID)
	{
		// Must run first: the skin and alpha fields it sets select every drawable and the
		// transparency below.
		loadPreferences(context, appWidgetID);

		RemoteViews remoteView;
		// A fresh RemoteViews starts from the layout's default visibility, so each state below
		// must hide or show every view it depends on.
		remoteView = new RemoteViews(
				context.getPackageName(), R.layout.widget_layout_2x1);
		

		final int[] mDrawableWifiRSSIs;
		
		final int mDrawable_extend_wifi_off;
		final int mDrawable_extend_wifi_none;

		// Pressed and normal backgrounds come from the same skin index, so a skin value has the
		// same range in both arrays.
		if(isLeftPress)
        {
        	remoteView.setImageViewResource(R.id.ButtonLeft, 
        		mDrawableWidgetLeftPress[mSkin]);
        } else
        {
        	remoteView.setImageViewResource(R.id.ButtonLeft, 
            		mDrawableWidgetLeftNormal[mSkin]);
        }

        if(isMenuPress)
        {
        	remoteView.setImageViewResource(R.id.ButtonRight, 
        		mDrawableWidgetRightPress[mSkin]);
        } else
        {
        	remoteView.setImageViewResource(R.id.ButtonRight, 
            		mDrawableWidgetRightNormal[mSkin]);
        }
        
        // Skin 1 uses the white icon set; skins 0 and 2 both use the black set.
        if (mSkin == 1)
		{
			remoteView.setImageViewResource(R.id.ImageViewMenu, 
					R.drawable.onebytwo_menu_wh);

			mDrawableWifiRSSIs = mDrawableWifiRSSIs_wh;
			mDrawable_extend_wifi_off = R.drawable.extend_wifi_wh_off;
			mDrawable_extend_wifi_none = R.drawable.extend_wifi_wh_none;
		}
		else
		{
			remoteView.setImageViewResource(R.id.ImageViewMenu, 
					R.drawable.onebytwo_menu_bk);

			mDrawableWifiRSSIs = mDrawableWifiRSSIs_bk;
			mDrawable_extend_wifi_off = R.drawable.extend_wifi_bk_off;
			mDrawable_extend_wifi_none = R.drawable.extend_wifi_bk_none;
		}

		// alpha value
        remoteView.setInt(R.id.ButtonLeft,
                "setAlpha", mAlpha);
        remoteView.setInt(R.id.ButtonRight,
                "setAlpha", mAlpha);
        
        // The left button is disabled while Wi-Fi is switching, so it cannot be toggled again in
        // mid-change.
        switch(mWifiManager.getWifiState())
		{
        // Hides the static icon and both "on" animations, then shows the skin's "off" animation.
        case WifiManager.WIFI_STATE_DISABLING:
        	Log.d(TAG, "[WIFI_STATE] DISABLING");
        	{
        		remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", false);
        		
               	remoteView.setViewVisibility(
               			R.id.widget_ani_wifi_bk_on, View.GONE); 
               	remoteView.setViewVisibility(
               			R.id.widget_ani_wifi_wh_on, View.GONE);
        		remoteView.setViewVisibility(
        				R.id.imageView_wifi_rssi, View.GONE);
             	remoteView.setViewVisibility(
             			(mSkin == 1) ? 
             					R.id.widget_ani_wifi_wh_off:
             					R.id.widget_ani_wifi_bk_off, View.VISIBLE);
        	}
        	break;
        // Shows the static off icon and hides all four animations.
        case WifiManager.WIFI_STATE_DISABLED:
        	Log.d(TAG, "[WIFI_STATE] DISABLED");
        	{
        		remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", true);
        		
        		remoteView.setImageViewResource(R.id.imageView_wifi_rssi, 
        				mDrawable_extend_wifi_off);
        		remoteView.setViewVisibility(
        				R.id.imageView_wifi_rssi, View.VISIBLE);
               	remoteView.setViewVisibility(
               			R.id.widget_ani_wifi_bk_on, View.GONE);
				remoteView.setViewVisibility(
						R.id.widget_ani_wifi_bk_off, View.GONE);
               	remoteView.setViewVisibility(
               			R.id.widget_ani_wifi_wh_on, View.GONE);
				remoteView.setViewVisibility(
              			R.id.widget_ani_wifi_wh_off, View.GONE);

        	}
        	break;
        // Hides both "off" animations and the static icon, then shows the skin's "on" animation.
        case WifiManager.WIFI_STATE_ENABLING:
        	Log.d(TAG, "[WIFI_STATE] ENABLING");
        	{
        		remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", false);
        		
    			remoteView.setViewVisibility(
    					R.id.widget_ani_wifi_wh_off, View.GONE);
				remoteView.setViewVisibility(
						R.id.widget_ani_wifi_bk_off, View.GONE);
        		remoteView.setViewVisibility(
        				R.id.imageView_wifi_rssi, View.GONE);
                remoteView.setViewVisibility(
                		(mSkin == 1) ? 
                				R.id.widget_ani_wifi_wh_on: 
            					R.id.widget_ani_wifi_bk_on, View.VISIBLE);
        	}
        	break;
        // Hides all animations and shows the static icon, which shows either the no-network image
        // or a signal level.
        case WifiManager.WIFI_STATE_ENABLED:
        	Log.d(TAG, "[WIFI_STATE] ENABLED");
        	{
        		remoteView.setBoolean(R.id.ButtonLeft, "setEnabled", true);
        		
               	remoteView.setViewVisibility(
               			R.id.widget_ani_wifi_bk_on, View.GONE); 
      			remoteView.setViewVisibility(
      					R.id.widget_ani_wifi_bk_off, View.GONE);
               	remoteView.setViewVisibility(
               			R.id.widget_ani_wifi_wh_on, View.GONE);
      			remoteView.setViewVisibility(
      					R.id.widget_ani_wifi_wh_off, View.GONE);
        		remoteView.setViewVisibility(
        				R.id.imageView_wifi_rssi, View.VISIBLE);

				// No SSID is treated as enabled but not connected: the icon shows the no-network
				// image and the menu icon switches to its highlighted version.
				if (mConnectInfo.getSSID() == null)
				{
					remoteView.setImageViewResource(R.id.imageView_wifi_rssi,
							mDrawable_extend_wifi_none);
					remoteView.setImageViewResource(R.id.ImageViewMenu,
							R.drawable.onebytwo_menu_hl);
				}
        		else
				{
					final int tempRSSI = mConnectInfo.getRssi();
					
					// A reading of 0, or of -200 or below, is not used as a signal strength and is
					// drawn as no network.
					if (tempRSSI > -200 && tempRSSI != 0)
					{
						// Level runs from 0 to length minus 1, so for the four icons index 3
						// (extend_wifi_*_on) is the strongest.
						final int numRSSI = WifiManager.calculateSignalLevel(
								tempRSSI,  
								mDrawableWifiRSSIs.length);
						
						remoteView.setImageViewResource(
								R.id.imageView_wifi_rssi,
								mDrawableWifiRSSIs[numRSSI]);
					}
					else
					{
						remoteView.setImageViewResource(
								R.id.imageView_wifi_rssi,
								mDrawable_extend_wifi_none);
					}
				}
        	}
        	break;
        // Only the icon image changes; button state and visibility stay at the layout defaults.
        case WifiManager.WIFI_STATE_UNKNOWN:
        	Log.d(TAG, "[WIFI_STATE] UNKNOWN");
    	    remoteView.setImageViewResource(R.id.imageView_wifi_rssi, 
					 mDrawable_extend_wifi_off);
        	break;
		}

		/* 
		 * Wi-Fi On/Off button (left side)
		 */
        Intent onoffIntent = new Intent(context, WidgetProvider_2x1.class);
        // The left button sends this action back to onReceive as a broadcast.
        onoffIntent.setAction("com.kt.wifiwidget.ACTION_WIFI_ON_OFF");
        onoffIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
        // The per-id data URI stops one widget's PendingIntent, built with request code 0, from
        // replacing another's.
        onoffIntent.setData(Uri.withAppendedPath(
                Uri.parse("widget://widget/id/"),
                String.valueOf(appWidgetID)));
        PendingIntent onoffPI =
                PendingIntent.getBroadcast(
                		context, 0, onoffIntent, 0);

        // linking ButtonLeft
   		remoteView.setOnClickPendingIntent(
   				R.id.ButtonLeft, onoffPI);

   		/* 
		 * Menu button (right side)
		 */
   		Intent menuIntent = new Intent(context, WidgetProvider_2x1.class);
		menuIntent.setAction("com.kt.wifiwidget.ACTION_SHOW_MENU");
		menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
		menuIntent.setData(Uri.withAppendedPath(
                Uri.parse("widget://widget/id/"),
                String.valueOf(appWidgetID)));
   		// Same request code as the left button, but the different action keeps the two
   		// PendingIntents apart.
   		PendingIntent pendingIntent = PendingIntent.getBroadcast(
   				context, 0, menuIntent, 0);
   		
   		// linking ButtonRight
    	remoteView.setOnClickPendingIntent(
    			R.id.ButtonRight, pendingIntent);
    	
		return remoteView;
	}
	
	/*
	 * getComponentName
	 * @param Context context
	 * @return ComponentName componentName
	 */
	private ComponentName getComponentName(Context context)
	{
		// Identifies this provider so getAppWidgetIds returns only 2x1 instances.
		return new ComponentName(context, WidgetProvider_2x1.class);
	}

	/*
	 * loadPreferences
	 * @param Context context
	 * @param int appWidgetID
	 * @return void
	 */
	private void loadPreferences(Context context, int appWidgetID)
	{
		PreferencesManager config = PreferencesManager.getInstance(context);
		
		// Fields are overwritten rather than kept per widget, so each draw depends on this call
		// running first.
		mSkin = config.loadPreferencesWidgetSkin(appWidgetID);
		
		// The stored value maps linearly to an inverted 0 to 255 alpha: 0 gives 255 (opaque), 5
		// gives (2550 - 1275) / 10 = 127 after truncation, and 10 gives 0.
		float fAlpha = config.loadPreferencesWidgetAlpha(appWidgetID);

		// Alpha = (2550 - 255 * fAlpha) / 10
		mAlpha = (int)((2550 - (255 * fAlpha)) / 10.0f);
	}
}
