/*
 * Drives the three SettingView pages through SettingActivity and checks what each one sends,
 * stores and shows. Profiles are typed and saved with enterProfile. The pedometer's replies arrive
 * during idle, so a page can show the pedometer's values instead of the stored ones. Refused input
 * shows up as toasts and as nothing reaching userInfo.
 */
package com.brilador.MiiaFIT.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.brilador.MiiaFIT.AppTest;
import com.brilador.MiiaFIT.R;
import com.brilador.MiiaFIT.lib.blutooth.TransmitData;
import com.brilador.MiiaFIT.lib.tools.YHApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class SettingViewTest extends AppTest {

	/**
	 * Page 0 must be showing, since Save acts only there; the gender button is clicked before
	 * Save.
	 */
	private void enterProfile(String height, String weight, String stride, String age, int gender) {
		type(R.id.height_editText, height);
		type(R.id.weight_editText, weight);
		type(R.id.length_editText, stride);
		type(R.id.age_editText, age);
		click(gender);
		click(R.id.save_bt);
	}

	private SharedPreferences users() {
		return activity.getSharedPreferences("USERS_INFO", 0);
	}

	/**
	 * The drawable resource the background was made from, which tells a pressed gender button from
	 * an unpressed one.
	 */
	private int background(int id) {
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void basicPageShowsStoredProfileInTheCurrentUnit() {
		YHApplication.isUSA = true;
		click(R.id.basic_bt);
		enterProfile("67", "154", "28", "30", R.id.setting_male_bt);
		YHApplication.isUSA = false;
		// Runs the application's onCreate again so it reloads USERS_INFO, as a new start would.
		RuntimeEnvironment.getApplication().onCreate();
		click(R.id.basic_bt);
		// Stored in inches and pounds, shown in cm and kg: 67 * 2.54 = 170.18 shows as 170, 154 lb
		// is about 69.9 kg and shows as 70, and 28 * 2.54 = 71.12 shows as 71.
		assertEquals("170", text(R.id.height_editText));
		assertEquals("70", text(R.id.weight_editText));
		assertEquals("71", text(R.id.length_editText));
		assertEquals("30", text(R.id.age_editText));
		assertEquals("kg", text(R.id.textView_weight));
		assertEquals(R.drawable.male_pressed, background(R.id.setting_male_bt));
		assertEquals(R.drawable.setting_female, background(R.id.setting_female_bt));
		// saved again untouched, the gender shown stays
		click(R.id.save_bt);
		assertEquals("1", users().getString("userSex", null));
	}

	@Test
	public void saveSendsTheProfileAndStoresIt() {
		connect();
		enterProfile("172.6", "65", "70", "30", R.id.setting_male_bt);
		// The fraction is dropped, so 172.6 is sent as 172 while 173 is stored; male sends 1.
		assertArrayEquals(new byte[]{2, (byte) 172, 0, 65, 70, 30, 1, 0}, Arrays.copyOf(frame(2), 8));
		assertEquals(string(R.string.save_informationSuccess), toast());
		assertEquals("173", users().getString("userHeight", null));
		assertEquals("1", users().getString("userSex", null));
		assertEquals("false", users().getString("device_timeType", null));
	}

	@Test
	public void basicPageReadsThePedometersProfile() {
		connect();
		YHApplication.isUSA = true;
		click(R.id.basic_bt);
		enterProfile("67", "300", "28", "30", R.id.setting_female_bt);
		// Pounds are sent as typed, not converted: 300 fills bytes 2 and 3 with 1 and 44, and
		// female sends 0.
		assertArrayEquals(new byte[]{2, 67, 1, 44, 28, 30, 0}, Arrays.copyOf(frame(2), 7));
		// in cm and kg the page first shows the stored profile converted, then the pedometer's
		YHApplication.isUSA = false;
		click(R.id.basic_bt);
		assertEquals("67", text(R.id.height_editText));
		assertEquals("300", text(R.id.weight_editText));
		assertEquals("28", text(R.id.length_editText));
		assertEquals("30", text(R.id.age_editText));
		assertEquals(R.drawable.female_pressed, background(R.id.setting_female_bt));
		// a profile saved while the link is down stays on the phone; the page then shows the
		// pedometer's gender, and saving untouched keeps what is shown
		pedometer.dropLink();
		idle();
		YHApplication.isUSA = true;
		enterProfile("67", "300", "28", "30", R.id.setting_male_bt);
		connect();
		click(R.id.basic_bt);
		// The pedometer's female still shows, not the male saved on the phone.
		assertEquals(R.drawable.female_pressed, background(R.id.setting_female_bt));
		click(R.id.save_bt);
		assertEquals("0", users().getString("userSex", null));
	}

	@Test
	public void goalPageReadsAndSetsTheDailyGoal() {
		connect();
		click(R.id.goal_bt);
		type(R.id.goald_textView, "");
		// An empty goal sends nothing; frame(11) below finds just one frame.
		click(R.id.set_daily_goald);
		type(R.id.goald_textView, "70000");
		click(R.id.set_daily_goald);
		// 70000 = 1*65536 + 17*256 + 112; the sum 141 wraps to a negative byte
		assertArrayEquals(new byte[]{11, 1, 17, 112, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 141}, frame(11));
		assertEquals(string(R.string.set_stepSuccess_goal), toast());
		assertEquals("70000", users().getString("sport_step", null));
		click(R.id.goal_bt);
		// Reopening the page sends command 8 with 0 again; get(1) is used because the first
		// opening sent one as well.
		assertArrayEquals(new byte[]{8, 0}, Arrays.copyOf(frames(8).get(1), 2));
		// The goal field shows the pedometer's reply.
		assertEquals("70000", text(R.id.goald_textView));
		click(R.id.set_steps_value_btn);
		assertEquals("steps", text(R.id.set_values_Type_tv));
	}

	/** Waits for the clock thread, which shows the time once a second, to show it in this format. */
	private void assertClockShows(String format) throws InterruptedException {
		String today = DateFormat.format(format, System.currentTimeMillis()).toString();
		// Polls up to 50 times at 100 ms, running the looper each time so the clock thread's
		// updates appear; startsWith is used because more text may follow the date.
		for (int i = 0; i < 50 && !text(R.id.setting_pedometer_set_time).startsWith(today); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(text(R.id.setting_pedometer_set_time).startsWith(today));
	}

	@Test
	public void timeFormatSetsUnitsClockAndPedometer() throws Exception {
		connect();
		click(R.id.pedometer_bt);
		assertFalse(YHApplication.isUSA);
		// Opening the page sends 55 with 1 while the units are metric.
		assertArrayEquals(new byte[]{55, 1}, Arrays.copyOf(frame(55), 2));
		assertClockShows("dd-MM-yyyy");
		// a pick as a user makes it, with the picked entry's view
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		((Spinner) view(R.id.bluetooth_deviceTimeType)).setSelection(1);
		idle();
		// Entry 1 sets isUSA and sends 55 with 0.
		assertTrue(YHApplication.isUSA);
		assertArrayEquals(new byte[]{55, 0}, Arrays.copyOf(frames(55).get(1), 2));
		assertClockShows("MM-dd-yyyy");
		click(R.id.setting_pedometer_get_time);
		assertArrayEquals(new byte[]{55, 0}, Arrays.copyOf(frames(55).get(2), 2));
		// leaving the page ends its clock
		Field field = SettingView.class.getDeclaredField("timeThread");
		field.setAccessible(true);
		// The page's private clock thread, taken before the page is replaced.
		Thread clock = (Thread) field.get(((ViewGroup) view(R.id.setting_page)).getChildAt(0));
		click(R.id.basic_bt);
		clock.join(2000);
		assertFalse(clock.isAlive());
	}

	@Test
	public void setClockSendsThePhonesTime() {
		connect();
		click(R.id.pedometer_bt);
		click(R.id.setting_pedometer_get_time);
		byte[] time = frame(1);
		// Each BCD byte printed as hex reads as its decimal digits (hour 14 is 0x14), so the
		// result matches the MMddHH text.
		assertEquals(new SimpleDateFormat("yyMMddHH").format(new Date()).substring(2),
				String.format("%02x%02x%02x", time[2], time[3], time[4]));
		assertEquals(0x10, time[6]);
		// The second 55 frame, after the one sent on opening, still carries 1 while metric.
		assertArrayEquals(new byte[]{55, 1}, Arrays.copyOf(frames(55).get(1), 2));
		assertEquals(string(R.string.set_timeSuccess), toast());
	}

	@Test
	public void setIdTakesOneToFourteenUnitsAndSendsThemInGbk() throws Exception {
		connect();
		click(R.id.pedometer_bt);
		type(R.id.setting_pedometer_set_id, "ABC计步器计步器");
		click(R.id.setting_pedometer_get_id);
		// 3 + 6 * 2 = 15 GBK bytes, one more than 14, so the ID is refused and no frame 61 goes
		// out.
		assertEquals(string(R.string.set_IDValue), toast());
		assertEquals(0, frames(61).size());
		// a character above 255 counts two units
		type(R.id.setting_pedometer_set_id, "AB计步器计步器");
		click(R.id.setting_pedometer_get_id);
		// 2 + 6 * 2 = 14 bytes, which fill bytes 1 to 14 exactly.
		assertArrayEquals("AB计步器计步器".getBytes("GBK"), Arrays.copyOfRange(frame(61), 1, 15));
		assertEquals(string(R.string.set_nameSuccess), toast());
		// Setting the ID also sends one 0x2E frame.
		assertEquals(1, frames(0x2E).size());
	}

	@Test
	public void saveRefusesProfilesOutOfRangeOrIncomplete() {
		enterProfile("251", "65", "70", "30", R.id.setting_male_bt);
		// 251 cm is above the metric range.
		assertEquals(string(R.string.write_personalInformation), toast());
		YHApplication.isUSA = true;
		enterProfile("67", "332", "28", "30", R.id.setting_male_bt);
		// 332 pounds is above the USA range.
		assertEquals(string(R.string.write_personalInformationUSA), toast());
		enterProfile("67", "154", "28", "4", R.id.setting_male_bt);
		enterProfile("67.5", "154", "28", "30", R.id.setting_male_bt);
		enterProfile("67", "154", "28", "30.5", R.id.setting_male_bt);
		// Age 4, a fractional height in inches and a fractional age are each refused with a toast,
		// five toasts in all.
		assertEquals(5, ShadowToast.shownToastCount());
		enterProfile("67", "154", "28", "", R.id.setting_male_bt);
		// An empty age is refused without a toast.
		assertEquals(5, ShadowToast.shownToastCount());
		// No refused profile reached userInfo, so saveProfile never stored device_timeType.
		assertTrue(TransmitData.userInfo.isEmpty());
		assertFalse(users().contains("device_timeType"));
	}
}
