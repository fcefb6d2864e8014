// Stand-in for the divider library (com.yqritc.recyclerviewflexibledivider): a solid line of one
// colour and size under each row, except where the VisibilityProvider hides it. The last row gets
// one only after showLastDivider().
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {
    private final Paint paint = new Paint();
    private int size = 2;
    private boolean showLastDivider;
    private VisibilityProvider visibilityProvider;

    private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION || (!showLastDivider && position == state.getItemCount() - 1)) {
            return false;
        }
        return visibilityProvider == null || !visibilityProvider.shouldHideDivider(position, parent);
    }

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent, state) ? size : 0);
    }

    @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) continue;
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(child.getLeft(), top, child.getRight(), top + size, paint);
        }
    }

    public static class Builder {
        private final HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration();

        /**
         * The context is ignored here. The library's builder reads the theme's list divider
         * drawable from it and draws that when no colour is given, while this stub then draws in
         * the Paint's default black.
         */
        public Builder(Context context) {
        }

        public Builder color(int color) {
            decoration.paint.setColor(color);
            return this;
        }

        public Builder size(int size) {
            decoration.size = size;
            return this;
        }

        public Builder showLastDivider() {
            decoration.showLastDivider = true;
            return this;
        }

        public Builder visibilityProvider(VisibilityProvider provider) {
            decoration.visibilityProvider = provider;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return decoration;
        }
    }
}
