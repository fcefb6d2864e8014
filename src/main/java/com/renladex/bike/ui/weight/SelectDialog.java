/*
 * Builds its content in onCreate from a Params object filled by the nested Builder: a padded
 * title, then one padded row per item, all created in code. Each row's click listener keeps its
 * own index, dismisses the dialog first and then calls the listener if one was set. The dialog
 * holds the Params by reference, so changes made to it before the dialog is first created still
 * show.
 */
package com.renladex.bike.ui.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title and one row per item; tapping a row dismisses it and reports the row index.
 */
public class SelectDialog extends Dialog {
    private final Params params;

    /**
     * Private, so instances come only from newInstance.
     */
    private SelectDialog(Context context, Params params) {
        super(context);
        this.params = params;
    }

    public static SelectDialog newInstance(Context context, Params params) {
        return new SelectDialog(context, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels using the screen density, applied on every side of the title
        // and of each row.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        TextView title = new TextView(getContext());
        title.setText(params.title);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title);
        for (int i = 0; i < params.items.length; i++) {
            // Copied to a final local so each lambda keeps its own row number instead of the loop
            // counter.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(params.items[i]);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> {
                dismiss();
                if (params.listener != null) {
                    params.listener.onSelectItem(index);
                }
            });
            root.addView(item);
        }
        setContentView(root);
    }

    public interface OnSelectItemListener {
        void onSelectItem(int index);
    }

    public static class Params {
        String title;
        /**
         * An empty array by default, so the row loop simply adds no rows when setItems is never
         * called.
         */
        String[] items = new String[0];
        OnSelectItemListener listener;

        public static class Builder {
            private final Params params = new Params();

            /**
             * The context is accepted but not stored.
             */
            public Builder(Context context) {
            }

            public Builder setTitle(String title) {
                params.title = title;
                return this;
            }

            public Builder setItems(String[] items) {
                params.items = items;
                return this;
            }

            public Builder setOnSelectItemListener(OnSelectItemListener listener) {
                params.listener = listener;
                return this;
            }

            /**
             * Returns the same Params object every time, so later setter calls on this Builder
             * also change Params already handed out.
             */
            public Params build() {
                return params;
            }
        }
    }
}
