// Stand-in for the AMap SDK (com.amap.api.*): a plain view in place of the navigation screen.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
    private AMapNaviViewOptions options = new AMapNaviViewOptions();

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapNaviViewOptions getViewOptions() { return options; }
    public void setViewOptions(AMapNaviViewOptions options) { this.options = options; }
    /**
     * These calls do nothing here; the AMap SDK's navigation view uses the lifecycle calls to
     * create, pause and free its map, and passes its button events to the listener.
     */
    public void setNaviMode(int mode) {}
    public void setAMapNaviViewListener(AMapNaviViewListener listener) {}
    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
}
