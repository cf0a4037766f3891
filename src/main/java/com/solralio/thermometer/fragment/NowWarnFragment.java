/*
 * Warning screen for a high temperature, built from the activity's current temperature and the
 * alert point when the view is created. It listens for no broadcasts, so the values are not
 * refreshed while it is shown. The stop button silences the alarm, clears KEY_GOTO_WARN and
 * returns to the Now tab.
 */
package com.solralio.thermometer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.babybear.thermometer.R;
import com.solralio.thermometer.BluetoothLeService;
import com.solralio.thermometer.MainFragmentActivity;
import com.solralio.thermometer.util.MyUtils;

/**
 * A high or dangerous temperature; stopping the alarm clears KEY_GOTO_WARN and returns to Now.
 */
public class NowWarnFragment extends BaseFragment implements OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_warn, container, false);
		// At 40 or above the dangerous text is shown, otherwise the high one; for example, 39.5
		// gives warn_high.
		float t = MainFragmentActivity.mCurTemperature;
		((TextView) view.findViewById(R.id.warn_tv_warn)).setText(t >= 40 ? R.string.warn_dangerous
				: R.string.warn_high);
		TextView temperature = (TextView) view.findViewById(R.id.warn_tv_temperature);
		temperature.setText(MyUtils.getDefaultTemperatureAndUnit(mActivity, t));
		temperature.setTextColor(MyUtils.getColorByTemperature(t));
		((TextView) view.findViewById(R.id.warn_tv_alert)).setText(getString(R.string.alert_point,
				MyUtils.getAlertPointDegreeString(mActivity)));
		view.findViewById(R.id.warn_bt_stop).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.setMenu(R.string.warn_title, false);
	}

	@Override
	public void onClick(View v) {
		// Only warn_bt_stop has this listener, so any click here stops the alarm.
		mActivity.sendBroadcast(new Intent(BluetoothLeService.ACTION_STOP_MEDIAPLAYER));
		sp.edit().putBoolean(BluetoothLeService.KEY_GOTO_WARN, false).commit();
		mActivity.gotoNow();
	}
}
