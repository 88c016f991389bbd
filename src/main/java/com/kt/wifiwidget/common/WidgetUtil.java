/*
 * Helpers for the Wi-Fi widget: broadcast action names and extras, a model whitelist, a shared
 * toast, and Wi-Fi queries. getCapabilities first looks up the connected access point's BSSID in
 * the scan results. Only if that yields nothing does it match the SSID against saved
 * configurations, and it always ends with a non-null string. ping_runtime checks that Wi-Fi is
 * connected, runs one system ping and judges the reply time, while getWifiAPState reads the
 * hotspot state through reflection.
 */
package com.kt.wifiwidget.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.List;

public class WidgetUtil {
	private static final String TAG = WidgetUtil.class.getSimpleName();
	/**
	 * The target host can be overridden with the wifiwidget.ping.host system property, read once
	 * when the class loads.
	 */
	private static final String IPADDR = System.getProperty("wifiwidget.ping.host", "168.126.63.1"); // KT DNS
	private static final int MIN_PING_TIME = 5000;	// ping 평균 응답시간 기준 (milli-sec)
	private static Toast mToast; // 메시지 중첩을 피하기 위해 Toast 재사용
	
	//사용할 액션이름 정의 각 앱에서도 사용하기위해 public
	public static final String ACTION_WIFI_ON_OFF = "com.kt.wifiwidget.ACTION_WIFI_ON_OFF";
	public static final String ACTION_WIFI_PING_TEST = "com.kt.wifiwidget.ACTION_WIFI_PING_TEST";
	public static final String ACTION_WIFI_PING_RESULT = "com.kt.wifiwidget.ACTION_WIFI_PING_RESULT";
	public static final String ACTION_MENU_POPUP = "com.kt.wifiwidget.ACTION_MENU_POPUP";
	public static final String ACTION_SHOW_MENU = "com.kt.wifiwidget.ACTION_SHOW_MENU";

	public static final String WIDGET_PING_TEST = "widget_ping_test";
	public static final String WIDGET_PING_TEST_RESULT = "widget_ping_test_result";
	
