package com.renladex.bike.scratch;

import android.widget.EditText;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class Park2ScratchTest extends AppTestBase {
    @Test
    public void login() {
        com.amap.api.location.AMapLocation l = new com.amap.api.location.AMapLocation("test");
        l.setLatitude(31.2304); l.setLongitude(121.4737); l.setAccuracy(20); l.setCity("Shanghai"); l.setCityCode("310100");
        com.amap.api.location.AMapLocationClient.setTestLocation(l);
        server.addMember("13900000013", "secret1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        System.out.println("TREE " + tree(login.getWindow().getDecorView()));
        ((EditText) login.findViewById(R.id.mobileField)).setText("13900000013");
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        idle(8000);
        System.out.println("LOG " + server.log() + " " + LoginLibrary.getInstance().isUserSignedIn() + " " + app().getUserInfo() + " city=" + app().getServiceCityInfo() + " loc=" + app().getAppLocation() + " last=" + app().getLastCityInfo());
        System.out.println("TREE2 " + tree(login.getWindow().getDecorView()));
    }
}
