/*
 * Drives the app from its launcher intent through the main screen, checking the start-up reset,
 * the tab bar and the exit path. Each test first calls Host.prepare, then uses Host.launch to pass
 * through the splash. Screen checks go through Host.content, which drains the main looper before
 * it reads the fragment in the content area.
 */
package com.solralio.thermometer;

import static com.solralio.thermometer.Host.click;
import static com.solralio.thermometer.Host.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.babybear.thermometer.R;
import com.solralio.thermometer.fragment.EditMessageFragment;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.fragment.SettingFragment;
import com.solralio.thermometer.fragment.ShowRecordFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 2: the launch and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Before
	public void setUp() {
		Host.prepare();
	}

	@Test
	public void launchResetsStatusAndOpensNowTab() throws Exception {
		// The status is set to 2 before launch, so reading 0 afterwards proves that the launch
		// wrote it, not that the key was missing.
		Host.sp().edit().putInt("KEY_CONNECT_STATUS", 2).commit();
		MainFragmentActivity main = Host.launch().get();
		// Host.launch keeps the splash activity in a static field, so the test can see that the
		// splash finished once it had opened the main screen.
		assertTrue(Host.splash.isFinishing());
		assertEquals(0, Host.sp().getInt("KEY_CONNECT_STATUS", -1));
		assertTrue(content(main) instanceof NowShowTemperatureFragment);
		assertTrue(main.findViewById(R.id.main_im_now).isSelected());
		assertEquals("Temperature", Host.text(main, R.id.main_tv_title));
	}

	@Test
	public void tabsSwitchAndBackWalksListThenAsksToExit() throws Exception {
		MainFragmentActivity main = Host.launch().get();
		click(main, R.id.main_im_history);
		assertTrue(content(main) instanceof ShowRecordFragment);
		assertTrue(main.findViewById(R.id.main_im_history).isSelected());
		assertFalse(main.findViewById(R.id.main_im_now).isSelected());
		click(main, R.id.main_im_setting);
		assertTrue(content(main) instanceof SettingFragment);
		click(main, R.id.main_im_now);
		click(main, R.id.main_im_operation);
		assertTrue(content(main) instanceof EditMessageFragment);
		// On the note editor, Back is expected to return to the Now fragment rather than close the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertTrue(content(main) instanceof NowShowTemperatureFragment);
		// Keys other than Back must not be consumed, so onKeyDown has to return false and let the
		// system handle volume keys.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(
				KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		click(main, R.id.main_im_back);
		// The header's back button only opens a confirmation dialog. The activity finishes only
		// after the positive button is pressed and the looper is drained by Host.idle(0).
		assertFalse(main.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		Host.idle(0);
		assertTrue(main.isFinishing());
	}
}
