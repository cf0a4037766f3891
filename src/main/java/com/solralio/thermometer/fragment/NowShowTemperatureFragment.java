/*
 * Shows the live readings. A receiver for the service's data, connection and lost broadcasts
 * redraws the screen through onBroadcast. onResume calls the same method with an empty Intent, so
 * the fields show the activity's current values. Readings come from the shared mRecords list, and
 * the lost panel follows the KEY_SHOW_LOST preference. The connect button starts a scan, the stop
 * button silences the alarm, and the menu operation opens the note editor.
 */
package com.solralio.thermometer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.babybear.thermometer.R;
import com.solralio.thermometer.BluetoothLeService;
import com.solralio.thermometer.MainFragmentActivity;
import com.solralio.thermometer.db.Record;
import com.solralio.thermometer.util.MyUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The Now tab: the current temperature, battery, connection status and the last readings, and
 * the lost state while KEY_SHOW_LOST is set.
 */
public class NowShowTemperatureFragment extends BaseFragment implements OnClickListener {
	/**
	 * The last 10 readings, newest first; BluetoothLeService fills it.
	 */
	public static LinkedList<Record> mRecords = new LinkedList<Record>();

	private TextView tv_status, tv_temperature, tv_battery, tv_records;
	private Button bt_connect;
	private View ll_lost;

	public NowShowTemperatureFragment() {
		// Called in the constructor so BaseFragment's filter is filled before the first onResume.
		listen(BluetoothLeService.ACTION_DATA_AVAILABLE, BluetoothLeService.ACTION_GATT_CONNECTED,
				BluetoothLeService.ACTION_GATT_CONNECTING,
				BluetoothLeService.ACTION_GATT_DISCONNECTED, BluetoothLeService.WARN_SHOW_LOST);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_now, container, false);
		tv_status = (TextView) view.findViewById(R.id.now_tv_status);
		tv_temperature = (TextView) view.findViewById(R.id.now_tv_temperature);
		tv_battery = (TextView) view.findViewById(R.id.now_tv_battery);
		tv_records = (TextView) view.findViewById(R.id.now_tv_records);
		bt_connect = (Button) view.findViewById(R.id.now_bt_connect);
		ll_lost = view.findViewById(R.id.now_ll_lost);
		bt_connect.setOnClickListener(this);
		view.findViewById(R.id.now_bt_stop).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.setMenu(R.drawable.op_note, R.string.now_title);
		mActivity.showBottom();
		onBroadcast(new Intent());
	}

	@Override
	protected void onBroadcast(Intent intent) {
		// An intent without these extras, such as the empty one from onResume, falls back to the
		// activity's stored temperature and battery level.
		float t = intent.getFloatExtra(BluetoothLeService.TEMPRETURE_EXTRA_DATA,
				MainFragmentActivity.mCurTemperature);
		int battery = intent.getIntExtra(BluetoothLeService.POWER_EXTRA_DATA,
				MainFragmentActivity.mCurDianliang);
		tv_status.setText(connectStatus());
		// A temperature of exactly 0 is shown as "--"; a battery level of 0 or less leaves the
		// text empty.
		tv_temperature.setText(t == 0 ? "--" : MyUtils.getDefaultTemperatureAndUnit(mActivity, t));
		tv_temperature.setTextColor(MyUtils.getColorByTemperature(t));
		tv_battery.setText(battery > 0 ? getString(R.string.battery, battery) : "");
		StringBuilder lines = new StringBuilder();
		// Each record's temperature string is parsed as a float, so every entry in mRecords must
		// hold a number.
		for (Record r : new ArrayList<Record>(mRecords)) {
			lines.append(r.getTime()).append("  ").append(MyUtils.getDefaultTemperatureAndUnit(
					mActivity, Float.parseFloat(r.getTemperature()))).append('\n');
		}
		tv_records.setText(lines);
		ll_lost.setVisibility(sp.getBoolean(BluetoothLeService.KEY_SHOW_LOST, false) ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == bt_connect) {
			connect(bt_connect);
		} else {
			// Only the stop button reaches here. It sends the broadcast that stops the alarm
			// sound, then clears the flag and hides the panel at once rather than waiting for a
			// broadcast.
			mActivity.sendBroadcast(new Intent(BluetoothLeService.ACTION_STOP_MEDIAPLAYER));
			sp.edit().putBoolean(BluetoothLeService.KEY_SHOW_LOST, false).commit();
			ll_lost.setVisibility(View.GONE);
		}
	}

	public void stopScan() {
		scanEnded(bt_connect);
	}

	/**
	 * Opens the note editor for the current temperature.
	 */
	@Override
	public void doOperation() {
		// The current temperature is copied so the note keeps the value that was shown when the
		// editor opened.
		MainFragmentActivity.mEditTemperature = MainFragmentActivity.mCurTemperature;
		mActivity.gotoEditMessage();
	}
}
