/*
 * Settings screen that writes each control's value to the shared preferences as soon as it
 * changes: the alert time index, alarm volume, temperature unit and alert point. The same
 * onBroadcast redraws the alert point, connection status and account labels, both on resume and
 * when a connection broadcast arrives. Connect, disconnect and account taps are passed on to the
 * activity.
 */
package com.solralio.thermometer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.babybear.thermometer.R;
import com.solralio.thermometer.BluetoothLeService;
import com.solralio.thermometer.util.MyUtils;

/**
 * The Settings tab; each value is stored in thermometer_sp under the key that its reader uses.
 */
public class SettingFragment extends BaseFragment implements OnClickListener,
		OnSeekBarChangeListener, OnItemSelectedListener, OnCheckedChangeListener {
	private TextView tv_point, tv_status, tv_account;
	private Button bt_connect;

	public SettingFragment() {
		listen(BluetoothLeService.ACTION_GATT_CONNECTED, BluetoothLeService.ACTION_GATT_CONNECTING,
				BluetoothLeService.ACTION_GATT_DISCONNECTED);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		tv_point = (TextView) view.findViewById(R.id.set_tv_point);
		tv_status = (TextView) view.findViewById(R.id.set_tv_status);
		tv_account = (TextView) view.findViewById(R.id.set_tv_account);
		bt_connect = (Button) view.findViewById(R.id.set_bt_connect);
		for (int id : new int[] { R.id.set_tv_account, R.id.set_bt_point_minus,
				R.id.set_bt_point_plus, R.id.set_bt_connect, R.id.set_bt_disconnect }) {
			view.findViewById(id).setOnClickListener(this);
		}
		Spinner time = (Spinner) view.findViewById(R.id.set_sp_time);
		// The default index 3 means 25 minutes (10 + 5 x 3).
		time.setSelection(sp.getInt("alert_time", 3));
		time.setOnItemSelectedListener(this);
		SeekBar volume = (SeekBar) view.findViewById(R.id.set_sb_volume);
		// The seek bar and radio group get their stored values before their listeners are set, so
		// restoring them writes nothing back.
		volume.setProgress(sp.getInt("alert_volume", 50));
		volume.setOnSeekBarChangeListener(this);
		RadioGroup unit = (RadioGroup) view.findViewById(R.id.set_rg_unit);
		// Any stored unit other than the Celsius string checks Fahrenheit.
		unit.check(MyUtils.getDefaultUnit(mActivity).equals(getString(R.string.celsius_unit))
				? R.id.set_rb_celsius : R.id.set_rb_fahrenheit);
		unit.setOnCheckedChangeListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.dismissMenu();
		mActivity.showBottom();
		onBroadcast(null);
	}

	@Override
	protected void onBroadcast(Intent intent) {
		tv_point.setText(getString(R.string.alert_point, MyUtils.getAlertPointDegreeString(mActivity)));
		tv_status.setText(connectStatus());
		String user = MyUtils.getdefaultUser(mActivity);
		tv_account.setText(user == null ? getString(R.string.no_account) : user);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_bt_point_minus:
		case R.id.set_bt_point_plus:
			// Kept in Celsius, in 0.1 degree steps.
			float point = sp.getFloat("alert_point", 37)
					+ (v.getId() == R.id.set_bt_point_plus ? 0.1f : -0.1f);
			// Rounding to tenths keeps float error from building up over repeated presses: 37 +
			// 0.1f times 10 rounds to 371, which is stored as 37.1.
			sp.edit().putFloat("alert_point", Math.round(point * 10) / 10f).commit();
			onBroadcast(null);
			break;
		case R.id.set_bt_connect:
			connect(bt_connect);
			break;
		case R.id.set_bt_disconnect:
			mActivity.disConnect();
			break;
		default:
			// Of the registered ids, only the account label is left, so this opens the account
			// center.
			mActivity.gotoAccountCenter(true);
		}
	}

	public void stopScan() {
		scanEnded(bt_connect);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every change is saved and applied at once on a 0 to 1 scale, so progress 50 gives 0.5.
		sp.edit().putInt("alert_volume", progress).commit();
		mActivity.setVolume(progress / 100f);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The index of the alert repeat time: 10 + 5 x index minutes.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		sp.edit().putInt("alert_time", position).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The unit is stored as its display string, the same one getDefaultUnit is compared with
		// in onCreateView; the labels are then redrawn.
		sp.edit().putString("temperature_unit", getString(checkedId == R.id.set_rb_celsius
				? R.string.celsius_unit : R.string.fahrenheit_unit)).commit();
		onBroadcast(null);
	}
}
