/*
 * Shows one two-image cell for each JSON element in the list passed to the constructor, loading
 * both images with Glide.
 */
package com.example.tanhuos.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement

class RankImageAdapter(
    private val context: Context,
    private val listData: ArrayList<JsonElement>
) :
    RecyclerView.Adapter<RankImageAdapter.ViewHolder>() {

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val bgImage: ImageView = mView.findViewById<ImageView>(R.id.sale_rank_header_bg)
        val goodImage: ImageView = mView.findViewById<ImageView>(R.id.sale_rank_header_good)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.sale_rank_imge_item, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gson = Gson()
        val item = listData[position]
        // "img_url" holds a JSON array encoded as a string, so it is parsed a second time here.
        val images = gson.fromJson(item.asJsonObject.get("img_url").asString, JsonArray::class.java)

        // The array needs at least two entries: index 1 fills the background and index 0 fills the
        // product image.
        Glide.with(context).load(images.get(1).asString).into(holder.bgImage)
        Glide.with(context).load(images.get(0).asString).into(holder.goodImage)
    }
}
