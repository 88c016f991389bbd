/*
 * Lets the user pick a widget type, a skin and a background transparency for one home-screen
 * widget, with a live preview of the choice. onCreate reads the widget id and loads that widget's
 * stored settings through PreferencesManager into nType, nSkin and nRealAlpha. It then attaches
 * listeners that update those fields and redraw the preview. Pressing OK writes the settings back,
 * broadcasts an update for the widget id and returns RESULT_OK; any other exit leaves the result
 * canceled.
 */
package com.kt.wifiwidget;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.kt.wifiwidget.common.PreferencesManager;

public class ConfigurationActivity extends Activity implements OnClickListener {

	private ImageView ivPreviewText;
	private ImageView ivPreviewBg;
	private SeekBar seekbarAlpha;
	/**
	 * Alpha for the preview background, 0 to 255, derived from the seek bar progress so that more
	 * progress means more transparent.
	 */
	private int nRealAlpha;

	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private RadioButton rdSkin1;
	private RadioButton rdSkin2;
	private RadioButton rdSkin3;

	/**
	 * Selected widget type: 0 or 1, or -1 when the widget has no type, in which case the type
	 * buttons are disabled.
	 */
	private int nType = -1;
	private int nSkin = 0;

	/**
	 * Indexed by nSkin, so nSkin must stay within 0 to 2.
	 */
	private int mDrawablePreviewSkin[] = { R.drawable.preview_skin1, R.drawable.preview_skin2, R.drawable.preview_skin3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.configuration_layout);

		// Set first so that if the activity finishes before OK is pressed, the host receives a
		// canceled result.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		rdSkin1 = (RadioButton) findViewById(R.id.radioButton_skin_a);
		rdSkin2 = (RadioButton) findViewById(R.id.radioButton_skin_b);
		rdSkin3 = (RadioButton) findViewById(R.id.radioButton_skin_c);

		ivPreviewText = (ImageView) findViewById(R.id.ImageViewPreviewText);
		ivPreviewBg = (ImageView) findViewById(R.id.ImageViewPreviewBg);
		seekbarAlpha = (SeekBar) findViewById(R.id.seekBar_alpha);

		// Runs before any listener is attached, so its setChecked and setProgress calls do not
		// reach the handlers; that is why it fills the fields and calls refreshPreview itself.
		loadPreferences();

		RadioGroup rdType = (RadioGroup) findViewById(R.id.radioGroupType);
		rdType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioButton_type_a:
					nType = 0;
					break;

