/*
 * Checks that PreferencesManager stores widget type, skin and alpha under each widget id
 * separately, and that deleting one id leaves another id's values untouched.
 */
package com.kt.wifiwidget.common;

import static org.junit.Assert.assertEquals;

import com.kt.wifiwidget.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {
	private PreferencesManager config;

	@Before
	public void setUp() throws Exception {
		// Stored values are cleared before the instance is fetched, so values saved by an earlier
		// test cannot change what these reads return.
		TestSupport.resetPreferences();
		config = PreferencesManager.getInstance(TestSupport.context());
	}

	@Test
	public void savesLoadsAndDeletesPerWidget() {
		config.savePreferences(7, 1, 2, 4);
		// A second widget with different values shows whether the delete of 7 clears more than its
		// own id.
		config.savePreferences(8, 0, 1, 9);

		assertEquals(1, config.loadPreferencesWidgetType(7));
		assertEquals(2, config.loadPreferencesWidgetSkin(7));
		assertEquals(4, config.loadPreferencesWidgetAlpha(7));

		config.deletePreferences(7);
		// a deleted widget reads the defaults: type 0, skin 0, alpha 3; the other keeps its own
		assertEquals(0, config.loadPreferencesWidgetType(7));
		assertEquals(0, config.loadPreferencesWidgetSkin(7));
		assertEquals(3, config.loadPreferencesWidgetAlpha(7));
		assertEquals(1, config.loadPreferencesWidgetSkin(8));
		assertEquals(9, config.loadPreferencesWidgetAlpha(8));
	}
}
