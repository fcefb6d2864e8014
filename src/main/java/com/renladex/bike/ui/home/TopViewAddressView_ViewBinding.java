/*
 * Connects TopViewAddressView to its inflated layout. The constructor looks up each bound id under
 * source, stores the views in the target's fields, and attaches listeners that forward clicks and
 * touches to the target's annotated methods. The three views that have listeners are also kept in
 * private fields so that unbind can detach them. unbind clears every field the constructor set and
 * can run only once for each binding.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.BatteryView;
import com.facebook.drawee.view.SimpleDraweeView;

public class TopViewAddressView_ViewBinding<T extends TopViewAddressView> implements Unbinder {
    protected T target;

    /**
     * Held only for unbind, which needs these views to remove their listeners after the target's
     * fields are nulled.
     */
    private View editAddressView;
    private View startEditView;
    private View endEditView;

    @UiThread public TopViewAddressView_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks the id, and the quoted description names the field and method
        // in the message.
        view = Utils.findRequiredView(source, R.id.iv_edit, "field 'editAddress' and method 'editAddress'");
        target.editAddress = Utils.castView(view, R.id.iv_edit, "field 'editAddress'", ImageView.class);
        editAddressView = view;
        // ButterKnife's debouncing listener drops a repeat click that arrives while an earlier
        // click is still pending, then runs doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.editAddress();
            }
        });
        view = Utils.findRequiredView(source, R.id.et_start, "field 'etStart' and method 'startEditClick'");
        target.etStart = Utils.castView(view, R.id.et_start, "field 'etStart'", EditText.class);
        startEditView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.startEditClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.et_end, "field 'etEnd', method 'endEditClick', and method 'endEditTouch'");
        target.etEnd = Utils.castView(view, R.id.et_end, "field 'etEnd'", EditText.class);
        endEditView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.endEditClick();
            }
        });
        // The end field gets both listeners; because endEditTouch returns false, the click
        // listener still fires after the touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View p0, MotionEvent p1) {
                return target.endEditTouch(p0, p1);
            }
        });
        // These four have no listeners, so a typed lookup is enough and no view is kept for
        // unbind.
        target.batteryViewSwitcher = Utils.findRequiredViewAsType(source, R.id.vs_battery_edit, "field 'batteryViewSwitcher'", ViewSwitcher.class);
        target.batteryView = Utils.findRequiredViewAsType(source, R.id.batteryView, "field 'batteryView'", BatteryView.class);
        target.mRLAroundBikes = Utils.findRequiredViewAsType(source, R.id.rlAroundBikes, "field 'mRLAroundBikes'", RelativeLayout.class);
        target.mSDVBikeColor = Utils.findRequiredViewAsType(source, R.id.sdvBikeColor, "field 'mSDVBikeColor'", SimpleDraweeView.class);
    }

    @Override @CallSuper public void unbind() {
        T target = this.target;
        // A second call finds target null and throws instead of touching views that were already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.editAddress = null;
        target.etStart = null;
        target.etEnd = null;
        target.batteryViewSwitcher = null;
        target.batteryView = null;
        target.mRLAroundBikes = null;
        target.mSDVBikeColor = null;

        editAddressView.setOnClickListener(null);
        editAddressView = null;
        startEditView.setOnClickListener(null);
        startEditView = null;
        endEditView.setOnClickListener(null);
        // The touch listener is removed as well, since only the end field set one.
        endEditView.setOnTouchListener(null);
        endEditView = null;

        this.target = null;
    }
}
