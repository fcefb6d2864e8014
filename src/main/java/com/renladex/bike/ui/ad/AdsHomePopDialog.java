/*
 * Shows the home-screen ads as a swipeable image pager with a page indicator and a close button,
 * inside a dimmed dialog. The ad list and click listener are only stored by setData and
 * setOnClickAdImageListener, and onCreate reads them once to build the adapter, so both must be
 * set before the dialog is first shown. The create and show factories do this in order. onStart
 * stretches the window to full width each time the dialog starts, and onStop releases the
 * indicator built in onCreate.
 */
package com.renladex.bike.ui.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.adapter.AdImagePagerAdapter;

import java.util.ArrayList;

/**
 * Home 主页弹出广告
 */
public class AdsHomePopDialog extends Dialog {

    // widgets
    private LinearLayout indicatorContainer;
    private AdsHomePopDialogPageIndicator mIndicator;
    // Data
    private ArrayList<Ads> mAds;
    private AdImagePagerAdapter.IClickAdImageListener mClickAdImageListener;

    /**
     * Builds the dialog without showing it, so the caller can show it later; data and listener are
     * set here, before onCreate can read them.
     */
    public static AdsHomePopDialog create(Context context, ArrayList<Ads> ads, AdImagePagerAdapter.IClickAdImageListener
            listener) {

        AdsHomePopDialog dialog = new AdsHomePopDialog(context);
        dialog.setData(ads);
        dialog.setOnClickAdImageListener(listener);
        return dialog;
    }
    /**
     * Passes a null listener, so image taps get no handler from this path.
     */
    public static AdsHomePopDialog show(Context context, ArrayList<Ads> ads) {

        AdsHomePopDialog dialog = AdsHomePopDialog.create(context, ads, null);
        dialog.show();
        return dialog;
    }

    public AdsHomePopDialog(Context context) {
        this(context, R.style.DialogDim80Percent);
    }

    public AdsHomePopDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ads_home_pop);
        // The close button only dismisses; the indicator cleanup happens later in onStop.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsHomePopDialog.this.dismiss();
            }
        });
        final ViewPager pager = ((ViewPager) findViewById(R.id.pager));
        // The anonymous subclass supplies the page layout and the image view id that the adapter
        // inflates and fills for each ad.
        final AdImagePagerAdapter adapter = new AdImagePagerAdapter(getContext()) {
            @Override
            protected int getLayoutRes() {
                return R.layout.item_ad_home_pop;
            }

            @Override
            protected int getDraweeViewId() {
                return R.id.drawee_view;
            }
        };
        // The list stored by setData is handed over once; calling setData after onCreate does not
        // reach this adapter.
        adapter.setData(mAds);
        adapter.setAdImageListener(mClickAdImageListener);
        pager.setAdapter(adapter);

        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
        mIndicator = new AdsHomePopDialogPageIndicator(getContext(), indicatorContainer, pager,
                R.drawable.indicator_home_pop_dialog_ads);
        // The indicator is sized from the adapter's getRealCount rather than from the pager's
        // getCount.
        mIndicator.setPageCount(adapter.getRealCount());
        mIndicator.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after the window exists, so width and height are reapplied each
        // time the dialog is shown.
        setWindowAttrs();
    }
    private void setWindowAttrs() {
        Window win = getWindow();
        if(win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(params);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mIndicator is created in onCreate, which runs before the first onStart and onStop, so it
        // is set by the time this runs.
        mIndicator.cleanup();
    }

    public void setData(ArrayList<Ads> ads) {
        mAds = ads;
    }

    public void setOnClickAdImageListener(AdImagePagerAdapter.IClickAdImageListener listener) {
        mClickAdImageListener = listener;
    }
}
