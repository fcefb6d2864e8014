/*
 * Shows one message passed in through the launching Intent and asks the server to mark it read.
 * launchForm puts the Message.Item into the Intent as a Serializable extra. onCreate reads it
 * back, fills the title, time and content views, and then sends the read request.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bratarel.loginlib.util.DebugLog;
import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.PutMessageRequest;
import com.renladex.bike.model.response.Message;
import com.renladex.bike.util.TimeUtil;

/**
 * One message in full; opening it marks it read on the server.
 */
public class MessageDetailActivity extends BaseUiActivity {
    private static final String INTENT_KEY_MESSAGE = "message";

    public static void launchForm(Context context, Message.Item message) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        // The extra travels as a Serializable, matching the getSerializableExtra cast in onCreate.
        intent.putExtra(INTENT_KEY_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBar.setTitleText(R.string.P2_7_S1_1);
        setContentView(R.layout.activity_message_detail);
        Message.Item message = (Message.Item) getIntent().getSerializableExtra(INTENT_KEY_MESSAGE);
        // Without a message extra the activity closes at once, before any view is filled or any
        // request is sent.
        if (message == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(message.title);
        ((TextView) findViewById(R.id.tvTime)).setText(TimeUtil.getFormattedTime(message.createdAt, TimeUtil.FORMAT_PATTERN_2));
        ((TextView) findViewById(R.id.tvContent)).setText(message.content);
        PutMessageRequest request = new PutMessageRequest();
        request.Ids = message.id;
        // Success is ignored and failure only logs a warning, so the message stays shown whether
        // or not the read mark reaches the server.
        ApiClient.putMessageRead(request).subscribe(response -> {
        }, throwable -> DebugLog.w(throwable.getMessage()));
    }
}
