/*
 * Builds a vertical list of deposit and payment rows from a list of DepositItemObject, one
 * DepositItem per entry, with divider lines between rows. Assigning depositItemObjects rebuilds
 * the rows at once. Each row's throttled click is routed by kind, either to an activity launch or
 * to one of the two listeners set from outside. The companion supplies the kind codes and two
 * ready-made item lists.
 */
package com.renladex.bike.ui.weight

import android.content.Context
import android.support.v7.widget.LinearLayoutCompat
import android.util.AttributeSet
import com.renladex.bike.R
import com.renladex.bike.ui.BuySeasonTicksActivity
import com.renladex.bike.ui.user.wallet.BusCardActivity
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity
import com.jakewharton.rxbinding.view.RxView
import java.util.Arrays
import java.util.concurrent.TimeUnit
import rx.functions.Action1

class DepositView : LinearLayoutCompat {

    /**
     * Must be assigned before a cash row is clicked; reading a lateinit property that was never
     * set throws.
     */
    lateinit var goCashOnClockListener: OnClickListener
    lateinit var jdOnClickListener: OnClickListener
    /**
     * Keyed by kind; a later entry with the same kind replaces the earlier one here, while both
     * rows stay on screen.
     */
    val itemViews = HashMap<Int, DepositItem>()
    var depositItemObjects: List<DepositItemObject>? = null
        set(value) {
            // Stores the list first so that createView reads the new value.
            field = value
            createView()
        }

    constructor(context: Context) : super(context) {
        orientation = LinearLayoutCompat.VERTICAL
        showDividers = LinearLayoutCompat.SHOW_DIVIDER_MIDDLE
        // Dividers are drawn only between rows, not above the first row or below the last.
        dividerDrawable = resources.getDrawable(R.drawable.linearlayout_line)
    }

    constructor(context: Context, attrs : AttributeSet) :super(context, attrs){
        orientation = LinearLayoutCompat.VERTICAL
        showDividers = LinearLayoutCompat.SHOW_DIVIDER_MIDDLE
        dividerDrawable = resources.getDrawable(R.drawable.linearlayout_line)
    }

    constructor(context: Context, attrs : AttributeSet, defStyleAttr : Int) :super(context, attrs, defStyleAttr){
        orientation = LinearLayoutCompat.VERTICAL
        showDividers = LinearLayoutCompat.SHOW_DIVIDER_MIDDLE
        dividerDrawable = resources.getDrawable(R.drawable.linearlayout_line)
    }

    fun createView() {
        // Old rows and the map are dropped first, so a new list replaces the rows rather than
        // adding to them; a null list leaves the view empty.
        removeAllViews()
        itemViews.clear()
        if (depositItemObjects != null) {
            for (objec in depositItemObjects!!) {
                val depositItem = DepositItem(context)
                addView(depositItem)
                depositItem.ivIcon.setImageResource(objec.icon)
                depositItem.tvName.text = objec.name


                itemViews[objec.kind] = depositItem
                // throttleFirst passes the first click and ignores further clicks on the same row
                // for 800 ms, so a double tap starts only one action.
                RxView.clicks(depositItem).throttleFirst((800), TimeUnit.MILLISECONDS).subscribe(object:Action1<Void>{
                    override fun call(it: Void?) {
                        // A kind outside the five codes matches no branch, and the click does
                        // nothing.
                        when (objec.kind) {
                            (liandou)  -> {
                                LiandouRechargeActivity.launchFrom(context)
                            }
                            (jd) -> jdOnClickListener?.onClick(depositItem)
                            (cash) -> goCashOnClockListener?.onClick(depositItem)
                            (buscard) -> BusCardActivity.launchFrom(context)
                            (seasonticks) -> BuySeasonTicksActivity.launchFrom(context)
                        }

                    }
                })
            }
        }
    }

    fun getItemViewByKind(kind : Int) : DepositItem? {
        return itemViews[kind]
    }
    class DepositItemObject(val icon: Int, val name: String, val kind: Int)

    companion object {

        val liandou = 1
        val jd = 2
        val cash = 3
        val buscard = 4
        val seasonticks = 5

        /**
         * Liandou is inserted at index 0, so with all four flags true the order is liandou, bus
         * card, season ticket, JD credit; with all flags false the list is empty.
         */
        fun createNoMustItem(hasLiandou: Boolean, hasJdCredit: Boolean,hasBusCard: Boolean,hasSeasonTicks : Boolean): List<DepositItemObject> {
            val depositItemObjects = arrayListOf<DepositItemObject>()
            if (hasBusCard)
                depositItemObjects.add(DepositItemObject(R.drawable.ic_bus_card, "微公交卡", buscard))
            if (hasSeasonTicks)
                depositItemObjects.add(DepositItemObject(R.drawable.ic_cash_seasonticks, "通票", seasonticks))
            if (hasLiandou) depositItemObjects.add(0,DepositItemObject(R.drawable.icon_cash_liandou, "联豆充值", liandou))
            if (hasJdCredit) depositItemObjects.add(DepositItemObject(R.drawable.icon_jd, "信用免押", jd))
            return depositItemObjects
        }

        /**
         * A single-entry list for the cash deposit row; Arrays.asList gives a fixed-size list.
         */
        val mustpositItemObjects: List<DepositItemObject> = Arrays.asList(DepositItemObject(R.drawable.icon_cash, "押金充值", cash))
    }




}
