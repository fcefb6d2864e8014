/*
 * Reads navigation guidance aloud. getInstance hands out one shared controller built on the
 * application context, and init creates the TextToSpeech engine. onGetNavigationText queues each
 * guidance text to be spoken, and stopSpeaking halts speech. destroy shuts the engine down and
 * drops the shared instance; before init runs, or after destroy, texts are ignored.
 */
package com.renladex.bike.ui.navi;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;

/**
 * Speaks the navigator's guidance texts with the system text-to-speech engine. Registered as a
 * navigation listener; every other navigation event is ignored.
 */
public class TTSController implements AMapNaviListener {
    /**
     * One shared instance; destroy resets it, so the next getInstance builds a new one.
     */
    private static TTSController sInstance;
    private final Context context;
    private TextToSpeech tts;

    private TTSController(Context context) {
        this.context = context;
    }

    /**
     * Uses the application context, so the shared controller holds no activity.
     */
    public static synchronized TTSController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TTSController(context.getApplicationContext());
        }
        return sInstance;
    }

    public void init() {
        // A repeated init keeps the first engine. The init callback ignores the status, so a
        // failed engine start is not reported here.
        if (tts == null) {
            tts = new TextToSpeech(context, status -> { });
        }
    }

    public void stopSpeaking() {
        if (tts != null) {
            // Stops the current utterance and drops the queued ones; the engine stays usable.
            tts.stop();
        }
    }

    public void destroy() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        // Locks on the class, the same lock the static synchronized getInstance holds, so clearing
        // and creating the instance do not interleave.
        synchronized (TTSController.class) {
            sInstance = null;
        }
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        if (tts != null) {
            // QUEUE_ADD makes a new text wait behind the one being spoken instead of cutting it
            // off; type is not used.
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Every other navigation callback is a no-op; only the guidance text is used here.
     */
    @Override public void onInitNaviFailure() { }
    @Override public void onInitNaviSuccess() { }
    @Override public void onStartNavi(int type) { }
    @Override public void onTrafficStatusUpdate() { }
    @Override public void onLocationChange(AMapNaviLocation location) { }
    @Override public void onEndEmulatorNavi() { }
    @Override public void onArriveDestination() { }
    @Override public void onCalculateRouteSuccess() { }
    @Override public void onCalculateRouteFailure(int errorCode) { }
    @Override public void onReCalculateRouteForYaw() { }
    @Override public void onReCalculateRouteForTrafficJam() { }
    @Override public void onArrivedWayPoint(int index) { }
    @Override public void onGpsOpenStatus(boolean enabled) { }
    @Override public void onNaviInfoUpdate(NaviInfo naviInfo) { }
    @Override public void onNaviInfoUpdated(AMapNaviInfo naviInfo) { }
    @Override public void updateCameraInfo(AMapNaviCameraInfo[] infos) { }
    @Override public void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) { }
    @Override public void showCross(AMapNaviCross cross) { }
    @Override public void hideCross() { }
    @Override public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) { }
    @Override public void hideLaneInfo() { }
    @Override public void onCalculateMultipleRoutesSuccess(int[] routeIds) { }
    @Override public void notifyParallelRoad(int type) { }
    @Override public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) { }
    @Override public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) { }
    @Override public void OnUpdateTrafficFacility(TrafficFacilityInfo info) { }
    @Override public void updateAimlessModeStatistics(AimLessModeStat stat) { }
    @Override public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) { }
    @Override public void onPlayRing(int type) { }
}
