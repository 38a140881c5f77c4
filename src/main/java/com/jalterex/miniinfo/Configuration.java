/*
 * Configures one home-screen widget instance: its background, layout style, text color, number of
 * buttons and the info type each button shows, with a live preview. onCreate wires the spinners to
 * external listener classes, starts a license check, and reads the widget id from the launching
 * intent, finishing at once if there is none. Results with request codes 100–199 are button picks:
 * each updates buttonIcons and redraws the preview. A result with Constants.requestCode is a
 * license reply and sets License.licensed. On OK the choices are saved to shared preferences under
 * keys that include the widget id, the result is set to OK and the update service is started.
 */
package com.jalterex.miniinfo;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.regex.Pattern;

import unnamed.License;
import unnamed.ConfigButtonListener;
import unnamed.WidgetSpinnerListener;
import unnamed.BgSpinnerListener;
import unnamed.TextColorSpinnerListener;
import unnamed.ButtonsSpinnerListener;
import unnamed.Constants;

public class Configuration extends Activity implements View.OnClickListener {

	/**
	 * Both arrays share the index order battery, disk, SD, RAM, CPU that onActivityResult assigns.
	 * Small icons are used on the config buttons and compact previews, big ones on the big preview
	 * style.
	 */
	public static int[] smallIcons = new int[] {R.drawable.batt2_small60, R.drawable.disk_small, R.drawable.sd_small, R.drawable.ram_small, R.drawable.cpu2_small};
	public static int[] bigIcons = new int[] {R.drawable.batt2_big60, R.drawable.disk, R.drawable.sd, R.drawable.ram, R.drawable.cpu2};
	
	/**
	 * Ten entries, one for each of the indices 0–9 that mapIconType accepts for backgrounds.
	 */
	public static int[] widgetBackgrounds = new int[] {R.drawable.wgbg_default, R.drawable.wgbg_glass, android.R.color.transparent, R.drawable.wgbg_light, R.drawable.wgbg_dark, R.drawable.wgbg_white, R.drawable.wgbg_black, R.drawable.wgbg_tinted_glass, R.drawable.wgbg_frosty_window, R.drawable.wgbg_and20};
	
	private Spinner bgSpinner, widgetSpinner, textColorSpinner, buttonsSpinner;
	private Button okButton, cancelButton;
	private TextView descText;
	private LinearLayout widgetBgLayout, buttonsLayout;
	
	/**
	 * Read and written only through the static isLicensed and setLicensed accessors; it is
	 * separate from the static License.licensed that onActivityResult sets.
	 */
	private boolean licensed = true;
	/**
	 * Info type for each of the five config buttons, indexed by button tag 0–4. It starts as one
	 * of each type in order, and entries are saved per visible button on OK.
	 */
	private int[] buttonIcons = new int[] {0, 1, 2, 3, 4};
	

    /**
     * Stays invalid unless the launching intent carries an id, in which case onCreate finishes.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
    private View.OnClickListener buttonListener = new ConfigButtonListener(this);
	private AdapterView.OnItemSelectedListener
		widgetListener = new WidgetSpinnerListener(this),
		bgListener = new BgSpinnerListener(this),
		textColorListener = new TextColorSpinnerListener(this),
		buttonsListener = new ButtonsSpinnerListener(this);
	
	private ArrayAdapter bgAdapter, tcAdapter, wgAdapter, btAdapter; 
	
	/**
	 * Maps a spinner position to a stored index. For widget style (a = 0), positions 0,1,2,3
	 * become 0,1,4,5, e.g. position 2 → 4. For background (a = 1), positions 0–9 pass through
	 * unchanged. Any other position or a gives 0.
	 */
	private static int mapIconType(int a, int iconType) { // a: 0 - widget | 1 bg
		
		int defInd = 0;
		
		if (a == 0) {
			
			switch(iconType) {
			
				case 0:
					defInd = 0;
					break;
					
				case 1:
					defInd = 1;
					break;
					
				case 2:
					defInd = 4;
					break;
					
				case 3:
					defInd = 5;
					break;
			}
						
		} else if (a == 1) {
			
			switch(iconType) {
			
				case 0:
					defInd = 0;
					break;
					
				case 1:
					defInd = 1;
					break;
					
				case 2:
					defInd = 2;
					break;
				
				case 3:
					defInd = 3;
					break;
					
				case 4:
					defInd = 4;
					break;
					
				case 5:
					defInd = 5;
					break;
					
				case 6:
					defInd = 6;
					break;
					
				case 7:
					defInd = 7;
					break;
					
				case 8:
					defInd = 8;
					break;
					
				case 9:
					defInd = 9;
					break;
			}
			
		}
		
		return defInd;
	}
	
