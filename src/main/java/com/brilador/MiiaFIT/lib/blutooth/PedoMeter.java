/*
 * A plain date holder; YHApplication keeps one instance of it as mPedoMeter.
 */
package com.brilador.MiiaFIT.lib.blutooth;

/**
 * The pedometer's own date, shown by the sync notice.
 */
public class PedoMeter {
	public int year;
	public int month;
	public int day;
}
