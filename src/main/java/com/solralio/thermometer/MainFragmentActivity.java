/*
 * Runs the main screen of a BLE thermometer app. On create it starts BluetoothLeService, checks
 * for Bluetooth LE support and opens the current-temperature fragment. Fragments call back into
 * the activity for navigation, title-bar setup, scanning, connecting and sound playback. A scan
 * started through connect ends either on the first device whose lowercased name equals the literal
 * in mLeScanCallback, which stores its address and broadcasts a connect request, or after
 * SCAN_PERIOD. The end of the scan is passed through mHandler to the shown current-temperature or
 * settings fragment. Connection status, alert volume and warning flags are read from the SP_NAME
 * shared preferences.
 */
package com.solralio.thermometer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.babybear.thermometer.R;
import com.solralio.thermometer.fragment.AddAccountFragment;
import com.solralio.thermometer.fragment.BaseFragment;
import com.solralio.thermometer.fragment.EditMessageFragment;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.fragment.NowWarnFragment;
import com.solralio.thermometer.fragment.SettingFragment;
import com.solralio.thermometer.fragment.ShowAccountFragment;
import com.solralio.thermometer.fragment.ShowRecordFragment;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.PromptManager;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Hosts a single content fragment in main_ll_content and switches it with replaceMainFragment. It
 * keeps its own back list (backFragmentList) instead of using the fragment manager's back stack.
 */
