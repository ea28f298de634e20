/*
 * A custom View for the goal ring that takes its container and percent from the caller and draws
 * from its own size.
 */
package com.brilador.MiiaFIT.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The daily goal ring of the totals panel: a grey circle with the reached percent drawn over it
 * clockwise from the top. It takes the place of the ring its container held before.
 */
public class HomeRoundView extends RoundView {
	public final int percent;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HomeRoundView(Context context, AttributeSet attrs, ViewGroup container, int type, int percent) {
		super(context, attrs);
		this.percent = percent;
		// Only empties the container; adding this view is left to the caller, and the tests read
		// it back as child 0.
		container.removeAllViews();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getHeight() / 8f;
		// In a 200 by 160 view the stroke is 20 and the radius is (160 - 20) / 2 = 70, so the
		// stroke's outer edge meets the shorter side.
		float radius = (Math.min(getWidth(), getHeight()) - stroke) / 2;
		RectF ring = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xFFD0D0D0);
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(0xFF2E9E4F);
		// 25 percent sweeps 90 degrees and 100 percent the full circle.
		canvas.drawArc(ring, -90, 360 * percent / 100f, false, paint);
	}
}
