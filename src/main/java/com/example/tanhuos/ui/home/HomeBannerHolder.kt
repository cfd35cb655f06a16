/*
 * Banner adapter that shows each JsonObject's img_url as a center-cropped image. It starts with
 * the banners cached under "home_banner" in PreferencesUtilCache. setDataBanners later replaces
 * them with fresh data and redraws.
 */
package com.example.tanhuos.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.utils.PreferencesUtilCache
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.youth.banner.adapter.BannerAdapter

class HomeBannerHolder : BannerAdapter<JsonObject,HomeBannerHolder.BannerViewHolder> (ArrayList()){
    override fun onBindView(
        holder: BannerViewHolder?,
        data: JsonObject,
        position: Int,
        size: Int
    ) {
        var view = holder!!.itemView
        // Each item needs a string img_url, and holder is asserted non-null.
        Glide.with(view.context).load(data.get("img_url").asString).centerCrop().into(holder.imageView)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.home_banner_layout, parent, false)
        return BannerViewHolder(view)
    }
    init {
        var datas = ArrayList<JsonObject>()
        // The "[]" default gives an empty banner list when nothing is cached yet.
        var preHomeBanners = PreferencesUtilCache.getString("home_banner","[]")
        // Each array element must be a JSON object, since asJsonObject throws for anything else.
        Gson().fromJson(preHomeBanners,JsonArray::class.java).forEach {
            datas.add(it.asJsonObject)
        }
        setDatas(datas)
    }

    fun setDataBanners(list: ArrayList<JsonObject>) {
        this.setDatas(list)
        this.notifyDataSetChanged()
    }

    inner class BannerViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var mView = mView

        val imageView: PrettyImageView = mView.findViewById(R.id.home_banner_item)
    }
}
