/*
 * When a positive scale is set, turns the height spec into an exact size derived from the width
 * spec. With the default 0 or a negative scale, it measures as a plain RelativeLayout. setScale
 * asks for a new layout so the change takes effect.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height is its width times the scale (no scale: normal measuring).
 */
public class ScaleRelativeLayout extends RelativeLayout {
    private float scale;

    public ScaleRelativeLayout(Context context) {
        super(context);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scale > 0) {
            // For example, a width spec of 1080 px and a scale of 0.5f give an exact height of
            // 540. The size of the width spec is used whatever its mode.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * scale);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
