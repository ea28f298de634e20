/*
 * A started, unbound service whose job is to create and hold one BleController.
 */
package com.brilador.MiiaFIT.lib.blutooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brilador.MiiaFIT.lib.tools.YHApplication;

import java.util.UUID;

/**
 * Holds the Bluetooth link to the pedometer for the whole app: on create it makes the controller,
 * which reports to the app's YHHandler, and registers itself as YHApplication's mService.
 */
public class YHService extends Service {
	/** The pedometer's GATT service. */
	public static final UUID YH_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/** Its characteristic: the app writes command frames to it and the pedometer notifies on it. */
	public static final UUID YH_SEND_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

	public BleController mBleController;

	@Override
	public void onCreate() {
		super.onCreate();
		// YHApplication creates mHandler before it calls startService, so the handler passed here
		// is already set.
		mBleController = new BleController(this, YHApplication.getInstance().mHandler);
		// Registered only after the controller exists, so any code that reaches mService finds
		// mBleController set.
		YHApplication.getInstance().mService = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is returned; the service is reached only through YHApplication.mService.
		return null;
	}
}
