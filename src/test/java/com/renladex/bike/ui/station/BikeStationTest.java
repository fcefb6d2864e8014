package com.renladex.bike.ui.station;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.evernote.android.job.JobManager;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bluetooth.BluetoothUnlockTest;
import com.renladex.bike.ui.unlock.BluetoothUnlockActivity;

import org.junit.After;
import bikelock.StandInLock;
import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: parking a Bluetooth bike at a station. */
public class BikeStationTest extends AppTestBase {

    @After
    public void standInsBack() {
        AMapLocationClient.setTestLocation(null);
        JobManager.instance().cancelAll();
    }

    static void slide(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, v.getWidth() - 1, v.getHeight() / 2f, 0));
    }

    @Test
    public void explore() throws Exception {
        StandInLock lock = BluetoothUnlockTest.lockNearby(-50);
        BluetoothUnlockActivity unlock = BluetoothUnlockTest.shake();
        assertTrue(idleUntil(() -> !lock.locked, 15000));
        idle(2000);
        MainActivity home = startNext(unlock, MainActivity.class);
        idle(3000);
        System.out.println("LOG " + server.log());
        System.out.println(tree(home.getWindow().getDecorView()));
        System.out.println("NEXT " + shadowOf(home).peekNextStartedActivity());
    }
}
