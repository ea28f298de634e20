/*
 * Keeps the app's shared state in statics that the screens, the handler and the service read and
 * write directly. onCreate has to run in order: instance first so getInstance works, then the
 * stored profile, then the handler, and last the service, whose onCreate reads that handler.
 */
package com.brilador.MiiaFIT.lib.tools;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brilador.MiiaFIT.lib.blutooth.PedoMeter;
import com.brilador.MiiaFIT.lib.blutooth.YHService;

import java.util.ArrayList;

/**
 * The app's process-wide state. On create it loads the stored profile from "USERS_INFO", creates the
 * one YHHandler on the main thread and starts YHService, which registers itself as mService.
 */
public class YHApplication extends Application {
	private static YHApplication instance;

	public static int mState;
	public static Button connectBt;
	public static BluetoothDevice mDevice;
	/** Never null: equalsIgnoreCase is called on it. */
	public static String deviceAddrass = "";
	public static LinearLayout dataLayout;
	public static LinearLayout dataGoaldLayout;
	public static boolean isUSA;
	public static boolean isUSAFirst;
	public static boolean isBluetoothConnection;
	public static String sportStep = "";
	/**
	 * The stored profile as strings, empty until a profile has been saved.
	 */
	public static String userHeight = "", userWeight = "", userSteps = "", userAge = "", userSex = "";
	public static int goaldData;
	public static int cursorSteps;
	public static String yhDevice;
	public static ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
	public static String application_time = "";
	public static Dialog loadingProgress;

	public YHService mService;
	public PedoMeter mPedoMeter = new PedoMeter();
	public YHHandler mHandler;

	public static YHApplication getInstance() {
		return instance;
	}

	/**
	 * Dismisses the dialog only if it is still showing, but always drops the reference, so a
	 * second call, or a call with no dialog, does nothing.
	 */
	public static void closeLoadingProgress() {
		if (loadingProgress != null && loadingProgress.isShowing()) {
			loadingProgress.dismiss();
		}
		loadingProgress = null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The keys match those SettingActivity stores through SaveDataBase; an absent key loads as
		// an empty string, never null.
		SharedPreferences user = getSharedPreferences("USERS_INFO", Context.MODE_PRIVATE);
		userHeight = user.getString("userHeight", "");
		userWeight = user.getString("userWeight", "");
		userSteps = user.getString("userSteps", "");
		userAge = user.getString("userAge", "");
		userSex = user.getString("userSex", "");
		sportStep = user.getString("sport_step", "");
		deviceAddrass = user.getString("deviceAddrass", "");
		// Created before startService so that YHService.onCreate finds it.
		mHandler = new YHHandler(this);
		startService(new Intent(this, YHService.class));
	}
}
