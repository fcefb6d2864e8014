/*
 * Drives the home screen's lock and unlock buttons from a numeric lock-button state. The
 * constructor finds two containers and their four text views inside the parent. Each state change
 * reaches refreshUI through onLockButtonStateChanged, which picks the container to show and
 * restyles the buttons for that state. Clicks on the three clickable views go through one shared
 * listener, which dispatches by view id to whichever external listener the caller set, so click
 * routing does not depend on the current state. States 1 to 3 give a single unlock button, 4 and 6
 * use the lock container, 8 and 9 give a split pair of buttons, and any other value hides both
 * containers.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.util.ThreadUtil;
import com.bratarel.loginlib.util.DimenUtil;

public class LockButtonControllerImpl extends AbsLockButtonController {

    /**
     * Parent view supplied at construction; every other view is looked up beneath it once and
     * kept.
     */
    private ViewGroup mParent;

    /**
     * unlockBt and unlockQr live in unlockContainer, and lockBt and locking live in lockContainer;
     * at most one container is visible at a time.
     */
    private TextView unlockBt;
    private TextView unlockQr;
    private TextView lockBt;
    private TextView locking;
    private ViewGroup unlockContainer;
    private ViewGroup lockContainer;

    /**
     * External click targets; each may be null, and a click on its view is then ignored.
     */
    private View.OnClickListener mOnLockBtClickListener;
    private InterceptOnClickListener mOnUnlockBtClickListener;
    private InterceptOnClickListener mOnUnlockQrClickListener;

    /**
     * Sizes in dp, converted to pixels with DimenUtil.dpToPx each time a state is applied: single
     * buttons are 140 by 50, and each half of the split pair is 100 by 50 with 12 of inner
     * padding.
     */
    private final int SINGLE_BUTTON_WIDTH = 140;
    private final int SINGLE_BUTTON_HEIGHT = 50;
    private final int LEFT_RIGHT_BUTTON_WIDTH = 100;
    private final int LEFT_RIGHT_BUTTON_HEIGHT = 50;
    private final int LEFT_RIGHT_BUTTON_PADDING = 12;

    private final Context mContext;

    /**
     * Throws for a null parent. The casts assume the layout has these ids with these view types;
     * otherwise findViewById returns null and the next lookup or setOnClickListener call fails.
     */
    public LockButtonControllerImpl(final ViewGroup parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Parent ViewGroup must not be null.");
        }
        this.mParent = parent;
        this.mContext = mParent.getContext();

        unlockContainer = (ViewGroup) mParent.findViewById(R.id.unlock_container);
        lockContainer = (ViewGroup) mParent.findViewById(R.id.lock_container);

        unlockBt = (TextView) unlockContainer.findViewById(R.id.unlock_bt);
        unlockQr = (TextView) unlockContainer.findViewById(R.id.unlock_qr);
        lockBt = (TextView) lockContainer.findViewById(R.id.lock_bt);
        locking = (TextView) lockContainer.findViewById(R.id.locking);

        // clickListener is a field initializer, which Java runs before the constructor body, so it
        // is already set here; locking gets no listener.
        unlockBt.setOnClickListener(clickListener);
        unlockQr.setOnClickListener(clickListener);
        lockBt.setOnClickListener(clickListener);
    }

    /**
     * Every state change is applied by passing the new state to refreshUI.
     */
    @Override
    protected void onLockButtonStateChanged(int newState) {
        refreshUI(newState);
    }

    public InterceptOnClickListener getOnUnlockBtClickListener() {
        return mOnUnlockBtClickListener;
    }

    /**
     * The setters only store the reference; dispatch reads the field at click time, so a replaced
     * listener takes effect on the next click.
     */
    public void setOnUnlockBtClickListener(InterceptOnClickListener onUnlockBtClickListener) {
        mOnUnlockBtClickListener = onUnlockBtClickListener;
    }

    public InterceptOnClickListener getOnUnlockQrClickListener() {
        return mOnUnlockQrClickListener;
    }

    public void setOnUnlockQrClickListener(InterceptOnClickListener onUnlockQrClickListener) {
        mOnUnlockQrClickListener = onUnlockQrClickListener;
    }

    public View.OnClickListener getOnLockBtClickListener() {
        return mOnLockBtClickListener;
    }

    public void setOnLockBtClickListener(View.OnClickListener onLockBtClickListener) {
        mOnLockBtClickListener = onLockBtClickListener;
    }

    /**
     * Each case sets the properties it relies on, but TextView properties it does not touch keep
     * whatever an earlier state left, such as the padding set by states 8 and 9.
     */
    private void refreshUI(@State int newState) {
        if (!ThreadUtil.isMainThread()) {
        }

        switch (newState) {
            // States 1, 2 and 3 fall through to one branch, so they look identical: the unlock
            // container with only unlockBt shown, at single-button size.
            case 1:
            case 2://单按钮
            case 3: {//开锁用车
                showLockContainer(false);

                unlockBt.setVisibility(View.VISIBLE);
                unlockQr.setVisibility(View.GONE);

                TypedValue typedValueCommon = new TypedValue();
                // The background comes from the theme attribute main_open_bike_icon, resolved to a
                // resource id, so the drawable follows the context's theme.
                mContext.getTheme().resolveAttribute(R.attr.main_open_bike_icon, typedValueCommon, true);
                unlockBt.setBackground(ContextCompat.getDrawable(mContext, typedValueCommon.resourceId));

                // Bold is turned off here because states 8 and 9 turn on fake bold, and gravity is
                // centered again after those states set END alignment.
                unlockBt.getPaint().setFakeBoldText(false);
                unlockBt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        unlockBt.getResources().getDimensionPixelSize(R.dimen.small_title_2));

                unlockBt.setText("开锁用车");
                unlockBt.setTextColor(ContextCompat.getColor(mContext, R.color.text_white));
                unlockBt.setGravity(Gravity.CENTER);
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_main_lock_button_bt), null, null, null);
                // A negative drawable padding of 4 dp pulls the text closer to the left icon
                // instead of spacing it out.
                unlockBt.setCompoundDrawablePadding(DimenUtil.dpToPx(mContext, -4.0F));

                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                final int singleButtonWidth = DimenUtil.dpToPx(mContext, SINGLE_BUTTON_WIDTH);
                final int singleButtonHeight = DimenUtil.dpToPx(mContext, SINGLE_BUTTON_HEIGHT);

                unlockBt.setWidth(singleButtonWidth);
                unlockBt.setHeight(singleButtonHeight);
            }

            break;

            // Shows the lock container with lockBt as a single button and hides the locking label;
            // icons on both unlock buttons are cleared even though their container is hidden.
            case 4: {//我要停车.

                showLockContainer(true);

                lockBt.setVisibility(View.VISIBLE);

                lockBt.setText("我要停车");
                locking.setVisibility(View.GONE);

                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                final int singleButtonWidth = DimenUtil.dpToPx(mContext, SINGLE_BUTTON_WIDTH);
                final int singleButtonHeight = DimenUtil.dpToPx(mContext, SINGLE_BUTTON_HEIGHT);

                lockBt.setWidth(singleButtonWidth);
                lockBt.setHeight(singleButtonHeight);
            }
            break;

            // Uses the same container as state 4, but lockBt is hidden and the locking label,
            // which has no click listener, takes the single-button size, so no clickable button is
            // shown.
            case 6: {//关锁中

                showLockContainer(true);

                lockBt.setVisibility(View.GONE);

                locking.setVisibility(View.VISIBLE);
                locking.setText("关锁中...");

                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                final int singleButtonWidth = DimenUtil.dpToPx(mContext, SINGLE_BUTTON_WIDTH);
                final int singleButtonHeight = DimenUtil.dpToPx(mContext, SINGLE_BUTTON_HEIGHT);

                locking.setWidth(singleButtonWidth);
                locking.setHeight(singleButtonHeight);

            }
            break;

            // Split layout: both unlock-container views are shown side by side at 100 by 50 dp,
            // with left-half and right-half backgrounds.
            case 8: {

                showLockContainer(false);
                unlockBt.setVisibility(View.VISIBLE);
                unlockQr.setVisibility(View.VISIBLE);

                unlockBt.setBackground(ContextCompat.getDrawable(mContext, R.drawable.home_lock_unlock_btn_bg_left2));
                unlockQr.setBackground(ContextCompat.getDrawable(mContext, R.drawable.home_lock_unlock_btn_bg_right1));
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_temp_parking), null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_want_parking), null);

                unlockQr.getPaint().setFakeBoldText(true);
                unlockBt.getPaint().setFakeBoldText(true);
                unlockBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockBt.getResources().getDimensionPixelSize(R.dimen.text_body_2));
                unlockQr.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockQr.getResources().getDimensionPixelSize(R.dimen.text_body_2));

                unlockBt.setTextColor(unlockBt.getResources().getColor(R.color.purple_4));
                unlockQr.setTextColor(unlockQr.getResources().getColor(R.color.text_white));

                unlockBt.setText("临时关锁");
                unlockQr.setText("立即还车");

                // The left text aligns to its end and the right text to its start, and the 12 dp
                // padding on those inner edges keeps both labels near the seam between the two
                // halves without touching it.
                unlockBt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                unlockQr.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                final int padding = DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_PADDING);

                // Only the end padding of unlockBt and the start padding of unlockQr change; the
                // other sides keep their current values.
                unlockBt.setPadding(unlockBt.getPaddingStart(),
                        unlockBt.getPaddingTop(), padding,
                        unlockBt.getPaddingBottom());

                unlockQr.setPadding(padding, unlockQr.getPaddingTop(),
                        unlockQr.getPaddingEnd(), unlockQr.getPaddingBottom());

                unlockBt.setWidth(DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_WIDTH));
                unlockBt.setHeight(DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_HEIGHT));
                unlockQr.setWidth(DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_WIDTH));
                unlockQr.setHeight(DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_HEIGHT));
            }
            break;

            // Same geometry as state 8, but the background variants are swapped (left1 with
            // right2), the icons and labels differ, and the text colors change: unlockBt is white
            // and unlockQr is black here.
            case 9: {
                showLockContainer(false);
                unlockBt.setVisibility(View.VISIBLE);
                unlockQr.setVisibility(View.VISIBLE);

                unlockBt.setBackground(ContextCompat.getDrawable(mContext, R.drawable.home_lock_unlock_btn_bg_left1));
                unlockQr.setBackground(ContextCompat.getDrawable(mContext, R.drawable.home_lock_unlock_btn_bg_right2));
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_want_parking), null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_go_on_riding), null);
                unlockQr.getPaint().setFakeBoldText(true);
                unlockBt.getPaint().setFakeBoldText(true);
                unlockBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockBt.getResources().getDimensionPixelSize(R.dimen.text_body_2));
                unlockQr.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockQr.getResources().getDimensionPixelSize(R.dimen.text_body_2));


                unlockQr.setTextColor(unlockQr.getResources().getColor(R.color.text_black));
                unlockBt.setTextColor(unlockBt.getResources().getColor(R.color.text_white));

                unlockBt.setText("立即还车");
                unlockQr.setText("继续骑行");

                unlockBt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                unlockQr.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                final int padding = DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_PADDING);

                unlockQr.setPadding(padding, unlockQr.getPaddingTop(),
                        unlockQr.getPaddingEnd(), unlockQr.getPaddingBottom());

                unlockBt.setPadding(unlockBt.getPaddingStart(),
                        unlockBt.getPaddingTop(), padding,
                        unlockBt.getPaddingBottom());

                unlockBt.setWidth(DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_WIDTH));
                unlockBt.setHeight(DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_HEIGHT));

                unlockQr.setWidth(DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_WIDTH));
                unlockQr.setHeight(DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_HEIGHT));
            }

            break;

            // Any other value, including 5, 7 and negatives, hides both containers and clears the
            // unlock icons, so no button is visible.
            default: {
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                showLockContainer(null);
            }
            break;
        }
    }

    /**
     * Three-way switch on a nullable Boolean: null hides both containers, true shows only
     * lockContainer, and false shows only unlockContainer.
     */
    private void showLockContainer(Boolean showLockContainer) {
        if (showLockContainer == null) {
            unlockContainer.setVisibility(View.GONE);
            lockContainer.setVisibility(View.GONE);
        } else if (showLockContainer) {
            unlockContainer.setVisibility(View.GONE);
            lockContainer.setVisibility(View.VISIBLE);
        } else {
            unlockContainer.setVisibility(View.VISIBLE);
            lockContainer.setVisibility(View.GONE);
        }
    }

    /**
     * One listener shared by unlockBt, unlockQr and lockBt; a click that comes before the matching
     * setter is called does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Switching on R.id values as case labels requires them to be compile-time constants,
            // which holds in an app module but not in a library module.
            switch (v.getId()) {
                case R.id.unlock_bt: {
                    if (mOnUnlockBtClickListener != null) {
                        mOnUnlockBtClickListener.onClick(v);
                    }
                }
                break;

                case R.id.unlock_qr: {
                    if (mOnUnlockQrClickListener != null) {
                        mOnUnlockQrClickListener.onClick(v);
                    }
                }
                break;

                case R.id.lock_bt: {//我要停车
                    if (mOnLockBtClickListener != null) {
                        mOnLockBtClickListener.onClick(v);
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

}
