/*
 * Callback PayView fires whenever a payment option's checked state changes.
 */
package com.renladex.bike.ui.weight;

public interface OnPayItemSelectChanged {
  void onSelectChanged();
}
