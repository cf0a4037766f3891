/*
 * History screen for one day's notes of the current account, starting on the day the fragment was
 * created. mDay holds the shown day across resumes. The arrows move it, and show re-queries the
 * notes and keeps them in notes, so a tap opens that note by id in HorizonMessageActivity. The
 * menu operation opens HorizonRecordActivity for the same day.
 */
package com.solralio.thermometer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.babybear.thermometer.R;
import com.solralio.thermometer.HorizonMessageActivity;
import com.solralio.thermometer.HorizonRecordActivity;
import com.solralio.thermometer.db.Record;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.util.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The History tab: one day's notes of the current account, today first.
 */
public class ShowRecordFragment extends BaseFragment implements OnClickListener,
		OnItemClickListener {
	/**
	 * Kept as a field, so returning to this tab shows the last chosen day rather than today.
	 */
	private final Calendar mDay = Calendar.getInstance();
	private TextView tv_day;
	private ListView lv;
	private List<Record> notes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_record, container, false);
		tv_day = (TextView) view.findViewById(R.id.record_tv_day);
		lv = (ListView) view.findViewById(R.id.record_lv);
		lv.setOnItemClickListener(this);
		view.findViewById(R.id.record_bt_prev).setOnClickListener(this);
		view.findViewById(R.id.record_bt_next).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.setMenu(R.drawable.op_chart, R.string.history_title);
		mActivity.showBottom();
		show();
	}

	private String day() {
		return new SimpleDateFormat("yyyy-MM-dd").format(mDay.getTime());
	}

	private void show() {
		tv_day.setText(day());
		// getMessageByDayAndUser takes user first, then day.
		notes = new RecordDaoImpl(mActivity).getMessageByDayAndUser(
				MyUtils.getdefaultUser(mActivity), day());
		List<String> lines = new ArrayList<String>();
		for (Record r : notes) {
			lines.add(r.getTime() + "  " + MyUtils.getDefaultTemperatureAndUnit(mActivity,
					Float.parseFloat(r.getTemperature())) + "  " + r.getInfo());
		}
		lv.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, lines));
	}

	@Override
	public void onClick(View v) {
		// Any button but prev moves forward; Calendar carries the change across months, so the
		// first of a month minus one day gives the last day of the previous month.
		mDay.add(Calendar.DAY_OF_MONTH, v.getId() == R.id.record_bt_prev ? -1 : 1);
		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// notes still matches the list's rows, because show rebuilds both together.
		startActivity(new Intent(mActivity, HorizonMessageActivity.class).putExtra("day", day())
				.putExtra("id", notes.get(position).getId()));
	}

	/**
	 * Charts the day's readings.
	 */
	@Override
	public void doOperation() {
		startActivity(new Intent(mActivity, HorizonRecordActivity.class).putExtra("day", day()));
	}
}
