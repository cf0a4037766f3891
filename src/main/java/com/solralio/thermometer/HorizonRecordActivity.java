/*
 * Plots one day's records for the default user on an XyView chart, starting with 15 records across
 * the x axis. The zoom buttons step showLevel between 1 and 3 and pass it to the chart. Back
 * dismisses the chart's progress indicator before finishing, and history opens
 * HorizonMessageActivity for the same day.
 */
package com.solralio.thermometer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.babybear.thermometer.R;
import com.solralio.thermometer.db.Record;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.util.MyUtils;
import com.solralio.thermometer.view.XyView;

import java.util.ArrayList;

public class HorizonRecordActivity extends BaseActivity implements
		OnClickListener {
	private XyView xy_chart;
	/**
	 * Kept between 1 and 3. Bigger lowers it and smaller raises it, so starting at 1, two presses
	 * of smaller give 3 and a third press keeps 3.
	 */
	private int showLevel = 1;
	private String day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are set up before super.onCreate, which runs last.
		setContentView(R.layout.hor_detail_records);
		findViewById(R.id.hor_record_im_back).setOnClickListener(this);
		findViewById(R.id.hor_record_im_bigger).setOnClickListener(this);
		findViewById(R.id.hor_record_im_smaller).setOnClickListener(this);
		findViewById(R.id.hor_record_im_history).setOnClickListener(this);
		xy_chart = (XyView) findViewById(R.id.hor_record_view_xy);
		Intent intent = getIntent();
		if(intent!=null){
			day = intent.getStringExtra("day");
			ArrayList<Record> records = new RecordDaoImpl(this)
					.getRecordsByDayAndUser(day,MyUtils.getdefaultUser(this));
			xy_chart.setXRecordNum(15);
			xy_chart.setData(records, 15);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hor_record_im_back:
			xy_chart.dismissPb();
			finish();
			break;
		case R.id.hor_record_im_history:
			Intent intent = new Intent();
			// Only the day is passed, so the message screen opens without a chosen record and does
			// not scroll.
			intent.putExtra("day",day);
			intent.setClass(this, HorizonMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.hor_record_im_bigger:
			if (showLevel > 1) {
				showLevel--;
			}
			xy_chart.setScaleLevel(showLevel);
			break;

		case R.id.hor_record_im_smaller:
			if (showLevel < 3) {
				showLevel++;
			}
			xy_chart.setScaleLevel(showLevel);
			break;
		}
	}

}
