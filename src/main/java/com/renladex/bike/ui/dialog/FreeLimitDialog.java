/*
 * Shows a dialog listing failure types in a two-column grid, so the user can tick the ones that
 * apply and report them. On creation it requests the FailureFree feedback categories from
 * ApiClient, flattens every category's items into one list, wraps each item as an unselected
 * FreeFailureType and hands that list to the adapter. An empty or failed response switches
 * mVSFailure to its error child, whose tip text retries the request. Tapping a grid cell toggles
 * the shared FreeFailureType and re-evaluates whether reporting is allowed. Reporting builds one
 * request item per selected type, dismisses the dialog, then passes the list to the registered
 * OnReportFailureListener.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class FreeLimitDialog extends Dialog{

    private static final int GRID_NUM_COLUMNS = 2;

    private ImageView mIVClose;

    private TextView mTVCountDown;

    private FrameLayout mFLFailure;

    private ExpandableHeightGridView mGVFailure;

    private TextView mTVReport;

    private ViewSwitcher mVSFailure;

    private TextView mTVEmptyTip;

    private FreeFailureTypeAdapter mAdapter;

    private OnReportFailureListener mListener;

    /**
     * Items from every category of each successful response are appended here; nothing in this
     * class clears it.
     */
    private List<FeedbackCategorie.Item> mAllFailureList;

    /**
     * Built in the same order as mAllFailureList. The adapter holds this same list instance, so a
     * selection toggled in a cell is seen by onClickReport.
     */
    private List<FreeFailureType> mFailureTypes;

    private static FreeLimitDialog newInstance(Context context){
        FreeLimitDialog dialog = new FreeLimitDialog(context);
        return dialog;
    }

    public static FreeLimitDialog show(Context context){
        FreeLimitDialog dialog = newInstance(context);
        dialog.show();
        return dialog;
    }

    public FreeLimitDialog(Context context) {
        this(context, R.style.LLLoginSDK_dialog);
    }

    public FreeLimitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_free_limit);
        mIVClose = (ImageView) findViewById(R.id.ivClose);
        mTVCountDown = (TextView) findViewById(R.id.tvCountDown);
        mFLFailure = (FrameLayout) findViewById(R.id.flFailure);
        mGVFailure = (ExpandableHeightGridView) findViewById(R.id.gvFailure);
        mTVReport = (TextView) findViewById(R.id.tvReport);
        mVSFailure = (ViewSwitcher) findViewById(R.id.vsFailure);
        mTVEmptyTip = (TextView) findViewById(R.id.tvErrorTip);
        mIVClose.setOnClickListener(v -> dismiss());
        mTVReport.setOnClickListener(v -> onClickReport());
        // Stays disabled until at least one type is selected; checkHasSelected keeps this in step.
        mTVReport.setEnabled(false);
        // The retry handler switches back to the content child before requesting again, so a
        // second failure shows the error child afresh.
        mTVEmptyTip.setOnClickListener(v -> {
            mVSFailure.setDisplayedChild(0);
            requestGetFeedbackCategories();
        });
        // The request starts as soon as the dialog is created; the grid fills in asynchronously.
        requestGetFeedbackCategories();
    }

    /**
     * Optional. Without a listener, reporting only dismisses the dialog.
     */
    public void setReportListener(OnReportFailureListener l) {
        mListener = l;
    }

    private void onClickReport() {
        List<FeedbakRequest.FeedBackRequestItem> requestModels = new ArrayList<>();
        String bikeCode = "";
        // The current bike's code is read once, so every item in this report shares it.
        if (BikeManager.getInstance().getCurBike() != null) {
            bikeCode = BikeManager.getInstance().getCurBike().code;
        }

        if (!ListUtil.isEmpty(mFailureTypes)) {
            for (FreeFailureType ft : mFailureTypes) {
                // Entries that are null, have no item or are unselected are skipped. The resulting
                // list may be empty, and the listener still receives it.
                if (ft != null && ft.fcc != null && ft.selected) {
                    FeedbakRequest.FeedBackRequestItem item = new FeedbakRequest.FeedBackRequestItem();
                    item.categoryItemId = ft.fcc.id;
                    item.bikeCode = bikeCode;
                    requestModels.add(item);
                }
            }
        }
        // The dialog dismisses before the callback runs, so the listener sees it already closing.
        dismiss();
        if (mListener != null) {
            mListener.onReport(requestModels);
        }
    }

    /**
     * On success, processResponse runs and then initFailureType. Both error callbacks show the
     * error child: service errors also toast the server message, and other throwables go on to
     * ErrorCodeAction's own handling.
     */
    private void requestGetFeedbackCategories() {
        ApiClient.getFeedbackCategories(getContext(), FeedbackCategory.newInstance(FeedbackCategoryKind.FailureFree))
                .subscribe(new Action1<FeedbackCategorieResponse>() {
                    @Override
                    public void call(FeedbackCategorieResponse feedbackCategorieResponse) {
                        processResponse(feedbackCategorieResponse);
                        initFailureType();
                    }
                }, new ErrorCodeAction(getContext()) {

                    @Override
                    public void callService(ServiceThrowable throwable, boolean dispose) {
                        mVSFailure.setDisplayedChild(1);
                        ToastUtil.showToast(throwable.getMessage());
                    }

                    @Override
                    public void call(Throwable throwable) {
                        mVSFailure.setDisplayedChild(1);
                        super.call(throwable);
                    }
                });
    }

    /**
     * A null response, missing data or an empty category list all show the error child and add
     * nothing. Example: categories holding 3 and 4 items add 7 entries; a null category or one
     * with no items is skipped.
     */
    private void processResponse(FeedbackCategorieResponse response) {
        if (response == null) {
            mVSFailure.setDisplayedChild(1);
        } else if (response.data == null) {
            mVSFailure.setDisplayedChild(1);
        } else if (ListUtil.isEmpty(response.data.items)) {
            mVSFailure.setDisplayedChild(1);
        } else {
            if (mAllFailureList == null) {
                mAllFailureList = new ArrayList<>();
            }
            for (FeedbackCategorie.FeedbackCategoryClass fcc : response.data.items) {
                if (fcc != null && !ListUtil.isEmpty(fcc.items)) {
                    mAllFailureList.addAll(fcc.items);
                }
            }
        }
    }

    /**
     * Also runs after processResponse has shown the error child; with an empty list it just shows
     * that child again.
     */
    private void initFailureType() {
        if (ListUtil.isEmpty(mAllFailureList)) {
            mVSFailure.setDisplayedChild(1);
        } else {
            if (mFailureTypes == null) {
                mFailureTypes = new ArrayList<>();
            }
            for (FeedbackCategorie.Item item : mAllFailureList) {
                // Every type starts unselected, matching the disabled report button.
                mFailureTypes.add(new FreeFailureType(item, false));
            }
            mAdapter = new FreeFailureTypeAdapter(mFailureTypes);
            mGVFailure.setNumColumns(GRID_NUM_COLUMNS);
            mGVFailure.setAdapter(mAdapter);
            // More than 6 items means more than 3 rows at 2 columns, for example 7 items need 4
            // rows. In that case the container is fixed at 230dp.
            if (mAllFailureList.size() > 6) {
                DebugLog.i("reset height for grid view");
                ViewGroup.LayoutParams lp = mFLFailure.getLayoutParams();
                lp.height = DimenUtil.dpToPx(getContext(), 230);
                mFLFailure.setLayoutParams(lp);
            }
        }
    }

    /**
     * Formats whole seconds with the countdown unit string. It writes to mTVCountDown, which is
     * set in onCreate, so it must be called only after the dialog has been created.
     */
    public void onTick(int seconds) {
        mTVCountDown.setText(getContext()
                .getString(R.string.home_top_single_using_countdown_unit, seconds));
    }

    /**
     * A true argument means a cell was just selected, so the button is enabled without a scan. On
     * deselection it scans for any remaining selected type. Example: select A, select B, deselect
     * A; the scan finds B and the button stays enabled.
     */
    private void checkHasSelected(boolean selected) {
        if (selected) {
            mTVReport.setEnabled(selected);
        } else {
            if (ListUtil.isEmpty(mFailureTypes)) {
                return;
            } else {
                boolean hasSelected = false;
                for (FreeFailureType type : mFailureTypes) {
                    if (type.selected) {
                        hasSelected = true;
                        break;
                    }
                }
                mTVReport.setEnabled(hasSelected);
            }
        }
    }

    private class FreeFailureTypeAdapter extends BaseAdapter {
        private List<FreeFailureType> mFreeFailureTypes;

        public FreeFailureTypeAdapter(List<FreeFailureType> types) {
            mFreeFailureTypes = types;
        }

        @Override
        public int getCount() {
            return ListUtil.isEmpty(mFreeFailureTypes) ? 0 : mFreeFailureTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return ListUtil.isEmpty(mFreeFailureTypes) ? null : mFreeFailureTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a new row and attaches a holder only when there is no view to reuse;
            // otherwise the holder comes from the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_free_failure_type, null);
                holder = new ViewHolder();
                holder.tvType = (TextView) convertView.findViewById(R.id.tvFreeFailureType);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FreeFailureType type = (FreeFailureType) getItem(position);
            if (type != null && type.fcc != null) {
                holder.tvType.setText(type.fcc.name);
                holder.tvType.setSelected(type.selected);
                // The listener is set again on every bind, so a recycled view always toggles the
                // FreeFailureType at its current position.
                holder.tvType.setOnClickListener(v -> {
                    // View state and model state are flipped together, so they stay in step
                    // without calling notifyDataSetChanged.
                    holder.tvType.setSelected(!(holder.tvType.isSelected()));
                    type.selected = !(type.selected);
                    checkHasSelected(type.selected);
                });
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvType;
        }
    }

    /**
     * Pairs a category item with its selection flag. The adapter and onClickReport share the same
     * instances.
     */
    private class FreeFailureType {

        public FeedbackCategorie.Item fcc;

        public boolean selected;

        public FreeFailureType(FeedbackCategorie.Item fcc, boolean selected) {
            this.fcc = fcc;
            this.selected = selected;
        }

    }

    /**
     * Receives the selected items, possibly an empty list, after the dialog has dismissed itself.
     */
    public interface OnReportFailureListener {
        void onReport(List<FeedbakRequest.FeedBackRequestItem> requestModels);
    }
}
