/*
 * Shows a horizontal row with a unit price, a distance and a time text. Every constructor runs
 * init, which inflates and binds the layout and fills the row with zeros. Callers then update the
 * row in one of two ways: formatted numbers through setDriveMessage, which hides the vertical
 * divider, or ready-made text through setText, which shows it. In both cases a tap on the price
 * opens an article keyed by the current bike's franchisee id.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.DimenUtil;

public class TopViewDriveMessageView extends LinearLayout {
    @BindView(R.id.tv_unit_price)
    TextView tvUnitPrice;
    @BindView(R.id.tv_distance)
    TextView tvDistance;//行驶距离
    @BindView(R.id.verticalSpLine)
    View mVSPLine;
    @BindView(R.id.tv_time)
    TextView tvTime;

    public TopViewDriveMessageView(Context context) {
        super(context);
        init();
    }

    public TopViewDriveMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopViewDriveMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopViewDriveMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_drive_message, this);
        ButterKnife.bind(this, this);
        // Runs after binding, since setDriveMessage writes to the bound TextViews.
        setDriveMessage(0, 0, 0);
    }

    public void setDriveMessage(int liandou, int kilometer, int minute) {
        // Passes 0 seconds, so the price line takes whichever branch TimeUtil.moreThanHour chooses
        // for 0.
        setDriveMessage(liandou, kilometer, minute, 0);
    }

    public void setText(CharSequence tvUnitPrice, CharSequence tvDistance, CharSequence tvTime) {
        this.tvUnitPrice.setText(tvUnitPrice);
        this.tvDistance.setText(tvDistance);
        this.tvTime.setText(tvTime);
        // A visible divider marks that the row was filled by setText, and setDriveMessage hides it
        // again.
        mVSPLine.setVisibility(View.VISIBLE);
        this.tvUnitPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bike is read from BikeManager when the price is tapped, not when the
                // listener is set, and the article code is its franchisee id joined to the
                // tiered-pricing code by an underscore.
                SDKArticleActivity.launchFrom(getContext(), "计价规则说明", BikeManager.getInstance()
                        .getCurBike().franchiseeId + "_" + SDKArticleFragment.ArticleCode.Tieredpricing);
            }
        });
    }

    public void setDriveMessage(double liandou, int kilometer, int minute, int sec) {
        Spanned price;
        // TimeUtil decides whether sec counts as more than an hour, which picks the hour or the
        // minute string; each string gets the price without trailing zeros and the time in its own
        // unit.
        if (TimeUtil.moreThanHour(sec)) {
            price = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_5_hour,
                    NumericUtil.doubleRemovedTrailZero(liandou), TimeUtil.getHour(sec));
        } else {
            price = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_5,
                    NumericUtil.doubleRemovedTrailZero(liandou), TimeUtil.getMin(sec));
        }

        // Of the two appended spaces, the last becomes the icon and the first leaves a gap after
        // the price.
        SpannableStringBuilder unitPriceBuilder = new SpannableStringBuilder(price).append("  ");
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.jietijijia_wenicon);
        // An ImageSpan draws the drawable at its bounds, so a 15 dp square is set before the span
        // is created.
        drawable.setBounds(0, 0, DimenUtil.dpToPx(getContext(), 15), DimenUtil.dpToPx(getContext(), 15));
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // Covers only the final character: for a 10-character price plus two spaces, the span runs
        // from index 11 to 12.
        unitPriceBuilder.setSpan(span, unitPriceBuilder.length() - 1, unitPriceBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvUnitPrice.setText(unitPriceBuilder);
        tvUnitPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKArticleActivity.launchFrom(getContext(), "计价规则说明", BikeManager.getInstance()
                        .getCurBike().franchiseeId + "_" + SDKArticleFragment.ArticleCode.Tieredpricing);
            }
        });

        // Above 10000 the value is shown with a different string after integer division by 1000,
        // so 12345 shows as 12, while exactly 10000 stays on the plain branch.
        if (kilometer > 10 * 1000) {
            tvDistance.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_10, kilometer / 1000));
        } else {
            tvDistance.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_3, kilometer));
        }
        // The time text uses the minute argument, which is separate from the sec value that drives
        // the price line.
        tvTime.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_4, minute));
        mVSPLine.setVisibility(View.GONE);
    }
}
