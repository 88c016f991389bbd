/*
 * Runs the pop-up menu opened from a Wi-Fi widget: it shows the connected access point's name, IP
 * address, security label and signal strength, and offers buttons to toggle Wi-Fi, open system
 * Wi-Fi settings, configuration or help, and run a ping test. updateScreenInfo repaints the views
 * from WifiManager's current state and is called from onCreate, onResume and every broadcast the
 * receiver gets while the activity is resumed. A ping runs on a worker thread, which stores its
 * result in shared volatile flags and broadcasts it; the receiver copies the result back and
 * repaints. An app-store update check starts in onCreate and is stopped in onDestroy, and a
 * positive reply shows an update dialog.
 */
package com.kt.wifiwidget;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kt.wifiwidget.common.Log;
import com.kt.wifiwidget.common.WidgetUtil;

/**
 * Acts as the click listener for every button and both layouts, so one onClick dispatches on the
 * view id.
 */
public class MenuActivity extends Activity implements View.OnClickListener
{
	private final String			TAG					= MenuActivity.class.getSimpleName();
	
	/**
	 * Kept so onDestroy can stop the same update-check service that onCreate started.
	 */
	private Intent					mIntentUpdate		= null;

	/**
	 * Set only by the receiver, from the current Wi-Fi state; updateScreenInfo copies it into the
	 * ping button's enabled state, so the button stays disabled until a broadcast arrives while
	 * Wi-Fi is the active network.
	 */
	private boolean					bEnablePingTest		= false;
	/**
	 * Volatile because the ping thread writes it off the UI thread; each repaint that shows a
	 * result or resets the status clears it again.
	 */
	private volatile boolean		bCheckPing			= false;	// set when a ping result arrives
	private boolean					bPingResult			= false;	// ping result
	/**
	 * Worker from the latest startPingTest call; each new test replaces it.
	 */
	private Thread					mPingThread;
	/**
	 * Each menu's own, so a new menu does not let an old one's ping report. onDestroy sets it, and
	 * a ping thread checks it only after the ping has finished.
	 */
	private volatile boolean		bIgnorePingResult	= false;
	
	/**
	 * Each holds the frame animation read back from a button background after an animated resource
	 * is set, so a later state can stop it.
	 */
	AnimationDrawable				mAniWifiON			= null;
	AnimationDrawable				mAniWifiOFF			= null;
	AnimationDrawable				mAniPingTest		= null;
	
	/**
	 * Widget id from the launching intent, or INVALID_APPWIDGET_ID when the extra is absent; sent
	 * with the popup broadcast and to the configuration screen.
	 */
	private int						mAppWidgetId		= 0;
	private LinearLayout			mLayoutNoData		= null;
	private TextView				mTextViewNoData		= null;
	private ImageView				mImgViewLock		= null;
	private TextView				mTextAP				= null;
	private TextView				mTextStatus			= null;
	private TextView				mTextIpAddress		= null;
	private TextView				mTextSecurity		= null;
	private TextView				mTextRSSI			= null;
	private ImageButton				mBtnHelp			= null;
	private ImageButton				mBtnClose			= null;
	private ImageButton				mBtnWifi			= null;
	private ImageButton				mBtnApMgr			= null;
	private ImageButton				mBtnStatus			= null;
	private ImageButton				mBtnConfig			= null;
	private NetworkInfo				mWifiInfo;
	private WifiManager				mWifiManager;
	/**
	 * Signal icons indexed by WifiManager.calculateSignalLevel with four levels, which returns 0
	 * to 3, so the weakest level picks the first entry.
	 */
	private int[]					mDrawableWifiRSSIs	= { R.drawable.btn_menu_wifi_on_1,
															R.drawable.btn_menu_wifi_on_2, R.drawable.btn_menu_wifi_on_3,
															R.drawable.btn_menu_wifi_on					};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Each instance starts out accepting ping results; only its own onDestroy sets the flag.
		bIgnorePingResult = false;

