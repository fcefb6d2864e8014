/*
 * Shows a full-screen, cancelable dialog with one row per nearby bike: its icon, code or reward
 * label, optional name, distance from the user and battery level. instance keeps the list and
 * click listener in fields rather than in the arguments Bundle, and onCreateView binds the views
 * and builds the rows from that list once. onStart then sizes the window. Tapping a row dismisses
 * the dialog and passes the row view, tagged with its MyAroundBikeInfo, to the listener.
 */
package com.renladex.bike.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NumericUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;
import java.util.Locale;

public class AroundBikesDialogFragment extends DialogFragment {
    private static final String TAG = AroundBikesDialogFragment.class.getSimpleName();

    @BindView(R.id.llContainer)
    LinearLayout mLLContainer;
    @BindView(R.id.rlRoot)
    RelativeLayout mRLRoot;

    private View.OnClickListener mItemClickListener;
    private List<MyAroundBikeInfo> mAroundBikes;

    /**
     * Both values must be set before onCreateView, because that is the only point where the rows
     * are built.
     */
    public static AroundBikesDialogFragment instance(List<MyAroundBikeInfo> aroundBikes, View.OnClickListener itemClickListener) {
        AroundBikesDialogFragment bdf = new AroundBikesDialogFragment();
        bdf.setAroundBikes(aroundBikes);
        bdf.setOnItemClick(itemClickListener);
        return bdf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.LLLoginSDK_dialog);
        setCancelable(true);
    }

    // 设置弹框属性
    @Override
    public void onStart() {
        super.onStart();
        setWindowAttrs();
    }

    /**
     * Runs from onStart, when the dialog's window exists; if there is no dialog or no window it
     * does nothing. The transparent background removes the themed frame, MATCH_PARENT on both
     * sides fills the screen, and the animation style sets the enter and exit motion.
     */
    private void setWindowAttrs() {
        if (getDialog() != null) {
            Window win = getDialog().getWindow();
            if (win == null) {
                return;
            }

            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(params);
            win.setWindowAnimations(R.style.AroundBikesDialogAnimation);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_around_bikes, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Tapping the space area outside the list closes the dialog.
        view.findViewById(R.id.space).setOnClickListener(v -> dismiss());
        updateItems();
    }

    /**
     * Clears the container first, so a second call rebuilds the rows instead of appending
     * duplicates. A null or empty list leaves the container empty. Entries that are null or have
     * no bike are skipped, so there can be fewer rows than list items.
     */
    private void updateItems() {
        mLLContainer.removeAllViews();
        if (!ListUtil.isEmpty(mAroundBikes)) {
            for (int i = 0; i < mAroundBikes.size(); i++) {
                MyAroundBikeInfo info = mAroundBikes.get(i);
                if (null != info && null != info.bike) {
                    View view = buildItem(info);
                    mLLContainer.addView(view);
                }
            }
        }
    }

    private View buildItem(MyAroundBikeInfo info) {
        // The row is inflated with a null parent, so layout_* attributes on the item's root are
        // not applied. The tag lets the click listener read the row's MyAroundBikeInfo back from
        // the view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_around_bike2, null);
        view.setTag(info);

        Bike bike = info.bike;

        // 车辆 icon
        SimpleDraweeView sdvBike = view.findViewById(R.id.sdvBike);
        DebugLog.i("colorIcon: " + bike.colorIcon);
        ImageLoader.displayImage(sdvBike, bike.colorIcon, false);

        // 车辆编号
        TextView tvBikeCode = view.findViewById(R.id.tvBikeCode);
        // A rewarding bike shows the fixed reward label in place of its code.
        if (bike.isRewardingBike()) {
            tvBikeCode.setText("红包车");
        } else {
            tvBikeCode.setText(bike.code);
        }

        // 赠车
        TextView tvRewardBike = view.findViewById(R.id.tvRewardBike);
        if (!TextUtils.isEmpty(bike.name)) {
            tvRewardBike.setVisibility(View.VISIBLE);
            tvRewardBike.setText(bike.name);
        } else {
            tvRewardBike.setVisibility(View.GONE);
        }

        // 距离
        TextView tvDistance = view.findViewById(R.id.tvDistance);
        // The sign of distanceByMe is dropped. Values under 1000 are shown with the metre string;
        // larger values are divided by 1000 and shown with the kilometre string. For example, 850
        // stays 850 and 1530 becomes 1.53 before the two NumericUtil formatting steps. Both
        // branches start with the home_around_bike_distance_pre prefix.
        float distance = Math.abs(info.distanceByMe);
        String preTip = getString(R.string.home_around_bike_distance_pre);

        String strDistance;
        if (distance < 1000) { // 单位为米
            String dis1 = NumericUtil.doubleWithNoTrailZero(distance);
            String dis2 = NumericUtil.doubleRemovedTrailZero(dis1);
            strDistance = String.format(Locale.getDefault(), "%s%s%s", preTip, dis2, getResources().getString(R.string.meter));
        } else { // 单位为千米
            String dis1 = NumericUtil.doubleWithOneTrailZero(distance / 1000);
            String dis2 = NumericUtil.doubleRemovedTrailZero(dis1);
            strDistance = String.format(Locale.getDefault(), "%s%s%s", preTip, dis2, getResources().getString(R.string.kilometer));
        }
        tvDistance.setText(strDistance);

        // 电池电量
        int batteryQuantity = bike.powerBattery;
        ImageView ivBattery = view.findViewById(R.id.ivBattery);
        int resBattery;
        // Maps the battery percent to one of six icons: 0 gives level 0, 1–30 level 1, 31–50 level
        // 2, 51–80 level 3, 81–99 level 4, and any other value, such as 100, level 5. For example,
        // 45 gives level 2 and the text "45%".
        if (batteryQuantity == 0) {
            resBattery = R.drawable.ic_around_bike_battery_0;
        } else if (0 < batteryQuantity && batteryQuantity <= 30) {
            resBattery = R.drawable.ic_around_bike_battery_1;
        } else if (30 < batteryQuantity && batteryQuantity <= 50) {
            resBattery = R.drawable.ic_around_bike_battery_2;
        } else if (50 < batteryQuantity && batteryQuantity <= 80) {
            resBattery = R.drawable.ic_around_bike_battery_3;
        } else if (80 < batteryQuantity && batteryQuantity <= 99) {
            resBattery = R.drawable.ic_around_bike_battery_4;
        } else {
            resBattery = R.drawable.ic_around_bike_battery_5;
        }
        ivBattery.setImageResource(resBattery);
        TextView tvBattery = view.findViewById(R.id.tvBattery);
        String strBattery = String.format(Locale.getDefault(), "%d%%", batteryQuantity);
        tvBattery.setText(strBattery);

        // When no listener is set, rows get no click handler. The dialog is dismissed before the
        // listener runs, and the listener receives the row view so it can read the entry from its
        // tag.
        if (mItemClickListener != null) {
            view.setOnClickListener(v -> {
                dismiss();
                mItemClickListener.onClick(view);
            });
        }
        return view;
    }

    private void setOnItemClick(View.OnClickListener l) {
        mItemClickListener = l;
    }

    private void setAroundBikes(List<MyAroundBikeInfo> aroundBikes) {
        mAroundBikes = aroundBikes;
    }

    /**
     * 附近车辆信息
     */
    public static class MyAroundBikeInfo {
        /**
         * Of the two distances, this dialog reads only distanceByMe, and only as an absolute
         * value; entries whose bike is null produce no row.
         */
        public Bike bike;
        public float distanceByBike;
        public float distanceByMe;
        public MyAroundBikeInfo(Bike bike, float distanceByBike, float distanceByMe) {
            this.bike = bike;
            this.distanceByBike = distanceByBike;
            this.distanceByMe = distanceByMe;
        }
    }
}
