/*
 * Shared setup and actions for the tests, all as static methods on the application context.
 * prepare has to run before each test because Robolectric resets shadow state between tests.
 * launch and connect build on it: first the splash, then the main screen, then a linked
 * ThermometerStandIn. click, content and idle drain the paused main looper, so posted work and
 * fragment transactions have run before a check.
 */
package com.solralio.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.babybear.thermometer.R;
import com.solralio.thermometer.stub.ThermometerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Robolectric playing the phone: BLE on, sounds playable, storage mounted, and the service
 * created as the system would create it on startService.
 */
public class Host {
	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void prepare() {
		// The app's checks for BLE support and an enabled adapter need both of these shadows set.
		shadowOf(context().getPackageManager()).setSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(((BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter()).setEnabled(true);
		// Robolectric's media player shadow rejects data sources it has no info for. This provider
		// gives every sound a 200 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
		// Mounted storage lets note photos and account portraits be written as files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static BluetoothLeService service() {
		// Only onCreate runs, so callers must call onDestroy themselves, as the service-using
		// tests do in tearDown.
		return Robolectric.buildService(BluetoothLeService.class).create().get();
	}

	/**
	 * Set by launch and read by AppTest to check that the splash finished.
	 */
	public static Activity splash;

	/** The launcher's intent, its 1.5 s splash, and the main screen it opens. */
	public static ActivityController<MainFragmentActivity> launch() throws Exception {
		// The launcher activity is taken from the manifest's launch intent, so changing it there
		// needs no change here.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(
				context().getPackageName());
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		splash = Robolectric.buildActivity(
				launcher.asSubclass(Activity.class), launch).setup().get();
		// 1.5 s of looper time lets the splash's delayed start fire; the main screen is then built
		// from the intent it recorded.
		idle(1500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainFragmentActivity.class, next).setup();
	}

	/** Connect on the Now screen: the scan finds the stand-in, which accepts the connection. */
	public static ThermometerStandIn connect(MainFragmentActivity main) throws Exception {
		// The device is created before the click so its remote device is ready when the scan
		// starts.
		ThermometerStandIn device = new ThermometerStandIn(context());
		click(main, R.id.now_bt_connect);
		// advertise waits for the scan callback that the click registered. The first idle lets the
		// app answer it by opening a GATT connection, which accept then completes.
		device.advertise();
		idle(0);
		device.accept();
		idle(0);
		return device;
	}

	/** The camera answers the activity's photo request with a bitmap. */
	public static void photo(Activity activity) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The bitmap goes back in the "data" extra, the key a camera's small-photo result uses.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data",
				Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		idle(0);
	}

	public static SharedPreferences sp() {
		return context().getSharedPreferences(MainFragmentActivity.SP_NAME, Context.MODE_PRIVATE);
	}

	public static Fragment content(MainFragmentActivity main) {
		// Drains the looper first so that pending fragment transactions are committed before the
		// lookup.
		idle(0);
		return main.getSupportFragmentManager().findFragmentById(R.id.main_ll_content);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void idle(long millis) {
		// Moves the looper clock forward and runs every task due by then; idle(0) runs only tasks
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
