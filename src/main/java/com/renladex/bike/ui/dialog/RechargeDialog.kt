/*
 * Bottom dialog where the user picks a payment method for a deposit recharge, sees the deposit
 * amount taken from app settings and can open the recharge agreement. Build it through create() so
 * that onBottomClickListener is set before any tap. Dialog.show() runs onCreate on the first show,
 * so rootView is inflated before style() reads it. PayView reports each selection change to
 * onSelectChanged, which enables the bottom button. A tap dismisses the dialog and hands the
 * button, tagged with the chosen method, to the listener.
 */
package com.renladex.bike.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renladex.bike.R
import com.renladex.bike.ui.weight.NoUnderlineClickableSpan
import com.renladex.bike.ui.weight.OnPayItemSelectChanged
import com.renladex.bike.ui.weight.PayView
import com.renladex.bike.util.NumericUtil
import com.renladex.bike.util.SpanableUtil
import com.jakewharton.rxbinding.view.RxView
import com.bratarel.loginlib.ui.article.SDKArticleActivity
import com.bratarel.loginlib.ui.article.SDKArticleFragment
import java.util.concurrent.TimeUnit

class RechargeDialog : Dialog, OnPayItemSelectChanged {
  lateinit var rootView: View
  lateinit var payView: PayView
  lateinit var bottomButton: View
  lateinit var depositAmount: TextView
  lateinit var tvDepositRechargeTip: TextView

  /**
   * Only create() assigns this, so a dialog built with a constructor directly throws on the first
   * bottom tap.
   */
  lateinit var onBottomClickListener: View.OnClickListener

  companion object {

    fun create(context: Context,
               onClickListener: View.OnClickListener): RechargeDialog {
      val rechargeDialog = RechargeDialog(context)
      rechargeDialog.onBottomClickListener = onClickListener
      return rechargeDialog
    }
  }

  constructor(context: Context) : super(context)

  protected constructor(context: Context,
                        cancelable: Boolean,
                        cancelListener: DialogInterface.OnCancelListener?) : super(context,
      cancelable, cancelListener)

  constructor(context: Context, themeResId: Int) : super(context, themeResId)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Inflating with a null parent means rootView gets its layout params only from setContentView,
    // and style() then overrides their width.
    rootView = layoutInflater.inflate(R.layout.dialog_recharge, null)
    setContentView(rootView)

    payView = findViewById(R.id.payview) as PayView
    bottomButton = findViewById(R.id.btn_bottom)
    depositAmount = findViewById(R.id.tv_deposit_amount) as TextView
    tvDepositRechargeTip = findViewById(R.id.tvDepositRechargeTip) as TextView
    payView.setOnPayItemSelectChanged(this)

    val html = Html.fromHtml(context.resources.getString(R.string.P0_2_S1_8))
    val spannable = SpannableString(html)
    tvDepositRechargeTip.setText(spannable)
    // The clickable span opens the deposit recharge agreement article.
    SpanableUtil.addHrefClick(tvDepositRechargeTip,
        context.resources.getColor(R.color.purple_4), object : NoUnderlineClickableSpan() {
      override fun onClick(widget: View) {
        SDKArticleActivity.launchFrom(getContext(),
            getContext().getString(R.string.deposit_recharge_protocol),
            true, SDKArticleFragment.ArticleCode.DepositRecharge)
      }
    })

    // throttleFirst passes the first tap and drops any others within 800 ms, so the listener is
    // not called twice.
    RxView.clicks(bottomButton)
        .throttleFirst(800, TimeUnit.MILLISECONDS)
        .subscribe {
          dismiss()
          // The tag is set before onClick so the listener can read the selected method from the
          // view it receives.
          bottomButton.setTag(payView.getMethod())
          onBottomClickListener.onClick(bottomButton)
        }

    // Settings arrive asynchronously. If the result or its data is null, the amount text stays as
    // the layout defines it.
    com.renladex.bike.settings.AppSettings.getInstance().requestAppSettings().subscribe({ appSettings ->
      if (null != appSettings && null != appSettings.data) {
        val foregiftAmount = NumericUtil.doubleRemovedTrailZero(
            appSettings.data.foregiftAmount)
        // The currency prefix defaults to empty and is placed directly before the amount.
        var customFormatting = ""
        if (appSettings.data.currency != null && appSettings.data.currency.customFormatting != null) {
          customFormatting = appSettings.data.currency.customFormatting
        }
        depositAmount.setText(customFormatting + foregiftAmount)
      }
    })
  }

  override fun show() {
    super.show()
    style()
  }

  // Full-width dialog anchored to the bottom of the screen
  fun style() {
    val lp = rootView.layoutParams
    lp.width = context.resources.displayMetrics.widthPixels
    rootView.layoutParams = lp

    window.setGravity(Gravity.BOTTOM)
    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    val params = window.attributes
    params.width = ViewGroup.LayoutParams.MATCH_PARENT
    window.attributes = params

    // A touch outside the window cancels the dialog.
    setCanceledOnTouchOutside(true)
    window.setWindowAnimations(R.style.BottomDialog_Animation)
  }

  override fun onSelectChanged() {
    // The button stays disabled until PayView has a non-null method.
    bottomButton.isEnabled = null != payView.method
  }

}
