/*
 * Result screen after a card is activated: the finish button just closes it, and the second button
 * opens a new card-entry screen before closing, so the success page does not stay in the back
 * stack.
 */
package com.renladex.bike.ui.user.wallet;

import android.os.Bundle;
import android.view.View;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

public class BusCardSuccessActivity extends BaseUiActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscard_success);
        navigationBar.setTitleText(R.string.wallet_bus_card_title);
        findViewById(R.id.btnFinish).setOnClickListener(this);
        findViewById(R.id.wallet_bus_card_continue_activate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFinish:
                finish();
                break;
            case R.id.wallet_bus_card_continue_activate:
                // Opens the entry screen with CLEAR_TOP through its launch helper, then finishes
                // this screen.
                BusCardActivity.launchFrom(this);
                finish();
                break;
        }
    }
}
