/*
 * Runs a single Bluetooth LE GATT link to a thermometer as a bound Android service. It decodes
 * each notified value into a temperature or battery level, broadcasts it, and drives alarm sounds,
 * once-a-minute history records and automatic reconnection. Control goes connect(address) →
 * connectGatt → onConnectionStateChange → discoverServices → onServicesDiscovered, which turns on
 * notifications. Each value then arrives in onCharacteristicChanged and is parsed by the
 * two-argument broadcastUpdate, which writes a one-byte reply. Connection state is kept in
 * mConnectionState, copied into SharedPreferences under KEY_CONNECT_STATUS, and shared with
 * MainFragmentActivity and NowShowTemperatureFragment through their static fields.
 */
package com.solralio.thermometer;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.babybear.thermometer.R;
import com.solralio.thermometer.db.Record;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyUtils;
import com.solralio.thermometer.util.WarnUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class
			.getSimpleName();

	/**
	 * Values stored in mConnectionState, written to preferences by broadcastUpdate(String) and
	 * returned by isConneted.
	 */
	public final static int STATE_DISCONNECTED = 0;
	public final static int STATE_CONNECTING = 1;
	public final static int STATE_CONNECTED = 2;

	/**
	 * Static address of the last device passed to connectGatt; connect(String) and the receiver
	 * compare against it to decide whether the existing GATT object can be reused.
	 */
	public static String mBluetoothDeviceAddress = "";

	/**
	 * Handled by the receiver, which pauses the four looping alarm players; mp_disconnected is not
	 * among them.
	 */
	public static String ACTION_STOP_MEDIAPLAYER = "ACTION_STOP_MEDIAPLAYER";

	public final static String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_CONNECTING = "ACTION_GATT_CONNECTING";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";

	public final static String KEY_CONNECT_STATUS = "KEY_CONNECT_STATUS";

	public final static String KEY_GOTO_WARN = "KEY_GOTO_WARN";
	public final static String KEY_SHOW_LOST = "KEY_SHOW_LOST";

	public final static String TEMPRETURE_EXTRA_DATA = "T_EXTRA_DATA";
	public final static String POWER_EXTRA_DATA = "P_EXTRA_DATA";
	public final static String WARN_GOTO_WARN = "ACTION_WARN_GOTO_WARN";
	public final static String WARN_SHOW_LOST = "ACTION_WARN_GOTO_LOST";

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private int mConnectionState = STATE_DISCONNECTED;

	private BluetoothGattCharacteristic mReadCharcteristic;
	private BluetoothGattCharacteristic mSendDataCharcteristic;

	private RecordDaoImpl recordImpl;

	private float mCurTemperature;

	/**
	 * Derived in toWarn as 10 + alert_time × 5, so the default alert_time of 3 gives 25; it is
	 * handed to WarnUtil.toWarn unchanged.
	 */
	private float mAlertTime;
	private float curWarnTemperature;

	private MediaPlayer mp_high37_38;
	private MediaPlayer mp_high38_40;
	private MediaPlayer mp_dangerous;
	private MediaPlayer mp_lost;
	private MediaPlayer mp_disconnected;

	private SharedPreferences sp;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState) {
			LogUtil.e(TAG, "GET STH:status->" + status + ",newState->"+ newState);

			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// A raw link-up is reported only as CONNECTING; CONNECTED is broadcast later,
				// after service discovery succeeds.
				broadcastUpdate(ACTION_GATT_CONNECTING);

				mBluetoothGatt.discoverServices();
				WarnUtil.init(sp);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
				WarnUtil.init(sp);
			} else {
				// Any intermediate state, such as connecting or disconnecting, is answered by
				// dropping the link.
				gatt.disconnect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Expects the device to expose both READ_SERVICE and SEND_SERVICE; the lookups are
				// used without null checks.
				BluetoothGattService service = mBluetoothGatt.getService(GattAttributes.READ_SERVICE);
				mReadCharcteristic = service.getCharacteristic(GattAttributes.READ_CHARACTERSTIC);
				// Once notifications are enabled, readings arrive through onCharacteristicChanged
				// instead of needing readCharacteristic calls.
				setCharacteristicNotification(mReadCharcteristic, true);
				mSendDataCharcteristic = mBluetoothGatt.getService(GattAttributes.SEND_SERVICE).getCharacteristic(GattAttributes.SEND_CHARACTERSTIC);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}
	};

	public int reConnectedCount = 0;

	/**
	 * If discovery has not cached the send characteristic, a local object with the send UUID and
	 * write property is built so the write can still be attempted; mBluetoothGatt must already
	 * exist.
	 */
	public void sendData(byte[] sendData) {

		if (mSendDataCharcteristic == null) {
			mSendDataCharcteristic = new BluetoothGattCharacteristic(GattAttributes.SEND_CHARACTERSTIC,
					BluetoothGattCharacteristic.PROPERTY_WRITE,BluetoothGattCharacteristic.PERMISSION_WRITE);
		}

		mSendDataCharcteristic.setValue(sendData);
		mBluetoothGatt.writeCharacteristic(mSendDataCharcteristic);

	}

	private void broadcastUpdate(String action) {
		// A sound plays only on a transition into CONNECTED or DISCONNECTED, so repeated events
		// for the same state stay silent. CONNECTED and CONNECTING re-arm mNeedReConnected, which
		// cancels an earlier disconnect(false) at the next connection.
		if (action.equals(ACTION_GATT_CONNECTED)) {
			if (mConnectionState != STATE_CONNECTED) {
				playVoice(R.raw.bt_connect);
			}
			mConnectionState = STATE_CONNECTED;
			mNeedReConnected = true;
		} else if (action.equals(ACTION_GATT_CONNECTING)) {
			if (mp_disconnected != null && mp_disconnected.isPlaying()) {
				mp_disconnected.pause();
			}
			mConnectionState = STATE_CONNECTING;
			mNeedReConnected = true;
		} else if (action.equals(ACTION_GATT_DISCONNECTED)) {
			if (mConnectionState != STATE_DISCONNECTED) {
				playVoice(R.raw.bt_break);
			}
			mConnectionState = STATE_DISCONNECTED;

			// After 500 ms, reconnection is tried if still wanted. connect(false) keeps the
			// counter, so the counter runs 0→5 over five failed retries, and a sixth disconnect
			// starts the looping disconnected alarm. The counter returns to 0 on a valid
			// 12-character packet or on connect(true).
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mNeedReConnected) {
						if (reConnectedCount < 5) {
							reConnectedCount++;
							LogUtil.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
							connect(false);
						} else {
							playWarn(mp_disconnected);
						}
					}
				}

			}, 500l);

		}

		// commit writes synchronously before the broadcast, so receivers that read
		// KEY_CONNECT_STATUS see the new state.
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(KEY_CONNECT_STATUS, mConnectionState);
		edit.commit();

		Intent intent = new Intent(action);
		sendBroadcast(intent);

	}

	/**
	 * Created on the first temperature packet; it saves mCurTemperature, then sleeps mRecordPeriod
	 * (60 000 ms), for as long as enableRecord is true.
	 */
	Thread recordThread;
	private long mRecordPeriod = 60 * 1000;
	/**
	 * Volatile, so a false written on the main thread by onDestroy or onUnbind is seen by the
	 * record loop, though only after its current sleep ends.
	 */
	volatile boolean enableRecord = true;
	Runnable recordTask = new Runnable() {
		public void run() {
			while (enableRecord) {
				saveNowData(mCurTemperature);
				try {
					Thread.sleep(mRecordPeriod);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private BroadcastReceiver reciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_STOP_MEDIAPLAYER)) {

				if (mp_high37_38 != null && mp_high37_38.isPlaying()) {
					mp_high37_38.pause();
				}

				if (mp_high38_40 != null && mp_high38_40.isPlaying()) {
					mp_high38_40.pause();
				}

				if (mp_dangerous != null && mp_dangerous.isPlaying()) {
					mp_dangerous.pause();
				}

				if (mp_lost != null && mp_lost.isPlaying()) {
					mp_lost.pause();
				}

			} else if (intent.getAction().equals(ACTION_CONNECTE_DEVICE)) {
				// A new or different address closes the old link and opens a fresh one; the same
				// address with an existing GATT object reconnects with the retry counter reset.
				String address = intent.getStringExtra(MainFragmentActivity.DEVICEADDRESS);
				if (mBluetoothGatt == null || !address.equals(mBluetoothDeviceAddress)) {
					close();
					connect(address);
				} else {
					connect(true);
				}
			} else if (intent.getAction().equals(ACTION_DISCONNECTE_DEVICE)) {
				disconnect(false);
			}
		}
	};

	public static final String ACTION_CONNECTE_DEVICE = "ACTION_CONNECTE_DEVICE";
	public static final String ACTION_DISCONNECTE_DEVICE = "ACTION_DISCONNECTE_DEVICE";

	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		// Any incoming value marks the link CONNECTED, but this path does not write the state to
		// preferences.
		mConnectionState = STATE_CONNECTED;
		final Intent intent = new Intent(action);

		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			// Each byte becomes two uppercase hex characters, so a 6-byte value gives the 12
			// characters the length check below expects.
			for (byte byteChar : data)
				stringBuilder.append(String.format("%02X", byteChar));

			String sendData = stringBuilder.toString();

			if (sendData.length() == 12) {
				// payload after the 6-char header: '3'/'7' = temperature ('7' negative), '4' = battery level
				sendData = sendData.substring(6);
				reConnectedCount = 0;
				char[] c = sendData.toCharArray();
				if (sendData.startsWith("3") || sendData.startsWith("7")) {
					// Three hex digits form tenths of a degree: for payload "316D..", c[1..3] = 1,
					// 6, D gives 1×256 + 6×16 + 13 = 365, which is 36.5; a leading '7' makes it
					// -36.5. c[4] and c[5] are not used.
					mCurTemperature =
							(float) (MyUtils.hexDigitValue(c[1]) * 16 * 16 + MyUtils.hexDigitValue(c[2]) * 16 + MyUtils.hexDigitValue(c[3])) / 10;
					if (sendData.startsWith("7")) {
						mCurTemperature = -mCurTemperature;
					}

					MainFragmentActivity.mCurTemperature = mCurTemperature;

					intent.putExtra(TEMPRETURE_EXTRA_DATA, mCurTemperature);
					intent.putExtra(POWER_EXTRA_DATA, mCurDianLiang);

					if (recordThread == null) {
						recordThread = new Thread(recordTask);
						recordThread.start();
					}

					toWarn();

				} else if (sendData.startsWith("4")) {
					// Only c[2] and c[3] are read: "4064.." gives 6×16 + 4 = 100. Results above
					// 100 or below 1 are clamped, for example 0 becomes 1.
					mCurDianLiang = MyUtils.hexDigitValue(c[2]) * 16 + MyUtils.hexDigitValue(c[3]);
					if (mCurDianLiang > 100) {
						mCurDianLiang = 100;
					} else if (mCurDianLiang  < 1) {
						mCurDianLiang = 1;
					}

					MainFragmentActivity.mCurDianliang = mCurDianLiang;

					intent.putExtra(TEMPRETURE_EXTRA_DATA, mCurTemperature);
					intent.putExtra(POWER_EXTRA_DATA, mCurDianLiang);
				}
			}

			// Values that are not 12 characters long, or have an unknown type digit, are still
			// broadcast, but without any extras.
			sendBroadcast(intent);

			byte[] cmd = new byte[1];
			// Written after every non-empty value, whatever its type; 03 is an octal literal with
			// the value 3.
			cmd[0] = 03;
			sendData(cmd);
		}

	}

	private void toWarn() {

		// Both thresholds are read again for every temperature packet, so changes in settings
		// apply at once; alert_point defaults to 38.0.
		mAlertTime = 10 + sp.getInt("alert_time", 3) * 5;
		curWarnTemperature = sp.getFloat("alert_point", 38f);

		int toWarn = WarnUtil.toWarn(mCurTemperature, curWarnTemperature,
				mAlertTime, sp);
		switch (toWarn) {
		case WarnUtil.WARN_DEVICE_LOST:
			playWarn(mp_lost);
			notifyView(WARN_SHOW_LOST);
			break;

		case WarnUtil.WARN_TO_HIGH:
			// Within the too-high case, 37.2 < t < 38 selects the lower-range clip and any other
			// temperature the higher one; for example, 38.5 plays mp_high38_40.
			if (mCurTemperature > 37.2 && mCurTemperature < 38f) {
				playWarn(mp_high37_38);
			} else {
				playWarn(mp_high38_40);
			}

			notifyView(WARN_GOTO_WARN);
			break;

		case WarnUtil.WARN_TO_DANGEROUS:
			playWarn(mp_dangerous);
			notifyView(WARN_GOTO_WARN);
			break;
		default:
			break;
		}
	}

	private void notifyView(String action) {
		setAppFrontToUser(action);
	}

	/**
	 * The flag is committed before the task search, so the activity brought forward can read it.
	 * The loop starts at index 1 and skips the top task, so if this app is already in front
	 * nothing is moved, the action is broadcast, and false is returned. When another of up to 10
	 * tasks has this package, it is moved to front, or MainFragmentActivity is started in a new
	 * task if that throws, and true is returned.
	 */
	public boolean setAppFrontToUser(String action) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		SharedPreferences.Editor edit = sp.edit();
		if (action.equals(WARN_SHOW_LOST)) {
			edit.putBoolean(KEY_SHOW_LOST, true);
		} else {
			edit.putBoolean(KEY_GOTO_WARN, true);
		}
		edit.commit();

		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);

		for (int i = 1, size = taskList.size(); i < size; i++) {
			ActivityManager.RunningTaskInfo taskInfo = taskList.get(i);

			if (taskInfo.baseActivity.getPackageName().equals(getPackageName())) {
				try {
					am.moveTaskToFront(taskInfo.id, 0);

				} catch (Exception e) {
					LogUtil.e(TAG, e.toString());

					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(this, MainFragmentActivity.class);
					startActivity(intent);
				}

				return true;
			}
			
		}

		sendBroadcast(new Intent(action));

		return false;
	}

	/**
	 * Runs on the record thread. The stored value is clamped to 34.0–40.0, so 41.2 is saved as
	 * 40.0 and -5 as 34.0. The id is the current time in milliseconds as a string.
	 */
	public void saveNowData(float temperature) {
		if (temperature < 34.0f) {
			temperature = 34.0f;
		} else if (temperature > 40.0f) {
			temperature = 40.0f;
		}

		Record record = new Record();

		long curTime = System.currentTimeMillis();

		record.setId(curTime + "");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		record.setDay(sdf.format(curTime));
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");
		record.setTime(sdf_time.format(curTime));
		record.setUser(MyUtils.getdefaultUser(this));
		record.setTemperature(temperature + "");

		// The shared in-memory list keeps the newest record first and is trimmed below to its 10
		// newest entries after the database insert.
		NowShowTemperatureFragment.mRecords.addFirst(record);

		recordImpl.addRecord(record, false);

		if (NowShowTemperatureFragment.mRecords.size() > 10)
			NowShowTemperatureFragment.mRecords.removeLast();
	}

	/**
	 * Battery level in percent, assumed 100 until the first '4' packet arrives.
	 */
	private int mCurDianLiang = 100;

	@Override
	public void onCreate() {
		// sp and the players are set up here and used by every callback and broadcastUpdate path,
		// so no GATT activity can start before onCreate finishes.
		initialize();
		recordImpl = new RecordDaoImpl(this);

		LogUtil.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		sp = getSharedPreferences(MainFragmentActivity.SP_NAME, MODE_PRIVATE);

		WarnUtil.init(sp);

		mp_dangerous = MediaPlayer.create(this, R.raw.danger);
		mp_high37_38 = MediaPlayer.create(this, R.raw.high37_38);
		mp_high38_40 = MediaPlayer.create(this, R.raw.high38_40);
		mp_lost = MediaPlayer.create(this, R.raw.lost);
		mp_disconnected = MediaPlayer.create(this, R.raw.bt_break);

		// All five players loop until they are paused by ACTION_STOP_MEDIAPLAYER or by a
		// CONNECTING event, or released in onDestroy.
		mp_dangerous.setLooping(true);
		mp_high37_38.setLooping(true);
		mp_high38_40.setLooping(true);
		mp_lost.setLooping(true);
		mp_disconnected.setLooping(true);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_STOP_MEDIAPLAYER);
		filter.addAction(ACTION_DISCONNECTE_DEVICE);
		filter.addAction(ACTION_CONNECTE_DEVICE);
		// From API 33 on, the receiver is registered as not exported, so only broadcasts from this
		// app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(reciver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(reciver, filter);
		}

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		enableRecord = false;
		recordThread = null;
		close();
		try {
			unregisterReceiver(reciver);
		} catch (IllegalArgumentException e) {
			// already unregistered in onUnbind
		}
		// Clears any pending reconnect or 20-second timeout runnables, so none runs after the
		// players are released and the link is closed.
		mHandler.removeCallbacksAndMessages(null);
		mp_dangerous.release();
		mp_high37_38.release();
		mp_high38_40.release();
		mp_lost.release();
		mp_disconnected.release();
		LogUtil.e(TAG, "Server ----?  OnDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Each call creates a new player that releases itself when it completes. Volume is
	 * alert_volume/100, so the default 50 gives 0.5 on both channels.
	 */
	private void playVoice(int rawid) {
		MediaPlayer mp = MediaPlayer.create(this, rawid);
		float volume = (float) (sp.getInt("alert_volume", 50) / 100.0);
		mp.setVolume(volume, volume);

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});

		mp.start();
	}

	/**
	 * Reuses one of the looping players and sets its volume again on each call with the same
	 * alert_volume scaling as playVoice.
	 */
	private void playWarn(MediaPlayer mp) {
		float volume = sp.getInt("alert_volume", 50) / 100f;
		mp.setVolume(volume, volume);
		mp.start();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.e(TAG, "");
		close();
		enableRecord = false;
		recordThread = null;
		// onDestroy unregisters again later and catches the IllegalArgumentException this causes.
		unregisterReceiver(reciver);
		return super.onUnbind(intent);
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Returns false when no manager or adapter exists; the connect methods then exit early because
	 * mBluetoothAdapter is null.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				LogUtil.e(TAG,
						"Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			LogUtil.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the service, so the
	 * delayed runnables run on that thread.
	 */
	private Handler mHandler = new Handler();

	public boolean connect(final String address) {
		// CONNECTING is broadcast before any check, so an early false return still sets the state
		// and pauses mp_disconnected.
		broadcastUpdate(ACTION_GATT_CONNECTING);
		if (mBluetoothAdapter == null || address == null) {
			LogUtil.e(TAG, "");
			return false;
		}

		if (mBluetoothDeviceAddress != null
				&& address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			LogUtil.e(TAG, "");
			// Reusing the GATT object gets a 20-second timeout: if the link is not CONNECTED by
			// then, a DISCONNECTED event is raised, which can start the retry chain.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mConnectionState != STATE_CONNECTED) {
						broadcastUpdate(ACTION_GATT_DISCONNECTED);
					}
				}
			}, 20 * 1000l);

			if (mBluetoothGatt.connect()) {
				return true;
			} else {
				return false;
			}

		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			LogUtil.e(TAG, "");
			return false;
		} else {
			LogUtil.e(TAG, "" + device.getName());
		}

		// autoConnect is false, so this is a direct connection attempt for the given address.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;

		return true;
	}

	boolean mNeedReConnected = true;

	/**
	 * needChonglian true resets the retry counter; false keeps it, as the automatic retries
	 * require.
	 */
	public void connect(boolean needChonglian) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.e(TAG, "");
			return;
		}

		if (needChonglian) {
			reConnectedCount = 0;
		}

		if (mBluetoothDeviceAddress != null) {
			connect(mBluetoothDeviceAddress);
		}
	}

	public void disconnect(boolean needReConnected) {
		// The flag is set before the null check, so disconnect(false) stops pending retries even
		// when there is no GATT object.
		mNeedReConnected = needReConnected;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.e(TAG, "");
			return;
		}

		mBluetoothGatt.disconnect();
	}

	public void close() {
		LogUtil.e(TAG, "");
		// The field keeps the closed object afterwards; only its null state is checked elsewhere.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
		}

	}

	public void readCharacteristic() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.e(TAG, "");
			return;
		}
		mBluetoothGatt.readCharacteristic(mReadCharcteristic);
	}

	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.e(TAG, "");
			return;
		}
		if (!mBluetoothGatt.setCharacteristicNotification(characteristic, true)) {
			LogUtil.e(TAG, "");
		}

		// Writing ENABLE_NOTIFICATION_VALUE to the descriptor makes the device start sending
		// notifications; when the descriptor is missing, only the local
		// setCharacteristicNotification call takes effect.
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(GattAttributes.READ_DESCRIPTOR);
		if (descriptor != null) {
			descriptor
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}

	}

	/**
	 * Returns one of the STATE_ values and does not read preferences.
	 */
	public int isConneted() {
		return mConnectionState;
	}
}
