/*
 * Shows a list of brand rows built from JSON objects. setData replaces the whole list and redraws
 * it. Each bind fills in the name, an optional icon loaded with Glide and an optional group
 * heading. Tapping a row returns the brand's id, its name and the type "brand" to the host as
 * result code 1027, then closes that screen. The context must be a TagSearchActivity, because the
 * click handler casts it to one.
 */
package com.example.tanhuos.ui.social

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.clickWithTrigger
import com.google.gson.JsonElement

class BrandListAdapter(
    private val context: Context
): RecyclerView.Adapter<BrandListAdapter.ViewHold>(){
    inner class ViewHold(itemView: View): RecyclerView.ViewHolder(itemView){
        val nameView = itemView.findViewById<TextView>(R.id.brand_name)
        val groupView = itemView.findViewById<TextView>(R.id.group_name)
        val iconView = itemView.findViewById<ImageView>(R.id.brand_icon)
        val clickView = itemView.findViewById<View>(R.id.brand_item_container)
    }

    /**
     * The adapter owns this list, and setData copies rows into it, so later changes to the
     * caller's list do not show here.
     */
    private val listData = ArrayList<JsonElement>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHold {
        val itemView = LayoutInflater.from(context).inflate(R.layout.tag_brand_item, parent, false)
        return ViewHold(itemView)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHold, position: Int) {
        holder.nameView.text = listData[position].asJsonObject["name"].asString
        if (!listData[position].asJsonObject["img_url"].isJsonNull) Glide.with(context).load(
            listData[position].asJsonObject["img_url"].asString
        ).into(holder.iconView)

        // Only some rows carry groupName. Holders are reused, so GONE must be set explicitly or a
        // row without a group would keep the heading of an earlier row.
        if (listData[position].asJsonObject.has("groupName")) {
            holder.groupView.visibility = View.VISIBLE
            holder.groupView.text = listData[position].asJsonObject["groupName"].asString

        }
        else holder.groupView.visibility = View.GONE

        // Hand the chosen brand back to TagSearchActivity
        holder.clickView.clickWithTrigger {
            val intent = Intent()
            intent.putExtra("id", listData[position].asJsonObject["base_brand_id"].asString)
            intent.putExtra("name", listData[position].asJsonObject["name"].asString)
            intent.putExtra("type", "brand")
            (context as TagSearchActivity).setResult(1027, intent)
            context.finish()
        }
    }

    fun setData(data: ArrayList<JsonElement>) {
        listData.clear()
        listData.addAll(data)
        // Refreshes the whole list, with no per-item change computed.
        notifyDataSetChanged()
    }
}
