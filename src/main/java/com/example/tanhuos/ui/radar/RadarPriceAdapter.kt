/*
 * Shows a table of sizes with two prices per row, taken from a Gson JsonArray. refreshData copies
 * the array's elements into the adapter's own list and redraws every row. onBindViewHolder reads
 * each element as a JSON object with a "size" string and two price keys. A price that is JSON null
 * shows as a grey placeholder, and any other price is printed after ¥ in black.
 */
package com.example.tanhuos.ui.radar

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.MainApplication
import com.example.tanhuos.R
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull

class RadarPriceAdapter : RecyclerView.Adapter<RadarPriceAdapter.ViewHolder>() {

    /**
     * Holds the elements copied in by refreshData; the JsonArray passed in is not kept.
     */
    private val listData = ArrayList<JsonElement>()

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.radar_price_item, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each element must be a JSON object, since asJsonObject throws for anything else. Its
        // size value must be readable as a string.
        holder.sizeView.text = listData[position].asJsonObject.get("size").asString
        //nice
        if(listData[position].asJsonObject.get("nice_price") is JsonNull){
            holder.niceView.text  = "_ _"
            holder.niceView.setTextColor(MainApplication.instance().getColor(R.color.GraryTooHeavyColor))
        }else{
            holder.niceView.text  = "¥"+listData[position].asJsonObject.get("nice_price").asString
            holder.niceView.setTextColor(MainApplication.instance().getColor(R.color.BlackColor))
        }
        //dewu
        if (listData[position].asJsonObject.get("dewu_price") is JsonNull) {
            holder.dewuView.text = "_ _"
            holder.dewuView.setTextColor(MainApplication.instance().getColor(R.color.GraryTooHeavyColor))
        } else {
            holder.dewuView.text = "¥" + listData[position].asJsonObject.get("dewu_price").asString
            holder.dewuView.setTextColor(MainApplication.instance().getColor(R.color.BlackColor))
        }

    }

    /**
     * Replaces all rows at once, so an empty array clears the table.
     */
    fun refreshData(mData: JsonArray) {
        listData.clear()
        listData.addAll(mData)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val sizeView: TextView
        val dewuView: TextView
        val niceView: TextView

        init {
            sizeView = mView.findViewById(R.id.radar_price_item_size)
            dewuView = mView.findViewById(R.id.radar_price_item_dewu)
            niceView = mView.findViewById(R.id.radar_price_item_nice)
        }
    }
}
