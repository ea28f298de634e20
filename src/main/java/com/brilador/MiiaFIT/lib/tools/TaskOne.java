/*
 * A timer task that posts the empty message 17 to the app's YHHandler each time it runs.
 */
package com.brilador.MiiaFIT.lib.tools;

import java.util.TimerTask;

/**
 * Re-sends message 17, the next step of clearing the pedometer's days, when no ack has come.
 */
public class TaskOne extends TimerTask {
	@Override
	public void run() {
		YHApplication.getInstance().mHandler.sendEmptyMessage(17);
	}
}
