/*
 * A FrameLayout row that inflates item_deposit into itself and exposes its icon, name and action
 * text views for the caller to fill.
 */
package com.renladex.bike.ui.weight

import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renladex.bike.R

class DepositItem : FrameLayout {

    /**
     * All four constructors run the same inflate-then-find steps, so these views are set whichever
     * constructor the inflater or code calls.
     */
    var ivIcon: ImageView
    var tvName: TextView
    var tvGo: TextView

    constructor(context: Context) : super(context) {
        // Inflating with this as the root attaches the layout's views as children, which is why
        // findViewById on the next lines finds them.
        LayoutInflater.from(context).inflate(R.layout.item_deposit, this)
        ivIcon = findViewById(R.id.iv_icon)
        tvName = findViewById(R.id.tv_name)
        tvGo = findViewById(R.id.tv_go)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        LayoutInflater.from(context).inflate(R.layout.item_deposit, this)
        ivIcon = findViewById(R.id.iv_icon)
        tvName = findViewById(R.id.tv_name)
        tvGo = findViewById(R.id.tv_go)
    }

    constructor(context: Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.item_deposit, this)
        ivIcon = findViewById(R.id.iv_icon)
        tvName = findViewById(R.id.tv_name)
        tvGo = findViewById(R.id.tv_go)
    }

    /**
     * Only usable on API 21 or later, because the four-argument FrameLayout constructor exists
     * from Lollipop on.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs : AttributeSet?, defStyleAttr : Int, defStyleRes : Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.item_deposit, this)
        ivIcon = findViewById(R.id.iv_icon)
        tvName = findViewById(R.id.tv_name)
        tvGo = findViewById(R.id.tv_go)
    }
}
