/*
 * Collects a bike code from a PIN entry field and hands it back to the calling activity as the
 * "bike_code" extra with RESULT_OK. The bottom button drives the flow: it trims the entered text,
 * shows a toast if nothing is left, and otherwise sets the result and finishes. Two private
 * helpers call ApiClient: one posts an unlock command for a code under a loading dialog, the other
 * looks a code up and returns the first matching bike alongside the code.
 */
package com.renladex.bike.ui.unlock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.model.request.Bike;
import com.renladex.bike.model.request.BikeCommand;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

import me.philio.pinentry.PinEntryView;

import rx.functions.Action1;

public class InputBikeCodeActivity extends BaseUiActivity {
    @BindView(R.id.pin_entry_view)
    PinEntryView pinEntryView;
    @BindView(R.id.btn_bottom)
    TextView btnBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P1_2_1_S1_1);
        getNavigationBar().addRightView(getString(R.string.P1_2_S1_1), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setContentView(R.layout.activity_input_to_unlock);
        // Binding must follow setContentView so the bound views exist, and must precede the next
        // line, which dereferences pinEntryView.
        ButterKnife.bind(this);
        pinEntryView.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
            @Override
            public void onPinEntered(String pin) {
            }
        });
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View view) {
        // Trimming makes a whitespace-only entry count as empty, so "  " triggers the toast
        // instead of returning a blank code.
        final String bikeCode = pinEntryView.getText().toString().trim();
        if (TextUtils.isEmpty(bikeCode)) {
            ToastUtil.showToast(getContext(), R.string.please_input_bikecode_10);
        } else {
            Intent intent = new Intent();
            intent.putExtra("bike_code", bikeCode);
            // The result must be set before finish so the caller receives it in onActivityResult.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void requestUnlockBike(final String bikeCode) {
        DialogUtil.showLoadingDialog(getContext());
        // Both the success and the error callbacks dismiss the loading dialog, so it closes
        // whichever way the request ends.
        ApiClient.requestPostBikeCommand(new BikeCommand.Builder(BikeCommand.CommandCode.Unlock).bikeCode(bikeCode).build())
                .subscribe(response -> DialogUtil.dismisLoading(), throwable -> {
                    DialogUtil.dismisLoading();
                    ToastUtil.showToast(getContext(), throwable.getMessage());
                });
    }

    @Deprecated
    private void requestBike(final String bikeCode) {
        Bike req = new Bike();
        req.bikeCode = bikeCode;
        ApiClient.requestGetBikes(getContext().toString(), req).subscribe(new Action1<GetBikesResponse>() {
            @Override
            public void call(GetBikesResponse getBikesResponse) {
                // Only the first returned item is used; a null result shows a toast and leaves the
                // activity open.
                final com.renladex.bike.model.response.Bike bike = ListUtil.getFirst(getBikesResponse.data.items);
                if (bike == null) {
                    ToastUtil.showToast(getContext(), R.string.P1_2_1_S2_3);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("bike_code", bikeCode);
                    // Unlike the button path, this result carries the bike object as well as its
                    // code.
                    intent.putExtra("parcelable_bike", bike);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed lookup only shows the error message; no result is set and the activity
                // stays open.
                ToastUtil.showToast(getContext(), throwable.getMessage());
            }
        });
    }
}
