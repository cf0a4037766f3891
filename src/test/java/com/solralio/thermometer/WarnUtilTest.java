/*
 * Checks WarnUtil.toWarn's decisions over time with an alert point of 38 and a repeat time of 10,
 * calling it directly with shared preferences. WarnUtil's timing follows the clock that Host.idle
 * moves, so multi-minute waits take no real time. init runs before each test on fresh preferences.
 */
package com.solralio.thermometer;

import static com.solralio.thermometer.util.WarnUtil.WARN_DEVICE_LOST;
import static com.solralio.thermometer.util.WarnUtil.WARN_NO_THING;
import static com.solralio.thermometer.util.WarnUtil.WARN_TO_DANGEROUS;
import static com.solralio.thermometer.util.WarnUtil.WARN_TO_HIGH;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.solralio.thermometer.util.WarnUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WarnUtil's rules: cooldowns, the alert point and the lost timing. */
@RunWith(RobolectricTestRunner.class)
public class WarnUtilTest {
	private SharedPreferences sp;

	@Before
	public void setUp() {
		sp = Host.sp();
		WarnUtil.init(sp);
	}

	private int warn(float temperature) {
		// 38 is the alert point; the ten-minute wait in the first test shows that 10 is the
		// high-warning repeat time in minutes.
		return WarnUtil.toWarn(temperature, 38, 10, sp);
	}

	@Test
	public void dangerousRepeatsAfterAMinuteAndHighAfterTheRepeatTime() {
		assertEquals(WARN_TO_DANGEROUS, warn(40.5f));
		assertEquals(WARN_NO_THING, warn(40.5f));
		// A dangerous warning repeats once just over a minute has passed; a high reading straight
		// after is not blocked by it.
		Host.idle(61000);
		assertEquals(WARN_TO_DANGEROUS, warn(40.5f));
		assertEquals(WARN_TO_HIGH, warn(38.5f));
		assertEquals(WARN_NO_THING, warn(38.5f));
		Host.idle(10 * 60000 + 1000);
		assertEquals(WARN_TO_HIGH, warn(38.5f));
		// Exactly 38 gives nothing, so a high warning needs a reading above the point. Dropping to
		// the point lets 38.5 warn again at once, without waiting ten minutes.
		assertEquals(WARN_NO_THING, warn(38f));
		assertEquals(WARN_TO_HIGH, warn(38.5f));
	}

	@Test
	public void lostWaitsSixMinutesThenTwo() {
		assertEquals(WARN_NO_THING, warn(30f));
		Host.idle(6 * 60000 + 1000);
		// After a first low reading, a low reading more than six minutes later reports the device
		// as lost; later reports come more than two minutes apart.
		assertEquals(WARN_DEVICE_LOST, warn(30f));
		assertEquals(WARN_NO_THING, warn(30f));
		Host.idle(2 * 60000 + 1000);
		assertEquals(WARN_DEVICE_LOST, warn(30f));
	}
}
