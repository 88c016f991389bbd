/*
 * Stores each home-screen widget's type, skin and alpha as integers in one private
 * SharedPreferences file, keyed by a prefix plus the widget ID. savePreferences writes all three
 * keys in one commit. The three load methods read them back one at a time with fixed defaults, and
 * deletePreferences removes the same three keys when a widget goes away.
 */
package com.kt.wifiwidget.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 설정정보를 프리퍼런스에 관리하는 클래스
 */
public class PreferencesManager {
	private static final String PREFERENCE_NAME = "KT_WIFI_WIDGET_CONFIG";
	private static final int PREFERENCE_MODE = Context.MODE_PRIVATE;
	private final String TAG = PreferencesManager.class.getSimpleName();
	/**
	 * Prefix joined with the widget ID, so widget 42 uses the key "WIDGET_TYPE_42"; skin and alpha
	 * follow the same pattern.
	 */
	private final String WIDGET_TYPE = "WIDGET_TYPE_";
	private final String WIDGET_SKIN = "WIDGET_SKIN_";
	private final String WIDGET_ALPHA = "WIDGET_ALPHA_";
	private static PreferencesManager instance = null;
	private SharedPreferences mySharedPreferences;
	
	// singleton instance
	public static PreferencesManager getInstance(Context appContext) {
		// The first context passed creates the cached instance; contexts given on later calls are
		// ignored.
		if (instance == null) {
			instance = new PreferencesManager(appContext);
		}
		return instance;
	}
	
	public PreferencesManager(Context context) {
		mySharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, PREFERENCE_MODE);
	}
	
	/**
	 * 설정정보를 프리퍼런스에 저장한다.
	 * @param appWidgetID
	 * @param nType
	 * @param nSkin
	 * @param nAlpha
	 */
	public void savePreferences(int appWidgetID, int nType, int nSkin, int nAlpha) {
		Log.d(TAG, "savePreferences(" + appWidgetID + ", " + nType + ", " + nSkin + ", " + nAlpha + ")");
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(WIDGET_TYPE + appWidgetID, nType);
		editor.putInt(WIDGET_SKIN + appWidgetID, nSkin);
		editor.putInt(WIDGET_ALPHA + appWidgetID, nAlpha);
		// commit writes synchronously, so all three values are stored together before the method
		// returns.
		editor.commit();
	}
	
	/**
	 * 설정된 위젯 type을 프리퍼런스에서 읽는다.
	 * @param appWidgetID
	 * @return type
	 */
	public int loadPreferencesWidgetType(int appWidgetID) {
		int nType = mySharedPreferences.getInt(WIDGET_TYPE + appWidgetID, 0);
		
		Log.d(TAG, "loadPreferencesWidgetType(" + appWidgetID + ") = " + nType);
		return nType;
	}
	
	/**
	 * 설정된 위젯의 스킨을 프리퍼런스에서 읽는다.
	 * @param appWidgetID
	 * @return skin
	 */
	public int loadPreferencesWidgetSkin(int appWidgetID) {
		int nSkin = mySharedPreferences.getInt(WIDGET_SKIN + appWidgetID, 0);
		
		Log.d(TAG, "loadPreferencesWidgetSkin(" + appWidgetID + ") = " + nSkin);
		return nSkin;
	}
	
	/**
	 * 설정된 위젯의 alpha를 프리퍼런스에서 읽는다.
	 * @param appWidgetID
	 * @return nAlpha
	 */
	public int loadPreferencesWidgetAlpha(int appWidgetID) {
		// An ID that was never saved, or was deleted, reads as alpha 3, while type and skin fall
		// back to 0.
		int nAlpha = mySharedPreferences.getInt(WIDGET_ALPHA + appWidgetID, 3);
		
		Log.d(TAG, "loadPreferencesWidgetAlpha(" + appWidgetID + ") = " + nAlpha);
		return nAlpha;
	}
	
	/**
	 * 프리퍼런스에 있는 설정정보를 삭제한다.(위젯삭제)
	 * @param appWidgetID
	 */
	public void deletePreferences(int appWidgetID) {
		Log.d(TAG, "deletePreferences(" + appWidgetID + ")");
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.remove(WIDGET_TYPE + appWidgetID);
		editor.remove(WIDGET_SKIN + appWidgetID);
		editor.remove(WIDGET_ALPHA + appWidgetID);
		editor.commit();		
	}	
}
