package com.example.tanhuos.ui.view

import android.view.View
import com.example.tanhuos.ui.radar.RadarPriceAdapter
import com.example.tanhuos.utils.SkipUtil
import com.google.gson.JsonObject

/**
 * Handles a price lookup reply. A reply for goods the dialog no longer shows (it was closed, or
 * opened on other goods since) is dropped, and with it any retry. A pending reply schedules a
 * retry. Any other reply hides the loading view and shows either the price list or the no-data
 * view.
 */
class PriceCheckFindPriceCallback(val priceCheck: PriceCheck, val goods_code: String):(JsonObject) -> Unit{
    override fun invoke(it: JsonObject) {
        if (!priceCheck.priceDialog.isShowing || priceCheck.dialogCodeView?.text.toString() != goods_code) return
        val status = it["status"].asBoolean
        if(!status){
            val msg = it["msg"].asString
            if (msg.contains("正在查询")) {
                // A failed status whose msg contains 正在查询 is retried after 2000 ms and the loading
                // view keeps running. Other failures go on to the checks below.
                android.os.Handler().postDelayed(PriceCheckFindPriceRetry(this), 2000)
                return
            }
        }
        priceCheck.dialogLoadingView?.clearAnimation()
        priceCheck.dialogLoadingView?.visibility = View.INVISIBLE
        val data = it["data"]
        //有值
        if(data != null&&!data.isJsonNull&&data.asJsonObject.has("datas")&&it["data"].asJsonObject["datas"].asJsonArray.size()>0){
            if (it["data"].asJsonObject.has("dewu_id")){
                priceCheck.dialogDewuIcon?.visibility = View.VISIBLE
            }else{
                priceCheck.dialogDewuIcon?.visibility = View.INVISIBLE
            }
            if (it["data"].asJsonObject.has("nice_id")){
                priceCheck.dialogNiceIcon?.visibility = View.VISIBLE
            }else{
                priceCheck.dialogNiceIcon?.visibility = View.INVISIBLE
            }
            priceCheck.dialogBottomView?.visibility = View.VISIBLE
            priceCheck.dialogTimeView?.alpha = 1f
            (priceCheck.dialogListView?.adapter as RadarPriceAdapter).refreshData(it["data"].asJsonObject["datas"].asJsonArray)
            // Keeps characters 11 to 15 of update_time, five characters in all. An update_time
            // shorter than 16 characters throws.
            priceCheck.dialogTimeView?.text = "数据更新于" + it["data"].asJsonObject["update_time"].asString
                    .subSequence(11, 16)
            priceCheck.timeAnimator?.start()


            //得物点击事件
            priceCheck.dialogDewuView?.clickWithTrigger { _ ->
                if (it["data"].asJsonObject.has("dewu_id")) {
                    // The id is checked again at click time, so a reply without dewu_id makes this
                    // click do nothing.
                    val share_id = it["data"].asJsonObject["dewu_id"].asString
                    val params = JsonObject()
                    params.addProperty("code", goods_code)
                    params.addProperty("share_id", share_id)
                    var path = "pages/product/newDetail/index.html?origin="
                    // origin is nvbao when AppManager.SEARCH_TYPE is 1, otherwise common.
                    path += if (AppManager.SEARCH_TYPE == 1) {
                        "nvbao"
                    } else {
                        "common"
                    }
                    // params goes in as raw JSON text, and the path ends with an empty token
                    // value.
                    path += "&params=" + params.toString() + "&token="
                    val ss = path
                    priceCheck.activity?.let { it1 -> SkipUtil.skip("1", arrayListOf(ss), it1) }
                }
            }
            //nice点击事件
            priceCheck.dialogNiceView?.clickWithTrigger { _ ->
                if (it["data"].asJsonObject.has("nice_id")) {
                    val path: String = "page/nice/pages/info/info.html?scene="+it["data"].asJsonObject["nice_id"].asString+"&user_name=YOUR_MINI_PROGRAM_ID"
                    val ss = path
                    SkipUtil.skip("1", arrayListOf(ss), priceCheck.context)
                }
            }
            // Returning here keeps the no-data view hidden.
            return
        }
        priceCheck.dialogNoDataView?.visibility = View.VISIBLE
    }

}
