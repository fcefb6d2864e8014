/*
 * Shows four steps, each with an icon and a label, plus a progress bar, and marks which step is
 * current. The layout is inflated and every child is looked up once during construction, so the
 * setters and selected can be called any time afterwards. setTextSize and
 * setImageViewBackgroudColor apply one value to all four steps at once.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.ViewUtil;

public class NewDrawerStepView extends FrameLayout {
    private ImageView ivRL;
    private ImageView ivAuth;
    private ImageView ivRecharge;
    private ImageView ivUseCar;
    private TextView tvRL;
    private TextView tvAuth;
    private TextView tvRecharge;
    private TextView tvUseCar;
    private ProgressBar pb_auth;

    public NewDrawerStepView(@NonNull Context context) {
        super(context);
        init();
    }

    public NewDrawerStepView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewDrawerStepView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NewDrawerStepView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_newdrawerstepview, this);
        ivRL = (ImageView) ViewUtil.findViewById(this, R.id.iv_rl);
        ivAuth = (ImageView) ViewUtil.findViewById(this, R.id.iv_auth);
        ivRecharge = (ImageView) ViewUtil.findViewById(this, R.id.iv_recharge);
        ivUseCar = (ImageView) ViewUtil.findViewById(this, R.id.iv_usecar);
        pb_auth = (ProgressBar) ViewUtil.findViewById(this, R.id.pb_authentication);

        tvRL = (TextView) ViewUtil.findViewById(this, R.id.tv_rl);
        tvAuth = (TextView) ViewUtil.findViewById(this, R.id.tv_auth);
        tvRecharge = (TextView) ViewUtil.findViewById(this, R.id.tv_recharge);
        tvUseCar = (TextView) ViewUtil.findViewById(this, R.id.tv_usecar);
    }

    /**
     * The size is read as density-independent pixels, not the sp unit TextView uses by default, so
     * the labels do not follow the user's font scale setting.
     */
    public void setTextSize(int size) {
        tvRL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        tvAuth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        tvRecharge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        tvUseCar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Sets the background behind each step icon, not the icon drawable itself, so the color shows
     * wherever the icon image is transparent.
     */
    public void setImageViewBackgroudColor(int color) {
        ivRL.setBackgroundColor(color);
        ivAuth.setBackgroundColor(color);
        ivRecharge.setBackgroundColor(color);
        ivUseCar.setBackgroundColor(color);
    }

    /**
     * pos 1 makes the second step current and pos 2 the third, and the first step shows as done in
     * every branch. The bar gets pos - 1, so pos 2 sets progress 1. Any other pos, including 0,
     * negatives or 4, falls to the last branch: three steps done and the fourth current, while the
     * bar still receives pos - 1.
     */
    public void selected(int pos) {
        pb_auth.setProgress(pos - 1);
        this.requestLayout();

        if (pos == 1) {
            ivRL.setImageResource(R.drawable.ic_step_done);
            ivAuth.setImageResource(R.drawable.ic_step_doing);
            ivRecharge.setImageResource(R.drawable.ic_step_todo);
            ivUseCar.setImageResource(R.drawable.ic_step_todo);
        } else if (pos == 2) {
            ivRL.setImageResource(R.drawable.ic_step_done);
            ivAuth.setImageResource(R.drawable.ic_step_done);
            ivRecharge.setImageResource(R.drawable.ic_step_doing);
            ivUseCar.setImageResource(R.drawable.ic_step_todo);
        } else {
            ivRL.setImageResource(R.drawable.ic_step_done);
            ivAuth.setImageResource(R.drawable.ic_step_done);
            ivRecharge.setImageResource(R.drawable.ic_step_done);
            ivUseCar.setImageResource(R.drawable.ic_step_doing);
        }
    }
}
