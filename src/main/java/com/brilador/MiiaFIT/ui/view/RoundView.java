/*
 * A base View with the two-argument constructor that layout inflation calls.
 */
package com.brilador.MiiaFIT.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress view.
 */
public class RoundView extends View {
	public RoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
