/*
 * Draws an analog clock. The dial drawable is scaled to the largest centered square, then the
 * hour, minute and second hands are drawn as red lines from the center. setTime and setDial only
 * store their values and invalidate, so the drawing itself happens in onDraw on the next frame.
 */
package com.iw.worldclock.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * An analog clock: the dial drawable given to setDial, with hour, minute and second hands for the
 * time given to setTime.
 */
public class ClockView extends View {

	private final Paint hand = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable dial;
	private int hour, minute, second;

	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Red shows on the white dial and on the black one.
		hand.setColor(Color.RED);
		hand.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setTime(int hour, int minute, int second) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		invalidate();
	}

	public void setDial(Drawable dial) {
		this.dial = dial;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		// Dial and hands fit the smaller side, centered; a 200x100 view gives radius 50 around the
		// point (100, 50).
		float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = size / 2f;
		if (dial != null) {
			dial.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius),
					(int) (cy + radius));
			dial.draw(canvas);
		}
		// 30 degrees per hour plus the minutes' share. At 15:30, hour % 12 is 3, so the angle is
		// (3 + 0.5) * 30 = 105 degrees.
		drawHand(canvas, cx, cy, (hour % 12 + minute / 60f) * 30, radius * 0.5f, radius * 0.12f);
		// 6 degrees per minute plus the seconds' share. The second hand below also moves 6 degrees
		// per second, with no motion between seconds.
		drawHand(canvas, cx, cy, (minute + second / 60f) * 6, radius * 0.75f, radius * 0.08f);
		drawHand(canvas, cx, cy, second * 6, radius * 0.85f, radius * 0.03f);
	}

	private void drawHand(Canvas canvas, float cx, float cy, float degrees, float length,
			float width) {
		double angle = Math.toRadians(degrees);
		hand.setStrokeWidth(width);
		// Angles run clockwise from 12. sin gives the x offset, and y is subtracted because screen
		// y grows downward, so 90 degrees points right to (cx + length, cy).
		canvas.drawLine(cx, cy, cx + (float) (length * Math.sin(angle)),
				cy - (float) (length * Math.cos(angle)), hand);
	}
}
