/*
 * Shows an upgrade screen with a store button and a promo-code button. The promo button opens the
 * key web page, and it is enabled and wired only while License.licensed is false.
 */
package com.jalterex.miniinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import unnamed.License;

public class ProControl extends Activity implements View.OnClickListener{
	
	private Button promoButton;

	public void onClick(View view) {
		
		if (view == findViewById(R.id.btnMarket)) {
			
			Uri marketUri = Uri.parse("market://details?id=com.jalterex.miniinfopro");
			
			startActivity(new Intent(Intent.ACTION_VIEW).setData(marketUri));
			
		} else if (view == findViewById(R.id.btnPromoCode)) {
			startActivity(new Intent(this, ProKeyWebView.class));
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        
		setContentView(R.layout.donate2);
		
		findViewById(R.id.btnMarket).setOnClickListener(ProControl.this);
		
		promoButton = ((Button) findViewById(R.id.btnPromoCode)); 
		
		// License state is read once at creation, so a license gained later shows only when the
		// screen is created again.
		if (License.licensed){ 
			promoButton.setEnabled(false);
		} else {
			promoButton.setEnabled(true);
			promoButton.setOnClickListener(ProControl.this);
		}
	}
}
