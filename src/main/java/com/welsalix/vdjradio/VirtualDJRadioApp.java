/*
 * Launch screen that shows its own layout, then starts one of two main activities, chosen by the
 * device's isTablet boolean resource.
 */
package com.welsalix.vdjradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welsalix.vdjradio.activities.ActivityMain;
import com.welsalix.vdjradio.activities.ActivityMainPortrait;

public class VirtualDJRadioApp extends Activity 
{
	private static final String TAG							= "VDJR_APP";
	
	@Override
	protected void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virtualdjradio_app);

		// Instantiate a new Intent
		Intent mIntent									= new Intent(VirtualDJRadioApp.this, VirtualDJRadioApp.class);

		// Display the Main Activity according to device
		Boolean isTablet								= getResources().getBoolean(R.bool.isTablet);
		// True opens ActivityMain and false opens ActivityMainPortrait.
		if (isTablet == true)
		{  			
			mIntent										= new Intent(VirtualDJRadioApp.this, ActivityMain.class);
    	}
    	else
    	{
    		mIntent										= new Intent(VirtualDJRadioApp.this, ActivityMainPortrait.class);
    	}
		// No finish() follows, so this screen stays below the started one on the back stack.
		startActivityForResult(mIntent, 0);			
	}
}
