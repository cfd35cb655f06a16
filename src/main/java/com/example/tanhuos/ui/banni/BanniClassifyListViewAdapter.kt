/*
 * Shows the series of one classification as a list of rows, each an image and a name. On
 * construction the adapter requests /bunny/series_list with the classify id, appends the
 * response's data array to its JsonArray and refreshes. The RecyclerView then sizes and binds rows
 * from that array. Tapping a row either opens BanniSeriesActivity with that row's series fields or
 * sends the user to NikeLoginActivity.
 */
package com.example.tanhuos.ui.banni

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
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ui.view.clickWithTrigger
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class BanniClassifyListViewAdapter(
    private val context: Context,
    classifyId: String
) : RecyclerView.Adapter<BanniClassifyListViewAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until the request in init succeeds. Binding and clicks
     * read img_url, series_name and series_id from each element as strings.
     */
    private var list = JsonArray()

    init {
        HttpHelps.get().get_json(
            "/bunny/series_list",
            hashMapOf("classify_id" to classifyId)
        ).success {
            val json=Gson().fromJson(it, JsonObject::class.java)
            val dataList=json.getAsJsonArray("data")
            list.addAll(dataList)
            // The array was changed directly rather than through the adapter's notify methods, so
            // a full refresh is needed for the new rows to appear.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.banni_classify_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context).load(list[position].asJsonObject["img_url"].asString)
            .into(holder.imageView)
        holder.titleView.text=list[position].asJsonObject["series_name"].asString

        holder.itemView.clickWithTrigger {
            //跳转番号系列列表
            if((context as BanniClassifyActivity).nikeStatus==1){
                val intent=Intent(context,BanniSeriesActivity::class.java)
                // These three extra keys are the ones BanniSeriesActivity reads in onCreate, and
                // that screen only builds its list when series_id and series_name are both
                // non-null.
                intent.putExtra("series_id",list[position].asJsonObject["series_id"].asString)
                intent.putExtra("series_name",list[position].asJsonObject["series_name"].asString)
                intent.putExtra("series_img",list[position].asJsonObject["img_url"].asString)
                context.startActivity(intent)
            }else{
                context.startActivity(Intent(context,NikeLoginActivity::class.java))
            }



        }

    }

    inner class ViewHolder(val mView: View): RecyclerView.ViewHolder(mView) {

        val imageView: ImageView = mView.findViewById(R.id.banni_classify_item_img)
        val titleView: TextView = mView.findViewById(R.id.banni_classify_item_name)


    }


}
