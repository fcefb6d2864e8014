/*
 * Drops focus and hides the soft keyboard when the user touches outside a registered EditText.
 * Fields are registered through addClearFocusEditText. On each touch-down, dispatchTouchEvent
 * checks every focused field against its on-screen bounds. onDestroy detaches the fields' focus
 * listeners and empties the set.
 */
package com.bratarel.loginlib.ui;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.bratarel.loginlib.util.InputMethodUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ClearFocusActivity extends FragmentActivity {

    /**
     * A set, so registering the same field twice keeps a single entry.
     */
    private Set<EditText> editTextSet = new HashSet<>();

    public void addClearFocusEditText(EditText editText) {
        editTextSet.add(editText);
    }

    @Override
    protected void onDestroy() {
        clearEditTextSet();
        super.onDestroy();
    }

    private void clearEditTextSet() {
        Iterator<EditText> iterator = editTextSet.iterator();
        while (iterator.hasNext()) {
            EditText editText = iterator.next();
            // Clears any focus listener on each registered field before the set is emptied.
            editText.setOnFocusChangeListener(null);
        }
        editTextSet.clear();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Iterator<EditText> iterator = editTextSet.iterator();
            while (iterator.hasNext()) {
                EditText editText = iterator.next();
                if (editText.isFocused()) {
                    Rect outRect = new Rect();
                    editText.getGlobalVisibleRect(outRect);
                    // Raw touch coordinates are compared with the field's global visible
                    // rectangle.
                    if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        editText.clearFocus();
                        InputMethodUtil.hideSoftKeyboard(editText);
                        // Returning true consumes the touch-down, so the tap that dismisses the
                        // keyboard is not passed to the view beneath it.
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
