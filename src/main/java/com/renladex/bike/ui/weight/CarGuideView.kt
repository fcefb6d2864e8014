/*
 * Builds a guide page that shows three step images in a ViewPager with a page indicator and
 * advances by itself every three seconds until the last page has been shown. State lives in this
 * singleton between calls. onCreateView inflates the layout and calls init, which wires the
 * adapter, the page listener and the indicator, then schedules the first advance. onDestroy must
 * run before the next view is built, to release the indicator, drop pending advances and clear the
 * stop flag.
 */
package com.renladex.bike.ui.weight

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.renladex.bike.R
import com.renladex.bike.ui.ad.MyPageIndicator
import com.renladex.bike.ui.adapter.GuideAdapter

object CarGuideView {


    private var mContext: Context? = null
    private var baseView: View? = null

    private val guides = ArrayList<Int>()
    private var viewPager: ViewPager? = null
    private var indicatorContainer: LinearLayout? = null
    private var mIndicator: MyPageIndicator? = null
    private var adapter: GuideAdapter? = null

    /**
     * 图片资源id
     */
    private var uris: Array<Int> = arrayOf(
            R.mipmap.icon_car_guide_step_01, R.mipmap.icon_car_guide_step_02, R.mipmap.icon_car_guide_step_03
    )

    /**
     * Set once the last page is reached; from then on every page selection cancels scrolling
     * instead of scheduling it, until onDestroy clears it.
     */
    private var isScroll = false
    /**
     * 自动滚动时间间隔，默认3秒
     */
    private var AUTO_SCROLL_INTERVAL = 3 * 1000


    /**
     * 自动切换到下一页的Runnable，到最后一页后回到第一页
     */
    private val mAutoScrollRunnable = object : Runnable {
        override fun run() {
            val pager = viewPager!!
            val current = pager.currentItem
            // Wraps from the last page to the first: with count 3, page 1 goes to 2 and page 2
            // goes to 0.
            val i = if (current < adapter!!.count-1) current + 1 else 0
            pager.setCurrentItem(i, true)
        }
    }

    /**
     * 创建用车引导页
     */
    fun onCreateView(context: Context): View? {
        mContext = context
        baseView = LayoutInflater.from(context).inflate(R.layout.view_car_guide, null)
        viewPager = baseView!!.findViewById(R.id.view_pager)
        indicatorContainer = baseView!!.findViewById(R.id.indicator_container)
        init()
        return baseView
    }


    /**
     * 填充引导图数据
     */
    private fun initData() {

        // Cleared first so that a repeated init does not append the three ids a second time.
        guides.clear()


        for (uri in uris) {
            guides.add(uri)
        }


    }


    fun init() {
        adapter = GuideAdapter(mContext, false)

        //引导页内容初始化
        initData()
        
        adapter!!.setData(guides)

        viewPager!!.setAdapter(adapter)

        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

                //到达最后一页后停止自动滚动，否则安排下一次切换
                if (position == adapter!!.count-1 || isScroll) {
                    isScroll = true
                    cancelPendingScroll()
                } else {
                    scheduleNextScroll()
                }
            }
        })

        mIndicator = MyPageIndicator(mContext!!, indicatorContainer!!, viewPager!!, R.drawable.indicator_guide)

        mIndicator!!.setPageCount(adapter!!.realCount)
        mIndicator!!.isW(true)

        mIndicator!!.show()

        // Only this first advance is scheduled here; later ones come from onPageSelected, so each
        // shown page posts the next one.
        scheduleNextScroll()
    }


    /**
     * 实现自动切换
     */
    internal fun scheduleNextScroll() {
        if (adapter!=null) {
            if (adapter!!.realCount > 1) {
                // Posts only when there is more than one real page; with zero or one page nothing
                // is scheduled.
                viewPager!!.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_INTERVAL.toLong())
            }
        }
    }

    /**
     * 取消执行自动切换动作
     */
    internal fun cancelPendingScroll() {
        viewPager!!.removeCallbacks(mAutoScrollRunnable)
    }

    /**
     * 释放指示器并停止自动切换
     */
    fun onDestroy() {
        if (mIndicator != null) {
            mIndicator!!.cleanup()
        }
        if (viewPager != null) {
            cancelPendingScroll()
        }
        // Reset because this object outlives the view, so the next created view auto-scrolls
        // again.
        isScroll = false
    }

}
