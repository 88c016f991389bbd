/*
 * Robolectric tests of the widget configuration screens. Each test opens ConfigurationActivity or
 * ConfigurationActivityEx with a configure intent for a widget id and changes the type, skin and
 * alpha controls. It then checks what PreferencesManager stores, the result returned to the home
 * screen and the redrawn widget. setUp resets the PreferencesManager singleton before fetching it,
 * so each test reads and writes only its own stored values.
 */
package com.kt.wifiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.kt.wifiwidget.common.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {
	private PreferencesManager config;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetPreferences();
		config = PreferencesManager.getInstance(TestSupport.context());
	}

	/**
	 * Builds the screen the way the home screen starts it, with ACTION_APPWIDGET_CONFIGURE and
	 * EXTRA_APPWIDGET_ID, and runs it through create, start and resume via setup().
	 */
	private static <T extends Activity> ActivityController<T> open(Class<T> screen, int widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/**
	 * Returns the drawable resource id that Robolectric recorded for the ImageView's current
	 * image, so assertions compare resource ids rather than bitmaps.
	 */
	private static int shownResource(Activity screen, int imageViewId) {
		return shadowOf(((ImageView) screen.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void okStoresTheChoicesReturnsOkAndRedrawsThePlacedWidget() {
		int widgetId = TestSupport.placeWidget(WidgetProvider_1x1.class, R.layout.widget_layout_1x1);
		// Arguments are widget id, type, skin and alpha; type 0 and skin index 1 are stored before
		// opening, so the screen must start from stored values, with skin 1 shown as the skin_b
		// radio button.
		config.savePreferences(widgetId, 0, 1, 0);
		ConfigurationActivity screen = open(ConfigurationActivity.class, widgetId).get();

		// the stored type A and skin 2 show, with skin 2's white preview text
		assertTrue(((RadioButton) screen.findViewById(R.id.radioButton_type_a)).isChecked());
		assertTrue(((RadioButton) screen.findViewById(R.id.radioButton_skin_b)).isChecked());
		assertEquals(R.drawable.preview_a_wh, shownResource(screen, R.id.ImageViewPreviewText));

		((RadioButton) screen.findViewById(R.id.radioButton_type_b)).setChecked(true);
		((RadioButton) screen.findViewById(R.id.radioButton_skin_c)).setChecked(true);
		((SeekBar) screen.findViewById(R.id.seekBar_alpha)).setProgress(4);
		// The previews follow the radio buttons before OK is pressed: type b with skin c gives the
		// black preview text and the third skin background.
		assertEquals(R.drawable.preview_b_bk, shownResource(screen, R.id.ImageViewPreviewText));
		assertEquals(R.drawable.preview_skin3, shownResource(screen, R.id.ImageViewPreviewBg));
		// Seek bar progress 4 must give the background preview an image alpha of 153.
		assertEquals(153, ((ImageView) screen.findViewById(R.id.ImageViewPreviewBg)).getImageAlpha());

		screen.findViewById(R.id.buttonOK).performClick();

		// OK stores the radio positions as indices, type_b as 1 and skin_c as 2, and the seek bar
		// progress 4 as the alpha.
		assertEquals(1, config.loadPreferencesWidgetType(widgetId));
		assertEquals(2, config.loadPreferencesWidgetSkin(widgetId));
		assertEquals(4, config.loadPreferencesWidgetAlpha(widgetId));
		// The home screen adds a configured widget only on RESULT_OK with the widget's id in the
		// result intent, so the screen must return both and finish.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(screen.isFinishing());

		// The widget redraw is handled on the main looper, so the looper is run before the placed
		// 1x1 widget is checked for the type b top image.
		TestSupport.idle();
		assertEquals(View.VISIBLE, TestSupport.widgetView(widgetId, R.id.imageView_top_type_b).getVisibility());
	}

	@Test
	public void leavingWithoutOkCancels() {
		ActivityController<ConfigurationActivity> controller = open(ConfigurationActivity.class, 5);

		// Pausing without pressing OK must set RESULT_CANCELED and finish the screen.
		controller.pause();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void withoutAWidgetIdItClosesAtOnce() {
		// With no intent extras there is no widget id; only create() is run, and the screen
		// finishes itself straight away.
		ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class).create().get();

		assertTrue(screen.isFinishing());
	}

	@Test
	public void storedTypeMinusOneDisablesTheTypeChoice() {
		// A stored type of -1 leaves both type buttons disabled and unchecked, and OK writes -1
		// back unchanged.
		config.savePreferences(6, -1, 0, 3);
		ConfigurationActivity screen = open(ConfigurationActivity.class, 6).get();

		assertFalse(screen.findViewById(R.id.radioButton_type_a).isEnabled());
		assertFalse(screen.findViewById(R.id.radioButton_type_b).isEnabled());
		assertFalse(((RadioButton) screen.findViewById(R.id.radioButton_type_a)).isChecked());

		screen.findViewById(R.id.buttonOK).performClick();
		assertEquals(-1, config.loadPreferencesWidgetType(6));
	}

	@Test
	public void theExtendedScreenStoresTypeMinusOne() {
		// The extended screen disables the type choice even with type 0 stored, and OK stores type
		// -1 alongside the chosen skin index 1.
		config.savePreferences(9, 0, 0, 3);
		ConfigurationActivityEx screen = open(ConfigurationActivityEx.class, 9).get();

		assertFalse(screen.findViewById(R.id.radioButton_type_a).isEnabled());
		((RadioButton) screen.findViewById(R.id.radioButton_skin_b)).setChecked(true);
		screen.findViewById(R.id.buttonOK).performClick();

		assertEquals(-1, config.loadPreferencesWidgetType(9));
		assertEquals(1, config.loadPreferencesWidgetSkin(9));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
