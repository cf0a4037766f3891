/*
 * Shared base for the app's screens. It caches the hosting MainFragmentActivity and its
 * preferences in onAttach, and registers one receiver for the actions a subclass names. Camera
 * results and the menu operation are routed to hooks that subclasses override. Subclasses call
 * listen in their constructors, so the filter is full before the first onResume registers the
 * receiver; onPause unregisters it, so broadcasts sent while the screen is paused are not
 * received.
 */
package com.solralio.thermometer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.babybear.thermometer.R;
import com.solralio.thermometer.BluetoothLeService;
import com.solralio.thermometer.MainFragmentActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A content fragment of MainFragmentActivity. The menu bar's operation button runs doOperation;
 * broadcasts named with listen reach onBroadcast while the fragment is resumed.
 */
public abstract class BaseFragment extends Fragment {
	protected MainFragmentActivity mActivity;
	protected SharedPreferences sp;
	private final IntentFilter filter = new IntentFilter();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcast(intent);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainFragmentActivity) activity;
		sp = activity.getSharedPreferences(MainFragmentActivity.SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Must run before onResume, since the filter is read only there; actions added later take
	 * effect at the next resume.
	 */
	protected void listen(String... actions) {
		for (String action : actions) {
			filter.addAction(action);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same count check guards both register and unregister, so a fragment that listens to
		// nothing never calls unregisterReceiver.
		if (filter.countActions() > 0) {
			mActivity.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onPause() {
		if (filter.countActions() > 0) {
			mActivity.unregisterReceiver(receiver);
		}
		super.onPause();
	}

	protected void onBroadcast(Intent intent) {
	}

	public void doOperation() {
	}

	protected String connectStatus() {
		// The stored status, 0 by default, indexes the connect_status string array, so every
		// stored value must be a valid index into it.
		return getResources().getStringArray(R.array.connect_status)[sp.getInt(
				BluetoothLeService.KEY_CONNECT_STATUS, 0)];
	}

	/**
	 * Connects, or starts a scan and shows it on the button until scanEnded.
	 */
	protected void connect(Button button) {
		// The button changes only when mActivity.connect returns true; the subclass's stopScan
		// calls scanEnded to restore it.
		if (mActivity.connect()) {
			button.setEnabled(false);
			button.setText(R.string.scanning);
		}
	}

	protected void scanEnded(Button button) {
		button.setEnabled(true);
		button.setText(R.string.connect);
	}

	protected void toast(int resId) {
		Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A photo button's listener: asks the camera for a picture, which reaches onPhoto.
	 */
	protected final OnClickListener takePhoto = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Request code 1 is the only one used, and onActivityResult does not check it.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
		}
	};

	/**
	 * The camera's picture, from the result's "data" bitmap.
	 */
	protected void onPhoto(Bitmap photo) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture, or one with no extras, is ignored, so onPhoto only ever receives a
		// result's "data" bitmap.
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			onPhoto((Bitmap) data.getExtras().get("data"));
		}
	}

	/**
	 * Writes the bitmap as a PNG; false when the folder is missing or the write fails.
	 */
	protected boolean save(Bitmap bitmap, String dir, String name) {
		if (dir == null) {
			toast(R.string.no_storage);
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(dir + "/" + name + ".png");
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			toast(R.string.no_storage);
			return false;
		}
	}
}