	public static Button getOkButton(Configuration activity) {

		return activity.okButton;

	}
	
	@SuppressWarnings("deprecation")
	private void updatePreview(int buttons) {
		
		// Shows the config buttons tagged "0" up to buttons-1 and hides the rest, e.g. buttons = 3
		// leaves tags 0–2 visible.
		for (int i=0; i<5; i++) {
			
			int vis = View.VISIBLE;
			
			if (i >= buttons) vis = View.GONE;
			
			buttonsLayout.findViewWithTag(i+"").setVisibility(vis);
		}
		
		int tc;
		
		// The preview container is emptied and rebuilt on every call.
		LinearLayout layout = (LinearLayout) findViewById(R.id.bg);
		layout.removeAllViews();
		
		for (int i=0; i<buttons; i++) {
		
			try {
				// A fresh template is inflated for each slot. The variant tagged "0" to "3" that
				// matches the mapped style is moved into the preview, and the rest of the template
				// is discarded.
				ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.configpreviewitems, null);
				
				ViewGroup butt = null;
				
				boolean text = false, big = false;
				
				// Mapped style 1 uses big icons; styles 1 and 4 also color the secondary text
				// tagged "1002".
				if (mapIconType(0, widgetSpinner.getSelectedItemPosition()) == 0) {
					
	    				text = false;
	    				big  = false;
	    				
	    				butt = (ViewGroup) root.findViewWithTag("0");
		    			
				} else if (mapIconType(0, widgetSpinner.getSelectedItemPosition()) == 1) {
					
					text = true;
					big  = true;
					
					butt = (ViewGroup) root.findViewWithTag("1");
					
				} else if (mapIconType(0, widgetSpinner.getSelectedItemPosition()) == 4) {
					
					text = true;
					big  = false;
					
					butt = (ViewGroup) root.findViewWithTag("2");
					
				} else if (mapIconType(0, widgetSpinner.getSelectedItemPosition()) == 5) {

						text = false;
						big  = false;
						
						butt = (ViewGroup) root.findViewWithTag("3");

				}
				
				// Position 0 gives white main text with a light secondary color, position 1 black
				// with a dark one; any other position keeps the template colors.
				if (textColorSpinner.getSelectedItemPosition() == 0) {
					
					tc = Color.WHITE;
					
					((TextView) butt.findViewWithTag("1001")).setTextColor(tc);
					if (text) ((TextView) butt.findViewWithTag("1002")).setTextColor(Color.parseColor("#F0DC82"));
					
				} else if (textColorSpinner.getSelectedItemPosition() == 1) {
					
					tc = Color.BLACK;
					
					((TextView) butt.findViewWithTag("1001")).setTextColor(tc);
					if (text) ((TextView) butt.findViewWithTag("1002")).setTextColor(Color.parseColor("#804D00"));
					
				}
				
				ImageView image = (ImageView) butt.findViewWithTag("1000");
				
				// Slot i previews the info type chosen for config button i.
				Drawable d = getResources().getDrawable(big ? bigIcons[buttonIcons[i]] : smallIcons[buttonIcons[i]]);
				
				d.setBounds(0, 0, Constants.dpToPx(32, getResources()), Constants.dpToPx(32, getResources()));
				
				image.setImageDrawable(d);
				
				root.removeView(butt);
				layout.addView(butt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * tag is a request code whose last two digits are the button index, e.g. 102 → button 2. Only
	 * icon values 0–4 map to a drawable.
	 */
	@SuppressWarnings("deprecation")
	private void setButtonIcon(int tag, int icon, String title) {
				
		int resSmall = -1;

		if (icon == 0) resSmall = smallIcons[0];
		else if (icon == 1) resSmall = smallIcons[1];
		else if (icon == 2) resSmall = smallIcons[2];
		else if (icon == 3) resSmall = smallIcons[3];
		else if (icon == 4) resSmall = smallIcons[4];

		buttonIcons[tag%100] = icon;
		
		Drawable dsmall = getResources().getDrawable(resSmall);
		
		dsmall.setBounds(0, 0, Constants.dpToPx(32, getResources()), Constants.dpToPx(32, getResources()));
		
		Button button = (Button) buttonsLayout.findViewWithTag((tag%100) + "");

		button.setText(title);
		button.setCompoundDrawables(dsmall, null, null, null);
		
		// The buttons spinner is zero-based, so position 2 means three buttons.
		updatePreview(buttonsSpinner.getSelectedItemPosition()+1);
		
	}
	
	public static void updatePreviewFor(Configuration activity, int buttons) {
		
		activity.updatePreview(buttons);
		
	}
	
	/**
	 * Returns its argument so callers can set the flag and test it in one expression.
	 */
	public static boolean setLicensed(Configuration activity, boolean licensed) {

		activity.licensed = licensed;
		
		return licensed;
	}

	public static TextView getDescText(Configuration activity) {

		return activity.descText;

	}

	/**
	 * The result carries the widget id, as the app widget configure flow requires.
	 */
	private void setWidgetResult(int resultCode) {
    	
        Intent resultValue = new Intent();
        
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(resultCode, resultValue);
    }

	public static Spinner getButtonsSpinner(Configuration activity) {

		return activity.buttonsSpinner;
		
	}
	
	public static boolean isLicensed(Configuration activity) {
		
		return activity.licensed;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Codes 100–199 are button picks. The reply's shortcut name is matched against the five
		// localized titles to learn the chosen info type; an unmatched name changes nothing.
		if (requestCode/100 == 1 && resultCode == Activity.RESULT_OK) {
			
			String batteryTitle = getResources().getString(R.string.batt_title);
			String diskTitle = getResources().getString(R.string.disk_title);
			String sdTitle = getResources().getString(R.string.sd_title);
			String ramTitle = getResources().getString(R.string.ram);
			String cpuTitle = getResources().getString(R.string.cpu);
			
	        String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

			if (batteryTitle != null && batteryTitle.equals(title)) 
				setButtonIcon(requestCode, 0, batteryTitle);
			else if (diskTitle != null && diskTitle.equals(title)) 
				setButtonIcon(requestCode, 1, diskTitle);
			else if (sdTitle != null && sdTitle.equals(title)) 
				setButtonIcon(requestCode, 2, sdTitle);
			else if (ramTitle != null && ramTitle.equals(title)) 
				setButtonIcon(requestCode, 3, ramTitle);
			else if (cpuTitle != null && cpuTitle.equals(title)) 
				setButtonIcon(requestCode, 4, cpuTitle);
			
		} else if (requestCode == Constants.requestCode) {
			
	        // A license reply saves its raw data first. The key is then checked only when the
	        // result code matches License.expectedResultCode and the pipe-separated reply has at
	        // least six fields whose fourth is "7"; the sixth field goes to License.isValidKey.
	        if(data != null){
	        	String dataFromPro = data.getExtras().getString("MBlahiBlah");
	        	License.saveLicenseResponse(this.getApplicationContext(), dataFromPro);
	        	
	        	if (resultCode == License.expectedResultCode(Constants.requestCode)) {
	        		
	        		String[] proVarss = TextUtils.split(dataFromPro, Pattern.quote("|"));
	        		
	        		// the response has to carry the expected version and a unique ticket
	        		if(proVarss.length >=6 && "7".equals(proVarss[3])){
	        			
	        			String unique = proVarss[5];
	        			License.licensed = License.isValidKey(unique);
	        			if (License.isValidKey(unique)) {
	        				License.licensed = true;
	        			} else {
	        				License.licensed = false;
	        			}
	        		} else {
	        			License.licensed = false;
	        		}
	        		
	        	} else {
	        		
	        		if (resultCode != -99 && resultCode != -999) {
	        			"//this line means the app is licenced".length();
	        		}
	        		License.licensed = false;
	        	}
	        	
	        }
	        else {
	        	// Without data the user sees an upgrade message and the flag is cleared.
	        	Toast.makeText(getApplicationContext(), R.string.upgrade_to_pro, Toast.LENGTH_LONG).show();
	        	License.licensed = false;
				
	        }

		} else {
			
			// Any other result clears License.licensed, including a button pick that was not OK,
			// because 100–199 never equals the 1–8 license code.
			License.licensed = false;
			
		}
		
		widgetSpinner.setSelection(widgetSpinner.getSelectedItemPosition());
	}
	
	public void onClick(View view) {
		
		if (view == okButton) {
			
			SharedPreferences prefs = getSharedPreferences("miniinfoprefs", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = prefs.edit();
			
			// Keys append the widget id so each widget instance keeps its own settings, e.g. "wt2"
			// with id 7 → "wt27", and button 1 of that widget → "bt217".
			editor.putInt("bg2"+widgetId, mapIconType(1, bgSpinner.getSelectedItemPosition()));
			editor.putInt("wt2"+widgetId, mapIconType(0, widgetSpinner.getSelectedItemPosition()));
			
			// Only visible buttons are saved: spinner position p covers buttons 0 to p.
			for (int i=0; i<=buttonsSpinner.getSelectedItemPosition(); i++) 
				editor.putInt("bt2"+i+widgetId, buttonIcons[i]);
			
			editor.putInt("tc"+widgetId, textColorSpinner.getSelectedItemPosition());
			
			// commit writes the values before the update service is started below.
			editor.commit();
			
		    setWidgetResult(RESULT_OK);
			
	        startService(new Intent(this, BatteryWidget$UpdateService.class)); // Update widget
	        
			finish();
			
		} else if (view == cancelButton) {
			
			finish();
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuration2);

		bgSpinner = (Spinner) findViewById(R.id.ConSPBG);
		widgetSpinner = (Spinner) findViewById(R.id.ConSPWidget);
		textColorSpinner = (Spinner) findViewById(R.id.ConSPTC);
		buttonsSpinner = (Spinner) findViewById(R.id.ConSPButtons);
		okButton = (Button) findViewById(R.id.ConBtnOk);
		cancelButton = (Button) findViewById(R.id.ConBtnCancel);
		descText = (TextView) findViewById(R.id.ConTVDesc);
		widgetBgLayout = (LinearLayout) findViewById(R.id.ConWGBG);
		buttonsLayout = (LinearLayout) findViewById(R.id.LLButtons);
		
		widgetBgLayout.setBackgroundResource(R.drawable.wallpaper);

		bgSpinner.setOnItemSelectedListener(bgListener);
		widgetSpinner.setOnItemSelectedListener(widgetListener);
		textColorSpinner.setOnItemSelectedListener(textColorListener);
		buttonsSpinner.setOnItemSelectedListener(buttonsListener);
		okButton.setOnClickListener(Configuration.this);
		cancelButton.setOnClickListener(Configuration.this);
		
		bgAdapter = ArrayAdapter.createFromResource(this, R.array.con_bg, android.R.layout.simple_spinner_item);
		bgAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		bgSpinner.setAdapter(bgAdapter);
		
		wgAdapter = ArrayAdapter.createFromResource(this, R.array.con_wg, android.R.layout.simple_spinner_item);
		wgAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		widgetSpinner.setAdapter(wgAdapter);
		
		tcAdapter = ArrayAdapter.createFromResource(this, R.array.con_tc, android.R.layout.simple_spinner_item);
		tcAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		textColorSpinner.setAdapter(tcAdapter);

		btAdapter = ArrayAdapter.createFromResource(this, R.array.con_bt, android.R.layout.simple_spinner_item);
		btAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		buttonsSpinner.setAdapter(btAdapter);
		
		// Defaults to three buttons.
		buttonsSpinner.setSelection(2);
		
		// All five config buttons share one external click listener.
		for (int i=0; i<5; i++) buttonsLayout.findViewWithTag(i+"").setOnClickListener(buttonListener);
		
	    //licensing
		
		    Intent checkIntent = new Intent("com.jalterex.miniinfopro.intent.action.LicenseCheck",  Uri.parse("JalterexMILicense://vendor.example"));
		    PackageManager pm1 = getPackageManager();
			// If an activity for the license check action resolves, it is asked to check and reply
			// through onActivityResult; otherwise the saved license data is checked locally.
			List<ResolveInfo> rl = pm1.queryIntentActivities(checkIntent,     PackageManager.MATCH_DEFAULT_ONLY);
			if(rl!=null && rl.size()>0)
			{  
				Constants.requestTime = System.currentTimeMillis();
				// The current time modulo 8, plus one, gives 1–8, e.g. remainder 5 → 6, so the
				// code never collides with the 100–199 button pick codes.
				Constants.requestCode = (int) ((Constants.requestTime%8)+1);

				//Call the intent
		    	checkIntent.putExtra("request_code", Constants.requestCode);
		    	checkIntent.putExtra("version", "7");
		    	checkIntent.putExtra("package", "com.jalterex.miniinfopro");
		    	checkIntent.putExtra("more", License.getExtraData(this.getApplicationContext()));
		    	startActivityForResult(checkIntent, Constants.requestCode);
			} else {      
			    // The loaded array is read at index 0 as status and index 1 as ticket.
			    String[] proVarss =  License.loadLicenseData(this.getApplicationContext());

				String status = proVarss[0];
				String uniqueTicket = proVarss[1];
				License.licensed = License.checkLicense(status, uniqueTicket, getApplicationContext());					
			}
		
	    //end licensing
			
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    
	    if (extras != null) {
	        widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	    }
	    
	    // The result is CANCELED until OK is pressed, so leaving by back or Cancel reports no
	    // configured widget.
	    setWidgetResult(RESULT_CANCELED);
	    
	    // Without a widget id there is nothing to configure, so the activity closes.
	    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
	    	        
	        finish();
	    }
	}
}
