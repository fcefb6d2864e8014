/*
 * Displays the signed-in user's name, avatar and an invite QR code, and lets the user save that
 * card as an image. The QR bitmap is built off the main thread from an invite URL made from the
 * member id and nickname, then set on the image view on the main thread. The save button renders
 * the rlCode layout to a bitmap and writes it as a JPEG under a Bike folder in external storage.
 * It then asks the media scanner to index the file and toasts the result.
 */
package com.renladex.bike.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.renladex.bike.BaseUiActivity
import com.renladex.bike.MainApplication
import com.renladex.bike.R
import com.renladex.bike.api.ApiClient
import com.renladex.bike.util.ImageLoader
import com.bypay.credit.utils.QrCodeUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bratarel.loginlib.util.ToastUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class QRCodeActivity : BaseUiActivity() {
    private var isSaveState: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)
        navigationBar.setTitleText(R.string.qr_code_invite)

        val txt_user_name = findViewById(R.id.txt_user_name) as TextView
        // userInfo must be set before this screen opens; otherwise the !! throws a
        // NullPointerException.
        txt_user_name.text = MainApplication.getApplication().userInfo!!.nickName
        val txt_hint = findViewById(R.id.txt_hint) as TextView
        txt_hint.text = getString(R.string.qr_hint)
        val avatar = findViewById(R.id.avatar) as SimpleDraweeView
        val portraitUrl = MainApplication.getApplication().userInfo!!.portraitUrl
        ImageLoader.displayImage(avatar, portraitUrl)

        // Emits a single bitmap, then completes; generation runs on the computation scheduler and
        // only the setImageBitmap call runs on the main thread.
        rx.Observable.create(rx.Observable.OnSubscribe<Bitmap> { subscriber ->
            val memberId = com.bratarel.loginlib.LoginLibrary.getInstance().signInResponseData.memberId.toString()+""
            val nickName = MainApplication.getApplication().userInfo!!.nickName
            val inviteUrl = ApiClient.getInviteUrl(memberId, nickName)
            val qrCodeBitmap = QrCodeUtils.createQRCodeBitmap(inviteUrl, dp2px(300f), dp2px(300f))
            subscriber.onNext(qrCodeBitmap)
            subscriber.onCompleted()
        }).onBackpressureBuffer().subscribeOn(rx.schedulers.Schedulers.computation()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe { bitmap -> (findViewById(R.id.image_qr_code) as ImageView).setImageBitmap(bitmap) }
        (findViewById(R.id.btnSaveBit) as Button).setOnClickListener { v ->
            val rlCode = findViewById(R.id.rlCode) as RelativeLayout
            // convertViewToBitmap hides the save button before drawing so it stays out of the
            // image, and the next line shows it again.
            isSaveState = saveImageToGallery(convertViewToBitmap(rlCode))
            val btnSaveBit = findViewById(R.id.btnSaveBit) as Button
            btnSaveBit.visibility = View.VISIBLE
            if (isSaveState) {
                ToastUtil.showToast(getString(R.string.save_success))
            } else {
                ToastUtil.showToast(getString(R.string.save_fail))
            }
        }
    }

    /**
     * Rounds up, so 300dp at density 1.5 gives 450 px and 10dp at density 1.33 gives 14.
     */
    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (Math.ceil((dpValue * scale).toDouble())).toInt()
    }

    private fun convertViewToBitmap(view: View): Bitmap {
        val btnSaveBit = findViewById(R.id.btnSaveBit) as Button
        btnSaveBit.visibility = View.GONE
        // Uses the view's laid-out size and a 16-bit format without alpha; the translate undoes
        // the current scroll offset so the visible content is captured.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
        view.draw(canvas)
        return bitmap
    }

    private fun saveImageToGallery(bmp: Bitmap): Boolean {
        val appDir = File(Environment.getExternalStorageDirectory().absolutePath + File.separator + "Bike")
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        // A millisecond timestamp name keeps separate saves from overwriting each other.
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val file = File(appDir, fileName)
        try {
            val fos = FileOutputStream(file)
            val isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos)
            fos.flush()
            fos.close()

            val uri = Uri.fromFile(file)
            // Sent whenever no IOException occurs, even if compress returned false; an IOException
            // returns false instead.
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            return isSuccess
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtil.showToast(getString(R.string.save_fail))
        }

        return false
    }

    companion object {

        fun lunchQRCodeActivity(mContext: Context) {
            val intent = Intent(mContext, QRCodeActivity::class.java)
            mContext.startActivity(intent)
        }
    }
}
