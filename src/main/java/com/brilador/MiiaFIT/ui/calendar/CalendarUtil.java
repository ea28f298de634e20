/*
 * Reads a single Calendar in the default zone, so all six fields come from the same instant.
 */
package com.brilador.MiiaFIT.ui.calendar;

import java.util.Calendar;

public class CalendarUtil {
	/** Now as {year, month (1 to 12), day, hour, minute, second}. */
	public static int[] getTime() {
		Calendar c = Calendar.getInstance();
		// The +1 is needed because Calendar.MONTH counts January as 0.
		return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
	}
}
