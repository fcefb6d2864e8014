/*
 * Shows the season tick records in a list view that is built in code. onCreate wires up the view,
 * the adapter and the listener, then calls loadData. loadData fetches the whole list from
 * ApiClient. onLoadSucceed then replaces the contents of infos, the list handed to the adapter,
 * before marking the load complete. Reload, load-more and error-tip taps all trigger the same full
 * fetch.
 */
package com.renladex.bike.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.renladex.bike.BaseUiActivity
import com.renladex.bike.R
import com.renladex.bike.api.ApiClient
import com.renladex.bike.model.SeasonTickList
import com.renladex.bike.ui.adapter.BuySeasonTickListAdapter
import com.renladex.bike.ui.weight.LLYListView

class BuySeasonTicksListActivity : BaseUiActivity() {
    var adapter: BuySeasonTickListAdapter? = null
    var ticksView: LLYListView? = null
    /**
     * Backs the adapter; each successful load clears it and refills it.
     */
    val infos = arrayListOf<SeasonTickList.SeasonTickInfo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ticksView = LLYListView(this)
        navigationBar.setTitleText(getString(R.string.get_records))

        ticksView!!.setDividerHeight(0)
        ticksView!!.setOnLLYListViewListener(mOutgoListener)
        adapter = BuySeasonTickListAdapter(this@BuySeasonTicksListActivity, infos)
        ticksView!!.setAdapter(adapter)
        ticksView!!.loadCompleted(false)
        setContentView(ticksView!!)
        loadData()
    }

    /**
     * Every refresh path calls loadData, so load-more fetches the full list again rather than a
     * next page; item taps do nothing.
     */
    private val mOutgoListener = object : LLYListView.OnLLYListViewListener {
        override fun onReload() {
            loadData()
        }

        override fun onClickItem(pos: Int) {
        }

        override fun onClickErrorTip() {
            println("错误")
            loadData()
        }

        override fun onLoadMore() {
            loadData()
        }
    }

    private fun loadData() {
        val requestGetSeasonTicks = ApiClient.requestGetSeasonTicks()
        requestGetSeasonTicks.subscribe({
            println(it.toString())
            if (it == null) onLoadFailed()
            if (it!!.data == null) onLoadFailed()
            onLoadSucceed(it.data.items)
        }, {
            it.printStackTrace()
            onLoadFailed()
        })
    }

    /**
     * Clears before adding, so a second successful load shows the new items once instead of
     * appending them to the old ones.
     */
    private fun onLoadSucceed(items: ArrayList<SeasonTickList.SeasonTickInfo>) {

        println("加载成功 ")
        infos.clear()
        infos.addAll(items)
        ticksView!!.loadCompleted(false)
    }

    private fun onLoadFailed() {
    }

    companion object {

        fun lunchBuySeasonTicksListActivity(context: Context) {
            val intent = Intent(context, BuySeasonTicksListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
