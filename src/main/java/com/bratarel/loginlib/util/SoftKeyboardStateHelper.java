/*
 * Detects whether the soft keyboard is shown by checking, on every global layout of the view's
 * tree, how much of the root view's height lies outside the visible window frame. The constructor
 * registers the listener at once. isSoftKeyboardOpened keeps the last state, so listeners hear
 * only changes and not every layout pass, and a listener added later learns nothing until the next
 * change.
 */
package com.bratarel.loginlib.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/** Tells listeners when the soft keyboard opens or closes, judged by the visible height of the view. */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View activityRootView;
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        // Example: a root 1920 px tall with a visible frame of 1100 px gives heightDiff 820, which
        // is above 1920 / 4 = 480, so the keyboard counts as open and 820 is passed as its height.
        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
        // More than a quarter of the screen hidden counts as an open keyboard.
        boolean opened = heightDiff > activityRootView.getRootView().getHeight() / 4;
        if (opened == isSoftKeyboardOpened) return;
        isSoftKeyboardOpened = opened;
        for (SoftKeyboardStateListener l : listeners) {
            if (opened) l.onSoftKeyboardOpened(heightDiff);
            else l.onSoftKeyboardClosed();
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
