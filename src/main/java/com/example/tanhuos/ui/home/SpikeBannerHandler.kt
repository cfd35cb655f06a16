/*
 * Shows the spike banner when a response carries at least one entry in its data array, and does
 * nothing on an empty array. The first entry's value field holds a JSON string that is parsed
 * again into the banner object. Its img_url feeds the image load, and the whole object goes to
 * ToolUtil.bannerSkip on a click.
 */
package com.example.tanhuos.ui.home

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.google.gson.JsonObject

// mView supplies the fragment's root view at the time the banner data arrives
internal class SpikeBannerHandler(
    private val fragment: SpikeFragment,
    private val mView: () -> View
) : (JsonObject) -> Unit {
    override fun invoke(it: JsonObject) {
        if (it["data"].asJsonArray.size() > 0) {
            mView().findViewById<View>(R.id.spike_banner).visibility = View.VISIBLE
            val gson = Gson()
            // Only the first entry is used; later entries in data are ignored.
            val bannerData = gson.fromJson(it["data"].asJsonArray.get(0).asJsonObject["value"].asString, JsonObject::class.java)
            Glide.with(fragment.context!!)
                .load(bannerData["img_url"].asString)
                .into(mView().findViewById(R.id.spike_banner) as ImageView)
            mView().findViewById<View>(R.id.spike_banner).clickWithTrigger {
                ToolUtil.bannerSkip(fragment.context!!, bannerData)
            }
        }
    }
}
