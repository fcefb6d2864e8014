package com.renladex.bike;

/**
 * The app under Robolectric, which picks this class by its name: the host leaves the native
 * library folder unset, and Fresco's loader needs one before MainApplication starts it.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        if (getApplicationInfo().nativeLibraryDir == null) {
            getApplicationInfo().nativeLibraryDir = getApplicationInfo().dataDir;
        }
        super.onCreate();
    }
}
