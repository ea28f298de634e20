/*
 * Keeps one GATT connection at a time in mGatt. scan reports each newly seen device as message 5.
 * connect hands gattCallback to the stack, whose callbacks store or drop mGatt, turn on
 * notifications for YH_SEND_UUID and report messages 1, 2 and 3. Commands go out through the int
 * overload, which fills a 16-byte frame and passes it to the byte overload. Every notification
 * comes back through decode, so results reach the app only as messages on handler.
 */
package com.brilador.MiiaFIT.lib.blutooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brilador.MiiaFIT.lib.tools.YHApplication;
import com.brilador.MiiaFIT.ui.calendar.CalendarUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

/**
 * The Bluetooth LE link to the pedometer. It scans and connects, writes 16-byte command frames
 * (byte 15 is the low byte of the sum of bytes 0 to 14, numbers are big-endian) and turns the
 * pedometer's notification frames into YHHandler messages.
 */
public class BleController {
	/**
	 * The standard client characteristic configuration descriptor; writing
	 * ENABLE_NOTIFICATION_VALUE to it asks the pedometer to start notifying.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final Context context;
	private final Handler handler;
	/** Addresses found since the scan started. */
	private final HashSet<String> found = new HashSet<String>();
	private BluetoothGatt mGatt;

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// HashSet.add returns false for an address already seen, so repeated advertising by
			// one device gives a single message; NO_FOUND carries the number of distinct devices
			// this scan has found.
			if (found.add(device.getAddress())) {
				Message msg = new Message();
				msg.what = 5;
				msg.getData().putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
				msg.getData().putInt("NO_FOUND", found.size());
				handler.sendMessage(msg);
			}
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mGatt = gatt;
				handler.sendEmptyMessage(1);
				// getService finds the pedometer's service only after discovery, so every write is
				// dropped until onServicesDiscovered has run.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The flag is cleared and mGatt nulled before message 2 is sent, so the handler
				// sees the link as down and later writes return without touching the closed gatt.
				YHApplication.isBluetoothConnection = false;
				mGatt = null;
				gatt.close();
				handler.sendEmptyMessage(2);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(YHService.YH_SERVICE);
			// A failed discovery, or a device without YH_SERVICE, ends here silently: no message 3
			// is sent and isBluetoothConnection stays false.
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				return;
			}
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(YHService.YH_SEND_UUID);
			// Both steps are needed: setCharacteristicNotification only routes notifications to
			// this callback on the phone, while the descriptor write asks the pedometer to send
			// them.
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
			YHApplication.isBluetoothConnection = true;
			handler.sendEmptyMessage(3);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Runs on the GATT callback thread; decode only builds a Message, and the handling
			// runs on handler's thread.
			decode(characteristic.getValue());
		}
	};

	public BleController(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void scan(boolean enable) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (enable) {
			// Cleared on every start, so each device is reported again and NO_FOUND counts from 1.
			found.clear();
			adapter.startLeScan(scanCallback);
		} else {
			adapter.stopLeScan(scanCallback);
		}
	}

	public void connect(BluetoothDevice device, boolean autoConnect) {
		// mGatt is set before the link is up, but until discovery finishes getService finds
		// nothing, so early writes are still dropped.
		mGatt = device.connectGatt(context, autoConnect, gattCallback);
	}

	/** Writes a whole frame; nothing is written without a link to the service. */
	public void writeDataToPedometer(UUID service, UUID uuid, byte[] data) {
		BluetoothGattService gattService = mGatt == null ? null : mGatt.getService(service);
		if (gattService == null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(uuid);
		characteristic.setValue(data);
		mGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Builds and writes the frame of command cmd: 1 sets the pedometer's clock to the phone's time,
	 * 2 sends the last saved profile, 61 the pedometer ID, and any other command (66 reads the
	 * profile) goes without payload.
	 */
	public void writeDataToPedometer(UUID service, UUID uuid, int cmd) {
		byte[] frame = new byte[16];
		frame[0] = (byte) cmd;
		if (cmd == 1) {
			// yy MM dd HH mm, each as two BCD digits
			int[] now = CalendarUtil.getTime();
			// Each value v becomes v / 10 * 16 + v % 10, so minute 37 goes out as 0x37 (55); the
			// year is first cut to its last two digits.
			now[0] = now[0] % 100;
			for (int i = 0; i < 5; i++) {
				frame[i + 1] = (byte) (now[i] / 10 * 16 + now[i] % 10);
			}
			frame[6] = 0x10;
		} else if (cmd == 2) {
			// height, weight (two bytes), stride, age, sex: the whole part of each entry
			int[] profile = new int[5];
			// Reads the five newest entries, so userInfo must hold at least five; the int cast
			// drops any fraction, so "172.6" sends a height of 172.
			int first = TransmitData.userInfo.size() - 5;
			for (int i = 0; i < 5; i++) {
				profile[i] = (int) Double.parseDouble(TransmitData.userInfo.get(first + i));
			}
			frame[1] = (byte) profile[0];
			// Weight is split big-endian: 300 gives byte 2 = 1 and byte 3 = 44, since 300 = 256 +
			// 44. The other fields keep only their low 8 bits.
			frame[2] = (byte) (profile[1] >> 8);
			frame[3] = (byte) profile[1];
			frame[4] = (byte) profile[2];
			frame[5] = (byte) profile[3];
			frame[6] = (byte) profile[4];
		} else if (cmd == 61) {
			// one byte a unit, as the ID page counts them
			byte[] id = new String(TransmitData.deviceId).getBytes(Charset.forName("GBK"));
			// At most 14 bytes go into bytes 1 to 14, which leaves byte 15 for the checksum; a
			// shorter ID leaves the remaining bytes zero.
			System.arraycopy(id, 0, frame, 1, Math.min(id.length, 14));
		}
		frame[15] = checksum(frame);
		writeDataToPedometer(service, uuid, frame);
	}

	/** Writes command cmd for one day; the goal page reads its goal with 8, 0. */
	public void writeSomedayData(UUID service, UUID uuid, BluetoothDevice device, byte cmd, byte day) {
		byte[] frame = new byte[16];
		frame[0] = cmd;
		frame[1] = day;
		frame[15] = checksum(frame);
		writeDataToPedometer(service, uuid, frame);
	}

	private static byte checksum(byte[] frame) {
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			sum += frame[i];
		}
		// The bytes are summed as signed values, but the low 8 bits match those of the unsigned
		// sum: bytes 11, 1, 17 and 112 sum to 141, which is stored as the byte -115.
		return (byte) (sum & 0xFF);
	}

	/** The unsigned big-endian number in count bytes from index from. */
	private static int number(byte[] frame, int from, int count) {
		int n = 0;
		for (int i = from; i < from + count; i++) {
			// Masking with 0xFF reads each byte as 0 to 255: bytes 1, 17, 112 give (1 * 256 + 17)
			// * 256 + 112 = 70000.
			n = n * 256 + (frame[i] & 0xFF);
		}
		return n;
	}

	/**
	 * Byte 0 names the command answered: acks become messages 10, 9, 17, 12 and 11, and the goal,
	 * profile and totals frames carry their values to messages 7, 8 and 4.
	 */
	private void decode(byte[] frame) {
		Message msg = new Message();
		Bundle data = msg.getData();
		switch (frame[0]) {
			case 0x01:
				msg.what = 10;
				break;
			case 0x02:
				msg.what = 9;
				break;
			case 0x04:
				msg.what = 17;
				break;
			case 0x0B:
				msg.what = 12;
				break;
			case 0x3D:
				msg.what = 11;
				break;
			case 0x08:
				msg.what = 7;
				ArrayList<String> goal = new ArrayList<String>();
				goal.add(String.valueOf(number(frame, 1, 3)));
				data.putStringArrayList("SETTING_GOALD", goal);
				break;
			case 0x42:
				msg.what = 8;
				// sex, age, height, weight, stride, unit
				data.putStringArray("GET_USER_INFO", new String[]{String.valueOf(number(frame, 6, 1)),
						String.valueOf(number(frame, 5, 1)), String.valueOf(number(frame, 1, 1)),
						String.valueOf(number(frame, 2, 2)), String.valueOf(number(frame, 4, 1)),
						String.valueOf(number(frame, 7, 1))});
				break;
			case 0x09:
				msg.what = 4;
				// steps, calories x100, distance km x100, minutes
				ArrayList<String> totals = new ArrayList<String>();
				totals.add(String.valueOf(number(frame, 1, 3)));
				totals.add(String.valueOf(number(frame, 4, 3)));
				totals.add(String.valueOf(number(frame, 7, 3)));
				totals.add(String.valueOf(number(frame, 10, 2)));
				data.putStringArrayList("HOME_TIMES", totals);
				break;
			default:
				// An unknown command sends no message at all.
				return;
		}
		handler.sendMessage(msg);
	}
}
