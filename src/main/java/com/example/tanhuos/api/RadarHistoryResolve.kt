/*
 * Turns a /radar/monitoring JSON reply into RadarListData and rewrites each item for display
 * before passing the list to resolve. For each item it resets isShield and converts search_time
 * into a relative or formatted label. It then builds remark lines from the publish time, price,
 * sizes and remark JSON, shortens each chart point's time against today, and stores the joined
 * lines back in remark. The current time and today's Calendar are read once, so every item is
 * compared against the same moment.
 */
package com.example.tanhuos.api

import com.example.tanhuos.api.model.RadarListData
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RadarHistoryResolve(private val resolve: (RadarListData) -> Unit): (String) -> Unit {
    override fun invoke(it: String) {
        val data = Gson().fromJson(it, RadarListData::class.java)
        // Text after the first dot is dropped before parsing, so only the part before it must
        // match this pattern; a mismatch throws and blanks search_time.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        val nowTime = Date().time
        val today = Calendar.getInstance()
        data.forEach {
            it.isShield = false
            try {
                val date = sdf.parse(it.search_time.split(".")[0])
                if (date === null) {
                    it.search_time = ""
                } else {
                    // Age in whole seconds: under 60 gives a fixed label, under 3600 gives whole
                    // minutes, so 125 seconds yields 2.
                    val time = (nowTime - date!!.time) / 1000
                    val systemC = Calendar.getInstance()
                    systemC.time = date
                    if (time < 60) {
                        it.search_time = "刚刚"
                    } else if (time < 3600) {
                        it.search_time = "${time / 60}"
                    } else {
                        if(today.get(Calendar.YEAR) == systemC.get(Calendar.YEAR)) {
                            if(today.get(Calendar.MONTH) == systemC.get(Calendar.MONTH)) {
                                if(today.get(Calendar.DATE) == systemC.get(Calendar.DATE)) {
                                    val sdf = SimpleDateFormat("")
                                    it.search_time = sdf.format(date)
                                } else {
                                    val sdf = SimpleDateFormat("")
                                    it.search_time = sdf.format(date)
                                }
                            } else {
                                val sdf = SimpleDateFormat("")
                                it.search_time = sdf.format(date)
                            }
                        } else {
                            // Items from another year show year, month, day, hour and minute.
                            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
                            it.search_time = sdf.format(date)
                        }
                    }
                }
            } catch (e: Exception) {
                it.search_time = ""
            }
            val remark = ArrayList<String>()
            if (!it.public_time.isNullOrEmpty()) {
                remark.add(it.public_time)
            }
            it.sale_price_str = ""
            if (!it.sale_price.isNullOrEmpty() && it.sale_price.toDouble() > 0.0) {
                // Every currency adds the raw price as a remark line; USD puts a dollar sign
                // before sale_price_str, GBP leaves it empty, and all others copy the price.
                when (it.currency_unit) {
                    "GBP" -> remark.add(it.sale_price)
                    "USD" -> {
                        remark.add(it.sale_price)
                        it.sale_price_str = "$${it.sale_price}"
                    }
                    "CNY" -> {
                        remark.add(it.sale_price)
                        it.sale_price_str = it.sale_price
                    }
                    "EUR" -> {
                        remark.add(it.sale_price)
                        it.sale_price_str = it.sale_price
                    }
                    else -> {
                        remark.add(it.sale_price)
                        it.sale_price_str = it.sale_price
                    }
                }
            }
            if(it.goods_size.isNotEmpty()) {
                it.goods_size.forEach {
                    // Only two-element size entries are used, each adding its two parts joined
                    // directly; entries of other lengths are skipped.
                    if (it.size == 2) {
                        remark.add("${it[0]}${it[1]}")
                    }
                }
            }
            if (!it.remark.isNullOrEmpty()) {
                val remarkStr = it.remark!!
                try {
                    // When chart data exists, entries with empty values are dropped; a hidden key
                    // contributes its value alone, and other keys contribute key: value.
                    Gson().fromJson(remarkStr, Map::class.java)?.forEach { entry ->
                        if ((it.chart_data == null || entry.value != "")) {
                            if (entry.key != "hidden") {
                                remark.add("${entry.key}: ${entry.value}")
                            } else {
                                remark.add("${entry.value}")
                            }
                            if (it.chart_data != null) {
                                // This cast needs a string value; any other value throws into the
                                // catch below, ending the loop but keeping the lines already
                                // added.
                                val value = entry.value as String
                                it.chartSize = value.split(*charArrayOf())[0]
                            }
                        }
                    }
                }catch (e:Exception) {
                    // a remark that is not valid JSON adds nothing more
                }
            }
            if(it.chart_data != null) {
                it.chart_data.forEach {
                    // A time of the form year-month-day hour:minute:second splits into six parts.
                    // Another year keeps the full date, and another day this year keeps month and
                    // day. Today keeps the fourth part, plus the fifth when that part is nonzero.
                    val chartTime = it.time.split('-', ' ', ':')
                    val year = chartTime[0].toInt()
                    val month = chartTime[1].toInt()
                    val date = chartTime[2].toInt()
                    val hour = chartTime[4].toInt()
                    if(today.get(Calendar.YEAR) != year) {
                        it.time = "$year-${chartTime[1]}-${chartTime[2]}"
                        return@forEach
                    }
                    if(month != today.get(Calendar.MONTH) + 1 || date != today.get(Calendar.DATE)) {
                        it.time = "${chartTime[1]}-${chartTime[2]}"
                        return@forEach
                    }
                    if(hour != 0) {
                        it.time = "${chartTime[3]}:${chartTime[4]}"
                        return@forEach
                    }
                    it.time = "${chartTime[3]}"
                }
            }
            // The built lines, joined by newlines, replace remark, and remark_more holds their
            // count only when there are more than two.
            it.remark = remark.joinToString("\n")
            if(remark.size > 2) {
                it.remark_more = "${remark.size}"
            }
        }
        resolve(data)
    }
}
