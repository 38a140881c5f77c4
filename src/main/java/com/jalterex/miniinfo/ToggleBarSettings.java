/*
 * Lets the user reorder the toggle-bar entries, turn them on or off, and check a license when the
 * screen opens. The entries live in the shared items list, shown through a ToggleAdapter.
 * loadItems fills the list from the "ToggleBarOrder" preferences, or from defaultOrder when
 * nothing is saved, and onPause writes it back in list order. The mover and remover listeners
 * reach the list and the adapter through the static getters. onCreate either checks a stored
 * license at once or starts an external license activity, whose reply is handled in
 * onActivityResult.
 */
package com.jalterex.miniinfo;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.jalterex.miniinfo.utilviews.TouchListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import unnamed.Constants;
import unnamed.License;
import unnamed.ToggleAdapter;
import unnamed.ToggleBarItemMover;
import unnamed.ToggleBarItemRemover;
import unnamed.ToggleItem;

public class ToggleBarSettings extends ListActivity implements CompoundButton.OnCheckedChangeListener
{
	
	/**
	 * Replaced by each loadItems call, so the reference returned by getAdapter changes after every
	 * reload.
	 */
	private ToggleAdapter adapter = null;
	/**
	 * Cleared and refilled in place by loadItems, so this same list object persists for the whole
	 * life of the activity.
	 */
	private ArrayList<ToggleItem> items = new ArrayList<ToggleItem>();

	/**
	 * Both listeners are given this activity so they can reach the list and the adapter through
	 * getAdapter and getItems.
	 */
	private ToggleBarItemMover dropListener = new ToggleBarItemMover(this);
	private ToggleBarItemRemover removeListener = new ToggleBarItemRemover(this);
	
	/**
	 * Fallback order used when nothing is saved; each name must match a name that iconFor compares
	 * against to get its own icon.
	 */
	static String defaultOrder = "Wifi,Bluetooth,GPS,Volume,Brightness,3G/Edge (APN),Airplane Mode,Auto rotation,Auto sync data,Screen timeout,Unlock Pattern,Mini Info Menu";

	/**
	 * Names are matched case-insensitively, and any unknown name falls back to the wifi icon, so
	 * an unexpected saved name still gets a drawable.
	 */
	static int iconFor (String item)
	{
		if(item.equalsIgnoreCase("Wifi"))
			return R.drawable.wifi;
		else if(item.equalsIgnoreCase("Bluetooth"))
			return R.drawable.blue;
		else if(item.equalsIgnoreCase("GPS"))
			return R.drawable.gps;
		else if(item.equalsIgnoreCase("Volume"))
			return R.drawable.volume;
		else if(item.equalsIgnoreCase("Brightness"))
			return R.drawable.bright;
		else if(item.equalsIgnoreCase("Airplane Mode"))
			return R.drawable.airplane;
		else if(item.equalsIgnoreCase("3G/Edge (APN)"))
			return R.drawable.apn;
		else if(item.equalsIgnoreCase("Auto sync data"))
			return R.drawable.autosync;
		else if(item.equalsIgnoreCase("Auto rotation"))
			return R.drawable.autorot;
		else if(item.equalsIgnoreCase("Screen timeout"))
			return R.drawable.timeout;
		else if(item.equalsIgnoreCase("Unlock Pattern"))
			return R.drawable.unlock;
		else if(item.equalsIgnoreCase("Mini Info Menu"))
			return R.drawable.menu;
		else 
			return R.drawable.wifi;
	}
	
	public static ToggleAdapter getAdapter(ToggleBarSettings a){
		return a.adapter;
	}
	
	public static ArrayList<ToggleItem> getItems(ToggleBarSettings a){
		return a.items;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	// Cleared first, so every path below, including a request code that doesn't match, leaves
    	// the flag false unless a valid key is found.
    	License.licensed = false;
    	
    	if(requestCode == Constants.requestCode)
    	{
			// If the called activity returned no intent, the upgrade message is shown and the flag
			// stays false.
			if(data == null)
			{
				Toast.makeText(getApplicationContext(), R.string.upgrade_to_pro, Toast.LENGTH_LONG).show();
    			License.licensed = false;
			}else
			{
				Bundle transmit = data.getExtras();
				String combination = transmit.getString("MBlahiBlah");
				
				//stores combination in preferences
				License.saveLicenseResponse(getApplicationContext(), combination);
				
				// The reply string was already saved above; only a result code equal to
				// License.expectedResultCode for this request lets its fields be parsed.
				if(resultCode == License.expectedResultCode(Constants.requestCode))
				{
					//the response fields are separated by |
					String[] filtered = TextUtils.split(combination, Pattern.quote("|"));
					// At least six fields are needed because index 5 is read, and field 3 must
					// equal "7", the version sent in onCreate; e.g. "a|b|c|7|e|K" passes but
					// "a|b|c|6|e|K" fails.
					if(filtered.length < 6 || !"7".equals(filtered[3]))
					{
	        			//incomplete response or wrong version
	        			License.licensed = false;
					}else
					{
						String locator = filtered[5];
						// The flag ends up as the result of License.isValidKey on field 5.
						License.licensed = License.isValidKey(locator);
	        			if(License.isValidKey(locator))
	        				License.licensed = true;
	        			else
	        				License.licensed = false;
					}
				}else
				{
					//any other result code leaves the app unlicensed
					License.licensed = false;
				}
			}
			// Items are reloaded after the reply so the list appears once licensing is settled;
			// the toast then reports the outcome.
			loadItems();
			if(License.licensed != true)
				Toast.makeText(this, R.string.con_desc_donate, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, R.string.need_restart, Toast.LENGTH_SHORT).show();
    	}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Each checkbox's tag must hold its row position as a numeric String, or parsing or the
		// cast fails here.
		int position = Integer.parseInt((String) buttonView.getTag());
		ToggleItem current = adapter.getItem(position);
		// Only the in-memory item changes; the new state reaches preferences at the next onPause.
		current.checked = isChecked;
	}
	
