package com.kt.wifiwidget;

/**
 * 빌드 설정 파일.
 */
public final class BuildConfig {
	public static final boolean DEBUG = true;
}
