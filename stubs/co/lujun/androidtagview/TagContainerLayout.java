// Stand-in for the tag view (co.lujun.androidtagview): tags as text labels laid out left to right,
// wrapping onto new lines up to maxLines; tags past the last line are not shown.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lays the tags out as plain TextViews in rows that wrap at the view's width, rather than as the
 * library's styled tag views. Lines past maxLines are still placed but made invisible.
 */
public class TagContainerLayout extends ViewGroup {
    private static final int GAP = 8;
    private int maxLines = Integer.MAX_VALUE;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        for (String tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag);
            addView(view);
        }
    }

    public void removeAllTags() {
        removeAllViews();
    }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(width, resolveSize(place(width, false), heightSpec));
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Walks the tags line by line; returns the height used. */
    private int place(int width, boolean layout) {
        int x = 0, y = 0, lineHeight = 0, line = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                line++;
                x = 0;
                y += lineHeight + GAP;
                lineHeight = 0;
            }
            boolean shown = line <= maxLines;
            if (layout) {
                child.setVisibility(shown ? VISIBLE : INVISIBLE);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            if (!shown) continue;
            x += child.getMeasuredWidth() + GAP;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        return y + lineHeight;
    }
}
