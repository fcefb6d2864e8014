// Stand-in for the PIN entry view (me.philio.pinentry, a modified copy the app used): one
// EditText taking a fixed number of characters (the layout's android:maxLength, else 6, the length
// of the replacement server's bike codes), reporting each change and the completed code.
package me.philio.pinentry;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

public class PinEntryView extends FrameLayout {
    private final int digits;

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    public interface OnPinTextChangedListener {
        void onPinTextChanged(String text, boolean completed);
    }

    public final EditText editText;
    private OnPinEnteredListener enteredListener;
    private OnPinTextChangedListener changedListener;

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        digits = attrs == null ? 6 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6);
        // One plain EditText shows the whole code, whereas the library's view draws a separate box
        // for each digit over a hidden EditText.
        editText = new EditText(context);
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(digits)});
        addView(editText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                String text = s.toString();
                boolean completed = text.length() == digits;
                if (changedListener != null) changedListener.onPinTextChanged(text, completed);
                if (completed && enteredListener != null) enteredListener.onPinEntered(text);
            }
        });
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        enteredListener = listener;
    }

    public void setOnPinTextChangedListener(OnPinTextChangedListener listener) {
        changedListener = listener;
    }
}
