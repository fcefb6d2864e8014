/*
 * Shows a dialog describing gift cards. The static show() creates it, stores the listener and card
 * list through setOutData, then shows it, so the list is in place before onCreate iterates it.
 * onCreate inflates the layout, wires the close icon to dismiss and the confirm text to the
 * listener, and fills two text lines from the cards. formatData turns a minute count into a
 * day/hour/minute label for one card kind.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.GiftCardsResponse;

import java.util.List;

public class GiftCardDialog extends Dialog {

    private GiftCardDialogBtnListener listener;
    private List<GiftCardsResponse.GiftCard> giftCards;
    private TextView tvMessage;
    private TextView item1, item2;

    public interface GiftCardDialogBtnListener {

        void clickConfirmBtn();
    }

    private static GiftCardDialog newInstance(Context context) {
        GiftCardDialog dialog = new GiftCardDialog(context);
        return dialog;
    }

    public static GiftCardDialog show(Context context, List<GiftCardsResponse.GiftCard> data, GiftCardDialogBtnListener listener) {
        GiftCardDialog dialog = newInstance(context);
        dialog.setOutData(listener, data);
        dialog.show();
        return dialog;
    }

    public GiftCardDialog(Context context) {
        this(context, R.style.LLLoginSDK_dialog);
    }

    public GiftCardDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift_card);

        findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvIKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickConfirmBtn();
                }

            }
        });
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        item1 = (TextView) findViewById(R.id.item1);
        item2 = (TextView) findViewById(R.id.item2);
        // resId and formatData live outside the loop, so they carry over between cards, and each
        // card overwrites both text lines; after the loop the views show what the last card set. A
        // card whose kind matches neither string reuses the previous card's resId and formatted
        // period.
        int resId = 0;
        String formatData = null;
        for (GiftCardsResponse.GiftCard card : giftCards) {
            if ("ForegiftFree".equals(card.kind)) {
                // For this kind formatData keeps whatever an earlier card set, or null if none
                // did, and the string is formatted with that value.
                resId = R.string.wallet_bus_card_free_time_include_free_deposit_time;

            } else if ("Seasonticket".equals(card.kind)) {
                resId = R.string.wallet_bus_card_free_time;
                formatData = formatData(card.detail.period);
            }
            item2.setVisibility(card.bonusPoints > 0? View.VISIBLE:View.GONE);
            if (card.bonusPoints > 0) {
                item2.setText(getContext().getString(R.string.fuzengjifen,String.valueOf(card.bonusPoints)));
            }
            if (resId != 0) {
                item1.setText(getContext().getString(resId,formatData));
            }
        }
    }

    /**
     * Picks one unit for short spans and drops remainders. 45 gives 45 minutes, and 90 gives 1
     * hour with the 30 minutes lost. 1500 gives 1 day 1 hour (1500 / 1440 = 1, 1500 % 1440 = 60,
     * 60 / 60 = 1), and 2880 gives 2 days with no hour part.
     */
    private String formatData(long minute) {
        String s;
        if (minute < 60) {
            s = minute + getContext().getString(R.string.minute);

        } else if (minute < 24 * 60) {
            s = minute / 60 + getContext().getString(R.string.hour);

        } else {
            long hour = minute%(24*60)/60;
            if (hour > 0) {
                s = minute / (24 * 60) + getContext().getString(R.string.day) + hour + getContext().getString(R.string.hour);
            } else {
                s = minute / (24 * 60) + getContext().getString(R.string.day);
            }
        }
        return s;
    }

    /**
     * Must run before the dialog is shown, since onCreate loops over giftCards; a null listener
     * only turns the confirm text into a no-op.
     */
    private void setOutData(GiftCardDialogBtnListener listener, List<GiftCardsResponse.GiftCard> data) {
        this.listener = listener;
        this.giftCards = data;
    }
}
