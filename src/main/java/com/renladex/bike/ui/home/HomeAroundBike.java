/*
 * Compound view that fills an inflated container with one row for each nearby bike. Each row shows
 * the bike's code, a battery icon and percentage, and its distance from the user, and the rows
 * have alternating background colours. Rows are rebuilt from scratch on every updateItems call. A
 * listener set through setOnItemClick is attached to each row's check button when the row is
 * built, so it must be set before updateItems. The listener receives the row view, whose tag holds
 * the AroundBikeInfo.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;
import java.util.Locale;

public class HomeAroundBike extends FrameLayout {

    @BindView(R.id.llContainer) LinearLayout mLLContainer;

    private Context mContext;
    private View.OnClickListener mItemClickListener;

    public HomeAroundBike(Context context) {
        super(context);
        initView(context);
    }

    public HomeAroundBike(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeAroundBike(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeAroundBike(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Shared by every constructor. The layout is inflated with this view as its root, so the
     * binding that follows can find llContainer.
     */
    private void initView(Context context){
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_home_around_bike,this);
        ButterKnife.bind(this,this);
    }

    /**
     * Old rows are removed first, so an empty list or a maxCount of zero or less leaves the
     * container empty. Null entries are skipped but still use up one of the maxCount slots. They
     * also shift the index used for row colours: if entry 1 is null, rows 0 and 2 both get the
     * white background.
     */
    public void updateItems(List<AroundBikeInfo> bikes, int maxCount) {
        mLLContainer.removeAllViews();
        if (ListUtil.isEmpty(bikes)||maxCount<=0) {
            return;
        }

        for (int i = 0;i < bikes.size() && i < maxCount; i++) {
            AroundBikeInfo bikeInfo = bikes.get(i);
            if (bikeInfo == null || bikeInfo.bike == null) {
                continue;
            }

            View itemView = buildItem(bikeInfo, i);
            mLLContainer.addView(itemView);
        }
    }

    private View buildItem(AroundBikeInfo info, int position){
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_around_bike,null);
        // The tag lets a click handler get the bike and its distances back from the row view.
        itemView.setTag(info);
        Bike bike = info.bike;

        //设置背景色
        if (position % 2 == 0) {
            itemView.setBackgroundColor(getResources().getColor(R.color.bg_content_white));
        } else {
            itemView.setBackgroundColor(getResources().getColor(R.color.around_bike_item_bg_color));
        }


        //车号
        TextView tvBikeCode = (TextView) itemView.findViewById(R.id.tvBikeCode);
        tvBikeCode.setText(bike.code);

        //电量
        int batteryQuantity = bike.powerBattery;

        ImageView ivBattery = (ImageView) itemView.findViewById(R.id.ivBattery);
        int resBattery;
        // Maps the battery level to an icon: 0 gives battery_6, 1–30 gives battery_1, 31–50
        // battery_2, 51–80 battery_3 and 81–99 battery_4. Anything else, including 100, higher
        // values and negatives, gives battery_5. For example, 45 picks battery_2.
        if (batteryQuantity == 0) {
            resBattery = R.drawable.battery_6;
        } else if (0 < batteryQuantity && batteryQuantity <= 30) {
            resBattery = R.drawable.battery_1;
        } else if (30 < batteryQuantity && batteryQuantity <= 50) {
            resBattery = R.drawable.battery_2;
        } else if (50 < batteryQuantity && batteryQuantity <= 80) {
            resBattery = R.drawable.battery_3;
        } else if (80 < batteryQuantity && batteryQuantity <= 99) {
            resBattery = R.drawable.battery_4;
        } else {
            resBattery = R.drawable.battery_5;
        }
        ivBattery.setImageResource(resBattery);

        TextView tvBattery = (TextView) itemView.findViewById(R.id.tvBattery);
        String strBattery = String.format(Locale.getDefault(), "%d%%", batteryQuantity);
        tvBattery.setText(strBattery);

        //距离
        TextView tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
        // The absolute value is taken, so a negative distance displays as positive. Below 1000 the
        // value is shown in meters. From 1000 up it is divided by 1000 for kilometers, so 1500
        // becomes 1.5 before formatting and the kilometer suffix.
        float distance = Math.abs(info.distanceByMe);
        String strDistance;
        if (distance < 1000) {
            String dis1 = NumericUtil.doubleWithNoTrailZero(distance);
            String dis2 = NumericUtil.doubleRemovedTrailZero(dis1);
            strDistance = String.format(Locale.getDefault(), "%s%s", dis2, getResources().getString(R.string.meter));
        } else {
            String dis2 = NumericUtil.doubleRemovedTrailZero(NumericUtil.doubleWithOneTrailZero(distance / 1000));
            strDistance = String.format(Locale.getDefault(), "%s%s", dis2, getResources().getString(R.string.kilometer));
        }
        tvDistance.setText(strDistance);

        //点击事件
        if (mItemClickListener != null) {
            TextView btnCheck = (TextView) itemView.findViewById(R.id.btnCheck);
            // Passes the whole row rather than the button, so the handler can read the row's tag.
            btnCheck.setOnClickListener(v -> mItemClickListener.onClick(itemView));
        }
        return itemView;
    }

    public void setOnItemClick(View.OnClickListener l){
        this.mItemClickListener = l;
    }

    /**
     * Pairs a bike with two distances. Only distanceByMe is displayed by this view.
     */
    public static class AroundBikeInfo {
        public Bike bike;
        public float distanceByBike;
        public float distanceByMe;


        public AroundBikeInfo(Bike bike, float distanceByBike, float distanceByMe) {
            this.bike = bike;
            this.distanceByBike = distanceByBike;
            this.distanceByMe = distanceByMe;
        }
    }
}
