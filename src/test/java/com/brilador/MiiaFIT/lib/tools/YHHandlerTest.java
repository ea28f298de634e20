/*
 * Drives YHHandler both through the pedometer and through messages posted straight to it, then
 * checks the views, toasts, stored preferences and frames that result. Some tests send ack
 * messages by number, so those tests need no link.
 */
package com.brilador.MiiaFIT.lib.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.brilador.MiiaFIT.AppStart;
import com.brilador.MiiaFIT.AppTest;
import com.brilador.MiiaFIT.R;
import com.brilador.MiiaFIT.ui.activity.SettingActivity;
import com.brilador.MiiaFIT.ui.view.HomeRoundView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class YHHandlerTest extends AppTest {

	/**
	 * Posts the message as if an ack had been decoded, with no frame from the pedometer.
	 */
	private void send(int what) {
		YHApplication.getInstance().mHandler.sendEmptyMessage(what);
		idle();
	}

	/**
	 * Sends message 6 carrying HOME_GOALD n, as syncNoticeShowsAndSavesTheDate uses it.
	 */
	private void sync(int n) {
		Message msg = new Message();
		msg.what = 6;
		msg.getData().putInt("HOME_GOALD", n);
		YHApplication.getInstance().mHandler.sendMessage(msg);
		idle();
	}

	/**
	 * The percent of the HomeRoundView the handler last put in the goal layout.
	 */
	private int ring() {
		return ((HomeRoundView) YHApplication.dataGoaldLayout.getChildAt(0)).percent;
	}

	@Test
	public void connectFindsConnectsAndLosesThePedometer() {
		connect();
		assertEquals(string(R.string.bluetooth_disconnected), text(R.id.connect_bt));
		assertTrue(ShadowToast.showedToast(string(R.string.already_connected)));
		assertTrue(YHApplication.isBluetoothConnection);
		// Connecting stores the pedometer's address under deviceAddrass.
		assertEquals(AppStart.PEDOMETER_ADDRESS, activity.getSharedPreferences("USERS_INFO", 0).getString("deviceAddrass", null));
		assertEquals(1, YHApplication.deviceList.size());
		// Losing the link shows the failure toast, puts the button back to its connected label and
		// clears isBluetoothConnection.
		pedometer.dropLink();
		idle();
		assertEquals(string(R.string.bluetooth_connectionfail), toast());
		assertEquals(string(R.string.connected), text(R.id.connect_bt));
		assertFalse(YHApplication.isBluetoothConnection);
	}

	@Test
	public void totalsShowStepsCaloriesDistanceTimeAndRing() {
		connect();
		pedometer.sendTotals(2500, 1234, 678, 125);
		idle();
		assertEquals("2500", text(R.id.textView2));
		// Calories arrive multiplied by 100: 1234 shows as 12.3, distance 678 as 6.78 and 125
		// minutes as 02:05.
		assertEquals("12.3", text(R.id.textView4));
		assertEquals("6.78", text(R.id.textView6));
		assertEquals("02:05", text(R.id.textView8));
		// 25 here, 100 for 25000 steps and 30 for 3000 steps all fit a 10000-step goal, with the
		// ring held at 100.
		assertEquals(25, ring());
	}

	@Test
	public void totalsFormatting() {
		connect();
		pedometer.sendTotals(0, 150, 0, 0);
		idle();
		assertEquals("1.5", text(R.id.textView4));
		YHApplication.isUSA = true;
		pedometer.sendTotals(25000, 0, 1234, 0);
		idle();
		// With isUSA set, the 12.34 km that 1234 stands for shows as 7.66.
		assertEquals("7.66", text(R.id.textView6));
		assertEquals(100, ring());
		Message msg = new Message();
		// Message 40 with HOME_TIMES2 updates steps, time and ring the same way, with no frame
		// involved.
		msg.what = 40;
		msg.getData().putStringArrayList("HOME_TIMES2", new ArrayList<String>(Arrays.asList("3000", "0", "0", "61")));
		YHApplication.getInstance().mHandler.sendMessage(msg);
		idle();
		assertEquals("3000", text(R.id.textView2));
		assertEquals("01:01", text(R.id.textView8));
		assertEquals(30, ring());
	}

	@Test
	public void clearDataClearsEachDayUpTo29() {
		connect();
		click(R.id.clean_bt);
		assertEquals(1, frames(1).size());
		List<byte[]> cleared = frames(4);
		byte[] days = new byte[cleared.size()];
		for (int i = 0; i < days.length; i++) {
			days[i] = cleared.get(i)[1];
		}
		// the first clear (message 10) and the first re-send (message 17) both name day 1
		assertArrayEquals(new byte[]{1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
				23, 24, 25, 26, 27, 28, 29}, days);
		// After the last day the success toast shows and both counters are back at 0.
		assertEquals(string(R.string.popu_message_success), toast());
		assertEquals(0, SettingActivity.clean_month_data);
		assertEquals(0, YHHandler.clean_data);
	}

	@Test
	public void unitCommandFollowsTheUnit() {
		connect();
		YHApplication.isUSA = true;
		send(28);
		YHApplication.isUSA = false;
		send(28);
		// Message 28 sends command 0x0F with byte 1 when isUSA is set and 0 when it is not.
		assertArrayEquals(new byte[]{0x0F, 1}, Arrays.copyOf(frames(0x0F).get(0), 2));
		assertArrayEquals(new byte[]{0x0F, 0}, Arrays.copyOf(frames(0x0F).get(1), 2));
	}

	@Test
	public void syncNoticeShowsAndSavesTheDate() {
		sync(150);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(string(R.string.bluetooth_updateDataNow) + ":" + today.replace('-', '.'), toast());
		assertEquals(today, activity.getSharedPreferences("DateTime", 0).getString("user_time", null));
		sync(250);
		// With n = 250 the notice shows 0.0.0 as the date.
		assertEquals(string(R.string.bluetooth_updateDataNow) + ":0.0.0", toast());
	}

	@Test
	public void confirmations() {
		int[][] toasts = {{9, R.string.save_informationSuccess}, {12, R.string.set_stepSuccess_goal},
				{13, R.string.set_remindSuccess}, {14, R.string.set_clockSuccess}, {18, R.string.set_factorySuccess}};
		// Each ack number brings its own success toast, with no link up.
		for (int[] confirmation : toasts) {
			send(confirmation[0]);
			assertEquals(string(confirmation[1]), toast());
		}
	}
}
