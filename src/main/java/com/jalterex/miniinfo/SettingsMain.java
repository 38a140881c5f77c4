/*
 * Shows a settings screen. On start it fills spinners, checkboxes and buttons from the default
 * SharedPreferences, and it commits each user change straight back. Four action buttons open a
 * chooser of built-in actions or installed apps. The choice returns through onActivityResult,
 * where requestCode/10 gives the stage and requestCode%10 the slot. Color buttons open a palette
 * dialog whose swatches route back into onClick by their numeric tag. onCreate also asks an
 * external license checker, or reads stored license data, and updateProControls then enables or
 * disables the licensed-only controls.
 */
package com.jalterex.miniinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalterex.miniinfo.utilviews.MultiSelectListPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.ApnChoiceListener;
import unnamed.DiskGroupsSaveListener;
import unnamed.DiskGroupsChoiceListener;
import unnamed.License;
import unnamed.Constants;
import unnamed.ActionInfo;

/**
 * One object is the single listener for clicks, spinner selections and checkbox changes. Each
 * callback tells widgets apart by comparing the source view with the stored fields, so a new
 * widget needs both a field and a branch in the matching callback.
 */
public class SettingsMain extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Source of every stored value this screen reads when it restores widgets.
     */
    private SharedPreferences prefs;
    /**
     * One editor, created in onCreate, shared by the change handlers and handed out through
     * getPrefsEditor. Each handler here commits right after its put.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * False only while onStart fills widgets from preferences. onCheckedChanged and onItemSelected
     * return early then, so restored values are not written back as if the user had chosen them.
     */
    private boolean listenersEnabled = true;
    /**
     * Holds the palette dialog currently shown, so a later swatch click in onClick can dismiss it.
     */
    private AlertDialog dialog;
    
    private Button battActionButton;
    private Spinner battLeftSpinner;
    private Spinner battCenterSpinner;
    private Spinner battRightSpinner;
    private CheckBox battProgressCheck;
    private Button battColorButton;
    private CheckBox battTempCheck;
    
    private Button diskActionButton;
    private Spinner diskLeftSpinner;
    private Spinner diskCenterSpinner;
    private Spinner diskRightSpinner;
    private CheckBox diskProgressCheck;
    private Button diskColorButton;
    
    private Button sdActionButton;
    private Spinner sdLeftSpinner;
    private Spinner sdCenterSpinner;
    private Spinner sdRightSpinner;
    private CheckBox sdProgressCheck;
    private Button sdColorButton;
    
    private Button ramActionButton;
    
    private CheckBox cpuProgressCheck;
    private CheckBox ramProgressCheck;
    
    private Button toggleSettingsButton;
    private Button apnSettingsButton;
    private Button diskGroupsButton;
    /**
     * Checked state of the disk group dialog, one entry per item of set_diskgroupsvalues. onClick
     * rebuilds it from the stored hide list before each showing, and getDiskGroupChecked exposes
     * this same array to the dialog listeners.
     */
    private boolean[] diskGroupChecked = new boolean[]{true,false,false};
    
    private CheckBox clickCloseCheck;
    private CheckBox autoKillCheck;
    
    /**
     * Eight progress bar colors. A position here is also the tag of the matching palette button,
     * but the preference stores the color int itself, not the position.
     */
    public static final int[] colorPalette = new int [] {
        Color.parseColor("#FFCC33"), Color.RED, Color.BLUE, Color.parseColor("#7AF500"), Color.MAGENTA, Color.CYAN, Color.parseColor("#EEEEEE"), Color.BLACK
    };
    
    /**
     * Which color button opened the palette: 0 battery, 1 disk, 2 SD. It is read later, when a
     * swatch click arrives.
     */
    private int colorTarget;
      
    /**
     * Stored tokens, parallel by position to the entries of set_battchoices, so a spinner position
     * indexes here to get the value to save.
     */
    private ArrayList battValues;    
    /**
     * Same for the disk entries. The SD spinners share this list and the disk adapter.
     */
    private ArrayList diskValues;    
    
    private ArrayAdapter battAdapter, diskAdapter;
    
    /**
     * Lets listener classes built with this activity put values into the same editor the handlers
     * here commit.
     */
    public static SharedPreferences.Editor getPrefsEditor(SettingsMain main) {
        return main.prefsEditor;
    }
    
    /**
     * Returns the live array, so dialog listeners see and change the same checked states onClick
     * prepared.
     */
    public static boolean[] getDiskGroupChecked(SettingsMain main) {
        return main.diskGroupChecked;
    }
    
    /**
     * Builds the 28 dp rounded, black-outlined square shown on a color button from the color
     * stored under id. A missing key, a stored 0 or pure white all fall back to the first palette
     * color.
     */
    private GradientDrawable createColorSwatch(String id) {
        GradientDrawable drBg = new GradientDrawable();
        drBg.setCornerRadius(Constants.dpToPx(4, this.getResources()));
        drBg.setStroke(Constants.dpToPx(1, this.getResources()),Color.BLACK);
        drBg.setBounds(0, 0, Constants.dpToPx(28, this.getResources()), Constants.dpToPx(28, this.getResources()));
        
        int tmpColor = prefs.getInt(id,colorPalette[0]);
        if( tmpColor == 0 || tmpColor == Color.WHITE ) tmpColor = colorPalette[0];
        drBg.setColor(tmpColor);
        return drBg;
    }
    
    /**
     * Resolves the activity named by the intent's component into its label and a 32 dp icon.
     * Returns null when the package manager cannot find it, and callers then keep the button's
     * current text and icon.
     */
    private ActionInfo loadActionInfo(Intent actIntent) {
        ActionInfo actInfo = null;
        ComponentName pName = actIntent.getComponent();
        PackageManager pm = this.getPackageManager();
        ActivityInfo aInfo;
        String intName = null;
        
        aInfo = null;
        try {
            aInfo = pm.getActivityInfo(pName,0);
        } catch (PackageManager.NameNotFoundException nnfe) {
            aInfo = null;
        }        
        if( aInfo != null) {
            intName = aInfo.loadLabel(pm).toString();
            // Falls back to the activity's class name when no label text is available.
            if( intName == null ) intName = aInfo.name;
            Drawable intImg = aInfo.loadIcon(pm);
            intImg.setBounds(0,0,Constants.dpToPx(32, this.getResources()),Constants.dpToPx(32, this.getResources()));
            actInfo = new ActionInfo(intName,intImg);
        }
        return actInfo;
    }
    /**
     * Shows a reminder when unlicensed, then enables the three center spinners and the three color
     * buttons only when License.licensed is true. It runs after each license outcome in onCreate
     * and onActivityResult.
     */
    private void updateProControls() {
        if( License.licensed == false ) {
            Toast.makeText(this, R.string.need_pro, Toast.LENGTH_SHORT).show();
        }
        battCenterSpinner.setEnabled(License.licensed);
        diskCenterSpinner.setEnabled(License.licensed);
        sdCenterSpinner.setEnabled(License.licensed);
        battColorButton.setEnabled(License.licensed);
        diskColorButton.setEnabled(License.licensed);
        sdColorButton.setEnabled(License.licensed);
    }
    /**
     * Sets action button id (0 battery, 1 disk, 2 SD, 3 RAM) from a built-in action. With nothing
     * stored, the slot's own default label and icon are used. If the stored package is one of the
     * tokens batt, disk, sd or ram, that token's label and icon are used whatever the slot, so the
     * disk button can show the battery action.
     */
    private void restoreActionButton(int id) {
        String packageKey, label;
        int ico = -1;
        
        label = packageKey = "";
        if( id == 0 ) {
            packageKey = "battactionpackage";
            label = getString(R.string.batt_about);
            ico = R.drawable.batt2_big60;
        } else if( id == 1 ) {
            packageKey = "diskactionpackage";
            label = getString(R.string.disk_manage);
            ico = R.drawable.disk;
        } else if( id == 2 ) {
            packageKey = "sdactionpackage";
            label = getString(R.string.sd_manage);
            ico = R.drawable.sd;
        } else if( id == 3 ) {
            packageKey = "ramactionpackage";
            label = getString(R.string.ram_update);
            ico = R.drawable.ram;
        }
        // Once the key exists, the defaults passed below are never used; each test only compares
        // the stored token, ignoring case. Example: diskactionpackage = "ram" fails the first
        // three tests and shows the RAM label on the disk button.
        if( prefs.getString(packageKey, null) != null) {
            if( prefs.getString(packageKey,"batt").equalsIgnoreCase("batt") ) {
                label = getString(R.string.batt_about);
                ico = R.drawable.batt2_big60;
            } else if( prefs.getString(packageKey,"disk").equalsIgnoreCase("disk") ) {
                label = getString(R.string.disk_manage);
                ico = R.drawable.disk;
            } else if( prefs.getString(packageKey,"sd").equalsIgnoreCase("sd") ) {
                label = getString(R.string.sd_manage);
                ico = R.drawable.sd;
            } else if( prefs.getString(packageKey,"ram").equalsIgnoreCase("ram") ) {
                label = getString(R.string.ram_update);
                ico = R.drawable.ram;
            } else return; // a picked app: keep the label onStart loaded
        }
        // ico keeps the slot default when nothing is stored, so it stays -1 only for an id outside
        // 0 to 3.
        Drawable drIco = this.getResources().getDrawable(ico);
        drIco.setBounds(0,0,Constants.dpToPx(32, this.getResources()),Constants.dpToPx(32, this.getResources()));          
        if( id == 0 ) {
            battActionButton.setText(label);
            battActionButton.setCompoundDrawables(drIco, null, null, null);
        } else if( id == 1 ) {
            diskActionButton.setText(label);
            diskActionButton.setCompoundDrawables(drIco, null, null, null);
        } else if( id == 2 ) {
            sdActionButton.setText(label);
            sdActionButton.setCompoundDrawables(drIco, null, null, null);
        } else if( id == 3 ) {
            ramActionButton.setText(label);
            ramActionButton.setCompoundDrawables(drIco, null, null, null);
        }      
    }
    
    /**
     * Stores built-in action which (0 battery, 1 disk, 2 SD, 3 RAM) for slot idcode%10 and updates
     * that button at once. The same token goes into both the package and class keys, so onStart's
     * activity lookup finds nothing and restoreActionButton recognises the token instead.
     */
    private void saveActionChoice(int idcode, int which) {
        // A fresh editor rather than the shared one, so the commit at the end writes only these
        // two keys.
        SharedPreferences.Editor prefsEdit = prefs.edit();
        String choice, action;
        int ico;
        
        choice = action = "";
        ico = -1;
        if( which == 0 ) {
            choice = getString(R.string.batt_about);
            ico = R.drawable.batt2_big60;
            action = "batt";
        } else if( which == 1 ) {
            choice = getString(R.string.disk_manage);
            ico = R.drawable.disk;
            action = "disk";
        } else if( which == 2 ) {
            choice = getString(R.string.sd_manage);
            ico = R.drawable.sd;
            action = "sd";
        } else if( which == 3 ) {
            choice = getString(R.string.ram_update);
            ico = R.drawable.ram;
            action = "ram";
        }
        Drawable drIco = this.getResources().getDrawable(ico);
        drIco.setBounds(0,0,Constants.dpToPx(32, this.getResources()),Constants.dpToPx(32, this.getResources()));          

        // idcode is the request code from onClick, 10 to 13, so its last digit is the slot: 12 %
        // 10 = 2 updates the SD button.
        if( idcode%10 == 0 ) {
            battActionButton.setText(choice);
            battActionButton.setCompoundDrawables(drIco, null, null, null);
            prefsEdit.putString("battactionpackage", action);
            prefsEdit.putString("battactionclass", action);
        } else if( idcode%10 == 1 ) {
            diskActionButton.setText(choice);
            diskActionButton.setCompoundDrawables(drIco, null, null, null);
            prefsEdit.putString("diskactionpackage", action);
            prefsEdit.putString("diskactionclass", action);
        } else if( idcode%10 == 2 ) {
            sdActionButton.setText(choice);
            sdActionButton.setCompoundDrawables(drIco, null, null, null);
            prefsEdit.putString("sdactionpackage", action);
            prefsEdit.putString("sdactionclass", action);
        } else if( idcode%10 == 3 ) {
            ramActionButton.setText(choice);
            ramActionButton.setCompoundDrawables(drIco, null, null, null);
            prefsEdit.putString("ramactionpackage", action);
            prefsEdit.putString("ramactionclass", action);
        }
        prefsEdit.commit();
    }
    
    /**
     * Handles three kinds of result: 10 to 13 from the action chooser, 20 to 23 from the app
     * picker it can chain to, and the license checker's code. The license code is 1 to 8, so
     * requestCode/10 is 0 for it and it never hits the first two branches. Action results other
     * than RESULT_OK change nothing, leaving the old choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle dataBundle;
        String couch;
        
        if( requestCode/10 == 1 && resultCode == RESULT_OK ) {
            String allAppsTitle = this.getResources().getString(R.string.allapplications);
            String battTitle = this.getResources().getString(R.string.batt_about);
            String diskTitle = this.getResources().getString(R.string.disk_manage);
            String sdTitle = this.getResources().getString(R.string.sd_manage);
            String ramTitle = this.getResources().getString(R.string.ram_update);
            
            // The chooser returns the chosen entry's title, matched against the same strings
            // onClick put in EXTRA_SHORTCUT_NAME. A title matching none of them saves nothing.
            String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            if( allAppsTitle != null && allAppsTitle.equals(title) ) {
                // All applications chains to a second picker over launcher activities, keeping the
                // slot digit. Example: 11 from the disk button becomes 21.
                Intent pickIntent = new Intent(Intent.ACTION_MAIN,null);
                pickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                Intent picker = new Intent(Intent.ACTION_PICK_ACTIVITY);
                picker.putExtra(Intent.EXTRA_INTENT, pickIntent);
                startActivityForResult(picker,20 + requestCode%10);
            } else if( battTitle != null && battTitle.equals(title) )
                saveActionChoice(requestCode,0);
            else if( diskTitle != null && diskTitle.equals(title) )
                saveActionChoice(requestCode,1);
            else if( sdTitle != null && sdTitle.equals(title) )
                saveActionChoice(requestCode,2);
            else if( ramTitle != null && ramTitle.equals(title) )
                saveActionChoice(requestCode,3);            
        } else if( requestCode/10 == 2 && resultCode == RESULT_OK ) {
            // The picked app comes back as data's component. Its package and class are saved so
            // onStart can rebuild the button through loadActionInfo.
            ComponentName pName = data.getComponent();
            PackageManager pm = this.getPackageManager();
            ActivityInfo aInfo = null;
            String intName;
            try {
                aInfo = pm.getActivityInfo(pName,0);
            } catch (PackageManager.NameNotFoundException nnfe) {
                aInfo = null;
            }        
            if( aInfo != null) {
                intName = aInfo.loadLabel(pm).toString();
                if( intName == null ) intName = aInfo.name;
                
                Intent.ShortcutIconResource iconRes = new Intent.ShortcutIconResource();
                iconRes.packageName = aInfo.packageName;
                try {
                    Resources rez = pm.getResourcesForApplication(iconRes.packageName);
                    iconRes.resourceName = rez.getResourceName(aInfo.getIconResource());
                } catch (PackageManager.NameNotFoundException nnfe) {
                    // resource name stays unset
                } catch (Resources.NotFoundException nfe) {
                    // resource name stays unset
                }
                Drawable intImg = aInfo.loadIcon(pm);
                intImg.setBounds(0,0,Constants.dpToPx(32, this.getResources()),Constants.dpToPx(32, this.getResources()));
                // Same slot digit as the first stage: 23 updates the RAM button.
                if( requestCode%10 == 0 ) {
                    battActionButton.setText(intName);
                    battActionButton.setCompoundDrawables(intImg, null, null, null);
                    
                    prefsEditor.putString("battactionpackage", pName.getPackageName());
                    prefsEditor.putString("battactionclass", pName.getClassName());
                } else if( requestCode%10 == 1 ) {
                    diskActionButton.setText(intName);
                    diskActionButton.setCompoundDrawables(intImg, null, null, null);

                    prefsEditor.putString("diskactionpackage", pName.getPackageName());
                    prefsEditor.putString("diskactionclass", pName.getClassName());
                } else if( requestCode%10 == 2 ) {
                    sdActionButton.setText(intName);
                    sdActionButton.setCompoundDrawables(intImg, null, null, null);

                    prefsEditor.putString("sdactionpackage", pName.getPackageName());
                    prefsEditor.putString("sdactionclass", pName.getClassName());
                } else if( requestCode%10 == 3 ) {
                    ramActionButton.setText(intName);
                    ramActionButton.setCompoundDrawables(intImg, null, null, null);

                    prefsEditor.putString("ramactionpackage", pName.getPackageName());
                    prefsEditor.putString("ramactionclass", pName.getClassName());
                }
                prefsEditor.commit();                
                
            }
        } else if( requestCode == Constants.requestCode ) {
            // No data means the checker gave no answer, so the user is told to upgrade and the
            // licensed-only controls go off.
            if( data == null ) {
                Toast.makeText(getApplicationContext(), R.string.upgrade_to_pro, Toast.LENGTH_LONG).show();
                License.licensed = false;  
            } else {
                dataBundle = data.getExtras();
                couch = dataBundle.getString("MBlahiBlah");
                // The raw response is saved whatever the result code, before it is checked.
                License.saveLicenseResponse(getApplicationContext(), couch);

                // Only the result code that License expects for this request code can license the
                // app; any other code leaves it unlicensed.
                if( resultCode == License.expectedResultCode(Constants.requestCode) ) {
                    // Pattern.quote is needed because TextUtils.split takes a regular expression,
                    // where a bare | would match the empty string. The response needs at least six
                    // fields, with field 3 equal to 7, the version sent in onCreate; field 5 is
                    // the key. Example: a|b|c|7|e|k gives six fields and checks k.
                    String[] licArr = TextUtils.split( couch, Pattern.quote("|") );
                    if( licArr.length >= 6 && "7".equals(licArr[3]) ) {

                        couch = licArr[5];
                        License.licensed = License.isValidKey(couch);

                        if (License.isValidKey(couch) == true) {
                            License.licensed = true;
                        } else {
                            License.licensed = false;
                        }
                    } else {
                        //account for error in license string
                        License.licensed = false; 
                    }
                } else {
                    if( resultCode != -99 && resultCode != -999 ) {
                        "//this line means the app is licenced".length();
                    }
                    License.licensed = false;
                } 
            }
            // Runs for every license outcome, so the controls and the reminder match the final
            // License.licensed.
            updateProControls();
        }
    }

    /**
     * Saves a checkbox's new state under its key and commits at once, but does nothing while
     * onStart restores. A box with no branch still reaches the commit, which then writes nothing
     * new.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if( listenersEnabled == false ) return;
        if( buttonView == battProgressCheck ) prefsEditor.putBoolean("battprogress", isChecked);
        else if(buttonView == battTempCheck ) prefsEditor.putBoolean("batttempunit", isChecked);
        else if(buttonView == diskProgressCheck ) prefsEditor.putBoolean("diskprogress", isChecked);
        else if(buttonView == sdProgressCheck ) prefsEditor.putBoolean("sdprogress", isChecked);
        else if(buttonView == ramProgressCheck ) prefsEditor.putBoolean("ramprogress", isChecked);
        else if(buttonView == cpuProgressCheck ) prefsEditor.putBoolean("cpuprogress", isChecked);
        else if(buttonView == clickCloseCheck ) prefsEditor.putBoolean("click",isChecked);
        else if(buttonView == autoKillCheck ) prefsEditor.putBoolean("autoclose",isChecked);
        prefsEditor.commit();
    }

    @Override
    public void onClick(View v) {
        // A tag of -2 marks an action button and -1 a color button. Numeric tags 0 to 7 are the
        // palette swatches made in createColorPickerDialog. The settings, APN and disk group
        // buttons are told apart by identity.
        if( v.getTag().equals("-2") ) {
            Bundle extras = new Bundle();
            // Titles and icons go in as parallel lists, with index 0 being All applications.
            // onActivityResult matches the returned title against these same strings.
            ArrayList<String> shortcutNames = new ArrayList<String>();
            shortcutNames.add(getString(R.string.allapplications));
            shortcutNames.add(getString(R.string.batt_about));
            shortcutNames.add(getString(R.string.disk_manage));
            shortcutNames.add(getString(R.string.sd_manage));
            shortcutNames.add(getString(R.string.ram_update));
            extras.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);

            ArrayList<Intent.ShortcutIconResource> shortcutIcons = new ArrayList<Intent.ShortcutIconResource>();
            shortcutIcons.add(Intent.ShortcutIconResource.fromContext(this, R.drawable.gearapp));
            shortcutIcons.add(Intent.ShortcutIconResource.fromContext(this, R.drawable.batt2_big60));
            shortcutIcons.add(Intent.ShortcutIconResource.fromContext(this, R.drawable.disk));
            shortcutIcons.add(Intent.ShortcutIconResource.fromContext(this,R.drawable.sd));
            shortcutIcons.add(Intent.ShortcutIconResource.fromContext(this,R.drawable.ram));
        
            extras.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcons);
            Intent picker = new Intent(Intent.ACTION_PICK_ACTIVITY);
            Intent pickIntent = new Intent(Intent.ACTION_ALL_APPS);
            picker.putExtra(Intent.EXTRA_INTENT, pickIntent);
            picker.putExtras(extras);
            // Request code is 10 plus the slot: battery 10, disk 11, SD 12, RAM 13.
            if( v == battActionButton )
                startActivityForResult(picker,10);
            else if( v == diskActionButton )
                startActivityForResult(picker,11);
            else if( v == sdActionButton )
                startActivityForResult(picker,12);
            else if( v == ramActionButton )
                startActivityForResult(picker,13);                
        } else if( v.getTag().equals("-1") ) {
            // The target is remembered because the swatch click arrives later through this same
            // method.
            if( v == battColorButton ) colorTarget = 0;
            else if( v == diskColorButton ) colorTarget = 1;
            else if( v == sdColorButton ) colorTarget = 2;
            
            // The dialog is kept so the swatch branch below can dismiss it.
            dialog = createColorPickerDialog().create();
            dialog.show();
        } else if( v == toggleSettingsButton ) {
            Intent toggleSettings = new Intent(this,ToggleBarSettings.class);
            startActivity(toggleSettings);
        } else if( v == apnSettingsButton ) {
            // Current values of the two APN options, defaulting to true and false, shown as
            // checked items. ApnChoiceListener handles each toggle.
            boolean[] choices = new boolean[]{true,false};
            choices[0] = prefs.getBoolean("apnmms", true);
            choices[1] = prefs.getBoolean("apnrestore", false);
            new AlertDialog.Builder(this)
                .setMultiChoiceItems(R.array.set_apn_screenchoices, choices, new ApnChoiceListener(this) )
                .setPositiveButton(R.string.OK,null)
                .create().show();
        } else if( v == diskGroupsButton ) {
            // Every entry is cleared first because the array is reused across showings and only
            // groups found in the hide list are set back to true.
            for(int i = 0; i < diskGroupChecked.length; i++ ) diskGroupChecked[i] = false;  
            String showhide = prefs.getString("disk_show_hide",null);
            // The stored hide list is split by MultiSelectListPreference. Each value is trimmed
            // and matched to its position in set_diskgroupsvalues, and values matching no group
            // are skipped.
            String[] hideArr = MultiSelectListPreference.splitValues(showhide);
            String[] groupChoices = this.getResources().getStringArray(R.array.set_diskgroupsvalues);
            if( hideArr != null )
                for(int i = 0; i < hideArr.length; i++) {
                    showhide = hideArr[i].trim();
                    for( int j = 0; j < groupChoices.length; j++ )
                        if( groupChoices[j].equals(showhide) ) {
                            diskGroupChecked[j] = true;
                            break;
                        }
                }
            // Toggles go to DiskGroupsChoiceListener, and OK hands the group values to
            // DiskGroupsSaveListener. Close has no listener.
            new AlertDialog.Builder(this)
                .setMultiChoiceItems(R.array.set_diskgroupschoices, diskGroupChecked, new DiskGroupsChoiceListener(this) )
                .setPositiveButton(R.string.OK, new DiskGroupsSaveListener(this,groupChoices))
                .setNegativeButton(R.string.close, null)
                .create().show();
        } else {
            // Any other click is a palette swatch, so the open palette is closed and the tag, 0 to
            // 7, indexes colorPalette. Example: tag 3 stores colorPalette[3] for the button named
            // by colorTarget.
            dialog.dismiss();
            int whichOne = Integer.parseInt(v.getTag().toString());
            
            // Same swatch shape as createColorSwatch, but built from the chosen color directly
            // instead of from preferences.
            GradientDrawable drBg = new GradientDrawable();
            drBg.setColor(colorPalette[whichOne]);
            drBg.setCornerRadius(Constants.dpToPx(4, this.getResources()));
            drBg.setStroke(Constants.dpToPx(1, this.getResources()),Color.BLACK);
            drBg.setBounds(0, 0, Constants.dpToPx(28, this.getResources()), Constants.dpToPx(28, this.getResources()));
            

            if( colorTarget == 0 ) {
                battColorButton.setCompoundDrawables(drBg, null, null, null);
                prefsEditor.putInt("batt_progcolor", colorPalette[whichOne]);
            } else if( colorTarget == 1 ) {
                diskColorButton.setCompoundDrawables(drBg, null, null, null);
                prefsEditor.putInt("disk_progcolor", colorPalette[whichOne]);
            } else if( colorTarget == 2 ) {
                sdColorButton.setCompoundDrawables(drBg, null, null, null);
                prefsEditor.putInt("sd_progcolor", colorPalette[whichOne]);
            }
            prefsEditor.commit();
            Toast.makeText(this, R.string.need_restart, Toast.LENGTH_SHORT).show();
        }        
    }

    /**
     * Looks up every widget and registers this activity as its listener, then starts a license
     * request. Listeners exist before onStart restores values, which is why onStart mutes them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingsmain);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Created once here and kept for the activity's lifetime.
        prefsEditor = prefs.edit();
        
        battActionButton = (Button)findViewById(R.id.btnBattAction);
        battLeftSpinner = (Spinner)findViewById(R.id.spnBattLeft);
        battCenterSpinner = (Spinner)findViewById(R.id.spnBattCenter);
        battRightSpinner = (Spinner)findViewById(R.id.spnBattRight);
        battProgressCheck = (CheckBox)findViewById(R.id.cbBattProg);
        battColorButton = (Button)findViewById(R.id.btnBattProgColor);
        battTempCheck = (CheckBox) findViewById(R.id.cbBattTemp);
        
        diskActionButton = (Button)findViewById(R.id.btnDiskAction);
        diskLeftSpinner = (Spinner)findViewById(R.id.spnDiskLeft);
        diskCenterSpinner = (Spinner)findViewById(R.id.spnDiskCenter);
        diskRightSpinner = (Spinner)findViewById(R.id.spnDiskRight);
        diskProgressCheck = (CheckBox)findViewById(R.id.cbDiskProg);
        diskColorButton = (Button)findViewById(R.id.btnDiskProgColor);
        
        sdActionButton = (Button)findViewById(R.id.btnSDAction);
        sdLeftSpinner = (Spinner)findViewById(R.id.spnSDLeft);
        sdCenterSpinner = (Spinner)findViewById(R.id.spnSDCenter);
        sdRightSpinner = (Spinner)findViewById(R.id.spnSDRight);
        sdProgressCheck = (CheckBox)findViewById(R.id.cbSDProg);
        sdColorButton = (Button)findViewById(R.id.btnSDProgColor);

        ramActionButton = (Button)findViewById(R.id.btnRamAction);

        cpuProgressCheck = (CheckBox)findViewById(R.id.cbCpuProg);
        ramProgressCheck = (CheckBox)findViewById(R.id.cbRamProg);

        toggleSettingsButton = (Button)findViewById(R.id.btnTogSet);
        apnSettingsButton = (Button)findViewById(R.id.btnApnSet);
        diskGroupsButton = (Button)findViewById(R.id.btnDiskGroups);

        clickCloseCheck = (CheckBox)findViewById(R.id.cbClickClose);
        autoKillCheck = (CheckBox)findViewById(R.id.cbAutoKill);

        battActionButton.setOnClickListener(this);
        battLeftSpinner.setOnItemSelectedListener(this);
        battCenterSpinner.setOnItemSelectedListener(this);
        battRightSpinner.setOnItemSelectedListener(this);
        battProgressCheck.setOnCheckedChangeListener(this);
        battColorButton.setOnClickListener(this);
        battTempCheck.setOnCheckedChangeListener(this);
        
        diskActionButton.setOnClickListener(this);
        diskLeftSpinner.setOnItemSelectedListener(this);
        diskCenterSpinner.setOnItemSelectedListener(this);
        diskRightSpinner.setOnItemSelectedListener(this);
        diskProgressCheck.setOnCheckedChangeListener(this);
        diskColorButton.setOnClickListener(this);
        
        sdActionButton.setOnClickListener(this);
        sdLeftSpinner.setOnItemSelectedListener(this);
        sdCenterSpinner.setOnItemSelectedListener(this);
        sdRightSpinner.setOnItemSelectedListener(this);
        sdProgressCheck.setOnCheckedChangeListener(this);
        sdColorButton.setOnClickListener(this);

        ramActionButton.setOnClickListener(this);
        
        cpuProgressCheck.setOnCheckedChangeListener(this);
        ramProgressCheck.setOnCheckedChangeListener(this);
 
        toggleSettingsButton.setOnClickListener(this);
        apnSettingsButton.setOnClickListener(this);
        diskGroupsButton.setOnClickListener(this);
        clickCloseCheck.setOnCheckedChangeListener(this);
        autoKillCheck.setOnCheckedChangeListener(this);

        // Check for a compatible license checker.
        Uri uri = Uri.parse("MILicense://license.example");
        // The check runs only if an activity in the pro package answers this action and URI;
        // otherwise stored license data decides.
        Intent checkIntent = new Intent("com.jalterex.miniinfopro.intent.action.LicenseCheck", uri);
        checkIntent.setPackage("com.jalterex.miniinfopro");
        final PackageManager pm = this.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps != null && apps.size() > 0)
        {
            Constants.requestTime = System.currentTimeMillis();
            // The code is 1 + milliseconds % 8, so 1 to 8. Example: a time ending in 013 gives 13
            // % 8 = 5, so the code is 6. Kept in Constants so onActivityResult and
            // License.expectedResultCode see the same value; staying below 10 keeps it apart from
            // the action codes.
            Constants.requestCode = (int) (1 + Constants.requestTime % 8);
            checkIntent.putExtra("request_code", Constants.requestCode); 
            // Version 7 is the value the response's field 3 must match in onActivityResult.
            checkIntent.putExtra("version", "7");
            checkIntent.putExtra("package", "com.jalterex.miniinfopro");

            String more = License.getExtraData(getApplicationContext());
            checkIntent.putExtra("more", more);
            startActivityForResult(checkIntent, Constants.requestCode ); 
        } else {
            // With no checker, the first two stored license values decide, and the controls update
            // at once instead of after a result.
            String[] arr = License.loadLicenseData(getApplicationContext());

            License.licensed = License.checkLicense(arr[0], arr[1], getApplicationContext());
            updateProControls();
        }

    }
    /**
     * Builds a 300 by 200 dp dialog of 48 dp color buttons, four to a row; with eight colors the
     * third row stays empty. Each button's tag is its palette position as a string, and this
     * activity is its listener, so the click lands in onClick's final branch.
     */
    private AlertDialog.Builder createColorPickerDialog() {
        LinearLayout rootLayoutV = new LinearLayout(this);
        rootLayoutV.setOrientation(LinearLayout.VERTICAL);
        LinearLayout rootLayoutH1 = new LinearLayout(this);
        rootLayoutH1.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout rootLayoutH2 = new LinearLayout(this);
        rootLayoutH2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout rootLayoutH3 = new LinearLayout(this);
        rootLayoutH3.setOrientation(LinearLayout.HORIZONTAL);
        rootLayoutV.setLayoutParams(new LinearLayout.LayoutParams(
                Constants.dpToPx(300, getResources()), Constants.dpToPx(200, getResources()))
                );
        
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(Constants.dpToPx(48, getResources()), Constants.dpToPx(48, getResources()));
        // -1 is MATCH_PARENT; each row fills the width inside a 12 dp margin.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(-1, -1); 
        int margin = Constants.dpToPx(12, getResources());
        llParams.setMargins(margin, margin, margin, margin); 
        
        // -2 is WRAP_CONTENT with weight 1, so the cells in a row share its width equally and
        // center their button.
        LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(-2,-2,1);
        
        LinearLayout tmpLayout;
        
        for( int i = 0; i < colorPalette.length; i++ ) {
            tmpLayout = new LinearLayout(this);
            tmpLayout.setLayoutParams(lpLayout);
            tmpLayout.setGravity(Gravity.CENTER);
            
            Button colorView = new Button(this);
            colorView.setTag(""+i);
            colorView.setLayoutParams(tvParams);
            colorView.setOnClickListener(this);
            colorView.setBackgroundColor(colorPalette[i]);
            tmpLayout.addView(colorView);
            // The position picks the row: 0 to 3 first, 4 to 7 second, 8 to 11 third. Any palette
            // entry beyond 11 would be left out of the dialog.
            if( i >= 0 && i < 4 ) 
                rootLayoutH1.addView(tmpLayout);
            else if( i >= 4 && i < 8 )
                rootLayoutH2.addView(tmpLayout);
            else if( i >= 8 && i < 12 )
                rootLayoutH3.addView(tmpLayout);            
        }
        
        rootLayoutV.addView(rootLayoutH1,llParams);
        rootLayoutV.addView(rootLayoutH2,llParams);
        rootLayoutV.addView(rootLayoutH3,llParams);
        
        // Returned as a builder; onClick creates and keeps the dialog itself.
        AlertDialog.Builder bldr = new AlertDialog.Builder(this)
        .setTitle(R.string.set_progress)
        .setView(rootLayoutV);
        return bldr;
    }
    


    /**
     * Saves the value at the selected position of the list parallel to the spinner's entries and
     * commits. Battery spinners use battValues; disk and SD spinners use diskValues. Does nothing
     * while onStart restores.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if( listenersEnabled == false ) return;
        if( parent == battLeftSpinner ) {
            prefsEditor.putString("batt_left", (String) battValues.get(position));
        } else if( parent == battCenterSpinner ) {
            prefsEditor.putString("batt_center", (String) battValues.get(position));
        } else if( parent == battRightSpinner ) {
            prefsEditor.putString("batt_right", (String) battValues.get(position));
        } else if( parent == diskLeftSpinner ) {
            prefsEditor.putString("disk_left", (String) diskValues.get(position));
        } else if( parent == diskCenterSpinner ) {
            prefsEditor.putString("disk_center", (String) diskValues.get(position));
        } else if( parent == diskRightSpinner ) {
            prefsEditor.putString("disk_right", (String) diskValues.get(position));
        } else if( parent == sdLeftSpinner ) {
            // SD spinners share the disk adapter, so their positions index diskValues as well.
            prefsEditor.putString("sd_left", (String) diskValues.get(position));
        } else if( parent == sdCenterSpinner ) {
            prefsEditor.putString("sd_center", (String) diskValues.get(position));
        } else if( parent == sdRightSpinner ) {
            prefsEditor.putString("sd_right", (String) diskValues.get(position));
        }
        prefsEditor.commit();
    }

    /**
     * Losing a selection leaves the stored value as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }

    /**
     * Restores every widget from preferences each time the activity becomes visible, with the
     * change listeners muted, and unmutes them at the end. Value lists and adapters are rebuilt on
     * each call.
     */
    @Override
    protected void onStart() {
        super.onStart();
        listenersEnabled = false;
        battValues = new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.set_battvalues)));
        diskValues = new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.set_diskvalues)));
        
        battAdapter = ArrayAdapter.createFromResource(
                this, R.array.set_battchoices, android.R.layout.simple_spinner_item);
        battAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        battLeftSpinner.setAdapter(battAdapter);
        battCenterSpinner.setAdapter(battAdapter);
        battRightSpinner.setAdapter(battAdapter);
        
        // Each position comes from finding the stored token, or its default, in the value list.
        // Example: with nothing stored, batt_left selects the index of AVAILABLEPC in
        // set_battvalues.
        battLeftSpinner.setSelection(battValues.indexOf(prefs.getString("batt_left", "AVAILABLEPC")));
        battCenterSpinner.setSelection(battValues.indexOf(prefs.getString("batt_center", "TEMPERATURE")));
        battRightSpinner.setSelection(battValues.indexOf(prefs.getString("batt_right", "STATUS")));
        battProgressCheck.setChecked(prefs.getBoolean("battprogress", true));
        battTempCheck.setChecked(prefs.getBoolean("batttempunit", true));
        
        diskAdapter = ArrayAdapter.createFromResource(
                this, R.array.set_diskchoices, android.R.layout.simple_spinner_item);
        diskAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        diskLeftSpinner.setAdapter(diskAdapter);
        diskCenterSpinner.setAdapter(diskAdapter);
        diskRightSpinner.setAdapter(diskAdapter);
        diskLeftSpinner.setSelection(diskValues.indexOf(prefs.getString("disk_left", "AVAILABLE")));
        diskCenterSpinner.setSelection(diskValues.indexOf(prefs.getString("disk_center", "AVAILABLEPC")));
        diskRightSpinner.setSelection(diskValues.indexOf(prefs.getString("disk_right", "TOTAL")));
        diskProgressCheck.setChecked(prefs.getBoolean("diskprogress", true));
        
        sdLeftSpinner.setAdapter(diskAdapter);
        sdCenterSpinner.setAdapter(diskAdapter);
        sdRightSpinner.setAdapter(diskAdapter);
        sdLeftSpinner.setSelection(diskValues.indexOf(prefs.getString("sd_left", "AVAILABLE")));
        sdCenterSpinner.setSelection(diskValues.indexOf(prefs.getString("sd_center", "AVAILABLEPC")));
        sdRightSpinner.setSelection(diskValues.indexOf(prefs.getString("sd_right", "TOTAL")));
        sdProgressCheck.setChecked(prefs.getBoolean("sdprogress", true));
        
        cpuProgressCheck.setChecked(prefs.getBoolean("cpuprogress", false));
        ramProgressCheck.setChecked(prefs.getBoolean("ramprogress", true));

        clickCloseCheck.setChecked(prefs.getBoolean("click", false));
        autoKillCheck.setChecked(prefs.getBoolean("autoclose", false));
        
        // Swatches come from the stored colors, with the first palette color as fallback.
        battColorButton.setCompoundDrawables(createColorSwatch("batt_progcolor"), null, null, null);
        diskColorButton.setCompoundDrawables(createColorSwatch("disk_progcolor"), null, null, null);
        sdColorButton.setCompoundDrawables(createColorSwatch("sd_progcolor"), null, null, null);
        
        Intent tmpIntent = new Intent();
        ActionInfo actInfo;        
        // Defaults name this app's Init activity. With nothing stored, the button first gets that
        // activity's label and icon, then restoreActionButton replaces them with the slot default.
        // The one intent is reused because setClassName replaces its component each time.
        tmpIntent.setClassName(prefs.getString("battactionpackage", "com.jalterex.miniinfo"), prefs.getString("battactionclass", "com.jalterex.miniinfo.Init"));        
        if( ( actInfo = loadActionInfo(tmpIntent) ) != null ) {
            battActionButton.setText(actInfo.label);
            battActionButton.setCompoundDrawables(actInfo.icon, null, null, null);
        }
        
        tmpIntent.setClassName(prefs.getString("diskactionpackage", "com.jalterex.miniinfo"), prefs.getString("diskactionclass", "com.jalterex.miniinfo.Init"));        
        if( ( actInfo = loadActionInfo(tmpIntent) ) != null ) {
            diskActionButton.setText(actInfo.label);
            diskActionButton.setCompoundDrawables(actInfo.icon, null, null, null);
        }
        
        tmpIntent.setClassName(prefs.getString("sdactionpackage", "com.jalterex.miniinfo"), prefs.getString("sdactionclass", "com.jalterex.miniinfo.Init"));        
        if( ( actInfo = loadActionInfo(tmpIntent) ) != null ) {
            sdActionButton.setText(actInfo.label);
            sdActionButton.setCompoundDrawables(actInfo.icon, null, null, null);
        }

        tmpIntent.setClassName(prefs.getString("ramactionpackage", "com.jalterex.miniinfo"), prefs.getString("ramactionclass", "com.jalterex.miniinfo.Init"));        
        if( ( actInfo = loadActionInfo(tmpIntent) ) != null ) {
            ramActionButton.setText(actInfo.label);
            ramActionButton.setCompoundDrawables(actInfo.icon, null, null, null);
        }

        // Runs after the lookups, so built-in tokens and empty slots end with the built-in label
        // while a picked app keeps the label found above. Each slot has its own try, so a failure
        // on one does not stop the rest.
        try {
            restoreActionButton(0);
        } catch( Exception e ) {
            
        }
        try {
            restoreActionButton(1);
        } catch( Exception e ) {
            
        }
        try {
            restoreActionButton(2);
        } catch( Exception e ) {
            
        }
        try {
            restoreActionButton(3);
        } catch( Exception e ) {
            
        }
        // Only from here on are user changes saved again.
        listenersEnabled = true;
    }
}