		mAppWidgetId = getIntent()
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							 AppWidgetManager.INVALID_APPWIDGET_ID);
		Log.d(TAG, "[Menu] mAppWidgetId = " + mAppWidgetId);

		// Announces that the menu opened for this widget id to any receiver registered for this
		// action.
		Intent intent_menu_popup = new Intent(
				"com.kt.wifiwidget.ACTION_MENU_POPUP");
		intent_menu_popup.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				mAppWidgetId);
		getApplicationContext().sendBroadcast(intent_menu_popup);

		setContentView(R.layout.menu_layout);

		// mWifiInfo is the Wi-Fi NetworkInfo snapshot that startPingTest checks; onClick refreshes
		// it before any button runs.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mWifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		// The outer layout has no case in onClick, so a tap outside the panel falls to the default
		// branch and closes the menu; the panel layout has its own no-op case.
		LinearLayout tl = (LinearLayout) findViewById(R.id.TransparentLayout);
		tl.setOnClickListener(this);
		LinearLayout sl = (LinearLayout) findViewById(R.id.SubMenuLayout);
		sl.setOnClickListener(this);
		mLayoutNoData = (LinearLayout) findViewById(R.id.StatusLayout_NoData);
		mTextViewNoData = (TextView) findViewById(R.id.TextView_NoData);

		mImgViewLock = (ImageView) findViewById(R.id.ImageViewLock);

		mTextAP = (TextView) findViewById(R.id.textViewAP);
		mTextAP.setSelected(true);

		mTextStatus = (TextView) findViewById(R.id.textViewStatus);
		mTextStatus.setSelected(true);

		mTextIpAddress = (TextView) findViewById(R.id.textViewIpAddress);
		mTextIpAddress.setSelected(true);

		mTextSecurity = (TextView) findViewById(R.id.textViewSecurity);
		mTextSecurity.setSelected(true);

		mTextRSSI = (TextView) findViewById(R.id.textViewRSSI);
		mTextRSSI.setSelected(true);
		
		mBtnHelp = (ImageButton) findViewById(R.id.buttonHelp);
		mBtnHelp.setOnClickListener(this);
		// Close has no case in onClick and ends the menu through the default branch.
		mBtnClose = (ImageButton) findViewById(R.id.buttonClose);
		mBtnClose.setOnClickListener(this);
		mBtnWifi = (ImageButton) findViewById(R.id.buttonWifiOnOff);
		mBtnWifi.setOnClickListener(this);
		mBtnApMgr = (ImageButton) findViewById(R.id.buttonApManager);
		mBtnApMgr.setOnClickListener(this);
		
		mBtnStatus = (ImageButton) findViewById(R.id.buttonConStatus);
		mBtnStatus.setOnClickListener(this);
		mBtnConfig = (ImageButton) findViewById(R.id.buttonConfig);
		mBtnConfig.setOnClickListener(this);

		// [auto update] ask the app store service for an update check
		mIntentUpdate = new Intent();
		// The package name is sent as the data URI with the update-check MIME type; a reply is
		// expected as the package's SELF_UPDATE_CHECK_RECEIVERD broadcast, handled by the
		// receiver.
		Uri uri = Uri.parse(getPackageName());
		mIntentUpdate.setDataAndType(uri, "vnd.olleh.app.store/vnd.update.check");
		startService(mIntentUpdate);

		// First paint before any broadcast; with bEnablePingTest still false, the ping button
		// starts disabled.
		updateScreenInfo();

		// reset ping test state
		bCheckPing = false;
		// For a fresh menu the status text and icon are set here, since updateScreenInfo changes
		// them only when a result is flagged or on the Wi-Fi-off paths.
		mTextStatus.setText(R.string.connect_status_ready);
		if (mAniPingTest != null && mAniPingTest.isRunning())
		{
			mAniPingTest.stop();
		}
		mBtnStatus.setBackgroundResource(R.drawable.btn_menu_ping_default);
	}
	
	@Override
	protected void onResume()
	{
		// One receiver instance is registered under five filters; the single unregisterReceiver in
		// onPause removes all of them, so broadcasts are handled only between onResume and
		// onPause.
		registerReceiver(mNetworkBroadcastReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(mNetworkBroadcastReceiver,
				new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		registerReceiver(mNetworkBroadcastReceiver,
				new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));	
		registerReceiver(mNetworkBroadcastReceiver,
				new IntentFilter("com.kt.wifiwidget.ACTION_WIFI_PING_RESULT"));
		// [auto update]
		registerReceiver(mNetworkBroadcastReceiver,
				new IntentFilter(getPackageName()
						+ ".action.SELF_UPDATE_CHECK_RECEIVERD"));
		// shows a ping result that arrived while paused, when no receiver was registered
		updateScreenInfo();
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		unregisterReceiver(mNetworkBroadcastReceiver);
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// Drops the reference; the receiver was already unregistered in onPause, which always runs
		// before onDestroy.
		mNetworkBroadcastReceiver = null;
		
		// [auto update]
		stopService(mIntentUpdate);
		
		// a ping still running must not report its result
		bIgnorePingResult = true;
		
		super.onDestroy();
	}
	
	// generate screen information for use.
	private void updateScreenInfo()
	{
		// Same read as in onCreate; the value depends only on the activity's current intent.
		mAppWidgetId = getIntent()
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
		
		WifiInfo connectInfo = mWifiManager.getConnectionInfo();
		// isWifiEnabled is true only in WIFI_STATE_ENABLED, so every other state takes the no-data
		// branch below; the state switch then runs for all states and can overwrite that message,
		// e.g. DISABLING first sets the wifi-off text and then the disabling text.
		if (mWifiManager.isWifiEnabled())
		{
			// if connect wifi ap, get wifi info.
			if (connectInfo.getSSID() == null)
			{
				mTextViewNoData.setText(R.string.connect_message_wifi_disable);
				mLayoutNoData.setVisibility(View.VISIBLE);
			}
			else
			{
				mLayoutNoData.setVisibility(View.GONE);
				
				// 1. Wifi AP Name(SSID)
				String strAP = connectInfo.getSSID();
				mTextAP.setText(strAP);
				
				// 2. Connect Status
				if (bCheckPing)
				{
					if (mPingThread != null && mPingThread.isAlive())
					{
						mPingThread.interrupt();
					}
					// show result of Ping Test
					Log.e(TAG, "[Menu] ping test result = " + bPingResult);
					if (bPingResult)
					{
						mTextStatus.setText(R.string.connect_status_good); 
						
						if (mAniPingTest != null && mAniPingTest.isRunning())
						{
							mAniPingTest.stop();
						}
						mBtnStatus.setBackgroundResource(R.drawable.btn_menu_ping_smooth);
						mBtnStatus.setClickable(true);
					}
					else
					{
						mTextStatus.setText(R.string.connect_status_bad);	
						
						if (mAniPingTest != null && mAniPingTest.isRunning())
						{
							mAniPingTest.stop();
						}
						mBtnStatus.setBackgroundResource(R.drawable.btn_menu_ping_error);
						mBtnStatus.setClickable(true);
					}
					bCheckPing = false;
				}

				// 3. IP Address
				String strIP = Formatter.formatIpAddress(connectInfo.getIpAddress());
				mTextIpAddress.setText(strIP);
				// 4. Security
				String strCapabilities = WidgetUtil.getCapabilities(mWifiManager);
				mTextSecurity.setText(strCapabilities);
				if (strCapabilities.contains("OPEN"))
				{
					mImgViewLock.setImageResource(R.drawable.menu_ico_lock_open);
				}
				else
				{
					mImgViewLock.setImageResource(R.drawable.menu_ico_lock_close);
				}
				// 5. Signal Strength
				int signal = connectInfo.getRssi();
				int max_signal = -20;
				int percent = 100 - ((max_signal - signal) * 80 / 65);
				// Clamps to 0..100: -10 dBm computes 100 - (-800/65) = 100 + 12 = 112 and becomes
				// 100, while -103 dBm computes -2 and becomes 0.
				if (percent < 0)
				{
					percent = 0;
				}
				if (percent > 100)
				{
					percent = 100;
				}
				// Strength(%) dBm
				String strRSSI = String.valueOf(percent) + "% (" + String.valueOf(signal) + " dBm)";
				mTextRSSI.setText(strRSSI);
				
			}
		}
		else
		{
			// Wi-Fi is off
			mTextViewNoData.setText(R.string.connect_message_wifi_off);
			mLayoutNoData.setVisibility(View.VISIBLE);
			
			mTextStatus.setText(R.string.connect_status_ready);
			if (mAniPingTest != null && mAniPingTest.isRunning())
			{
				mAniPingTest.stop();
			}
			mBtnStatus.setBackgroundResource(R.drawable.btn_menu_ping_default);
			mBtnStatus.setClickable(true);
			bCheckPing = false;
		}
		// 6. Wi-Fi Button
		switch (mWifiManager.getWifiState())
		{
			case WifiManager.WIFI_STATE_DISABLING:
				Log.d(TAG, "[WIFI_STATE] DISABLING");
				
				// The animated resource is set first and then read back as the AnimationDrawable
				// to start; the DISABLED case stops it.
				mBtnWifi.setBackgroundResource(R.anim.menu_wifi_off_ani);
				mAniWifiOFF = (AnimationDrawable) mBtnWifi.getBackground();
				mAniWifiOFF.start();
				mBtnWifi.setClickable(false);
				
				mTextViewNoData.setText(R.string.connect_message_wifi_disabling);
				mLayoutNoData.setVisibility(View.VISIBLE);

				break;
			case WifiManager.WIFI_STATE_DISABLED:
				Log.d(TAG, "[WIFI_STATE] DISABLED");
				
				if (mAniWifiOFF != null && mAniWifiOFF.isRunning())
				{
					mAniWifiOFF.stop();
				}
				if (mAniPingTest != null && mAniPingTest.isRunning())
				{
					mAniPingTest.stop();
				}
				mBtnWifi.setBackgroundResource(R.drawable.btn_menu_wifi_off);
				mBtnWifi.setClickable(true);

				mTextStatus.setText(R.string.connect_status_ready);
				if (mAniPingTest != null && mAniPingTest.isRunning())
				{
					mAniPingTest.stop();
				}
				mBtnStatus.setBackgroundResource(R.drawable.btn_menu_ping_default);
				mBtnStatus.setClickable(true);
				bCheckPing = false;
				mTextViewNoData.setText(R.string.connect_message_wifi_off);
				mLayoutNoData.setVisibility(View.VISIBLE);
				
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				Log.d(TAG, "[WIFI_STATE] ENABLING");
				
				mBtnWifi.setBackgroundResource(R.anim.menu_wifi_on_ani);
				mAniWifiON = (AnimationDrawable) mBtnWifi.getBackground();
				mAniWifiON.start();
				mBtnWifi.setClickable(false);

				mTextViewNoData.setText(R.string.connect_message_wifi_enabling);
				mLayoutNoData.setVisibility(View.VISIBLE);
				
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				Log.d(TAG, "[WIFI_STATE] ENABLED");
				
				if (mAniWifiON != null && mAniWifiON.isRunning())
				{
					mAniWifiON.stop();
				}
				
				mBtnWifi.setClickable(true);
				
				// no AP selected
				if (connectInfo.getSSID() == null)
				{
					mBtnWifi.setBackgroundResource(R.drawable.btn_menu_wifi_none);

					// AP is not selected: treated like Wi-Fi disabled
					mTextStatus.setText(R.string.connect_status_ready);
					if (mAniPingTest != null && mAniPingTest.isRunning())
					{
						mAniPingTest.stop();
					}
					mBtnStatus.setBackgroundResource(R.drawable.btn_menu_ping_default);
					mBtnStatus.setClickable(true);
					bCheckPing = false;

					mTextViewNoData.setText(R.string.connect_message_wifi_disable);
					mLayoutNoData.setVisibility(View.VISIBLE);
					
					break;
				}
				
				int tempRSSI = connectInfo.getRssi();
				// an RSSI of -200 or below, or 0, means not connected
				if (tempRSSI <= -200 || tempRSSI == 0)
				{
					mBtnWifi.setBackgroundResource(R.drawable.btn_menu_wifi_off);
				}
				else
				{
					int numRSSI = WifiManager.calculateSignalLevel(tempRSSI, 4);
					mBtnWifi.setBackgroundResource(mDrawableWifiRSSIs[numRSSI]);
				}
				
				// Hidden whenever an SSID is known, even if the RSSI check above chose the off
				// icon.
				mLayoutNoData.setVisibility(View.GONE);

				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				Log.d(TAG, "[WIFI_STATE] UNKNOWN");
				
				if (mAniWifiON != null && mAniWifiON.isRunning())
				{
					mAniWifiON.stop();
				}
				mBtnWifi.setBackgroundResource(R.drawable.btn_menu_wifi_off);
				mBtnWifi.setClickable(true);

				mTextStatus.setText(R.string.connect_status_ready);
				if (mAniPingTest != null && mAniPingTest.isRunning())
				{
					mAniPingTest.stop();
				}
				mBtnStatus.setBackgroundResource(R.drawable.btn_menu_ping_default);
				bCheckPing = false;
				mTextViewNoData.setText(R.string.connect_message_wifi_disable);
				mLayoutNoData.setVisibility(View.VISIBLE);

				break;
		}

		// Ping test button
		if (bEnablePingTest)
		{
			mBtnStatus.setEnabled(true);
		}
		else
		{
			mBtnStatus.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Refreshes the manager and mWifiInfo on each click, so startPingTest checks the Wi-Fi
		// state at tap time.
		mWifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mWifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		switch (v.getId())
		{
			// Taps inside the panel land here and do nothing, which keeps them out of the closing
			// default branch.
			case R.id.SubMenuLayout:
				// do nothing.
				break;
			case R.id.buttonHelp:
				Intent intentHelp = new Intent(this, HelpActivity.class);
				// NEW_TASK lets the screen start in its own task; CLEAR_TOP closes activities
				// above an existing instance of the target in that task.
				intentHelp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentHelp);
				break;
			case R.id.buttonWifiOnOff:
				
				// Wi-Fi can't be switched while the hotspot is on
				if (WidgetUtil.getWifiAPState(this))
				{
					WidgetUtil.toastMessage(
							this,
							getResources().getString(
									R.string.wifi_not_on));
					
					break;
				}
				
				// Only requests the change; the WIFI_STATE_CHANGED broadcasts that follow drive
				// the button animations through updateScreenInfo.
				if (mWifiManager.isWifiEnabled())
				{
					mWifiManager.setWifiEnabled(false);
				}
				else
				{
					mWifiManager.setWifiEnabled(true);
				}
				
				break;
			case R.id.buttonApManager:
				// open the system Wi-Fi settings
				Intent intentSetting = new Intent(Settings.ACTION_WIFI_SETTINGS);
				intentSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentSetting);
				
				break;
			case R.id.buttonConStatus:
				
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// if connected Wi-Fi
				if (activeNetwork != null
						&& activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				{
					startPingTest();
				}
				
				break;
			case R.id.buttonConfig:
				// launch configuration activity.
				Intent intentConfig = new Intent(this, ConfigurationActivity.class);
				intentConfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Sends this menu's widget id with the configure action to the configuration
				// screen.
				intentConfig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						mAppWidgetId);
				intentConfig.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
				startActivity(intentConfig);
				
				break;
			// Reached by the transparent background and the close button, which have no case of
			// their own.
			default: // close sub menu.
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
		}
	}

	/**
	 * Does nothing unless mWifiInfo is connected or connecting; otherwise it shows the checking
	 * text and animation, blocks further clicks, and pings on a worker thread.
	 */
	public void startPingTest()
	{
		if (mWifiInfo.isConnectedOrConnecting())
		{
			mTextStatus.setText(R.string.connect_status_check); 
			mBtnStatus.setBackgroundResource(R.anim.menu_ping_test_ani);
			mAniPingTest = (AnimationDrawable) mBtnStatus.getBackground();
			mAniPingTest.start();
			mBtnStatus.setClickable(false);
			// Keeps the ping call off the UI thread. The button stays unclickable until
			// updateScreenInfo shows a result or resets the status.
			mPingThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Blocking call from WidgetUtil; its boolean is both stored in the fields and
					// sent as the broadcast extra.
					boolean pingState = WidgetUtil.ping_runtime(getApplicationContext());
					// The result is kept for onResume too, since the activity's receiver handles
					// the broadcast only while the activity is resumed.
					if (!bIgnorePingResult)
					{
						// Order matters: bPingResult is written before the volatile bCheckPing, so
						// a UI-thread read that sees the flag set also sees this result.
						bPingResult = pingState;
						bCheckPing = true;
						// broadcast the ping result
						Intent intent_send_widget = new Intent(
								"com.kt.wifiwidget.ACTION_WIFI_PING_RESULT");
						intent_send_widget.putExtra(
								"widget_ping_test", true);
						intent_send_widget.putExtra(
								"widget_ping_test_result",
								pingState);
						sendBroadcast(intent_send_widget);
					}
				}
			});
			mPingThread.start();
		}
	}

	/**
	 * Shared handler for all five registered actions; whatever the action, it ends by repainting
	 * through updateScreenInfo on the main thread.
	 */
	private BroadcastReceiver	mNetworkBroadcastReceiver	= new BroadcastReceiver()
															{
																@Override
																public void
																		onReceive(
																				Context context,
																				Intent intent)
																{
																	// get
																	// WifiManager
																	mWifiManager = (WifiManager) context
																			.getSystemService(WIFI_SERVICE);
																	WifiInfo connectInfo = mWifiManager
																			.getConnectionInfo();
																	ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
																	NetworkInfo activeNetwork = cm
																			.getActiveNetworkInfo();
																	// get network
																	// info
																	String action = intent
																			.getAction();
																	Log.d(TAG, "[Menu] action : "
																			+ action);
																	
																	// [auto
																	// update]
																	if (action
																			.equals(getPackageName()
																					+ ".action.SELF_UPDATE_CHECK_RECEIVERD"))
																	{
																		boolean isResult = intent
																				.getExtras()
																				.getBoolean(
																						"result");
																		if (isResult)
																		{
																			// show
																			// dialog
																			// for
																			// update
																			// application.
																			updateApplication_popup();
																		}
																	}
																	
																	// Only a Wi-Fi active network changes
																	// bEnablePingTest; with no active network, or a
																	// non-Wi-Fi one, the flag keeps its last value.
																	if (activeNetwork != null
																			&& activeNetwork
																					.getType() == ConnectivityManager.TYPE_WIFI)
																	{
																		if (action
																				.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
																		{
																			
																			NetworkInfo info = intent
																					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
																			if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
																			{
																				bEnablePingTest = true;
																			}
																			else
																			{
																				bEnablePingTest = false;
																			}
																		}
																		else
																		{
																			// Enables the ping test only when Wi-Fi is enabled,
																			// an SSID is known and an IP is assigned; an address
																			// of 0 keeps it off.
																			if (mWifiManager
																					.getWifiState()
																					== WifiManager.WIFI_STATE_ENABLED
																				&& connectInfo
																						.getSSID() != null
																				&& connectInfo
																						.getIpAddress() != 0)
																			{
																				bEnablePingTest = true;
																			}
																			else
																			{
																				bEnablePingTest = false;
																			}
																		}// else
																	}// if
																	
																	// Copies the ping broadcast's extras, each
																	// defaulting to false, whichever component sent it;
																	// the repaint below then shows the result and clears
																	// bCheckPing.
																	if (action
																			.equals("com.kt.wifiwidget.ACTION_WIFI_PING_RESULT"))
																	{
																		bCheckPing = intent
																				.getBooleanExtra(
																						"widget_ping_test",
																						false);
																		bPingResult = intent
																				.getBooleanExtra(
																						"widget_ping_test_result",
																						false);
																	}
																	
																	updateScreenInfo();
																}
															};
	
	/**
	 * Builds and shows a yes/no dialog; yes starts the update service with type APP and this
	 * package name and then calls restartPackage on this package, while no only dismisses the
	 * dialog.
	 */
	private void updateApplication_popup()
	{
		// pop-up box for self-update
		AlertDialog.Builder alertDialog_OK_Cancel = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle(R.string.alert_updata_application_title).setMessage(R.string.alert_updata_application_message)
				.setPositiveButton(R.string.alert_updata_application_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(
								"com.kt.olleh.intent.action.UPDATE");
						intent.putExtra("type", "APP");
						intent.putExtra(
								"package_name",
								getPackageName());
						startService(intent);
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						am.restartPackage(getPackageName());
					}
				})
				.setNegativeButton(R.string.alert_updata_application_no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		alertDialog_OK_Cancel.show();
	}
	
} // end-class
