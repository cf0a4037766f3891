/*
 * Sends the user back to the main fragment activity whenever a warn or lost alert is pending. It
 * learns of alerts from broadcasts while resumed, or from flags in shared preferences checked on
 * each resume.
 */
package com.solralio.thermometer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

public class BaseActivity extends Activity {

	private SharedPreferences sp;
	private IntentFilter filter;
	
	// Returns to the main screen when a warning or lost event is broadcast
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			gotoMainActivity();
		}
	};
	
	private void gotoMainActivity(){
		Intent in = new Intent(this, MainFragmentActivity.class);
		startActivity(in);
		// finish() drops this screen from the back stack, so Back does not return to it.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sp = getSharedPreferences(MainFragmentActivity.SP_NAME, MODE_PRIVATE);
		filter = new IntentFilter();
		filter.addAction(BluetoothLeService.WARN_GOTO_WARN);
		filter.addAction(BluetoothLeService.WARN_SHOW_LOST);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		registerReceiver(receiver, filter);
		// The flags catch alerts raised while paused, when no receiver was registered; either
		// being true redirects.
		boolean goto_warn = sp.getBoolean(BluetoothLeService.KEY_GOTO_WARN, false);
		boolean show_lost = sp.getBoolean(BluetoothLeService.KEY_SHOW_LOST, false);
		if(goto_warn || show_lost){
			gotoMainActivity();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
		// Pairs with the registration in onResume, so broadcasts are handled only while in the
		// foreground.
		unregisterReceiver(receiver);
		super.onPause();
	}
}