	public static final String[] SUPPORTED_MODELS = { "SHW-M250K", "SHW-M200K",
			"Nexus S", "EV-S100", "Nexus One", "GGL-N1", "GGL-NX1", "IM-A770K",
			"IM-A710K", "SHW-M130K", "LG-KU5900" };
	public static void toastMessage(Context mContext, String message) {
		// The first caller's context builds the single Toast; later calls only swap its text, so a
		// new message replaces the one on screen instead of queuing behind it.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	/**
	 * 지원되는 모델
	 * @return
	 */
	public static boolean isSupportedModel() {
		boolean bRet = false;
		for (String model : SUPPORTED_MODELS) {
			// Exact, case-sensitive match of the device model string against the list.
			if (Build.MODEL.equals(model)) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}

	public static String getCapabilities(Context mContext) {

		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

		String sRet = getCapabilitiesFromScanList(wm);
		
		if ( sRet == null ) {
			sRet = getCapabilitiesFromWifiConfiguration(wm);
		}
		
		// Both lookups can return null, so an empty string marks an unknown security type for
		// callers.
		if (sRet == null)
			sRet = "";
		return sRet;
	}

	public static String getCapabilities(WifiManager wm) {

		String sRet = getCapabilitiesFromScanList(wm);
		
		if ( sRet == null ) {
			sRet = getCapabilitiesFromWifiConfiguration(wm);
		}
		
		if (sRet == null)
			sRet = "";
		return sRet;
	}

	public static String getCapabilitiesFromScanList(WifiManager wm) {
		List<ScanResult> scanList = null;
		String sRet = null;

		WifiInfo wi = wm.getConnectionInfo();

		// Without a BSSID there is no connected access point to match, so null sends the caller on
		// to the configuration lookup.
		if ( wi == null || wi.getBSSID() == null )
			return sRet;

		scanList = wm.getScanResults();
		if ( scanList == null || scanList.size() == 0 )
			return sRet;

		for ( int i = 0; i < scanList.size(); i++ ) {
			ScanResult sr = scanList.get(i);
			if (sr == null)
				continue;
			if ( wi.getBSSID().equals( sr.BSSID ) ) {
				// A matching entry with blank capabilities is skipped so that a later scan entry
				// for the same BSSID can still supply them.
				if ( sr.capabilities == null || sr.capabilities.trim().length() == 0 ) {
					continue;
				}

				// Drops the ESS flag and the brackets, so "[WPA2-PSK-CCMP][ESS]" becomes
				// "WPA2-PSK-CCMP"; an open network leaves "", which is turned into null so the
				// configuration lookup runs.
				sRet = sr.capabilities.replace("[ESS]", "").replace("[", "")
						.replace("]", "");
				if ( sRet.equals("") ) {
					sRet = null;
				}
				return sRet;
			}
		}

		return sRet;

	}

	public static String getCapabilitiesFromWifiConfiguration(WifiManager wm) {
		List<WifiConfiguration> confList = null;
		String sRet = null;

		WifiInfo wi = wm.getConnectionInfo();
		if ( wi == null || wi.getBSSID() == null )
			return sRet;

		confList = wm.getConfiguredNetworks();

		for ( int i = 0; i < confList.size(); i++ ) {
			WifiConfiguration conf = confList.get(i);
			if (conf == null || conf.SSID == null)
				continue;
			// Saved SSIDs are stored in double quotes, which are stripped before comparing with
			// the connection's SSID.
			String sSSID = conf.SSID.replace("\"", "");
			if ( wi.getSSID().equals(sSSID) ) {
				sRet = getWifiConfigurationSecurity(conf);
				return sRet;
			}
		}
		
		return sRet;
	}

	public static String getWifiConfigurationSecurity(WifiConfiguration wifiConfig) {

		String sSecurity = "";
		// Checks run in order, so a network allowing RSN is reported as WPA2 even if it also
		// allows WPA_EAP; with no key management, a set first WEP key decides between WEP and
		// OPEN.
		if (wifiConfig.allowedKeyManagement.get(KeyMgmt.NONE)) {
			sSecurity = (wifiConfig.wepKeys[0] != null) ? "WEP" : "OPEN";
		} else if (wifiConfig.allowedProtocols.get(Protocol.RSN)) {
			sSecurity = "WPA2";
		} else if (wifiConfig.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) {
			sSecurity = "WPA_EAP";
		} else if (wifiConfig.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			sSecurity = "IEEE8021X";
		} else if (wifiConfig.allowedProtocols.get(Protocol.WPA)) {
			sSecurity = "WPA";
		} else {
			Log.w(TAG, "Unknown security type from WifiConfiguration, falling back on open.");
			sSecurity = "OPEN";
		}
		return sSecurity;
	}

	
	
	public static boolean getWifiAPState(Context context) {
		WifiManager mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		int apState=0;
		boolean state = false;
		try{   	
			// getWifiApState is looked up by name at runtime; any failure, such as the method
			// being absent, reports the hotspot as off.
			Method method = mWifiManager.getClass().getMethod("getWifiApState");

			apState = ((Integer)method.invoke(mWifiManager)).intValue();
			
			if(apState == 13){ // WIFI_AP_STATE_ENABLED
				state = true; // WIFI AP 켜짐
			}else{
				state = false; // WIFI AP 꺼짐
			}
		
		}catch(Exception e){   		
			state = false; // WIFI AP 꺼짐
		}
		return state;
	}
	
	
	public static boolean ping_runtime(Context mContext)
	{
		//ping test 를 진행할때 망을 disconnect 한 상태면 ? -> 굳이 ping test 진행할 필요 없음...
		
		boolean bSuccess = false;
		ConnectivityManager conn = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo networkinfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 

			 // With Wi-Fi down no ping runs: the widget is told through an update broadcast
			 // flagged as a ping test with a failed result.
			 if(!networkinfo.isConnectedOrConnecting()) {
			 	Log.e(TAG, "ping test : network is closed");
			 	
			 	Intent intent_send = new Intent("android.appwidget.action.APPWIDGET_UPDATE");// 위젯에 ping 실패를 알린다.
			 	intent_send.putExtra(WIDGET_PING_TEST, true);
			 	intent_send.putExtra(WIDGET_PING_TEST_RESULT, false);
				mContext.sendBroadcast(intent_send);
			 	return false;
			 }

		 
		Process proc = null;
		try {
			// "-c 1" sends a single echo request.
			String cmd[] = {"ping", "-c", "1", IPADDR}; // 1번 ping test

			proc = Runtime.getRuntime().exec(cmd);

			// ping 실행 결과를 읽는다.
			InputStreamReader inStream = new InputStreamReader(proc.getInputStream());

			BufferedReader buff_reader = new BufferedReader(inStream);
			
			StringBuilder total_line = new StringBuilder();
			String line = null;
			while ((line = buff_reader.readLine()) != null) {
				// Lines are joined without separators; the summary line comes last, so the text
				// after the marker holds only the timing figures.
				total_line.append(line);
			}
			String[] token = total_line.toString().split("min/avg/max/mdev = ");
			
			if (token.length != 2) {
				Log.e(TAG, "ping result parse error");
				return false;
			} else {
				// A tail such as "12.3/15.0/20.1/0.0 ms" splits on slashes into "12.3" first, the
				// minimum, which passes because 12.3 is under 5000.
				token = token[1].split("\\/");
				float min_delay = Float.parseFloat(token[0]);
				
				if (min_delay < MIN_PING_TIME) {
					bSuccess = true;
				} else
					bSuccess = false;
			}
			
			

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// Also catches the NumberFormatException from parseFloat, since it extends
			// IllegalArgumentException; every caught path returns false.
			e.printStackTrace();
		} finally {
			// ends ping if it still runs and closes its streams, the reader's among them
			if (proc != null) proc.destroy();
		}

		return bSuccess;
	}
	
	
	private String getDhcpInfo(Context mContext)
	{
		WifiManager mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	
		DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
		
		String ip ="";
	
		// dns1 is an int-packed IPv4 address, formatted here into dotted text.
		ip = Formatter.formatIpAddress(dhcpInfo.dns1);		
		
		return ip;
		
	}
}
