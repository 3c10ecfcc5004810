/*
 * Drops setPressed(true) calls that arrive while its parent view is itself pressed, and passes
 * every other call to the base image view.
 */
package com.belratro.mobile.android.ess.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

// Image view that does not take the pressed state from a pressed parent.
public class UnpressableImageView extends AppCompatImageView {

    /**
     * The three constructors mirror the base class, so the view works when built in code and when
     * inflated from XML, with or without a default style.
     */
    public UnpressableImageView(Context context) {
        super(context);
    }
    public UnpressableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public UnpressableImageView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public void setPressed(boolean pressed) {

        // A release (false) always goes through, so the image can leave the pressed state even
        // while the parent stays pressed; a null or non-View parent fails the instanceof check and
        // does not block the press.
        if (pressed && getParent() instanceof View && ((View)getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
