/*
 * The constructor registers accept as the device's connection interceptor, so when the app
 * connects, accept gives its gatt a discoverable service and wraps the app's callback, passing
 * every event through while watching descriptor writes to set notifying and characteristic writes
 * to feed received. Frames are answered only while both connected and notifying are set, and since
 * connection and every answer are posted to the main handler, nothing reaches the app until that
 * looper is idled.
 */
package pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.brilador.MiiaFIT.lib.blutooth.YHService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * STAND-IN FOR THE PEDOMETER, a Bluetooth LE device that is not at hand here; not its firmware.
 * A remote device in Robolectric's Bluetooth shadows with the YH service and its write/notify
 * characteristic: it answers running LE scans when told to advertise, accepts the app's
 * connection, checks each 16-byte frame's checksum and answers it as the pedometer does (an ack
 * echoes the frame; 0x08 and 0x42 answer from the goal, profile and unit last sent by 0x0B, 0x02
 * and 0x0F), sends a totals frame from numbers its caller gives, and can drop the link. Its
 * answers are notifications, delivered when the main looper runs.
 */
public class StandInPedometer {
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final BluetoothDevice device;
	/** Every frame with a good checksum that the app wrote, in order. */
	public final List<byte[]> frames = new ArrayList<byte[]>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic characteristic;
	private boolean connected;
	private boolean notifying;
	private final byte[] profile = new byte[6];
	private final byte[] goal = new byte[3];
	private byte unit;

	public StandInPedometer(String address) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Answers each LE scan running now. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, -60, new byte[0]);
		}
	}

	/** Sends today's totals: steps, calories x100, distance in km x100, minutes. */
	public void sendTotals(int steps, int calories, int distance, int minutes) {
		byte[] frame = new byte[16];
		frame[0] = 0x09;
		put(frame, 1, 3, steps);
		put(frame, 4, 3, calories);
		put(frame, 7, 3, distance);
		put(frame, 10, 2, minutes);
		answer(frame);
	}

	public void dropLink() {
		connected = false;
		notifying = false;
		shadowOf(gatt).notifyDisconnection(device.getAddress());
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		BluetoothGattService service = new BluetoothGattService(YHService.YH_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic = new BluetoothGattCharacteristic(YHService.YH_SEND_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(characteristic);
		final ShadowBluetoothGatt shadow = shadowOf(newGatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(characteristic);
		app = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
				app.onCharacteristicWrite(g, written, status);
				received(written.getValue().clone());
			}
		});
		main.post(() -> {
			connected = true;
			shadow.notifyConnection(device.getAddress());
		});
	}

	private void received(byte[] frame) {
		if (!connected || frame.length != 16 || frame[15] != checksum(frame)) {
			return;
		}
		frames.add(frame);
		byte[] reply = frame;
		switch (frame[0]) {
			case 0x02:
				System.arraycopy(frame, 1, profile, 0, 6);
				break;
			case 0x0B:
				System.arraycopy(frame, 1, goal, 0, 3);
				break;
			case 0x0F:
				unit = frame[1];
				break;
			case 0x08:
				reply = new byte[16];
				reply[0] = 0x08;
				System.arraycopy(goal, 0, reply, 1, 3);
				break;
			case 0x42:
				reply = new byte[16];
				reply[0] = 0x42;
				System.arraycopy(profile, 0, reply, 1, 6);
				reply[7] = unit;
				break;
		}
		answer(reply);
	}

	private void answer(byte[] frame) {
		frame[15] = checksum(frame);
		main.post(() -> {
			if (connected && notifying) {
				characteristic.setValue(frame);
				app.onCharacteristicChanged(gatt, characteristic);
			}
		});
	}

	private static void put(byte[] frame, int from, int count, int value) {
		for (int i = from + count - 1; i >= from; i--, value >>= 8) {
			frame[i] = (byte) value;
		}
	}

	private static byte checksum(byte[] frame) {
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			sum += frame[i];
		}
		return (byte) sum;
	}
}
