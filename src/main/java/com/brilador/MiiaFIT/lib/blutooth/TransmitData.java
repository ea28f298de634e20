package com.brilador.MiiaFIT.lib.blutooth;

import java.util.ArrayList;

/**
 * Values the pages hand to the frames that BleController builds.
 */
public class TransmitData {
	/** The daily step goal, last set or read from the pedometer. */
	public static int setDataGoald;
	/** Profiles in saved order: height, weight, stride, age, sex; frame 2 sends the last five. */
	public static ArrayList<String> userInfo = new ArrayList<String>();
	/** The pedometer ID that frame 61 sends. */
	public static char[] deviceId;
}
