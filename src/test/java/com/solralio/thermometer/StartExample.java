package com.solralio.thermometer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as the launcher does and prints what the main screen shows.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Host.prepare();
		MainFragmentActivity main = Host.launch().get();
		Host.idle(0);
		System.out.println("title: " + ((TextView) main.findViewById(com.babybear.thermometer.R.id.main_tv_title)).getText());
		for (int id : new int[] { com.babybear.thermometer.R.id.main_im_now, com.babybear.thermometer.R.id.main_im_history, com.babybear.thermometer.R.id.main_im_setting }) {
			View tab = main.findViewById(id);
			System.out.println(main.getResources().getResourceEntryName(id) + " selected: " + tab.isSelected());
		}
		print(main.findViewById(com.babybear.thermometer.R.id.main_ll_content));
	}

	static void print(View v) {
		if (v instanceof TextView && v.isShown()) {
			System.out.println("  " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
