/*
 * Dialog that pages through drawable images. newInstance stores the resource ids in the arguments.
 * onCreateView reads them and builds an inline PagerAdapter with one ImageView per id. It then
 * attaches a dot indicator sized to the page count and wires close to dismiss. The indicator is
 * made per view and released in onDestroyView.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.ui.ad.AdsHomePopDialogPageIndicator;

/**
 * Help shown as swipeable images with page dots and a close control. The images travel in the
 * arguments, so they survive recreation.
 */
public class HelpViewPagerDialogFragment extends DialogFragment {

    private static final String INTENT_KEY_IMAGE_RESOURCES = "image_resources";
    private AdsHomePopDialogPageIndicator mIndicator;

    public static HelpViewPagerDialogFragment newInstance(@DrawableRes int[] imageResources) {
        HelpViewPagerDialogFragment f = new HelpViewPagerDialogFragment();
        Bundle args = new Bundle();
        args.putIntArray(INTENT_KEY_IMAGE_RESOURCES, imageResources);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDim80Percent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_help_view_pager, container, false);
        // Missing arguments or a missing array give null images, which the adapter treats as zero
        // pages.
        final int[] images = getArguments() != null ? getArguments().getIntArray(INTENT_KEY_IMAGE_RESOURCES) : null;
        ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images != null ? images.length : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a fresh ImageView that keeps its aspect ratio. The view itself is
                // the page key, hence the identity check and the removal in destroyItem.
                ImageView iv = new ImageView(container.getContext());
                iv.setAdjustViewBounds(true);
                iv.setImageResource(images[position]);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator = new AdsHomePopDialogPageIndicator(getContext(), (LinearLayout) v.findViewById(R.id.indicator_container),
                pager, R.drawable.indicator_home_pop_dialog_ads);
        // The count is set once from the adapter; the images array is fixed for this view, so the
        // count stays correct.
        mIndicator.setPageCount(pager.getAdapter().getCount());
        mIndicator.show();
        v.findViewById(R.id.close).setOnClickListener(view -> dismiss());
        return v;
    }

    @Override
    public void onDestroyView() {
        // mIndicator is set in every onCreateView, so it exists whenever the view is torn down; it
        // is released before the base teardown.
        mIndicator.cleanup();
        super.onDestroyView();
    }
}