				case R.id.radioButton_type_b:
					nType = 1;
					break;
				}
				refreshPreview();
			}
		});

		RadioGroup rdSkin = (RadioGroup) findViewById(R.id.radioGroupSkin);
		rdSkin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioButton_skin_a:
					nSkin = 0;
					break;

				case R.id.radioButton_skin_b:
					nSkin = 1;
					break;

				case R.id.radioButton_skin_c:
					nSkin = 2;
					break;
				}
				refreshPreview();
			}
		});

		seekbarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Example: progress 0 gives (2550 - 0) / 10 = 255, fully opaque; progress 4 gives
			// (2550 - 1020) / 10 = 153; progress 10 gives 0, fully transparent.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// 진행값이 클수록 투명해지도록 알파값으로 변환
				nRealAlpha = (2550 - (progress * 255)) / 10;
				refreshPreview();
			}
		});

		ImageButton buttonOK = (ImageButton) findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen for any reason closes it; the result stays canceled unless OK has
		// already set RESULT_OK.
		finish();
	}

	/**
	 * The text image is chosen by type 1 versus anything else, so -1 and 0 share images, and by
	 * skin 1 versus the other skins; the background shows the skin image at the current alpha.
	 */
	private void refreshPreview() {
		if (nType == 1) {
			if (nSkin == 1) {
				ivPreviewText.setImageResource(R.drawable.preview_b_wh);
			} else {
				ivPreviewText.setImageResource(R.drawable.preview_b_bk);
			}
		} else {
			if (nSkin == 1) {
				ivPreviewText.setImageResource(R.drawable.preview_a_wh);
			} else {
				ivPreviewText.setImageResource(R.drawable.preview_a_bk);
			}
		}

		ivPreviewBg.setImageResource(mDrawablePreviewSkin[nSkin]);
		ivPreviewBg.setAlpha(nRealAlpha);
	}

	/**
	 * Type and skin are read from the checked button's tag parsed as an integer, so each radio
	 * button's tag must be a numeric string, and a skin button must be checked for the lookup to
	 * find a view.
	 */
	private void savePreferences() {
		int nSelectedType = -1;
		// With no type (nType -1) the type group is not read and -1 is stored.
		if (nType >= 0) {
			RadioGroup rdType = (RadioGroup) findViewById(R.id.radioGroupType);
			int checkedTypeID = rdType.getCheckedRadioButtonId();
			nSelectedType = Integer.parseInt(findViewById(checkedTypeID).getTag().toString());
		}

		RadioGroup rdSkin = (RadioGroup) findViewById(R.id.radioGroupSkin);
		int checkedSkinID = rdSkin.getCheckedRadioButtonId();
		int nSelectedSkin = Integer.parseInt(findViewById(checkedSkinID).getTag().toString());

		SeekBar seekbarAlpha = (SeekBar) findViewById(R.id.seekBar_alpha);
		// The raw progress is stored, not nRealAlpha; loadPreferences applies the same formula
		// again.
		int alpha = seekbarAlpha.getProgress();

		PreferencesManager config = PreferencesManager.getInstance(getApplicationContext());
		config.savePreferences(mAppWidgetId, nSelectedType, nSelectedSkin, alpha);
	}

	private void loadPreferences() {
		PreferencesManager config = PreferencesManager.getInstance(getApplicationContext());

		// 위젯 타입 로드하기
		nType = config.loadPreferencesWidgetType(mAppWidgetId);

		// 스킨 로드하기
		nSkin = config.loadPreferencesWidgetSkin(mAppWidgetId);

		// alpha 값 로드하기
		int nAlpha = config.loadPreferencesWidgetAlpha(mAppWidgetId);
		nRealAlpha = (2550 - (nAlpha * 255)) / 10;

		ImageView imageViewIcon1 = (ImageView) findViewById(R.id.ImageViewIcon_1);
		ImageView imageViewIcon2 = (ImageView) findViewById(R.id.ImageViewIcon_2);
		RadioButton rdType1 = (RadioButton) findViewById(R.id.radioButton_type_a);
		RadioButton rdType2 = (RadioButton) findViewById(R.id.radioButton_type_b);

		// Clear both buttons before checking the stored one so at most one appears selected.
		rdType1.setChecked(false);
		rdType2.setChecked(false);

		switch (nType) {
		// No type: dim both icons and disable and grey out both type buttons so none can be
		// picked.
		case -1:
			imageViewIcon1.setAlpha(50);
			imageViewIcon2.setAlpha(50);

			rdType1.setEnabled(false);
			rdType1.setTextColor(Color.GRAY);
			rdType2.setEnabled(false);
			rdType2.setTextColor(Color.GRAY);
			break;

		case 0:
			rdType1.setChecked(true);
			break;

		case 1:
			rdType2.setChecked(true);
			break;
		}

		rdSkin1.setChecked(false);
		rdSkin2.setChecked(false);
		rdSkin3.setChecked(false);

		switch (nSkin) {
		case 0:
			rdSkin1.setChecked(true);
			break;

		case 1:
			rdSkin2.setChecked(true);
			break;

		case 2:
			rdSkin3.setChecked(true);
			break;
		}

		SeekBar seekbarAlpha = (SeekBar) findViewById(R.id.seekBar_alpha);
		seekbarAlpha.setProgress(nAlpha);

		refreshPreview();
	}

	@Override
	public void onClick(View v) {
		// Saving comes before the broadcast so whatever handles the update reads the new settings.
		if (v.getId() == R.id.buttonOK) {
			// 먼저 데이터를 저장하고, 이를 이용해서 UI를 구성함.
			savePreferences();

			// The same intent, carrying the widget id, is broadcast to request an update and also
			// returned as the activity result.
			Intent resultValue = new Intent("com.kt.wifiwidget.ACTION_APPWIDGET_UPDATE");
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			
			try {
				PendingIntent.getBroadcast(this, 0, resultValue, PendingIntent.FLAG_UPDATE_CURRENT).send();
			} catch (CanceledException e) {
				e.printStackTrace();
			}
			
			setResult(RESULT_OK, resultValue);
			finish();
		}
	}

}
