/*
 * Draws a line chart of records over a grid of lines every 2 degrees from 34 to 42. setData
 * replaces the records, resets scrolling and opens a progress dialog that onDraw closes on the
 * next draw. setXRecordNum and setScaleLevel change how many records fit the width. Drags move
 * offset, which onDraw subtracts from each point's x.
 */
package com.solralio.thermometer.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.babybear.thermometer.R;
import com.solralio.thermometer.db.Record;
import com.solralio.thermometer.util.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Charts a day's records, temperature (34 to 42) against their order, with time labels.
 * xRecordNum records fill the width at scale level 1, and level x fits x times as many; a drag
 * scrolls sideways when the day holds more than fit.
 */
public class XyView extends View {
	private static final float MIN = 34, MAX = 42, LABELS = 40;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<Record> records = new ArrayList<Record>();
	private int xRecordNum = 15;
	private int scaleLevel = 1;
	private float offset, lastX;
	private ProgressDialog pb;

	public XyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(20);
	}

	public void setXRecordNum(int n) {
		xRecordNum = n;
		invalidate();
	}

	/**
	 * Shows a progress indicator until the chart is drawn.
	 */
	public void setData(List<Record> records, int n) {
		pb = ProgressDialog.show(getContext(), null, getContext().getString(R.string.loading));
		this.records = records;
		xRecordNum = n;
		offset = 0;
		invalidate();
	}

	public void setScaleLevel(int level) {
		scaleLevel = level;
		// scroll(0) re-clamps the offset for the new step and redraws.
		scroll(0);
	}

	public void dismissPb() {
		if (pb != null) {
			pb.dismiss();
			pb = null;
		}
	}

	/**
	 * Pixels per record: a width of 600, 15 records and level 2 give 20.
	 */
	private float step() {
		return (float) getWidth() / (xRecordNum * scaleLevel);
	}

	private void scroll(float dx) {
		// The offset stays between 0 and the amount the records overflow the width: 40 records at
		// 20 px on a 600 px view allow 0 to 200; when they fit, the upper bound is negative and
		// max gives 0.
		offset = Math.max(0, Math.min(offset + dx, records.size() * step() - getWidth()));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			scroll(lastX - event.getX());
		}
		// lastX is updated on every event, including the first touch, so a drag is measured from
		// where the finger went down; returning true keeps the move events coming.
		lastX = event.getX();
		return true;
	}

	private float y(float t) {
		// Maps 42 to 20 px from the top and 34 to LABELS px above the bottom: at a height of 440,
		// 38 lands at 210.
		return 20 + (getHeight() - LABELS - 20) * (MAX - t) / (MAX - MIN);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		dismissPb();
		paint.setColor(Color.GRAY);
		for (int t = (int) MIN; t <= MAX; t += 2) {
			canvas.drawLine(0, y(t), getWidth(), y(t), paint);
			canvas.drawText(t + "", 0, y(t), paint);
		}
		float step = step(), px = 0, py = 0;
		for (int i = 0; i < records.size(); i++) {
			float t = Float.parseFloat(records.get(i).getTemperature());
			float x = (i + 0.5f) * step - offset, y = y(t);
			paint.setColor(Color.GRAY);
			if (i > 0) {
				canvas.drawLine(px, py, x, y, paint);
			}
			// A label falls on every 4 x scaleLevel-th record, so labels stay 4 x width /
			// xRecordNum pixels apart at any level.
			if (i % (4 * scaleLevel) == 0) {
				canvas.drawText(records.get(i).getTime(), x, getHeight() - 8, paint);
			}
			paint.setColor(MyUtils.getColorByTemperature(t));
			canvas.drawCircle(x, y, 6, paint);
			px = x;
			py = y;
		}
	}
}
