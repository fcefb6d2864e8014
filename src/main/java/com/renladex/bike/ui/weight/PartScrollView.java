/*
 * ScrollView that tells a listener, on each over-scroll callback, whether it sits at the top, at
 * the bottom or in between.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PartScrollView extends ScrollView {
    private IScrollToTopBottomListener mListener;
    private boolean isScrolledToTop;
    private boolean isScrolledToBottom;


    public PartScrollView(Context context) {
        super(context);
    }

    public PartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PartScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnScrollWhereListener(IScrollToTopBottomListener listener) {
        this.mListener = listener;
    }

    /**
     * scrollY 0 means top; otherwise the view counts as at the bottom only when the framework
     * clamped the vertical scroll, which happens at the far end.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (scrollY == 0) {
            this.isScrolledToTop = true;
            this.isScrolledToBottom = false;
        } else {
            this.isScrolledToTop = false;
            this.isScrolledToBottom = clampedY;
        }
        notifyScroll();
    }

    /**
     * Bottom is checked before top and center is the fallback. The listener is called on every
     * invocation, not only when the position changes, so a handler sees repeated calls while
     * scrolling.
     */
    private void notifyScroll() {
        if (this.mListener != null) {
            if (this.isScrolledToBottom) {
                this.mListener.onScrollToBottom();
            } else if (this.isScrolledToTop) {
                this.mListener.onScrollToTop();
            } else {
                this.mListener.onScrollToCenter();
            }
        }

    }

    public interface IScrollToTopBottomListener {
        void onScrollToCenter();

        void onScrollToTop();

        void onScrollToBottom();
    }
}
