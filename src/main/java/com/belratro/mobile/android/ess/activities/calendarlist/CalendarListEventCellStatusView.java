/*
 * Fills its bounds with one status color, rounding the left corners with the radius from
 * calendar_list_event_cell_radius and leaving the right corners square. setStatusColor stores the
 * color and invalidates the view, and onDraw paints the shape. The paint and radius come from
 * init, which the attribute constructor and every onMeasure call run.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belratro.mobile.android.ess.R;

public class CalendarListEventCellStatusView extends View {

	private Paint mPaint;
	private int mStatusColor = Color.TRANSPARENT;
	private int radius_size;
	private int height;
	private int width;

	public CalendarListEventCellStatusView(Context context) {
		super(context);
	}

	public CalendarListEventCellStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CalendarListEventCellStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Context context) {
		mPaint = new Paint();
		mPaint.setAlpha(255);
		mPaint.setAntiAlias(true);
		radius_size = context.getResources().getDimensionPixelSize(R.dimen.calendar_list_event_cell_radius);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		init(getContext());

		width = getMeasuredWidth();
		height = getMeasuredHeight();
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		mPaint.setColor(mStatusColor);
		canvas.translate(0, 0);
		// Two full circles of diameter 2r form the rounded top-left and bottom-left corners. For
		// example, with r = 4 and height 40, they span y 0–8 and 32–40 at x 0–8.
		canvas.drawArc(new RectF(0, 0, radius_size * 2, radius_size * 2), 0, 360, false, mPaint);
		canvas.drawArc(new RectF(0, height - radius_size * 2, radius_size * 2, height), 0, 360, false, mPaint);

		float left, top, right, bottom;
		left = radius_size;
		top = 0;
		right = width;
		bottom = height;

		// This rectangle covers everything right of x = r at full height.
		RectF rect = new RectF(left, top, right, bottom);
		canvas.drawRect(rect, mPaint);

		left = 0;
		top = radius_size;
		right = radius_size;
		bottom = height - radius_size;

		// This strip fills x 0 to r between the two corner circles, closing the left edge.
		rect = new RectF(left, top, right, bottom);
		canvas.drawRect(rect, mPaint);
	}

	public void setStatusColor(int color) {
		this.mStatusColor = color;
		invalidate();
	}

}
