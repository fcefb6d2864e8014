/*
 * Builds a vertical layout in code: a four-line text field aligned to the top, with a counter row
 * under it. Every text change and every setMax call rewrites the counter from the field's current
 * length and the stored limit.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Multi-line input with a "typed/max" counter below it; setMax limits the length.
 */
public class CharacterEditext extends LinearLayout {
    private EditText editText;
    private TextView tvCount;
    /**
     * Shown after the slash and used for the length filter. It stays 0 until setMax is called, and
     * the counter row stays empty until the first text change or setMax call.
     */
    private int max;

    public CharacterEditext(Context context) {
        this(context, null);
    }

    public CharacterEditext(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setMinLines(4);
        tvCount = new TextView(context);
        tvCount.setGravity(Gravity.END);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(tvCount, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Recounts after every change to the field's text, including typed, pasted and
            // programmatic changes.
            @Override public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
    }

    /**
     * Gives callers the inner field so they can read, set or watch the text directly.
     */
    public EditText getEditext() {
        return editText;
    }

    public void setMax(int max) {
        this.max = max;
        // Replaces any filters already on the field with this single length filter. For example,
        // setMax(200) stops input at 200 characters and at once shows "0/200" on an empty field.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        updateCount();
    }

    private void updateCount() {
        tvCount.setText(editText.length() + "/" + max);
    }
}
