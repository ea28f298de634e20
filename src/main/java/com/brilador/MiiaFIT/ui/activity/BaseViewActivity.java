/*
 * A base activity whose only member is a static unit flag.
 */
package com.brilador.MiiaFIT.ui.activity;

import android.app.Activity;

public class BaseViewActivity extends Activity {
	/** True while the stored profile is in inches and pounds ("device_timeType" is "true"). */
	public static boolean isUSAProfile;
}
