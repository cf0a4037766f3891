/*
 * Runs the app in Robolectric and prints what the main screen's content shows, for a person to
 * read rather than to assert. It follows the same path as the tests: Host.prepare, the service,
 * launch and connect. It then sends a battery frame and three temperatures, printing after each
 * one, and destroys the service at the end.
 */
package com.solralio.thermometer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.babybear.thermometer.R;
import com.solralio.thermometer.stub.ThermometerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as the launcher does, prints what the main screen shows, then
 * connects to the thermometer's stand-in and prints the Now screen after each reading.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Host.prepare();
		BluetoothLeService service = Host.service();
		MainFragmentActivity main = Host.launch().get();
		// An extra drain so any work posted while the main screen opened has run before printing.
		Host.idle(0);
		System.out.println("title: " + Host.text(main, R.id.main_tv_title));
		for (int id : new int[] { R.id.main_im_now, R.id.main_im_history, R.id.main_im_setting }) {
			System.out.println(main.getResources().getResourceEntryName(id) + " selected: "
					+ main.findViewById(id).isSelected());
		}
		print("Now screen", main);
		ThermometerStandIn device = Host.connect(main);
		// Ten seconds of looper time let the scan window end, so the connect button shows its idle
		// label.
		Host.idle(10000);
		print("after Connect", main);
		device.sendBattery(80);
		for (float t : new float[] { 36.5f, 37.4f, 36.9f }) {
			device.sendTemperature(t);
			Host.idle(0);
			print("after a reading of " + t, main);
		}
		service.onDestroy();
	}

	/**
	 * Prints only the content area, so the title bar and tab icons are left out.
	 */
	static void print(String title, MainFragmentActivity main) {
		System.out.println(title + ":");
		print(main.findViewById(R.id.main_ll_content));
	}

	static void print(View v) {
		// isShown needs the view and all its parents to be visible, so hidden panels are skipped.
		// Buttons are TextViews, so their labels print too. Line breaks in a text become " | " so
		// each view prints on one line.
		if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
			System.out.println("  " + ((TextView) v).getText().toString().trim().replace("\n", " | "));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
