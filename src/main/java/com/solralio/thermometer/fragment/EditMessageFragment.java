/*
 * Edits a note on the temperature that NowShowTemperatureFragment stored in
 * MainFragmentActivity.mEditTemperature before opening this screen. Each camera photo is written
 * at once to the message folder, and its path is kept in paths. doOperation then stores the text,
 * the temperature and the joined paths as a message row through RecordDaoImpl.
 */
package com.solralio.thermometer.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.babybear.thermometer.R;
import com.solralio.thermometer.MainFragmentActivity;
import com.solralio.thermometer.db.Record;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.util.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * A note for MainFragmentActivity.mEditTemperature: text and camera photos, saved as a message.
 */
public class EditMessageFragment extends BaseFragment {
	private EditText et_info;
	private TextView tv_photos;
	private final ArrayList<String> paths = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit, container, false);
		((TextView) view.findViewById(R.id.edit_tv_temperature)).setText(MyUtils
				.getDefaultTemperatureAndUnit(mActivity, MainFragmentActivity.mEditTemperature));
		et_info = (EditText) view.findViewById(R.id.edit_et_info);
		tv_photos = (TextView) view.findViewById(R.id.edit_tv_photos);
		view.findViewById(R.id.edit_bt_photo).setOnClickListener(takePhoto);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.setMenu(R.drawable.op_save, R.string.edit_title);
		mActivity.dismissBottom();
	}

	@Override
	protected void onPhoto(Bitmap photo) {
		String dir = MyUtils.getMessageDirectoryPath();
		String name = System.currentTimeMillis() + "";
		// A path is kept only when the write succeeded, so the photo count shown matches the files
		// actually saved.
		if (save(photo, dir, name)) {
			paths.add(dir + "/" + name + ".png");
			tv_photos.setText(getString(R.string.photos, paths.size()));
		}
	}

	/**
	 * Saves the note; one with neither text nor photo is refused.
	 */
	@Override
	public void doOperation() {
		String info = et_info.getText().toString().trim();
		if (info.length() == 0 && paths.isEmpty()) {
			toast(R.string.empty_message);
			return;
		}
		long now = System.currentTimeMillis();
		Record record = new Record();
		// The id is the save time in milliseconds, which RecordDaoImpl casts to an integer to sort
		// a day's notes.
		record.setId(now + "");
		// DateFormat.format accepts a Number as milliseconds, and day and time come from the same
		// instant, so they always agree.
		record.setDay(new SimpleDateFormat("yyyy-MM-dd").format(now));
		record.setTime(new SimpleDateFormat("HH:mm").format(now));
		record.setUser(MyUtils.getdefaultUser(mActivity));
		record.setTemperature(MainFragmentActivity.mEditTemperature + "");
		record.setInfo(info);
		// Paths are joined with "_", so two photos give "<dir>/a.png_<dir>/b.png" and no photo
		// gives "".
		record.setImpath(TextUtils.join("_", paths));
		new RecordDaoImpl(mActivity).addRecord(record, true);
		mActivity.back();
	}
}
