package com.renladex.bike.ui;

import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.event.UserInfoUpdatedEvent;

import de.greenrobot.event.EventBus;

/**
 * Screen that shows user info: it is registered for UserInfoUpdatedEvent while it exists and
 * redraws in onEvent.
 */
public abstract class UserInfoBaseActivity extends BaseUiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public abstract void onEvent(UserInfoUpdatedEvent event);
}
