/*
 * Runs the Bluetooth side of the app against ThermometerStandIn: scanning and connecting, decoding
 * readings and battery frames, saving readings, warnings, the lost-device state, and reconnecting
 * after a drop. setUp builds the service, launches the main screen and connects through the Now
 * screen, so every test starts with a linked device. Frames go straight into the app's GATT
 * callback. Tests then read the screen, static fields or the database, and drain the looper first
 * where the result is posted rather than set during the callback.
 */
package com.solralio.thermometer;

import static com.solralio.thermometer.Host.click;
import static com.solralio.thermometer.Host.content;
import static com.solralio.thermometer.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.babybear.thermometer.R;
import com.solralio.thermometer.db.Record;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.fragment.NowWarnFragment;
import com.solralio.thermometer.stub.ThermometerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Jobs 3 to 6: connect, live readings, warnings, disconnect and reconnect. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/**
	 * Built by Host.service, which only runs onCreate, so tearDown has to end it.
	 */
	private BluetoothLeService service;
	private MainFragmentActivity main;
	private ThermometerStandIn device;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		service = Host.service();
		main = Host.launch().get();
		device = Host.connect(main);
	}

	@After
	public void tearDown() {
		// Destroys the service that setUp created; Host.service never ties it to an activity, so
		// nothing else would end it.
		service.onDestroy();
	}

	@Test
	public void connectFromNowScreenScansAndShowsConnected() {
		assertEquals("Connected", text(main, R.id.now_tv_status));
		// Straight after connecting, the connect button still shows the scanning label; the next
		// test step shows that the label reverts within ten seconds of looper time.
		assertEquals("Scanning…", text(main, R.id.now_bt_connect));
		Host.idle(10000);
		assertEquals("Connect", text(main, R.id.now_bt_connect));
	}

	@Test
	public void frameShowsTemperatureAndBatteryRepliesAndIsSaved() throws Exception {
		device.sendTemperature(36.5f);
		device.sendBattery(80);
		Host.idle(0);
		// A 36.5 frame is shown with one decimal and a Celsius sign; see SettingsTest for the
		// Fahrenheit form.
		assertEquals("36.5℃", text(main, R.id.now_tv_temperature));
		assertEquals("Battery 80%", text(main, R.id.now_tv_battery));
		// The test expects the app to answer the frames by writing the single byte 3 to the
		// device.
		assertArrayEquals(new byte[] { 3 }, device.lastWritten());
		RecordDaoImpl dao = new RecordDaoImpl(Host.context());
		// No account was set by Host.prepare, so the reading is filed under a null user;
		// RecordsTest shows that a null query does not return another account's records.
		List<Record> saved = dao.getRecordsByDayAndUser(RecordsTest.today(), null);
		// The save can land after the looper drains, so this polls up to 100 times at 50 ms, about
		// five seconds. If the list is still empty, get(0) throws rather than failing an
		// assertion.
		for (int i = 0; i < 100 && saved.isEmpty(); i++) {
			Thread.sleep(50);
			saved = dao.getRecordsByDayAndUser(RecordsTest.today(), null);
		}
		assertEquals("36.5", saved.get(0).getTemperature());
	}

	@Test
	public void connectRequestForAnotherDeviceConnectsThatDevice() {
		// Differs from ThermometerStandIn.ADDRESS only in its last octet. Success means one GATT
		// connection was opened to this device, whatever the connected one does.
		String other = "00:11:22:33:44:66";
		Host.context().sendBroadcast(new Intent(BluetoothLeService.ACTION_CONNECTE_DEVICE)
				.putExtra("DEVICEADDRESS", other));
		Host.idle(0);
		assertEquals(1, shadowOf(((BluetoothManager) Host.context().getSystemService(
				Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(other))
				.getBluetoothGatts().size());
	}

	@Test
	public void framesReadNegativeTemperaturesAndClampBattery() {
		// No idle comes between a frame and the check, so the test expects the static fields to be
		// set during onCharacteristicChanged itself. A -5 frame carries the below-zero flag and 50
		// tenths.
		device.sendTemperature(-5f);
		assertEquals(-5f, MainFragmentActivity.mCurTemperature, 0);
		// A battery value of 0xFF (255) must read as 100, and 0 must read as 1, so the percentage
		// is held within 1 to 100.
		device.send(0x40, 0xFF);
		assertEquals(100, MainFragmentActivity.mCurDianliang);
		device.send(0x40, 0);
		assertEquals(1, MainFragmentActivity.mCurDianliang);
	}

	@Test
	public void highThenDangerousReadingOpenWarnScreenAndStopReturnsToNow() {
		device.sendTemperature(38.5f);
		assertTrue(content(main) instanceof NowWarnFragment);
		assertEquals("High temperature", text(main, R.id.warn_tv_warn));
		// The sound player is read by its private field name, so renaming the field in
		// BluetoothLeService breaks this test.
		MediaPlayer alarm = ReflectionHelpers.getField(service, "mp_high38_40");
		assertTrue(alarm.isPlaying());
		click(main, R.id.warn_bt_stop);
		assertFalse(alarm.isPlaying());
		// Pressing stop clears KEY_GOTO_WARN as well as silencing the alarm and returning to Now.
		assertFalse(Host.sp().getBoolean("KEY_GOTO_WARN", true));
		assertTrue(content(main) instanceof NowShowTemperatureFragment);
		// A dangerous reading must still open the warning screen after a high warning was stopped.
		device.sendTemperature(40.5f);
		assertTrue(content(main) instanceof NowWarnFragment);
		assertEquals("Dangerous temperature", text(main, R.id.warn_tv_warn));
	}

	@Test
	public void lostReadingShowsLostStateUntilStopped() {
		// Seven minutes of looper time with no frame, then a low 30° reading, is expected to show
		// the lost panel; WarnUtilTest pins the wait at just over six minutes.
		Host.idle(7 * 60000);
		device.sendTemperature(30f);
		Host.idle(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.now_ll_lost).getVisibility());
		click(main, R.id.now_bt_stop);
		assertEquals(View.GONE, main.findViewById(R.id.now_ll_lost).getVisibility());
		assertFalse(Host.sp().getBoolean("KEY_SHOW_LOST", true));
	}

	@Test
	public void dropReconnectsFiveTimesThenLoopsTheDisconnectSound() {
		// The first drop shows Disconnected at once, and the link is back within 500 ms without
		// the test calling accept again.
		device.drop();
		Host.idle(0);
		assertEquals("Disconnected", text(main, R.id.now_tv_status));
		Host.idle(500);
		assertEquals("Connected", text(main, R.id.now_tv_status));
		MediaPlayer alarm = ReflectionHelpers.getField(service, "mp_disconnected");
		// Before each of the five further drops the sound is still silent. After six drops in all,
		// the test expects reConnectedCount to read 5 and the disconnect sound to be playing.
		for (int i = 0; i < 5; i++) {
			assertFalse(alarm.isPlaying());
			device.drop();
			Host.idle(500);
		}
		assertEquals(5, service.reConnectedCount);
		assertTrue(alarm.isPlaying());
	}
}
