package com.example.tanhuos.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.google.gson.Gson

/**
 * One brand's week ("brand_info" extra, as the all-brands screen passes it): its goods as a list
 * or a grid; the week under the brand's name opens a picker of the brand's weeks.
 */
class BrandWeekActivity : BaseActivity() {

    internal var pvNoLinkOptions: OptionsPickerView<String>? = null
    internal lateinit var adapter: BrandWeekAdpter
    private var weeks: List<Map<*, *>> = emptyList()
    internal var weekIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_week)
        val info = Gson().fromJson(intent.getStringExtra("brand_info") ?: "{}", Map::class.java)
        adapter = BrandWeekAdpter(info, weekLabel(info), ArrayList(), this)
        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (position == 0 || !adapter.isGrid) 2 else 1
        }
        val listView = findViewById<RecyclerView>(R.id.brand_week_list)
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        adapter.setOnItemClick(object : BrandWeekAdpter.OnItemClickListener {
            override fun OnItemClick(view: View, position: Int, gridClick: Boolean, weekTimeClick: Boolean) {
                when {
                    gridClick -> adapter.refreshGrid()
                    weekTimeClick -> pvNoLinkOptions?.show()
                    else -> startActivity(Intent(this@BrandWeekActivity, GoodsDetailActivity::class.java)
                        .putExtra("goods_code", adapter.list[position - 1]["goods_code"].toString()))
                }
            }
        })
        pvNoLinkOptions = OptionsPickerBuilder(this) { options1, _, _, _ -> selectWeek(options1) }
            .setLayoutRes(R.layout.pickerview_brand_week_options, BrandWeekAlterListener(this))
            .build<String>()
        HttpHelps.get().get("/calendar/brand_week/detail", hashMapOf("base_brand_id" to info["base_brand_id"].toString()))
            .success { back ->
                weeks = (back as List<*>).map { it as Map<*, *> }
                pvNoLinkOptions?.setNPicker(weeks.map { weekLabel(it) }, null, null)
                // The week the brand was opened from comes first, else the first week.
                val start = weeks.indexOfFirst { it["week"] == info["week"] }.coerceAtLeast(0)
                pvNoLinkOptions?.setSelectOptions(start, 0, 0)
                if (weeks.isNotEmpty()) selectWeek(start)
            }.error(WeekListErrorHandler).setLifecycle(this)
    }

    private fun weekLabel(week: Map<*, *>) = listOfNotNull(week["week"], week["public_time"]).joinToString(" ")

    internal fun selectWeek(index: Int) {
        weekIndex = index
        adapter.refreshWeekTime(weekLabel(weeks[index]))
        adapter.refreshAdpter((weeks[index]["goods"] as List<*>).map { it as Map<String, Any> })
    }
}
