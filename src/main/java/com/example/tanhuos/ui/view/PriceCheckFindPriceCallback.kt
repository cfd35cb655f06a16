/*
 * Processes one price lookup reply for the dialog held by PriceCheck and writes the result
 * straight into that dialog's views. The goods_code captured at construction is compared with the
 * dialog's code text. If the reply is pending, a retry is scheduled. Otherwise the loading view is
 * hidden and the price list, platform icons, update time and click targets are filled.
 */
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
    override fun invoke(response: JsonObject) {
        // A reply is dropped unless the dialog is still showing and its code text still equals
        // goods_code. A dropped reply changes nothing and schedules no retry.
        if (!priceCheck.priceDialog.isShowing || priceCheck.dialogCodeView?.text.toString() != goods_code) return
        val status = response["status"].asBoolean
        if(!status){
            val msg = response["msg"].asString
            // Only a failed status whose msg contains this text counts as pending. Any other
            // failed status falls through to the same data check as a success.
            if (msg.contains("正在查询")) {
                // Handler() binds to the calling thread's looper. The retry runs there 2000 ms
                // later, and the loading view keeps animating meanwhile.
                android.os.Handler().postDelayed(PriceCheckFindPriceRetry(this), 2000)
                return
            }
        }
        priceCheck.dialogLoadingView?.clearAnimation()
        priceCheck.dialogLoadingView?.visibility = View.INVISIBLE
        val data = response["data"]
        //有值
        if(data != null&&!data.isJsonNull&&data.asJsonObject.has("datas")&&response["data"].asJsonObject["datas"].asJsonArray.size()>0){
            // Each platform icon is shown only when its id key is in data, and is hidden
            // otherwise. This resets whatever an earlier reply left on the same views.
            if (response["data"].asJsonObject.has("dewu_id")){
                priceCheck.dialogDewuIcon?.visibility = View.VISIBLE
            }else{
                priceCheck.dialogDewuIcon?.visibility = View.INVISIBLE
            }
            if (response["data"].asJsonObject.has("nice_id")){
                priceCheck.dialogNiceIcon?.visibility = View.VISIBLE
            }else{
                priceCheck.dialogNiceIcon?.visibility = View.INVISIBLE
            }
            priceCheck.dialogBottomView?.visibility = View.VISIBLE
            priceCheck.dialogTimeView?.alpha = 1f
            (priceCheck.dialogListView?.adapter as RadarPriceAdapter).refreshData(response["data"].asJsonObject["datas"].asJsonArray)
            // Keeps characters 11 to 15 of update_time, for example HH:mm from a yyyy-MM-dd
            // HH:mm:ss value. A value shorter than 16 characters throws here.
            priceCheck.dialogTimeView?.text = "数据更新于" + response["data"].asJsonObject["update_time"].asString
                    .subSequence(11, 16)
            priceCheck.timeAnimator?.start()


            //得物点击事件
            priceCheck.dialogDewuView?.clickWithTrigger { _ ->
                if (response["data"].asJsonObject.has("dewu_id")) {
                    val shareId = response["data"].asJsonObject["dewu_id"].asString
                    val params = JsonObject()
                    params.addProperty("code", goods_code)
                    params.addProperty("share_id", shareId)
                    var path = "pages/product/newDetail/index.html?origin="
                    path += if (AppManager.SEARCH_TYPE == 1) {
                        "nvbao"
                    } else {
                        "common"
                    }
                    path += "&params=" + params.toString() + "&token="
                    priceCheck.activity?.let { activity -> SkipUtil.skip("1", arrayListOf(path), activity) }
                }
            }
            //nice点击事件
            priceCheck.dialogNiceView?.clickWithTrigger { _ ->
                if (response["data"].asJsonObject.has("nice_id")) {
                    val path: String = "page/nice/pages/info/info.html?scene="+response["data"].asJsonObject["nice_id"].asString+"&user_name=YOUR_MINI_PROGRAM_ID"
                    SkipUtil.skip("1", arrayListOf(path), priceCheck.context)
                }
            }
            return
        }
        // Reached when data is missing, is JSON null, lacks datas, or has an empty datas array.
        priceCheck.dialogNoDataView?.visibility = View.VISIBLE
    }

}
