package com.bratarel.loginlib.rx;

/** The button a dialog was closed with. */
public class RxDialogButton {
    public enum ButtonState {OK, CANCEL}

    public ButtonState state;
}
