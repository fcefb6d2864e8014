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
        com.renladex.bike.ui.HomeMapTest.at(31.2304, 121.4737);
        server.addMember("13900000013", "secret1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        System.out.println("TREE " + tree(login.getWindow().getDecorView()));
        ((EditText) login.findViewById(R.id.mobileField)).setText("13900000013");
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        idle(5000);
        System.out.println("LOG " + server.log() + " " + LoginLibrary.getInstance().isUserSignedIn() + " " + app().getUserInfo());
        System.out.println("TREE2 " + tree(login.getWindow().getDecorView()));
    }
}
