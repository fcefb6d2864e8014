/*
 * Shows parking instructions as two swipeable pages, one for Bluetooth bikes and one for QR bikes,
 * under a fixed tab strip. onCreate binds the views and then initView builds titles and page views
 * into two SparseArrays keyed by the type constants, which are also the pager positions. The inner
 * adapter reads both arrays to supply pages and tab titles. The Bluetooth page has two links: one
 * posts a ride-area refresh event and returns to the main screen, the other starts a service call.
 * The first page shown comes from the boolean extra set by launchFrom.
 */
package com.renladex.bike.ui.station;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.util.DimenUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * 停车说明页面
 */
public class HowToParkActivity extends BaseUiActivity {

    /**
     * These values are both the SparseArray keys and the pager positions, so they must stay 0 and
     * 1 in page order.
     */
    public static final int TYPE_BT_BIKE = 0;
    public static final int TYPE_QR_BIKE = 1;

    /**
     * Holds a boolean, not one of the type constants: true selects the Bluetooth page.
     */
    public static final String EXTRA_SHOW_BIKE_TYPE = "extra_show_bike_type";

    @BindView(R.id.tlTitles) TabLayout mTLTitles;
    @BindView(R.id.vpContent) ViewPager mVPContent;

    /**
     * Filled in initView and read by the adapter's getPageTitle.
     */
    private SparseArray<String> mMapTitles;
    private SparseArray<View> mMapContentViews;

    /**
     * Upper bound on each tab's width, used by setUpIndicatorWidth to work out the side margins.
     */
    private static final int TAB_WIDTH_IN_DP = 80;

    public static void launchFrom(Context ctx, boolean isBluetoothBike) {
        Intent intent = new Intent(ctx, HowToParkActivity.class);
        intent.putExtra(EXTRA_SHOW_BIKE_TYPE, isBluetoothBike);
        ctx.startActivity(intent);
    }

    /**
     * ButterKnife binds mTLTitles and mVPContent before initView uses them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_park);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        LayoutInflater li = LayoutInflater.from(this);
        navigationBar.setTitleText(getString(R.string.how_to_park_title));

        mMapTitles = new SparseArray<>();
        mMapTitles.put(TYPE_BT_BIKE, getString(R.string.how_to_park_tab_bt));
        mMapTitles.put(TYPE_QR_BIKE, getString(R.string.how_to_park_tab_qr));

        mMapContentViews = new SparseArray<>();
        View view = li.inflate(R.layout.layout_how_to_part_bt_bike, null);
        TextView tv = (TextView) view.findViewById(R.id.tvAttention1);
        tv.setText(GoBikeHtml.fromHtml(getContext(), R.string.how_to_park_bt_bike_attention1_content));
        // Clicking the link posts the refresh event, opens the main screen, then finishes this
        // activity.
        SpanableUtil.addHrefClick(tv, getResources().getColor(R.color.yellow_1), new ClickableSpan() {
            @Override public void onClick(View widget) {
                EventBus.getDefault().post(new RefreshRideAreaEvent(true));
                MainActivity.launchFrom(getContext());
                finish();
            }
        });
        TextView tv1 = (TextView) view.findViewById(R.id.tvAttention2);
        tv1.setText(GoBikeHtml.fromHtml(getContext(), R.string.how_to_park_bt_bike_attention2_content));
        SpanableUtil.addHrefClick(tv1, getResources().getColor(R.color.yellow_1), new ClickableSpan() {
            @Override public void onClick(View widget) {
                Util.callServiceTel(getContext());
            }
        });
        mMapContentViews.put(TYPE_BT_BIKE, view);
        // Reuses the view variable for the QR page, which gets no click handling.
        view = li.inflate(R.layout.layout_how_to_part_qr_bike, null);
        mMapContentViews.put(TYPE_QR_BIKE, view);

        HowToParkPagerAdapter mAdapter = new HowToParkPagerAdapter(mMapContentViews);
        mVPContent.setAdapter(mAdapter);
        mTLTitles.setTabMode(TabLayout.MODE_FIXED);
        // Builds the tabs from the adapter's getPageTitle, so mMapTitles must already be filled.
        mTLTitles.setupWithViewPager(mVPContent);
        mTLTitles.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                final int pos = tab.getPosition();
                mVPContent.setCurrentItem(pos);
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Runs after setupWithViewPager so the tab views already exist in the strip.
        setUpIndicatorWidth(mTLTitles);

        // Falls back to the Bluetooth page when there is no intent, and also when the extra is
        // missing, through the default of true.
        int showType = TYPE_BT_BIKE;
        if (null != getIntent()) {
            final boolean isBt = getIntent().getBooleanExtra(EXTRA_SHOW_BIKE_TYPE, true);
            showType = isBt ? TYPE_BT_BIKE : TYPE_QR_BIKE;
        }
        mVPContent.setCurrentItem(showType);

    }

    private class HowToParkPagerAdapter extends PagerAdapter {

        private SparseArray<View> mViewList;

        HowToParkPagerAdapter(SparseArray<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override public int getCount() {
            // With both pages stored this returns 2.
            return mViewList == null ? 0 : mViewList.size();
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, as instantiateItem returns.
            return view == object;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            // The position doubles as the SparseArray key, which works because the keys are 0 and
            // 1.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override public CharSequence getPageTitle(int position) {
            return mMapTitles.get(position);
        }
    }

    /**
     * 设置 TabLayout indicator 的宽度
     */
    private void setUpIndicatorWidth(TabLayout tabLayout) {
        // Example: a 1080 px screen gives perWidth 360. At density 3, 80 dp is 240 px, so each
        // side margin is (360 - 240) / 2 = 60.
        int screenWidth = MainApplication.getApplication().getScreenWithPixels();
        int perWidth = screenWidth / 3;
        int tabMaxWidth = DimenUtil.dpToPx(HowToParkActivity.this, TAB_WIDTH_IN_DP);
        int marginLeftRight = 0;
        // When a third of the screen is no wider than the cap, the margins stay 0.
        if (perWidth > tabMaxWidth) {
            marginLeftRight = (perWidth - tabMaxWidth) / 2;
        }
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            // Reads TabLayout's private mTabStrip field by reflection. If it is absent, the trace
            // is printed and layout stays null.
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        LinearLayout layout = null;
        if (tabStrip != null) {
            try {
                layout = (LinearLayout) tabStrip.get(tabLayout);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Without the strip, the tabs keep their default sizing.
        if (layout == null) {
            return;
        }

        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);

            child.setPadding(0, 0, 0, 0);
            // Zero width with weight 1 splits the strip equally between tabs. The margins then
            // shrink each tab, and its indicator, from both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMarginStart(marginLeftRight);
            params.setMarginEnd(marginLeftRight);
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
