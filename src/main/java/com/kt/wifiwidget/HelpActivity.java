/*
 * Shows the help layout and fills its version text view with the manifest versionName, formatted
 * through the help_version string resource.
 */
package com.kt.wifiwidget;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 도움말 화면. 앱의 버전(매니페스트의 versionName)을 보여준다.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);

		TextView textVersion = (TextView) findViewById(R.id.TextViewVersion);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			textVersion.setText(getString(R.string.help_version, versionName));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
