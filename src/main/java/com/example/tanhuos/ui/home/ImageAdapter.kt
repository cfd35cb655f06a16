package com.example.tanhuos.ui.home

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonElement
import com.youth.banner.adapter.BannerAdapter

/**
 * The rolling picture in the home SMS tool: one page per SMS registration channel, showing its
 * round avatar.
 */
class ImageAdapter(mDatas: List<JsonElement>) : BannerAdapter<JsonElement, ImageAdapter.BannerViewHolder>(mDatas) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder(PrettyImageView(parent.context).apply {
            setRadius(ToolUtil.dip2px(parent.context, 14.0))
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })
    }

    override fun onBindView(holder: BannerViewHolder?, data: JsonElement?, position: Int, size: Int) {
        if (holder != null && data != null) {
            Glide.with(holder.imageView.context).load(data.asJsonObject.get("avatar").asString).into(holder.imageView)
        }
    }

    inner class BannerViewHolder(val imageView: PrettyImageView) : RecyclerView.ViewHolder(imageView)
}
