/*
 * Shows the splash layout for 1.5 seconds, then opens MainFragmentActivity and finishes. Before
 * that, it resets the stored connection status to disconnected. saveNowData builds a temperature
 * record with a random time from the last ten days, stores it through RecordDaoImpl and keeps
 * NowShowTemperatureFragment's ten newest records.
 */
package com.solralio.thermometer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.babybear.thermometer.R;
import com.solralio.thermometer.db.Record;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;

import java.text.SimpleDateFormat;
import java.util.Random;

public class SplashActivity extends Activity {

	private SharedPreferences sp;
	private RecordDaoImpl recordImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		sp = getSharedPreferences(MainFragmentActivity.SP_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// commit writes synchronously, so MainFragmentActivity's onResume reads STATE_DISCONNECTED
		// afterwards.
		edit.putInt(BluetoothLeService.KEY_CONNECT_STATUS, BluetoothLeService.STATE_DISCONNECTED);
		edit.commit();
		recordImpl = new RecordDaoImpl(this);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent toMainIntent = new Intent();
				toMainIntent.setClass(SplashActivity.this,
						MainFragmentActivity.class);
				SplashActivity.this.startActivity(toMainIntent);
				// Finishing here removes the splash from the task, so Back on the main screen does
				// not return to it.
				SplashActivity.this.finish();
			}
		}, 1500);
	}

	@Override
	protected void onDestroy() {
		// Leaving during the splash cancels the pending main screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Handler mHandler = new Handler();

	private void addFakeData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 300; i++) {
					float temperature = 34 + (float) (Math.random() * 10);
					saveNowData(temperature);
				}
			}
		}).start();
	}

	public void saveNowData(float temperature) {
		// Clamps to 34–40: 41.3 becomes 40 and 33.5 becomes 34.
		if (temperature < 34) {
			temperature = 34;
		} else if (temperature > 40) {
			temperature = 40;
		}
		Random random = new Random();
		Record record = new Record();
		// random moment within the last ten days
		long curTime = System.currentTimeMillis()
				- random.nextInt(1000 * 60 * 60 * 24 * 10);

		// The id is the millisecond timestamp as text; two records with the same random moment
		// would share an id.
		record.setId(curTime + "");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		record.setDay(dateFormat.format(curTime));
		SimpleDateFormat hourMinFormat = new SimpleDateFormat("HH:mm");
		String time = hourMinFormat.format(curTime);
		record.setTime(time);
		record.setUser("aa");
		record.setTemperature(temperature + "");
		// Newest first; once an eleventh record is added, the oldest (last) one is dropped, so the
		// list holds ten.
		NowShowTemperatureFragment.mRecords.addFirst(record);
		recordImpl.addRecord(record, false);
		if (NowShowTemperatureFragment.mRecords.size() > 10) {
			NowShowTemperatureFragment.mRecords.removeLast();
		}
	}
}
