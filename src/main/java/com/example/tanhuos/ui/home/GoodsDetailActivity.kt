package com.example.tanhuos.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.radar.RadarWebViewActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.SkipUtil
import com.example.tanhuos.utils.ToolUtil

/**
 * A product's detail: header (images, name, code, price, price check, areas), then each area's
 * title and its sale channels. The "goods_code" extra names the product. When the header has
 * scrolled away a copy of the area strip shows on top (hidden, it is still laid out, so it keeps
 * in step); both strips scroll in step and both follow the area whose channels are on screen.
 */
class GoodsDetailActivity : BaseActivity() {

    internal lateinit var adapter: GoodsDetailAdpter
    private lateinit var listView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    internal lateinit var areaCopy: CityScrollView
    private lateinit var areaCopyFlow: LinearLayout
    private val areaList = mutableListOf<MutableMap<String, *>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail)
        listView = findViewById(R.id.goods_detail_list)
        areaCopy = findViewById(R.id.goods_detail_area_copy)
        areaCopyFlow = findViewById(R.id.goods_detail_area_copy_flow)

        adapter = GoodsDetailAdpter(mutableMapOf<String, Any>(), ArrayList(), ArrayList(), this)
        layoutManager = LinearLayoutManager(this)
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        adapter.setOnItemClick(object : GoodsDetailAdpter.OnItemClickListener {
            override fun OnItemClick(view: View, position: Int, areaString: String) {
                if (position == 0) {
                    scrollToArea(areaString)
                } else {
                    openChannel(adapter.list[position - 1])
                }
            }
        })
        // The header's strip leads while the copy is hidden, the copy while it is shown, so the
        // two scrollTo calls do not feed each other.
        adapter.setCityScroll(object : GoodsDetailAdpter.OnScrollListener {
            override fun OnScroll(x: Int) {
                if (areaCopy.visibility != View.VISIBLE) areaCopy.scrollTo(x, 0)
            }
        })
        areaCopy.setOnScrollListener(object : CityScrollView.OnScrollListener {
            override fun onScroll(scrollX: Int) {
                if (areaCopy.visibility == View.VISIBLE) adapter.refreshAreaScrollView(scrollX)
            }
        })
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Posted: the header may not be rebound from inside a scroll callback.
                recyclerView.post { followScroll(layoutManager.findFirstVisibleItemPosition()) }
            }
        })
        getDetail(intent.getStringExtra("goods_code") ?: "")
    }

    private fun getDetail(goodsCode: String) {
        HttpHelps.get().get("/calendar/detail", hashMapOf("goods_code" to goodsCode)).success { back ->
            val data = back as Map<*, *>
            areaList.clear()
            (data["area_list"] as List<*>).forEach { areaList.add(it as MutableMap<String, *>) }
            adapter.refreshInfo(data["info"] as MutableMap<String, *>)
            adapter.refreshAreaList(ArrayList(areaList))
            adapter.refreshList((data["list"] as List<*>).map { it as MutableMap<*, *> }.toMutableList())
            drawAreaCopy()
        }.error {
            ToolUtil.makeToast(this, it.message ?: "").show()
        }.setLifecycle(this)
    }

    /**
     * The copy strip shows once the header is off screen; the selected area becomes the one whose
     * title is the last at or above the first visible row.
     */
    internal fun followScroll(firstVisible: Int) {
        areaCopy.visibility = if (firstVisible > 0 && areaList.size > 0) View.VISIBLE else View.INVISIBLE
        if (firstVisible <= 0) return
        val area = areaAt(firstVisible - 1) ?: return
        if (area != adapter.areaString) {
            adapter.refreshAreaString(area)
            drawAreaCopy()
        }
    }

    /** The area of the list row at [index]: the nearest title row at or before it. */
    internal fun areaAt(index: Int): String? {
        for (i in index.coerceAtMost(adapter.list.size - 1) downTo 0) {
            if (adapter.list[i].keys.size == 1) return adapter.list[i]["area"].toString()
        }
        return null
    }

    private fun scrollToArea(area: String) {
        val index = adapter.list.indexOfFirst { it.keys.size == 1 && it["area"].toString() == area }
        if (index >= 0) {
            // The title row goes just below the copy strip, which shows once the header is gone.
            layoutManager.scrollToPositionWithOffset(index + 1, ToolUtil.dip2px(this, 42.0))
        }
        drawAreaCopy()
    }

    private fun drawAreaCopy() {
        areaCopyFlow.removeAllViews()
        for (area in areaList) {
            val name = area["area"].toString()
            val areaTV = TextView(this)
            areaTV.text = name
            areaTV.textSize = 14F
            areaTV.setPadding(ToolUtil.dip2px(this, 16.0), ToolUtil.dip2px(this, 12.0), ToolUtil.dip2px(this, 16.0), ToolUtil.dip2px(this, 12.0))
            if (name == adapter.areaString) {
                areaTV.setTextColor(getColor(R.color.BlackColor))
                areaTV.setTextAppearance(this, R.style.BoldText)
            } else {
                areaTV.setTextColor(getColor(R.color.GraryTooHeavyColor))
                areaTV.setTextAppearance(this, R.style.NormalText)
            }
            areaTV.clickWithTrigger {
                adapter.refreshAreaString(name)
                scrollToArea(name)
            }
            areaCopyFlow.addView(areaTV)
        }
    }

    /** A channel row opens the channel the way the home feed's channel rows do. */
    private fun openChannel(channel: Map<*, *>) {
        val links = (channel["link_urls"] as? List<*>)?.map { it.toString() } ?: emptyList()
        if (channel["skip_class"] == 11.0 && links.isNotEmpty()) {
            val intent = Intent(this, RadarWebViewActivity::class.java)
            intent.putExtra("rp_id", channel["channel_map_id"].toString())
            intent.putExtra("url", links[0])
            startActivity(intent)
        } else {
            SkipUtil.skip(channel["skip_class"].toString(), links, this)
        }
    }
}
