package com.renladex.bike;

import android.support.v4.content.FileProvider;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.ToastUtil;
import com.evernote.android.job.JobManager;
import com.renladex.bike.job.UploadTrackJob;
import com.renladex.bike.map.AMapServicesClient;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.home.BikeManager;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The app under Robolectric, which picks this class by its name: the host leaves the native
 * library folder unset, and Fresco's loader needs one before MainApplication starts it; the host's
 * media player needs to be told how long a sound is.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        if (getApplicationInfo().nativeLibraryDir == null) {
            getApplicationInfo().nativeLibraryDir = getApplicationInfo().dataDir;
        }
        freshProcess();
        // The host plays every sound as half a second long, as the app's asset is.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        super.onCreate();
    }

    /** Each test gets a new Application in the same JVM: the process-wide singletons start empty, as in a new process. */
    private static void freshProcess() {
        ReflectionHelpers.setStaticField(LoginLibrary.class, "instance", null);
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(SDKEventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(BikeManager.class, "mBikeManager", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
        ReflectionHelpers.setStaticField(BikeFinishActivity.class, "isStart", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "shouldRefreshMap", false);
        ReflectionHelpers.setStaticField(AppSettings.class, "appSettings", null);
        ReflectionHelpers.setStaticField(UploadTrackJob.class, "mIsUploadTrackPolling", false);
        ReflectionHelpers.setStaticField(AMapServicesClient.class, "geocodeSearch", null);
        ReflectionHelpers.setStaticField(AMapServicesClient.class, "routeSearch", null);
        FranchiseeManager franchisees = FranchiseeManager.getInstance();
        franchisees.setFranchiseeInfo(null);
        franchisees.setOnGoingFranchiseeId(-1);
        ((Map<?, ?>) ReflectionHelpers.getField(franchisees, "mapCityJustOneFranchisee")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(ToastUtil.class, "toast", null);
        WXAPIFactory.SENT.clear();
        WXAPIFactory.answer(-2);
        SDKApiClient client = ReflectionHelpers.getStaticField(SDKApiClient.class, "mApiClient");
        if (client != null) ((List<?>) ReflectionHelpers.getField(client, "pendingRetries")).clear();
    }
}
