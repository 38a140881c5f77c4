/*
 * Lets the user view and set the system screen brightness and the automatic brightness mode.
 * onResume reads the stored brightness and mode to seed the seek bar, label and checkbox. Each
 * progress change updates the label and schedules run() 45 ms later through a Handler, and run()
 * applies the value to this window only. The value is written to system settings when the user
 * releases the bar and again on pause; the changed flag makes sure a write happens only after a
 * move. The seek bar works in percent (0–100), while system settings use 18–255, and toPercent and
 * toSystemValue convert between the two.
 */
package com.jalterex.miniinfo;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class BrightnessControl extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, Runnable {

	/**
	 * Percentage from the seek bar, read by run() and saveBrightness(); onResume assigns the raw
	 * system value here instead.
	 */
	private int brightness;
	/**
	 * Set by every progress change and cleared after a write, so saveBrightness writes only when
	 * the bar has moved since the last save.
	 */
	private boolean changed;
	private Handler handler;
	
	private Button minButton, maxButton;
	private CheckBox autoCheck;
	private TextView brightnessText;
	private SeekBar seekBar;
	
	private WindowManager.LayoutParams params;
	
	/**
	 * Integer division truncates, e.g. 18 → 0, 255 → 100, 128 → 11000/237 = 46; values under 18
	 * can go negative, e.g. 0 → -1800/237 = -7.
	 */
	public static int toPercent(int brightness) { // [18; 255] -> [0; 100]
		
		return (brightness-18)*100/237;
	}
	
	private void saveBrightness() {
		
		if (changed) {
			
			ContentResolver resolver = getContentResolver();
			
			// Writes two above the converted value unless that value is 253 or more, so the stored
			// result stays within 255; e.g. 50% → 136 is stored as 138, while 100% → 255 is stored
			// as is.
			if (toSystemValue(brightness) < 253) Settings.System.putInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, toSystemValue(brightness)+2);
			else Settings.System.putInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, toSystemValue(brightness));
			
			changed = false;
		}
	}
	
	/**
	 * Integer division truncates, e.g. 0 → 18, 100 → 255, 50 → 11850/100 + 18 = 136.
	 */
	private static int toSystemValue(int brightness) { // [0; 100] -> [18; 255]

		return brightness*237/100+18;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// The mode is written at once, with no delay or changed flag, unlike the brightness value.
		if (buttonView == autoCheck) Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, isChecked ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public void onClick(View view) {
		
		if (view == minButton) {
			
			// The progress handler is called directly so that the label, the pending window update
			// and the changed flag are set even when the bar already sits at that position.
			onProgressChanged(seekBar, 0, false);
			seekBar.setProgress(0);
			
		} else if (view == maxButton) {
			
			onProgressChanged(seekBar, 100, false);
			seekBar.setProgress(100);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.brightness);
		
		brightnessText = (TextView) findViewById(R.id.tvBright);
		
		autoCheck = (CheckBox) findViewById(R.id.cbAuto);
		
		minButton = (Button) findViewById(R.id.btnMin);
		maxButton = (Button) findViewById(R.id.btnMax);
		
		seekBar = (SeekBar) findViewById(R.id.sbBright);
		
		minButton.setOnClickListener(BrightnessControl.this);
		maxButton.setOnClickListener(BrightnessControl.this);
		
		autoCheck.setOnCheckedChangeListener(BrightnessControl.this);
		
		seekBar.setOnSeekBarChangeListener(BrightnessControl.this);
	}
	
	protected void onPause() {
		
		saveBrightness();
		
		super.onPause();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		brightnessText.setText(getString(R.string.brightness) + ": " + progress + "%");
		
		brightness = progress;
		
		// The Handler is created on the first change. Removing pending callbacks first means rapid
		// slider moves collapse into a single window update, 45 ms after the last move.
		if (handler == null) handler = new Handler();
		handler.removeCallbacks(BrightnessControl.this);
		handler.postAtTime(BrightnessControl.this, SystemClock.uptimeMillis() + 45);
		
		changed = true;
	}
	
	protected void onResume() {
		super.onResume();
		
		ContentResolver resolver = getContentResolver();
		
		// When unset, mode defaults to -1, which never equals automatic, so the checkbox starts
		// unchecked. Brightness defaults to 100 on the system scale, which is 8200/237 = 34%.
		int mode = Settings.System.getInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
		int value = Settings.System.getInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 100);
		
		brightness = value;
		
		brightnessText.setText(getString(R.string.brightness) + ": " + toPercent(value) + "%");
		seekBar.setProgress(toPercent(value));
		
		// If the checked state changes here, the already registered listener writes the mode back
		// to settings.
		autoCheck.setChecked(mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is re-read from the bar so that the final thumb position is what gets saved.
		brightness = seekBar.getProgress();
		
		saveBrightness();
	}
	
	public void run() {
		// The percent is applied as a 0–1 fraction, e.g. 50% → 136/255 ≈ 0.53; the layout params
		// object is fetched once and reused.
		int res = toSystemValue(brightness);
		
		if (params == null) params = getWindow().getAttributes();
		
		params.screenBrightness = res/255f;
		
		getWindow().setAttributes(params);
	}
	
}
