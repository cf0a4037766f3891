/*
 * Covers the settings screen and accounts. Each test launches the main screen with a created
 * service, changes a setting through its views and then checks the effect where it is used: the
 * warning decision, the Now display, shared preferences, the service's link status, or the account
 * a reading is saved under. Dialog-free steps are followed by Host.idle so listeners and fragment
 * changes have run.
 */
package com.solralio.thermometer;

import static com.solralio.thermometer.Host.click;
import static com.solralio.thermometer.Host.content;
import static com.solralio.thermometer.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.babybear.thermometer.R;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.fragment.AddAccountFragment;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.fragment.NowWarnFragment;
import com.solralio.thermometer.fragment.SettingFragment;
import com.solralio.thermometer.fragment.ShowAccountFragment;
import com.solralio.thermometer.stub.ThermometerStandIn;
import com.solralio.thermometer.util.MyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/** Jobs 11 and 12: settings and accounts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private BluetoothLeService service;
	private MainFragmentActivity main;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		service = Host.service();
		main = Host.launch().get();
	}

	@After
	public void tearDown() {
		service.onDestroy();
	}

	@Test
	public void loweredAlertPointMakesAReadingWarn() throws Exception {
		ThermometerStandIn device = Host.connect(main);
		// 37° is expected not to warn at the starting alert point.
		device.sendTemperature(37f);
		assertTrue(content(main) instanceof NowShowTemperatureFragment);
		click(main, R.id.main_im_setting);
		// The test expects five minus presses to leave the point at 36.5°, after which the same
		// 37° reading opens the warning screen.
		for (int i = 0; i < 5; i++) {
			click(main, R.id.set_bt_point_minus);
		}
		assertEquals("Alert point: 36.5℃", text(main, R.id.set_tv_point));
		device.sendTemperature(37f);
		assertTrue(content(main) instanceof NowWarnFragment);
	}

	@Test
	public void unitSwitchShowsFahrenheitOnNow() {
		// No device is needed; the Now screen formats this static value. 37 × 9 / 5 + 32 gives
		// 98.6.
		MainFragmentActivity.mCurTemperature = 37f;
		click(main, R.id.main_im_setting);
		click(main, R.id.set_rb_fahrenheit);
		click(main, R.id.main_im_now);
		assertEquals("98.6℉", text(main, R.id.now_tv_temperature));
	}

	@Test
	public void volumeAndRepeatTimeAreStoredUnderTheServicesKeys() {
		click(main, R.id.main_im_setting);
		((SeekBar) main.findViewById(R.id.set_sb_volume)).setProgress(80);
		((Spinner) main.findViewById(R.id.set_sp_time)).setSelection(1);
		Host.idle(0);
		assertEquals(80, Host.sp().getInt("alert_volume", -1));
		assertEquals(0.8f, main.mCurWarnVolume, 0.001);
		assertEquals(1, Host.sp().getInt("alert_time", -1));
	}

	@Test
	public void disconnectFromSettingsReachesTheServiceAndShowsDisconnected() throws Exception {
		Host.connect(main);
		click(main, R.id.main_im_setting);
		assertEquals("Connected", text(main, R.id.set_tv_status));
		click(main, R.id.set_bt_disconnect);
		// The status only changes after 500 ms of looper time, so the disconnect goes through the
		// service's callback rather than being set directly.
		Host.idle(500);
		assertEquals("Disconnected", text(main, R.id.set_tv_status));
	}

	@Test
	public void addedAccountBecomesCurrentAndOwnsNewReadings() {
		click(main, R.id.main_im_setting);
		click(main, R.id.set_tv_account);
		assertTrue(content(main) instanceof ShowAccountFragment);
		click(main, R.id.main_im_operation);
		// With no name entered, the second press shows a toast and keeps the add form open.
		click(main, R.id.main_im_operation);
		assertEquals("Enter a name first", ShadowToast.getTextOfLatestToast());
		assertTrue(content(main) instanceof AddAccountFragment);
		((EditText) main.findViewById(R.id.add_et_name)).setText("Mia");
		click(main, R.id.add_im_portrait);
		// The portrait photo is expected to be saved as Mia.png in the portrait directory.
		Host.photo(main);
		click(main, R.id.main_im_operation);
		assertTrue(content(main) instanceof ShowAccountFragment);
		assertEquals("Mia", MyUtils.getdefaultUser(main));
		assertTrue(new File(MyUtils.getPortraitDirectoryPath(), "Mia.png").exists());
		// The new account is current straight after saving, so this reading is filed under Mia
		// with no idle in between.
		service.saveNowData(36.6f);
		assertEquals(1, new RecordDaoImpl(main).getRecordsByDayAndUser(RecordsTest.today(), "Mia")
				.size());
	}

	@Test
	public void choosingAnotherAccountSwitchesIt() {
		Host.sp().edit().putStringSet("accounts", new HashSet<String>(Arrays.asList("Mia", "Leo")))
				.putString("cur_account", "Mia").commit();
		click(main, R.id.main_im_setting);
		click(main, R.id.set_tv_account);
		((ListView) main.findViewById(R.id.account_lv)).performItemClick(null, 0, 0);
		Host.idle(0);
		assertEquals("Leo", MyUtils.getdefaultUser(main));
		assertTrue(content(main) instanceof SettingFragment);
		assertEquals("Leo", text(main, R.id.set_tv_account));
	}
}