	private void loadItems()
	{
		SharedPreferences prefs = getSharedPreferences("ToggleBarOrder", 0);
		Map<String, ?> array = prefs.getAll();
		items.clear();
		
		if(array.size() > 0)
		{
			// Sorting the keys restores the saved order, since onPause writes a0..a9, b10..b19 and
			// c20..c29; the letter keeps b10 after a9, where a plain "10" would sort before "2".
			Set<String> s= new TreeSet<String>(array.keySet());
			Iterator<String> in = s.iterator();
			
			while(in.hasNext()){
				String k = in.next();
				//ToggleItem is the java object which holds the icon, name and boolean
				//whether it is checked or not
				String currentItem = array.get(k).toString();
				
				//a trailing ## marks a disabled toggle
				boolean enabled = !currentItem.contains("##");
				// Every "##" is removed, so "GPS##" becomes name "GPS" with enabled false.
				String currentName = currentItem.replaceAll("##", "");
				
				items.add(new ToggleItem(currentName, iconFor(currentName), enabled));
			}
			
			// Exactly eleven saved entries, one fewer than the twelve in defaultOrder, triggers
			// the append; any other count keeps the saved list unchanged.
			if(12 == (array.size()+1))//needs to change when adding/removing a toggle
				//saved order lacks the menu toggle, so it is appended
				items.add(new ToggleItem("Mini Info Menu", iconFor("Mini Info Menu"), true));
		}else
		{
			//nothing saved yet: default order, all toggles enabled
			String[] pieces = defaultOrder.split("[,]");
			for(int a = 0; a < pieces.length; a++)
				items.add(new ToggleItem(pieces[a], iconFor(pieces[a]), true));
		}
		// A new adapter is set after every reload so the list view shows the refilled items.
		adapter = new ToggleAdapter(this);
		setListAdapter(adapter);
	}
	
	@Override protected void onResume()
	{
		super.onResume();
		// Reloads from preferences each time the screen returns, showing what onPause last
		// committed.
		loadItems();
	}
	
	@Override protected void onPause()
	{
		SharedPreferences.Editor ed = getSharedPreferences("ToggleBarOrder", 
				0).edit();
		// Clearing first drops keys left by an earlier, longer list, so removed toggles don't come
		// back.
		ed.clear();
		
		for(int a = 0; a < items.size(); a++)
		{
			ToggleItem cur = items.get(a);
			// The letter prefix keeps keys sorting in list order, e.g. item 3 is "a3" and item 12
			// is "b12"; items past index 29 get no key and are not saved.
			if(a <= 9)
				ed.putString("a"+a, cur.name+(cur.checked ?  "" : "##"));
			else if(a >= 10 && a <= 19)
				ed.putString("b"+a, cur.name+(cur.checked ? "" : "##"));
			else if(a >= 20 && a < 30)
				ed.putString("c"+a, cur.name+(cur.checked ? "" : "##"));
		}
			
		// commit writes synchronously before the pause finishes, so the next loadItems reads the
		// new order.
		ed.commit();
		
		super.onPause();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.togglebarsettings);

    	// The layout's list must be a TouchListView, which passes drag and remove events to the
    	// two listeners.
    	TouchListView lv = (TouchListView) getListView();
    	lv.setDropListener(dropListener);
    	lv.setRemoveListener(removeListener);
    	
    	Uri ManageLicences = Uri.parse("JalterexMILicense://license.example");
        Intent LicCheck = new Intent("com.jalterex.miniinfopro.intent.action.LicenseCheck", ManageLicences);
        PackageManager pack = getPackageManager();
        
        // Asks whether any installed activity can handle the license-check intent.
        List<ResolveInfo> activityList = pack.queryIntentActivities(LicCheck, PackageManager.MATCH_DEFAULT_ONLY);

        if(activityList == null || activityList.size() <= 0)
        {
    		//no license app installed: check the previously stored license
            String[] prevLic = License.loadLicenseData(getApplicationContext());
            // Validates the two stored license fields locally, without the external activity.
            License.licensed = License.checkLicense(prevLic[0], prevLic[1], getApplicationContext());
    		
    		loadItems();
			if (License.licensed != true)
				Toast.makeText(this, R.string.con_desc_donate, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, R.string.need_restart, Toast.LENGTH_SHORT).show();
        }else{
    		// Derives the request code from the current time: millis modulo 8, plus 1, so it
    		// always lies between 1 and 8; e.g. a time ending in 13 gives 13 % 8 + 1 = 6.
    		// onActivityResult acts only on a reply with this code.
    		Constants.requestCode = (int) (((Constants.requestTime = System.currentTimeMillis())%8)+1);
    		LicCheck.putExtra("request_code", Constants.requestCode);
    		
            LicCheck.putExtra("version", "7");
            LicCheck.putExtra("package", "com.jalterex.miniinfopro");
            LicCheck.putExtra("more", License.getExtraData(getApplicationContext()));
            
            // The reply is handled in onActivityResult, which reloads the items and reports the
            // license state.
            startActivityForResult(LicCheck, Constants.requestCode);
        }
    }
}
