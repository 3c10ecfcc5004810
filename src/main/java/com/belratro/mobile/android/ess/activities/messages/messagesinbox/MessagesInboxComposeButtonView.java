/*
 * Draws a round compose button, a filled circle with a white plus sign, whose fill switches to a
 * pressed colour while touched. The colours and line thickness are set once in init, and the
 * shapes are worked out from the measured size on each draw.
 */
package com.belratro.mobile.android.ess.activities.messages.messagesinbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belratro.mobile.android.ess.R;

public class MessagesInboxComposeButtonView extends View {
    private Paint circlePaint;
    private Paint linePaint;

    public MessagesInboxComposeButtonView(Context context) {
        super(context);

        init(context);
    }

    public MessagesInboxComposeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MessagesInboxComposeButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Shared by all three constructors so both paints exist before the first draw; anti-aliasing
     * smooths the circle edge and the line ends.
     */
    public void init(Context context) {
        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.belratro_blue));
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.white));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.messages_inbox_fragment_compose_button_plus_line_thickness));
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Runs when drawable state such as pressed changes; the fill colour is swapped, and invalidate
     * schedules a redraw that uses it.
     */
    @Override
    protected void drawableStateChanged() {
        if (isPressed() == true) {
            circlePaint.setColor(getResources().getColor(R.color.belratro_blue_pressed));
        } else {
            circlePaint.setColor(getResources().getColor(R.color.belratro_blue));
        }

        invalidate();

        super.drawableStateChanged();
    }

    /**
     * The circle is centred with a radius of half the width, and each plus line spans the middle
     * half. In a 100x100 view the circle sits at (50,50) with radius 50, the horizontal line runs
     * from x=25 to 75 at y=50, and the vertical line runs from y=25 to 75. Integer division rounds
     * down, so a width of 101 gives a centre of 50.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredWidth() / 2, circlePaint);
        canvas.drawLine(getMeasuredWidth() / 4, getMeasuredHeight() / 2, getMeasuredWidth() - getMeasuredWidth() / 4, getMeasuredHeight() / 2, linePaint);
        canvas.drawLine(getMeasuredWidth() / 2, getMeasuredHeight() / 4, getMeasuredWidth() / 2, getMeasuredHeight() - getMeasuredHeight() / 4, linePaint);
    }

    /**
     * Takes both sizes from the specs as they are, whatever their mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
