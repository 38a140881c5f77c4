/*
 * Shows an expandable help list with its first group open, plus a row of contact buttons. Each
 * button builds an intent: email, two web links, a store search, or a plain-text share through a
 * chooser. Each launch is wrapped so that a failure shows a toast. The image getter is exposed to
 * other classes through a static accessor.
 */
package com.jalterex.miniinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.Toast;

import unnamed.HelpImageGetter;
import unnamed.HelpListAdapter;

public class HelpControl2 extends Activity implements View.OnClickListener{
	
	/**
	 * Created with this activity instance and handed out by getImageGetter.
	 */
	private Html.ImageGetter imageGetter = new HelpImageGetter(HelpControl2.this);

	public static Html.ImageGetter getImageGetter(HelpControl2 activity) {
		
		return activity.imageGetter;
	}

	public void onClick(View view) {		
		Intent intent = new Intent();
		
		// Views are compared by identity against fresh findViewById lookups; a view that matches
		// none of them reaches the launch below with an empty intent.
		if (view == findViewById(R.id.btnEmail)) {
        	intent.setAction(android.content.Intent.ACTION_SENDTO);  
        	intent.putExtra(Intent.EXTRA_SUBJECT, "To Mini Info Team");  
        	intent.setData(Uri.parse("mailto:support@examplesoft.example"));
		} else if (view == findViewById(R.id.btnTwitter)) {
        	intent.setAction(Intent.ACTION_VIEW);
        	intent.setData(Uri.parse("http://twitter.com/examplesoft"));
		} else if (view == findViewById(R.id.btnWeb)) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.examplesoft.example/"));
		} else if (view == findViewById(R.id.btnOtherApps)) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:ExampleSoft"));
		} else if (view == findViewById(R.id.btnShare)) {
			// Share returns early: it launches through a chooser and skips the NEW_TASK flag and
			// the shared launch below.
			try {
				intent.setAction(Intent.ACTION_SEND);
	        	intent.setType("text/plain");
	        	intent.putExtra(Intent.EXTRA_SUBJECT, "Wow! Take a look at Mini Info for Android!");
	        	intent.putExtra(Intent.EXTRA_TEXT, "This system health manager is perfect and has a nice little widget too! http://bit.ly/lyxEt4");
				
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
				
				return;
				
			} catch (Exception e) {
				
				Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
				
				return;
			}
		}
		
		// NEW_TASK is added for every launch except share.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try {
			this.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        
		setContentView(R.layout.help2);
		
		HelpListAdapter adapter = new HelpListAdapter(this);
		
		ExpandableListView list = (ExpandableListView) findViewById(R.id.lvHelp);
		
		list.setAdapter(adapter);
		// The first group starts expanded.
		list.expandGroup(0);
		
		findViewById(R.id.btnEmail).setOnClickListener(HelpControl2.this);
		findViewById(R.id.btnTwitter).setOnClickListener(HelpControl2.this);
		findViewById(R.id.btnWeb).setOnClickListener(HelpControl2.this);
		findViewById(R.id.btnOtherApps).setOnClickListener(HelpControl2.this);
		findViewById(R.id.btnShare).setOnClickListener(HelpControl2.this);
	}
}
