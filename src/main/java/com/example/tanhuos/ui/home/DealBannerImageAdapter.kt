package com.example.tanhuos.ui.home

import android.content.Context
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * The banner above the deal list: each entry's "img_url" as a picture.
 */
class DealBannerImageAdapter(data: ArrayList<JsonObject>, private val context: Context) :
    BannerImageAdapter<JsonObject>(data) {

    override fun onBindView(holder: BannerImageHolder, data: JsonObject, position: Int, size: Int) {
        val url = data.get("img_url")?.takeUnless { it.isJsonNull }?.asString ?: return
        Glide.with(context).load(url).into(holder.imageView)
    }
}
