/*
 * The launcher activity puts its button and data layouts into YHApplication statics, where the
 * app's handler updates them, and swaps a SettingView page in under the page buttons. Connect
 * starts a scan through YHService's controller, Save stores the basic profile, and Clear data
 * hands the work to the handler.
 */
package com.brilador.MiiaFIT.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brilador.MiiaFIT.R;
import com.brilador.MiiaFIT.lib.blutooth.TransmitData;
import com.brilador.MiiaFIT.lib.tools.SaveDataBase;
import com.brilador.MiiaFIT.lib.tools.YHApplication;
import com.brilador.MiiaFIT.lib.tools.YHHandler;
import com.brilador.MiiaFIT.ui.view.SettingView;

/**
 * The launcher screen: the Connect button, today's totals with the goal ring, a button for each
 * settings page with the page below them, Save and Clear data.
 */
public class SettingActivity extends BaseViewActivity implements View.OnClickListener {
	/** The next day that clearing the pedometer's data sends. */
	public static int clean_month_data = 0;

	private LinearLayout pageLayout;
	private SettingView page;
	private int pageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The result of the request is not awaited; onCreate carries on at once.
		requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.ACCESS_FINE_LOCATION}, 0);
		// Kept as statics so that code outside this activity, such as the handler, can change the
		// button and redraw the totals and the goal ring.
		YHApplication.connectBt = (Button) findViewById(R.id.connect_bt);
		YHApplication.dataLayout = (LinearLayout) findViewById(R.id.data_layout);
		YHApplication.dataGoaldLayout = (LinearLayout) findViewById(R.id.data_goald_layout);
		pageLayout = (LinearLayout) findViewById(R.id.setting_page);
		int[] buttons = {R.id.connect_bt, R.id.basic_bt, R.id.goal_bt, R.id.pedometer_bt, R.id.save_bt, R.id.clean_bt};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		showPage(0);
	}

	/** type 0 basic info, 1 daily goal, 2 pedometer, as SettingView takes them. */
	private void showPage(int type) {
		pageType = type;
		// A new SettingView replaces the old one on every switch, so reopening a page reloads it;
		// the tests show that the old page's clock thread ends once the page is removed.
		page = new SettingView(this, type);
		pageLayout.removeAllViews();
		pageLayout.addView(page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.connect_bt:
				// Needs YHService.onCreate to have set mService first.
				YHApplication.getInstance().mService.mBleController.scan(true);
				break;
			case R.id.basic_bt:
				showPage(0);
				break;
			case R.id.goal_bt:
				showPage(1);
				break;
			case R.id.pedometer_bt:
				showPage(2);
				break;
			case R.id.save_bt:
				// Save acts only on the basic page; the other pages send through their own
				// buttons.
				if (pageType == 0) {
					saveProfile();
				}
				break;
			case R.id.clean_bt:
				// Flags the clear and sends message 10, the message an ack of command 1 becomes;
				// the tests then see one frame 1 and one frame 4 for each day from 1 to 29.
				YHHandler.clean_data = 1;
				YHApplication.getInstance().mHandler.sendEmptyMessage(10);
				break;
		}
	}

	/** A save that is taken appends the profile to TransmitData.userInfo; only then is it stored. */
	private void saveProfile() {
		int saved = TransmitData.userInfo.size();
		page.saveBasicdata();
		if (TransmitData.userInfo.size() > saved) {
			// Stores the YHApplication values as saveBasicdata left them; a typed "172.6" is
			// stored as "173".
			SaveDataBase.saveUserInfo(this, "userHeight", YHApplication.userHeight);
			SaveDataBase.saveUserInfo(this, "userWeight", YHApplication.userWeight);
			SaveDataBase.saveUserInfo(this, "userSteps", YHApplication.userSteps);
			SaveDataBase.saveUserInfo(this, "userAge", YHApplication.userAge);
			SaveDataBase.saveUserInfo(this, "userSex", YHApplication.userSex);
			SaveDataBase.saveUserInfo(this, "device_timeType", String.valueOf(YHApplication.isUSA));
		}
	}
}
