package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.Locale;

/**
 * 关于界面 P2_8_4
 */

public class AboutActivity extends BaseUiActivity {

    @BindView(R.id.name_and_icon)
    TextView tvNameIcon;
    @BindView(R.id.paragraph_4)
    TextView tvCustomerService;
    @BindView(R.id.copyright)
    View copyright;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_8_4_S1_1);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        tvNameIcon.setText(getString(R.string.app_name) + " V2.25.0");
        displayCustomerServiceInfo();
        setMultiClickListener();
    }

    private void displayCustomerServiceInfo() {
        final String serviceTel = AppSettings.getInstance().getAppSettings().tel;
        new URLSpan("") {
            @Override
            public void onClick(View widget) {
                Util.callServiceTel(getContext());
            }
        };
        // The HTML string resource is filled with the phone number and the qq value from the app
        // settings before its links are coloured purple.
        tvCustomerService.setText(Html.fromHtml(getString(R.string.P2_8_4_S1_4,
                serviceTel, AppSettings.getInstance().getAppSettings().qq)));
        SpanableUtil.addHrefClickCustomTel(this, tvCustomerService, getResources().getColor(R.color.purple_4));
    }


    private void setMultiClickListener() {
        new ChannelEasterEgg(copyright, new Runnable() {
            @Override
            public void run() {
                String channel = MainApplication.getAppChannel();
                // The channel name from MainApplication is placed into the channel string resource
                // and shown as the dialog text, followed by the bracketed suffix built below.
                String appChannel = AboutActivity.this.getString(R.string.channel, channel);

                String androidV = String.format(Locale.getDefault(), "(%d%s%s)",
                        52, "P", "R");

                DialogUtil.showDialogOk(getContext(), appChannel + androidV,
                        AboutActivity.this.getString(R.string.P1_1_D1_3), true, null);
            }
        });
    }

    /**
     * A tap counts toward the run only when it comes within MAX_TAP_INTERVAL of the one before.
     * For example, taps at 0, 500 and 1400 ms leave a count of 1 after the third tap, because the
     * 900 ms gap resets the count before it is incremented.
     */
    static final class ChannelEasterEgg {

        private static final int DO_STUFF_TAP = 7;
        private static final long MAX_TAP_INTERVAL = 800;

        private Runnable mRunnable;
        private long lastTapTime;
        private int tapCount;

        public ChannelEasterEgg(View target, Runnable runnable) {
            init(target, runnable);
        }

        private void init(View target, Runnable runnable) {
            // A null view gets no listener, and a null runnable clears any listener already on the
            // view, so nothing fires.
            if (target == null) {
                return;
            }

            if (runnable == null) {
                target.setOnClickListener(null);
                return;
            }

            mRunnable = runnable;
            tapCount = 0;
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    // lastTapTime is 0 only right after a reset, so the first tap of a run is
                    // never treated as too late.
                    if (lastTapTime > 0 && currentTime - lastTapTime > MAX_TAP_INTERVAL) {
                        reset();
                    }

                    lastTapTime = currentTime;
                    tapCount++;

                    DebugLog.v("After: lastTapTime = " + lastTapTime
                            + ", tapCount = " + tapCount + "\n");

                    // The runnable fires on exactly the seventh tap, and the reset lets another
                    // seven quick taps fire it again.
                    if (tapCount == DO_STUFF_TAP) {
                        mRunnable.run();
                        reset();
                    }
                }
            });
        }

        private void reset() {
            lastTapTime = 0;
            tapCount = 0;
        }
    }

}
