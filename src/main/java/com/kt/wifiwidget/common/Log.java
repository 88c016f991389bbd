/*
 * Static wrappers with the same d, e and w signatures as android.util.Log; each forwards only when
 * BuildConfig.DEBUG is true, so release builds log nothing through them.
 */
package com.kt.wifiwidget.common;

import com.kt.wifiwidget.BuildConfig;

/**
 * 디버그 로그. BuildConfig.DEBUG 가 켜져 있을 때만 android.util.Log 로 넘긴다.
 */
public class Log {
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) android.util.Log.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG) android.util.Log.w(tag, msg);
	}
}