public class MainFragmentActivity extends FragmentActivity implements
		OnClickListener {
	private ImageView back, operation, history, now, setting;
	private LinearLayout bottom;
	private TextView title;
	private RelativeLayout menu;

	/**
	 * Index 0 is the most recent entry: replaceMainFragment pushes with addFirst and back() pops
	 * index 0. A fragment already in the list is removed before it is pushed again, so it appears
	 * at most once.
	 */
	public LinkedList<BaseFragment> backFragmentList = new LinkedList<BaseFragment>();

	private FragmentManager fragmentManager;
	/**
	 * Fragments looked up by class simple name before a new one is created
	 */
	public HashMap<String, BaseFragment> mFragments = new HashMap<String, BaseFragment>();

	public boolean isFirstIn;

	public static float mCurTemperature;

	/**
	 * mConnectStatus is reloaded from shared preferences on every onResume and defaults to
	 * STATE_DISCONNECTED.
	 */
	public static int mConnectStatus, mCurDianliang;

	/**
	 * Null until a scan finds the device or saved state restores it. While it is null, connect()
	 * scans; once it is set, connect() broadcasts a connect request.
	 */
	public String mDeviceAddress;
	public static final String DEVICEADDRESS = "DEVICEADDRESS";

	private IntentFilter filter;

	private SharedPreferences sp;
	public static final String SP_NAME = "thermometer_sp";

	public static float mEditTemperature;

	public long mAlertTime;

	private BluetoothAdapter mBluetoothAdapter;
	private static final int REQUEST_ENABLE_BT = 1;

	/**
	 * Milliseconds, so a scan runs for at most 10 seconds.
	 */
	private static final long SCAN_PERIOD = 10000;

	private static boolean isBinded;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("deviceAddress", mDeviceAddress);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main);
		sp = this.getSharedPreferences(SP_NAME, MODE_PRIVATE);
		// The stored volume is an integer percent, defaulting to 50, so 50 becomes 0.5f and 80
		// becomes 0.8f for both channels in playVoice.
		float volume = sp.getInt("alert_volume",
				50) / 100f;
		setVolume(volume);
		initView();
		Intent in = new Intent(MainFragmentActivity.this,
				BluetoothLeService.class);
		startService(in);
		// Only these two actions reach receiver, which is registered in onResume and unregistered
		// in onPause.
		filter = new IntentFilter();
		filter.addAction(BluetoothLeService.WARN_GOTO_WARN);
		filter.addAction(BluetoothLeService.WARN_SHOW_LOST);
		super.onCreate(savedInstanceState);
		initBluetooth();
		fragmentManager = getSupportFragmentManager();
		// The title bar stays hidden until a fragment calls one of the setMenu overloads, which
		// make it visible.
		menu.setVisibility(View.INVISIBLE);
		// savedInstanceState is null on a fresh start, and the address is taken only when one was
		// saved.
		if (savedInstanceState != null) {
			if (savedInstanceState.getString("deviceAddress") != null) {
				mDeviceAddress = savedInstanceState.getString("deviceAddress");
			}
		}
		gotoNow();
	}

	/**
	 * Starts at full volume (1) and is overwritten in onCreate from the stored percent.
	 */
	public float mCurWarnVolume = 1;

	public void setVolume(float volume) {
		mCurWarnVolume = volume;
	}

	/**
	 * Each call creates its own MediaPlayer, released when playback completes, so sounds from
	 * repeated calls can overlap.
	 */
	public void playVoice(int rawid) {
		MediaPlayer mp = MediaPlayer.create(this, rawid);
		mp.setVolume(mCurWarnVolume, mCurWarnVolume);
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}

	/**
	 * If either the BLE feature or the adapter is missing, a toast is shown and the activity is
	 * finished.
	 */
	private void initBluetooth() {
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		// 初始化蓝牙
		// 首先我们要创建bluetoothManager对象并初始化bluetoothAdapter对象
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// 如果返回为空，说明蓝牙不可用
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}

	@Override
	protected void onResume() {
		// 使能蓝牙
		if (!mBluetoothAdapter.isEnabled()) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
		mConnectStatus = sp.getInt(
				BluetoothLeService.KEY_CONNECT_STATUS, BluetoothLeService.STATE_DISCONNECTED);
		registerReceiver(receiver, filter);
		LogUtil.e(TAG, "onResume:gotoWarn}"
				+ sp.getBoolean(BluetoothLeService.KEY_GOTO_WARN,
						false));
		// KEY_GOTO_WARN takes precedence over KEY_SHOW_LOST. When neither flag is set, the
		// fragment already shown stays.
		if (sp.getBoolean(BluetoothLeService.KEY_GOTO_WARN, false)) {
			gotoWarn();
		} else if (sp.getBoolean(
				BluetoothLeService.KEY_SHOW_LOST, false)) {
			gotoNow();
		}
		super.onResume();
	}

	private void gotoWarn() {
		replaceMainFragment(NowWarnFragment.class, true);
	}

	// 用户操作使能蓝牙对话框
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// 用户拒绝了使能
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_CANCELED) {
			finish();
			return;
		}
		// Any result other than a cancelled enable request goes to the default handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While the activity is paused, these broadcasts are not received. onResume reads the two
		// preference flags with the same names instead.
		unregisterReceiver(receiver);
		scanLeDevice(false);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With this filter, any other action is WARN_SHOW_LOST, which leads back to the
			// current-temperature screen.
			if (intent.getAction()
					.equals(BluetoothLeService.WARN_GOTO_WARN)) {
				gotoWarn();
			} else {
				gotoNow();
			}
		}
	};

	/**
	 * With enable true, a stop is scheduled SCAN_PERIOD (10 s) later, replacing an earlier scan's
	 * pending stop, and then the scan starts.
	 * With false, the scan stops without notifying any fragment.
	 */
	public void scanLeDevice(final boolean enable) {
		if (enable) {
			// 一段时间后停止搜索
			mHandler.removeCallbacks(stopScanTask);
			mHandler.postDelayed(stopScanTask = new Runnable() {
				@Override
				public void run() {
					// stopScan then posts STOPSCAN, so the shown fragment is told only after the
					// adapter has stopped scanning.
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					stopScan();
				}
			}, SCAN_PERIOD);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private Runnable stopScanTask;

	/**
	 * Message code that mHandler acts on; no other code is handled.
	 */
	private final int STOPSCAN = 10;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STOPSCAN) {
				// Only a current-temperature or settings fragment in main_ll_content is told; any
				// other fragment gets nothing.
				Fragment findFragmentById = fragmentManager
						.findFragmentById(R.id.main_ll_content);
				if (findFragmentById instanceof NowShowTemperatureFragment) {
					NowShowTemperatureFragment fragment = (NowShowTemperatureFragment) findFragmentById;
					fragment.stopScan();
				} else if (findFragmentById instanceof SettingFragment) {
					SettingFragment fragment = (SettingFragment) findFragmentById;
					fragment.stopScan();
				}
			}
		}
	};

	private void stopScan() {
		mHandler.sendEmptyMessage(STOPSCAN);
	}

	private String mDeviceName;

	private String TAG = "MainFragmentActivity";

	private LeScanCallback mLeScanCallback = new LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// The name is lowercased before comparing, so any case variant of the literal matches,
			// for example all upper case.
			if (device.getName() != null
					&& "techtion".equals(device.getName().toLowerCase())) {
				// （必须为 techtion）
				mDeviceName = device.getName();
				mDeviceAddress = device.getAddress();
				LogUtil.e(TAG, "\ufffd\u04b5\ufffd\ufffd\u8c78\ufffd\ufffd" + mDeviceName);
				// mDeviceAddress is now set, so connect() broadcasts the request instead of
				// scanning again. The pending stopScanTask still fires later and notifies the
				// fragment.
				connect();
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	};

	/**
	 * Broadcasts a connect request for the known device address, or starts a
	 * scan on a background thread when no address is known yet.
	 * 
	 * @return true if a scan was started
	 */
	public boolean connect() {
		if (mDeviceAddress == null) {
			// scanLeDevice only posts to mHandler, which was created with the activity on the main
			// thread, so the delayed stop runs there even though the scan starts from this thread.
			new Thread() {
				@Override
				public void run() {
					scanLeDevice(true);
				}
			}.start();
		} else {
			Intent intent = new Intent(
					BluetoothLeService.ACTION_CONNECTE_DEVICE);
			intent.putExtra(DEVICEADDRESS, mDeviceAddress);
			sendBroadcast(intent);
		}
		// True means a scan was started; false means a connect broadcast was sent.
		return mDeviceAddress == null ? true : false;
	}

	public void disConnect() {
		// No address is attached; the service decides which connection to close.
		sendBroadcast(new Intent(BluetoothLeService.ACTION_DISCONNECTE_DEVICE));
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.main_im_back);
		history = (ImageView) findViewById(R.id.main_im_history);
		now = (ImageView) findViewById(R.id.main_im_now);
		operation = (ImageView) findViewById(R.id.main_im_operation);
		setting = (ImageView) findViewById(R.id.main_im_setting);
		bottom = (LinearLayout) findViewById(R.id.main_ll_bottom);
		menu = (RelativeLayout) findViewById(R.id.main_ll_menu);
		title = (TextView) findViewById(R.id.main_tv_title);

		back.setOnClickListener(this);
		history.setOnClickListener(this);
		operation.setOnClickListener(this);
		setting.setOnClickListener(this);
		now.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_im_back:
			back();
			break;
		case R.id.main_im_operation:
			// The operation button's action belongs to whichever BaseFragment is currently in
			// main_ll_content.
			BaseFragment fragment = (BaseFragment) fragmentManager
					.findFragmentById(R.id.main_ll_content);
			fragment.doOperation();
			break;
		case R.id.main_im_history:
			gotoRecords();
			break;
		case R.id.main_im_now:
			gotoNow();
			break;
		case R.id.main_im_setting:
			gotoSetting();
			break;
		default:
			break;
		}
	}

	public void back() {
		// When nothing is left to go back to, the exit dialog is shown instead of leaving the
		// activity.
		if (backFragmentList.size() > 0) {
			// Only the class of the removed entry is used. replaceMainFragment shows an instance
			// from mFragments or a new one, not this object. It is not re-added to the list.
			BaseFragment previous = backFragmentList.remove(0);
			replaceMainFragment(previous.getClass(), false);
		} else {
			PromptManager.showExitDialog(this);
		}
	}

	public void replaceMainFragment(Class<? extends BaseFragment> clazz,
			boolean isAddBack) {
		replaceMainFragment(clazz, isAddBack, true);
	}

	public void gotoEditMessage() {
		replaceMainFragment(EditMessageFragment.class, true);
	}

	public void gotoRecords() {
		now.setSelected(false);
		history.setSelected(true);
		setting.setSelected(false);
		// Tab switches add no back entry and use no animation; only the selected tab icon changes.
		replaceMainFragment(ShowRecordFragment.class, false, false);
	}

	public void gotoSetting() {
		dismissMenu();
		now.setSelected(false);
		history.setSelected(false);
		setting.setSelected(true);
		replaceMainFragment(SettingFragment.class, false, false);
	}

	public void dismissMenu() {
		menu.setVisibility(View.GONE);
	}

	public void setMenu(int operationImageRid, int titleRid) {
		// -1 means "no operation": both the operation and back buttons are hidden. Any other value
		// is used as an image resource.
		if (operationImageRid == -1) {
			operation.setVisibility(View.INVISIBLE);
			back.setVisibility(View.INVISIBLE);
		} else {
			operation.setVisibility(View.VISIBLE);
			operation.setImageResource(operationImageRid);
			back.setVisibility(View.VISIBLE);
		}
		menu.setVisibility(View.VISIBLE);
		title.setText(getString(titleRid));
	}

	public void setMenu(int operationImageRid, String strTitle) {
		if (operationImageRid == -1) {
			operation.setVisibility(View.INVISIBLE);
			back.setVisibility(View.INVISIBLE);
		} else {
			operation.setVisibility(View.VISIBLE);
			back.setVisibility(View.VISIBLE);
			operation.setImageResource(operationImageRid);
		}
		menu.setVisibility(View.VISIBLE);
		title.setText(strTitle);
	}

	public void gotoNow() {
		now.setSelected(true);
		history.setSelected(false);
		setting.setSelected(false);
		replaceMainFragment(NowShowTemperatureFragment.class, false, false);
	}

	/**
	 * Replaces the content fragment with one of the given class, unless it is
	 * already shown.
	 */
	public void replaceMainFragment(Class<? extends BaseFragment> clazz,
			boolean needAddToBack, boolean needAnim) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		BaseFragment toFragment = null;
		Fragment curFragment = fragmentManager
				.findFragmentById(R.id.main_ll_content);

		// Classes are compared by simple name. When they match, an empty transaction is committed
		// and the back list is untouched.
		if (curFragment != null
				&& curFragment.getClass().getSimpleName()
						.equals(clazz.getSimpleName())) {// 如果准备进入的fragment与当前相同
		} else {
			if (mFragments.containsKey(clazz.getSimpleName())) {
				toFragment = mFragments.get(clazz.getSimpleName());
			} else {
				try {
					// Calls the first public constructor with no arguments. If that throws, the
					// stack trace is printed and toFragment stays null, so the shown fragment is
					// kept.
					toFragment = (BaseFragment) clazz.getConstructors()[0]
							.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (toFragment != null) {
				if (needAddToBack) {
					// Moves the current fragment to the front. For example, with [A, B] while B is
					// shown, opening C with a back entry gives [B, A].
					if (backFragmentList.contains(curFragment)) {
						backFragmentList.remove(curFragment);
					}
					backFragmentList.addFirst((BaseFragment) curFragment);
				}
				if (needAnim) {
					// Screens opened through the two-argument overload slide in; the bottom-tab
					// methods pass false and switch without animation.
					fragmentTransaction.setCustomAnimations(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
				fragmentTransaction.replace(R.id.main_ll_content, toFragment);
			}
		}
		fragmentTransaction.commit();
	}

	public void gotoAddAccount() {
		replaceMainFragment(AddAccountFragment.class, true);
	}

	public void dismissBottom() {
		bottom.setVisibility(View.INVISIBLE);
	}

	public void showBottom() {
		bottom.setVisibility(View.VISIBLE);
	}

	public void showBack() {
		back.setVisibility(View.VISIBLE);
	}

	public void dismissBack() {
		back.setVisibility(View.INVISIBLE);
	}

	public void gotoAccountCenter(boolean needAddToBack) {
		replaceMainFragment(ShowAccountFragment.class, needAddToBack);
	}

	public void showOperation() {
		operation.setVisibility(View.VISIBLE);
	}

	public void dismissOperation() {
		operation.setVisibility(View.INVISIBLE);
	}

	public void setMenu(int titleID, boolean needShowBack) {
		// These two overloads always hide the operation button; needShowBack controls only the
		// back button.
		operation.setVisibility(View.INVISIBLE);
		if (needShowBack) {
			back.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.INVISIBLE);
		}
		menu.setVisibility(View.VISIBLE);
		title.setText(getString(titleID));
	}

	public void setMenu(String title, boolean needShowBack) {
		operation.setVisibility(View.INVISIBLE);
		if (needShowBack) {
			back.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.INVISIBLE);
		}
		menu.setVisibility(View.VISIBLE);
		this.title.setText(title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only triggers back(), which shows the exit dialog when the list is empty; every
		// other key keeps its default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
				back();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
