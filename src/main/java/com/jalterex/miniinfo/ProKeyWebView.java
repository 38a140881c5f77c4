/*
 * Loads a license key web page in a WebView, with a timestamp from License as a query parameter. A
 * dialog that cannot be cancelled warns when no usable network is found, and page handling is
 * delegated to external client classes. Back closes the screen with result code -11111.
 */
package com.jalterex.miniinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import unnamed.OkDialogListener;
import unnamed.KeyWebViewClient;
import unnamed.KeyWebChromeClient;
import unnamed.License;

public class ProKeyWebView  extends Activity {
	
	private WebView webView;
	
	/**
	 * Returns true only for a connected, non-roaming active network; no active network, or
	 * roaming, gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            if(networkInfo != null && networkInfo.isRoaming()) return false;
            else return true;       
        }
        return false;
    } 

    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);		

        // The progress feature must be requested before setContentView, like any window feature.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        
        setContentView(R.layout.pkwebview);

        String URL = "https://licensekeys.example/index.jsp?ts="+ License.getTimestamp(this.getApplicationContext());

	    webView = (WebView)findViewById(R.id.pkwebview); 
        WebSettings webSettings = webView.getSettings();
        // JavaScript runs but cannot open windows by itself; with caching off, each visit fetches
        // the page again.
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setBuiltInZoomControls(true); 
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(0xffffffff);
        
        // The warning does not stop loading; the URL is still requested below.
        if (!isNetworkAvailable(this)) { 		
			AlertDialog ad = new AlertDialog.Builder(this).setTitle(getResources().getText(R.string.attention)).setMessage(getResources().getText(R.string.no_network)).setPositiveButton(R.string.OK, new OkDialogListener(this)).setCancelable(false).create();
			ad.show();
		}
        
        webView.loadUrl(URL);
        webView.setWebViewClient(new KeyWebViewClient(this));
        webView.setWebChromeClient(new KeyWebChromeClient(this));
	    
    }
    
    /**
     * Back is consumed: the activity finishes with result -11111 instead of the default, and other
     * keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		   if (keyCode == KeyEvent.KEYCODE_BACK) { 		
		          setResult(-11111);
		          finish(); 
		          return true; 		  
		        } 		   
		   return super.onKeyDown(keyCode, event);
    }
}
