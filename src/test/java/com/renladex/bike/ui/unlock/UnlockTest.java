package com.renladex.bike.ui.unlock;

import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestBase;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;

import org.junit.Test;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class UnlockTest extends RideTestBase {

    @Test
    public void explore() throws Exception {
        MainActivity home = signInAtHome(10);
        System.out.println(tree(home.getWindow().getDecorView()));
        home.findViewById(R.id.unlock_bt).performClick();
        leaveHome();
        idle(500);
        BluetoothShakeActivity shake = startNext(home, BluetoothShakeActivity.class);
        idle(500);
        System.out.println(tree(shake.getWindow().getDecorView()));
        shake.findViewById(R.id.tv_input_bikecode).performClick();
        idle(200);
        GetBikeCodeActivity get = startNext(shake, GetBikeCodeActivity.class);
        idle(700);
        System.out.println(tree(get.getWindow().getDecorView()));
        System.out.println("SCAN " + ZBarScannerView.scan("https://x/bike?code=100001"));
        idle(1500);
        UnlockBikeActivity unlock = startNext(get, UnlockBikeActivity.class);
        idle(2000);
        System.out.println(tree(unlock.getWindow().getDecorView()));
        System.out.println("ORDERS " + server.bikes().orders.size() + " DIALOG " + texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()) + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        idle(2000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        idleUntil(() -> texts(unlock.getWindow().getDecorView()).contains("succe"), 5000);
        System.out.println(tree(unlock.getWindow().getDecorView()));
        idle(1500);
        System.out.println("NEXT " + org.robolectric.Shadows.shadowOf(unlock).getNextStartedActivity());
        backHome();
        idle(3000);
        System.out.println(server.log());
        System.out.println(com.renladex.bike.ui.home.BikeManager.getInstance().getCurOrder());
        System.out.println(tree(home.getWindow().getDecorView()));
        System.out.println(server.log());
    }
}
