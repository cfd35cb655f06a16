package com.example.tanhuos.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.FlexBoxLayout
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventBusUtils
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The cities whose sale channels the home feed shows, by region; a tap follows or unfollows a
 * city and the home feed reloads its city tabs.
 */
class CityActivity : BaseActivity() {

    private lateinit var container: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city)
        container = findViewById(R.id.city_list)
        HttpHelps.get().getJsonObject("/user/area").success { setCities(it["data"].asJsonArray) }.setLifecycle(this)
    }

    /** Each entry of [groups] has one key, the region, holding its cities. */
    private fun setCities(groups: JsonArray) {
        container.removeAllViews()
        for (group in groups) {
            val region = group.asJsonObject.keySet().first()
            val groupView = LayoutInflater.from(this).inflate(R.layout.city_group_item, container, false)
            groupView.findViewById<TextView>(R.id.city_group_name).text = region
            val cityBox = groupView.findViewById<FlexBoxLayout>(R.id.city_group_cities)
            for (item in group.asJsonObject[region].asJsonArray) {
                val city = item.asJsonObject
                val cityView = LayoutInflater.from(this).inflate(R.layout.city_item, cityBox, false) as TextView
                cityView.text = city["name"].asString
                cityView.isSelected = city["focus"].asBoolean
                cityView.clickWithTrigger { toggleCity(city) }
                cityBox.addView(cityView)
            }
            container.addView(groupView)
        }
    }

    private fun toggleCity(city: JsonObject) {
        HttpHelps.get().postJsonObject("/user/area", hashMapOf("area_id" to city["area_id"].asString)).success {
            setCities(it["data"].asJsonArray)
            EventBusUtils.post(EventCode.HOME_UPDATE_CITY)
        }.error {
            ToolUtil.makeToast(this, it.message ?: "").show()
        }.setLifecycle(this)
    }
}
