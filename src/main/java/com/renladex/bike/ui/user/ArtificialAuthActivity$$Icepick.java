/*
 * Saves and restores the activity's two photo File fields in a Bundle as Serializable values,
 * under the names mImage and mImageSide, through a helper built with this class's name and a
 * shared bundler map.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ArtificialAuthActivity$$Icepick<T extends ArtificialAuthActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.user.ArtificialAuthActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is nothing to restore, so both fields keep their current values.
    // Otherwise these fields are read first and then the superclass is called, while save calls
    // the superclass first.
    if (state == null) return;
    target.mImage = (File) H.getSerializable(state, "mImage");
    target.mImageSide = (File) H.getSerializable(state, "mImageSide");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mImage", target.mImage);
    H.putSerializable(state, "mImageSide", target.mImageSide);
  }
}
