/*
 * Shows the user's credit authorization state and lets them start authorization, unbind it, or
 * move on. Opening shows a loading dialog and asks for fresh user info, and the answer comes back
 * through onEvent, which picks the panel to show. A successful result from another screen triggers
 * the same refresh. Unbinding calls the API and closes the screen once the server reports success.
 */
package com.renladex.bike.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import com.renladex.bike.R
import com.renladex.bike.api.ApiClient
import com.renladex.bike.api.userinfo.UserInfoRequester
import com.renladex.bike.event.UserInfoUpdatedEvent
import com.renladex.bike.model.enums.CreditAuthStatus
import com.renladex.bike.ui.JDCreditAuthorizeWebView
import com.renladex.bike.ui.MainActivity
import com.renladex.bike.ui.UserInfoBaseActivity
import com.jakewharton.rxbinding.view.RxView
import com.bratarel.loginlib.ui.dialog.CommonDialog

import java.util.concurrent.TimeUnit

class CreditAuthorizedActivity : UserInfoBaseActivity() {

    companion object {

        fun launchFrom(context: Context) {
            val intent = Intent(context, CreditAuthorizedActivity::class.java)
            context.startActivity(intent)
        }
    }

    lateinit var viewSwitcher:ViewSwitcher

    /**
     * Ends the loading started in onCreate or a refresh. The chained !! throws
     * NullPointerException if the event, its user info or the status is null.
     */
    override fun onEvent(event: UserInfoUpdatedEvent?) {
        dismisLoading()
        val status = event?.userInfo?.jdCreditAuthStatus!!
        displayUi(status)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authorize)
        navigationBar.useWhiteBgTheme()
        navigationBar.setTitleText(R.string.title_jd_creditauthorize)
        viewSwitcher = findViewById(R.id.viewswitcher)
        // The loading dialog stays up until onEvent dismisses it, so each refreshUserInfo call
        // here relies on an event arriving.
        showLoadingDialog(this)
        UserInfoRequester.refreshUserInfo()
    }

    /**
     * Refreshes on any RESULT_OK regardless of requestCode, so the panel is redrawn from the
     * server state, not from the returned data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK)
            UserInfoRequester.refreshUserInfo()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Not-yet-authorized states share child 0 with a single authorize button. Authorized and
     * ScoreLimited share child 1 and differ only in text, icon, tips and what btn2 does. Each
     * click stream uses throttleFirst(800 ms), so a second tap within 800 ms of the first is
     * dropped.
     */
    fun displayUi(status: CreditAuthStatus) {
        when(status){
            CreditAuthStatus.Unbound, CreditAuthStatus.Pending, CreditAuthStatus.Failure -> {
                viewSwitcher.setDisplayedChild(0)
                RxView.clicks(findViewById<View>(R.id.btn_authorize)).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe {
                    JDCreditAuthorizeWebView.launchFrom(this)
                }
            }
            CreditAuthStatus.Authorized -> {
                viewSwitcher.setDisplayedChild(1)
                viewSwitcher.currentView.findViewById<Button>(R.id.btn2).setText(R.string.start_riding)
                viewSwitcher.currentView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_authorized_active)
                viewSwitcher.currentView.findViewById<TextView>(R.id.tv_tips).setText(R.string.authorized_tips)
                RxView.clicks(findViewById<View>(R.id.btn1)).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe {
                    // Builds a confirm dialog whose OK button has no listener. Only the cancel
                    // button, labelled with i_want_cancel, goes on to unBind.
                    val params = CommonDialog.Params.Builder(this).run {
                        setMessage(getString(R.string.unauthorize_tips)).setOkButton(R.string.P1_0_D7_3, null)
                                .setCancelButton(getString(R.string.i_want_cancel), View.OnClickListener {
                                    unBind()
                                })
                    }.build()
                    CommonDialog.show(this, params)
                }
                RxView.clicks(findViewById<View>(R.id.btn2)).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe {
                    MainActivity.launchFrom(this)
                }
            }
            CreditAuthStatus.ScoreLimited -> {
                viewSwitcher.setDisplayedChild(1)
                viewSwitcher.currentView.findViewById<Button>(R.id.btn2).setText(R.string.i_konw)
                viewSwitcher.currentView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_authorized_unactive)
                viewSwitcher.currentView.findViewById<TextView>(R.id.tv_tips).setText(R.string.credit_unlimit)
                RxView.clicks(findViewById<View>(R.id.btn1)).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe {
                    val params = CommonDialog.Params.Builder(this).run {
                        setMessage(getString(R.string.unauthorize_tips)).setOkButton(R.string.P1_0_D7_3, null)
                                .setCancelButton(getString(R.string.i_want_cancel), View.OnClickListener {
                                    unBind()
                                })
                    }.build()
                    CommonDialog.show(this, params)
                }
                // For a limited score, btn2 just closes this screen instead of opening
                // MainActivity.
                RxView.clicks(findViewById<View>(R.id.btn2)).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe {
                    finish()
                }
            }
            else -> {
            }
        }
    }

    /**
     * On a success flag the screen closes. Otherwise the server's message is shown as a short
     * toast. The error callback is empty, so a failed request shows nothing.
     */
    fun unBind() {
        ApiClient.unCreditAuth().subscribe({
            if (it.success) {
                finish()
            } else {
                Toast.makeText(this@CreditAuthorizedActivity, it.message , Toast.LENGTH_SHORT).show()
            }
        }, {
        })
    }
}
