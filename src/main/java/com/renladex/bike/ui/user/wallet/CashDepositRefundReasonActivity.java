/*
 * Lets the user pick one or more refund reasons and submits them as a deposit refund request. The
 * reasons come from the refund_reason string array, and the last one takes free text. Tapping a
 * row flips its flag and notifies the adapter, and mDataSetObserver then rechecks whether the
 * refund button may be enabled. Typing in the free-text field posts the Reason over EventBus, and
 * onEvent does the same check. On success it refreshes user info, opens the result screen, sets
 * RESULT_OK and finishes; on failure it shows a dialog.
 */
package com.renladex.bike.ui.user.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.model.request.Refund;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent;
import com.linearlistview.LinearListView;
import com.bratarel.loginlib.util.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class CashDepositRefundReasonActivity extends BaseUiActivity {
  @BindView(R.id.tvNotRefund) TextView tvNotRefund;
  @BindView(R.id.tvRefund) TextView tvRefund;
  @BindView(R.id.lvReasons) LinearListView lvReasons;

  private ReasonAdapter mAdapter;

  /**
   * Starts with request code 999, so the caller gets RESULT_OK only after a successful refund; any
   * other finish leaves Android's default canceled result.
   */
  public static void launchFrom(Activity context) {
    Intent intent = new Intent(context, CashDepositRefundReasonActivity.class);
    context.startActivityForResult(intent, 999);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getNavigationBar().setTitleText(R.string.P2_1_S3_1);
    getNavigationBar().useWhiteBgTheme();
    setContentView(R.layout.activity_cash_deposit_refund_reason);
    ButterKnife.bind(this);
    EventBus.getDefault().register(this);
    // Declining only closes the screen and sets no result.
    tvNotRefund.setOnClickListener(v -> {
      finish();
    });
    // Starts disabled; refreshBottomButtonStatus enables it once the selected reasons join to a
    // non-empty string.
    tvRefund.setEnabled(false);
    tvRefund.setOnClickListener(v -> {
      // Pipe-joined text of all selected reasons; because of the enable rule this is non-empty
      // whenever the tap is possible.
      String reason = mAdapter.getConcatSelected();
      showLoadingDialog(getContext());
      ApiClient
          .requestPostRefund(getContext().toString(), Refund.newInstance(reason))
          .subscribe(response -> {
            dismisLoading();
            // User info is refreshed before the result screen opens, and the result is set before
            // finish so the caller receives it.
            UserInfoRequester.refreshUserInfo();
            CashDepositRefundResultActivity.launchFrom(getContext(), response);
            setResult(RESULT_OK);
            finish();
          }, throwable -> {
            dismisLoading();
            // A ServiceThrowable's own message becomes the dialog text; every other failure shows
            // a fixed refund-failure title.
            if (ServiceThrowable.class.isInstance(throwable)) {
              DialogUtil.showDialogOk(getContext(), throwable.getMessage(), getString(R.string.P1_1_D1_3),
                  false, null);
            } else {
              DialogUtil.showDialogOk(getContext(),
                  getString(R.string.dialog_title_cash_deposit_refund_failure),
                  getString(R.string.P1_1_D1_3),
                  false, null);
            }
          });
    });

    // The refund click handler reads mAdapter only when tapped, so creating the adapter after that
    // handler is set is fine.
    mAdapter = new ReasonAdapter(getContext());
    mAdapter.registerDataSetObserver(mDataSetObserver);
    lvReasons.setAdapter(mAdapter);
    // notifyDataSetChanged redraws the rows, showing or hiding the free-text field, and fires
    // mDataSetObserver to recheck the button.
    lvReasons.setOnItemClickListener(((parent, view, position, id) -> {
      Reason reason = mAdapter.getItem(position);
      reason.isSelected = !reason.isSelected;
      mAdapter.notifyDataSetChanged();
    }));
  }

  /**
   * Editing the custom text changes getConcatSelected without any data-set change, so this
   * EventBus callback is what rechecks the button while the user types.
   */
  public void onEvent(CashDepositRefundReasonActivity.Reason reason) {
    refreshBottomButtonStatus();
  }

  @Override
  protected void onDestroy() {
    // Detaches the observer and the EventBus subscription before the base teardown.
    mAdapter.unregisterDataSetObserver(mDataSetObserver);
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * For example, if only the custom reason is selected and its text is empty, the joined string is
   * "" and the button stays disabled.
   */
  private void refreshBottomButtonStatus() {
    tvRefund.setEnabled(!TextUtils.isEmpty(mAdapter.getConcatSelected()));
  }

  private DataSetObserver mDataSetObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      refreshBottomButtonStatus();
    }

    @Override
    public void onInvalidated() {
      refreshBottomButtonStatus();
    }
  };

  /**
   * Per-row state; inputText starts as "", so a selected custom reason adds nothing until text is
   * typed.
   */
  private static final class Reason {
    String text;
    boolean isSelected;
    boolean canInput = false;
    String inputText = "";

    static Reason newInstance(String text) {
      Reason instance = new Reason();
      instance.text = text;
      return instance;
    }
  }

  private static final class ReasonAdapter extends BaseAdapter {

    private final Context mContext;
    @NonNull
    private List<Reason> data;

    /**
     * Builds one Reason per array entry; with three entries only index 2 gets canInput, and an
     * empty array gives no rows at all.
     */
    public ReasonAdapter(Context context) {
      this.mContext = context;

      String[] array = mContext.getResources().getStringArray(R.array.refund_reason);
      data = new ArrayList<>(array.length);
      for (int i = 0; i < array.length; i++) {
        Reason reason = Reason.newInstance(array[i]);
        // The last reason lets the user type a custom text.
        if (i == array.length - 1) {
          reason.canInput = true;
        }
        data.add(reason);
      }
    }

    @Override
    public int getCount() {
      return data.size();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
      super.registerDataSetObserver(observer);
    }

    @Override
    public Reason getItem(int position) {
      return data.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated on every call and convertView is never reused, which is why the
      // ViewHolder lint check is suppressed.
      View view =
          LayoutInflater.from(mContext).inflate(R.layout.item_refund_reason, parent, false);
      Reason item = getItem(position);
      ((TextView) view.findViewById(R.id.tv_reason)).setText(item.text);
      view.findViewById(R.id.iv_check).setSelected(item.isSelected);
      EditText etReason = (EditText) view.findViewById(R.id.et_reason);
      // The edit field appears only while the input-capable row is selected, prefilled with its
      // stored text so a redraw keeps what was typed.
      if (item.canInput) {
        etReason.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        etReason.setText(item.inputText);
        // Each text change copies the field into item.inputText and posts the item, which reaches
        // the activity's onEvent.
        RxTextView.afterTextChangeEvents(etReason)
            .subscribe(new Action1<TextViewAfterTextChangeEvent>() {
              @Override
              public void call(TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) {
                item.inputText = etReason.getText().toString();
                EventBus.getDefault().post(item);
              }
            });
      } else {
        etReason.setVisibility(View.GONE);
      }

      return view;
    }

    /**
     * Joins the selected rows in list order with "|", using inputText for the custom row; for rows
     * A, B and custom "late", with A and custom selected, the result is "A|late".
     */
    public String getConcatSelected() {
      String result = "";
      for (int i = 0; i < getCount(); i++) {
        Reason item = getItem(i);
        if (item.isSelected) {
          if (!TextUtils.isEmpty(result)) {
            result = result.concat("|");
          }
          result = result.concat(item.canInput ? item.inputText : item.text);
        }
      }
      return result;
    }
  }
}
