/*
 * Starts HelpActivity under Robolectric and checks that its version text is help_version formatted
 * with the versionName "1.0", which the test build's manifest has to carry.
 */
package com.kt.wifiwidget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void showsTheAppVersion() {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);

		TextView version = (TextView) help.findViewById(R.id.TextViewVersion);
		assertEquals(help.getString(R.string.help_version, "1.0"), version.getText().toString());
	}
}
