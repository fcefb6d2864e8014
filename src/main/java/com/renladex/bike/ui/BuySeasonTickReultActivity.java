/*
 * Shows the outcome of buying or renewing a season ticket. launchForm passes the ticket data as a
 * Parcelable and the Result enum as a Serializable, and onCreate needs both. It fills in the
 * period, amount and expiry, sets the title by Result, builds the description and slides the
 * content in. If either extra is missing, the dereference or the switch on null throws a
 * NullPointerException.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.model.response.PostSeasonTicksReponse;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;

public class BuySeasonTickReultActivity extends BaseUiActivity {
    @BindView(R.id.rlContent)
    RelativeLayout mRLContent;
    @BindView(R.id.tvPeriod)
    TextView mTVPeriod;
    @BindView(R.id.tvLiandou)
    TextView mTVLiandou;
    @BindView(R.id.tvExpire)
    TextView mTVExpire;
    @BindView(R.id.tv_des)
    TextView tvDes;
    private PostSeasonTicksReponse.Data data;
    private Result result;

    private static final String QUEYSEASONTICK="QUEYSEASONTICK";
    public static final String RESULT="RESULT";

    /**
     * Enums are Serializable, which lets the value travel through the Intent via putExtra and
     * getSerializableExtra.
     */
    public enum Result{
        BUY,RENEW
    }
    public static void launchForm(Activity context, PostSeasonTicksReponse.Data data, Result result){
        Intent intent=new Intent(context,BuySeasonTickReultActivity.class);
        intent.putExtra(QUEYSEASONTICK,data);
        intent.putExtra(RESULT,result);
        context.startActivity(intent);
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_season_tick_success);
        ButterKnife.bind(this);
        Intent intent=getIntent();
         data= intent.getParcelableExtra(QUEYSEASONTICK);
         result= (Result) intent.getSerializableExtra(RESULT);
        mTVPeriod.setText(NumericUtil.doubleRemovedTrailZero(data.period));
        mTVLiandou.setText(NumericUtil.doubleRemovedTrailZero(data.amount));
        // The expiry is shown in the "yyyy-MM-dd HH:mm:ss" pattern.
        mTVExpire.setText(TimeUtil.getFormattedTime(data.expiry,"yyyy-MM-dd HH:mm:ss"));
        switch (result){
            case BUY:
                navigationBar.setTitleText(R.string.P2_10_1_S1_1);
                break;
            case RENEW:
                navigationBar.setTitleText(R.string.renew_success);
                break;
        }
        // The description text is replaced only for the free-gift case; otherwise the layout's own
        // text stays.
        if (data.isFreeForegift){
            tvDes.setText(R.string.buy_season_ticks_result_des);
        }
        // A positive bonus is appended after whatever text is there; for example, 20 points adds
        // the fuzengjifen string formatted with "20".
        if (data.bonusPoints>0){
            tvDes.append(getString(R.string.fuzengjifen,String.valueOf(data.bonusPoints)));
        }

        Animation moveInFromTopAnim = AnimationUtils.loadAnimation(this,
                R.anim.buy_season_ticket_success_slide_in_from_top);
        mRLContent.startAnimation(moveInFromTopAnim);
    }

    @OnClick(R.id.btn_return_home)
    public void onClickReturnHomePage() {
       // Both results lead to the same main screen.
       switch (result){
           case BUY:
               MainActivity.launchFrom(getContext());
               break;
           case RENEW:
               MainActivity.launchFrom(getContext());
               break;
       }
    }
}
