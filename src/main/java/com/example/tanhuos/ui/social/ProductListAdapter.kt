/*
 * Backs a RecyclerView of products the user can pick as a tag. With no search key, row 0 is a
 * header that shows this month's calendar products and the rows after it show hot products; both
 * lists are fetched once in init into shared JsonArrays. When a search key is set, every row shows
 * an entry from searchList and there is no header. Tapping any product passes its id and name back
 * to the hosting TagSearchActivity and closes it.
 */
package com.example.tanhuos.ui.social

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ui.view.clickWithTrigger
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import java.util.Calendar

class ProductListAdapter(private val context : Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val monthData = JsonArray()
    private val hotProductData = JsonArray()
    private var searchKey = ""
    private val searchList = arrayListOf<JsonElement>()

    init {
        // Calendar.MONTH counts from zero, so March gives 2 and is sent as "3"; the year and month
        // request the current month's calendar.
        HttpHelps.get().getJsonObject("/calendar/list", hashMapOf(
            Pair("year", Calendar.getInstance().get(Calendar.YEAR).toString()),
            Pair("month", (Calendar.getInstance().get(Calendar.MONTH) + 1).toString())
        )).success {
            val data = it.get("data")
            // each entry maps day keys to that day's products
            data.asJsonArray.forEach { json ->
                json.asJsonObject.keySet().forEach { k ->
                    monthData.addAll(json.asJsonObject.get(k).asJsonArray)
                }
            }
            // Month data only feeds the header, so only position 0 is redrawn.
            notifyItemChanged(0)
        }

        HttpHelps.get().getJsonObject("/dynamics/hot_products").success {
            hotProductData.addAll(it.get("data").asJsonArray)
            // Hot products fill rows from 1 onward, after the header, so the row count grows
            // (unless a search's results are shown).
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.tag_product_header, parent, false)
            return HeaderHold(view)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.tag_product_item, parent, false)
        return ViewHold(view)
    }

    override fun getItemCount(): Int {
        // An empty searchKey means no search: 5 hot products give 6 rows with the header, while a
        // search with 3 results gives exactly 3 rows.
        return if (searchKey.isNotEmpty()) searchList.size else hotProductData.size() + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This checks the view type rather than the position because, during a search, position 0
        // is an ordinary item.
        if (getItemViewType(position) == 0) {
            // A header bound before keeps its month views, so they go first.
            (holder as HeaderHold).groupView.removeAllViews()
            monthData.forEachIndexed { index, jsonElement ->
                val v = LayoutInflater.from(context).inflate(R.layout.tag_month_item, null)
                Glide.with(context).load(jsonElement.asJsonObject.get("img_url").asString).into(v.findViewById<ImageView>(R.id.item_img))
                v.findViewById<TextView>(R.id.item_name).text = jsonElement.asJsonObject.get("goods_name").asString

                holder.groupView.addView(v)

                // The index in the tag lets the click handler read the matching monthData entry
                // when it is tapped.
                v.tag = index
                v.clickWithTrigger {
                    checkTag(monthData[it.tag as Int].asJsonObject.get("goods_name").asString, monthData[it.tag as Int].asJsonObject.get("product_id").asString)
                }
            }
            return
        }

        if (searchKey.isNotEmpty()) {
            (holder as ViewHold).codeView.text = searchList[position].asJsonObject.get("goods_code").asString
            holder.nameView.text = searchList[position].asJsonObject.get("name").asString
            // Only the first URL in img_urls is shown.
            Glide.with(context).load(searchList[position].asJsonObject.get("img_urls").asJsonArray[0].asString).into(holder.imageView)

            holder.itemView.clickWithTrigger {
                checkTag(searchList[position].asJsonObject.get("name").asString, searchList[position].asJsonObject.get("id").asString)
            }
        }else {
            (holder as ViewHold).codeView.text = hotProductData[position - 1].asJsonObject.get("goods_code").asString
            holder.nameView.text = hotProductData[position - 1].asJsonObject.get("name").asString
            Glide.with(context).load(hotProductData[position - 1].asJsonObject.get("img_urls").asJsonArray[0].asString).into(holder.imageView)

            holder.itemView.clickWithTrigger {
                checkTag(hotProductData[position - 1].asJsonObject.get("name").asString, hotProductData[position - 1].asJsonObject.get("id").asString)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // While searching, every row, position 0 included, uses the item layout.
        if (searchKey.isNotEmpty()) return 1
        if (position == 0) return 0
        return 1
    }

    /**
     * This replaces any earlier results; the key itself only switches the adapter into search mode
     * and is not used to filter here.
     */
    fun setSearchList(data: JsonArray, key: String) {
        searchList.clear()
        searchList.addAll(data)
        searchKey = key
        notifyDataSetChanged()
    }

    /**
     * An empty key brings back the header and the hot product rows.
     */
    fun clearSearch() {
        searchList.clear()
        searchKey = ""
        notifyDataSetChanged()
    }

    /**
     * The context must be a TagSearchActivity, because of the cast below; it gets result code 1027
     * with the id, name and type "product", then finishes.
     */
    private fun checkTag(name: String, id: String) {
        val intent = Intent().apply {
            putExtra("id", id)
            putExtra("name", name)
            putExtra("type", "product")
        }

        (context as TagSearchActivity).setResult(1027, intent)
        context.finish()
    }

    inner class HeaderHold(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The header's month products are added into this container one view each.
         */
        val groupView: LinearLayout = itemView.findViewById(R.id.month_group)
    }

    inner class ViewHold(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val codeView: TextView = itemView.findViewById(R.id.item_code)
        val imageView: ImageView = itemView.findViewById(R.id.item_img)
        val nameView: TextView = itemView.findViewById(R.id.item_name)
    }
}
