/*
 * An event carrying a single confirm flag, which is set when the object is built.
 */
package com.renladex.bike.event;

public class DailtRentConfirmEvent {
    public boolean confirm;

    public DailtRentConfirmEvent(boolean confirm) {
        this.confirm = confirm;
    }
}
