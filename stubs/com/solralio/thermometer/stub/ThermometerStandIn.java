package com.solralio.thermometer.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.solralio.thermometer.GattAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bluetooth LE thermometer "Techtion", a device this machine lacks. It plays
 * the device on top of Robolectric's Bluetooth shadows: it answers a scan, the app's GATT
 * connection and service discovery (the GattAttributes service), keeps what the app writes, and
 * sends temperature and battery frames built from the numbers it is given.
 */
public class ThermometerStandIn {
	public static final String ADDRESS = "00:11:22:33:44:55";
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic notify;

	public ThermometerStandIn(Context context) {
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter();
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("Techtion");
	}

	/** Shows itself to every scan that runs within a second. */
	public void advertise() throws InterruptedException {
		// The wait for a scan callback ends after about a second, and advertise then returns
		// without calling anything; a real device keeps advertising. The scan record passed to
		// callbacks is also empty, where a real device's advertisement carries data.
		for (int i = 0; i < 100 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
			Thread.sleep(10);
		}
		for (LeScanCallback callback : new ArrayList<LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -60, new byte[0]);
		}
	}

	/** Accepts the app's newest GATT connection; the app then discovers the service. */
	public void accept() {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		if (gatt != gatts.get(gatts.size() - 1)) {
			gatt = gatts.get(gatts.size() - 1);
			BluetoothGattService service = new BluetoothGattService(GattAttributes.READ_SERVICE,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			notify = new BluetoothGattCharacteristic(GattAttributes.READ_CHARACTERSTIC,
					BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ);
			notify.addDescriptor(new BluetoothGattDescriptor(GattAttributes.READ_DESCRIPTOR,
					BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(notify);
			service.addCharacteristic(new BluetoothGattCharacteristic(
					GattAttributes.SEND_CHARACTERSTIC, BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_WRITE));
			shadowOf(gatt).addDiscoverableService(service);
			shadowOf(gatt).allowCharacteristicNotification(notify);
		}
		shadowOf(gatt).notifyConnection(ADDRESS);
	}

	/** A temperature frame: payload '3' (or '7' below zero) and the tenths of a degree. */
	public void sendTemperature(float celsius) {
		int tenths = Math.round(Math.abs(celsius) * 10);
		send((celsius < 0 ? 0x70 : 0x30) | tenths >> 8, tenths & 0xFF);
	}

	/** A battery frame: payload '4' and the percentage. */
	public void sendBattery(int percent) {
		send(0x40, percent);
	}

	/** Sends one 6-byte frame: a 3-byte header, then the payload. */
	public void send(int b1, int b2) {
		notify.setValue(new byte[] { (byte) 0xAA, 0x01, 0x06, (byte) b1, (byte) b2, 0 });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
	}

	/** What the app wrote last. */
	public byte[] lastWritten() {
		return shadowOf(gatt).getLatestWrittenBytes();
	}

	/** Drops the link, as a device out of range does. */
	public void drop() {
		shadowOf(gatt).notifyDisconnection(ADDRESS);
	}
}
