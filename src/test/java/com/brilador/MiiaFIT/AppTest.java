/*
 * Each test starts from reset statics, a new StandInPedometer at AppStart.PEDOMETER_ADDRESS and a
 * newly launched SettingActivity. The helpers act on views and then run the main looper, so the
 * handler's messages are done before any assertion. frames and frame pick the frames the pedometer
 * recorded by their command byte.
 */
package com.brilador.MiiaFIT;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brilador.MiiaFIT.lib.blutooth.TransmitData;
import com.brilador.MiiaFIT.lib.tools.YHApplication;
import com.brilador.MiiaFIT.lib.tools.YHHandler;
import com.brilador.MiiaFIT.ui.activity.SettingActivity;
import com.brilador.MiiaFIT.ui.view.SettingView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pedometer.StandInPedometer;

/** Starts the app as AppStart does, with statics as a new process has them, and the stand-in in range. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInPedometer pedometer;
	protected SettingActivity activity;

	@Before
	public void startApp() throws Exception {
		// Statics keep their values between tests in one run, so each one is set back to the value
		// it starts with.
		setSettingView("selectionCount", 0);
		setSettingView("spinerShowValue", "");
		setSettingView("isUSAClock", false);
		YHApplication.isUSA = YHApplication.isUSAFirst = YHApplication.isBluetoothConnection = false;
		YHApplication.cursorSteps = 0;
		YHApplication.deviceList.clear();
		TransmitData.userInfo.clear();
		YHHandler.clean_data = SettingActivity.clean_month_data = 0;
		// Created before launch, as AppStart.start does.
		pedometer = new StandInPedometer(AppStart.PEDOMETER_ADDRESS);
		activity = AppStart.launch();
	}

	/** The pages' private statics, which a new process starts with. */
	private static void setSettingView(String name, Object value) throws Exception {
		Field field = SettingView.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected void connect() {
		click(R.id.connect_bt);
		// The click starts the scan and advertise makes the pedometer visible; idle then lets the
		// scan, connect and discovery messages run.
		pedometer.advertise();
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(int id) {
		view(id).performClick();
		idle();
	}

	protected void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String string(int id) {
		return activity.getString(id);
	}

	/** The frames the pedometer got with command cmd. */
	protected List<byte[]> frames(int cmd) {
		List<byte[]> found = new ArrayList<byte[]>();
		for (byte[] frame : pedometer.frames) {
			// The command is compared as a byte, the way the frames hold it.
			if (frame[0] == (byte) cmd) {
				found.add(frame);
			}
		}
		return found;
	}

	/** The only frame with command cmd. */
	protected byte[] frame(int cmd) {
		List<byte[]> found = frames(cmd);
		// No match, or more than one, fails with the count, for example "2 frames 55".
		if (found.size() != 1) {
			throw new AssertionError(found.size() + " frames " + cmd);
		}
		return found.get(0);
	}

	protected View view(int id) {
		return activity.findViewById(id);
	}
}
