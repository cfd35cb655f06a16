/*
 * Shows a ranked list of goods below a header row, with sponsored rows mixed in as native express
 * ads. setData fills listData and, when the stored user_level is 0, adds placeholder objects
 * marked "ad" at random gaps. getItemViewType turns each row into header, goods or ad. The ad SDK
 * loads rendered views into adUnUseList; onBindViewHolder moves them into adViewMap by adapter
 * position. When adUnUseList falls below two views, it asks for five more.
 */
package com.example.tanhuos.ui.home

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
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError

class SaleRankAdpter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context
    /**
     * Holds both goods objects and ad placeholder objects; adapter position p maps to index p - 1
     * because position 0 is the header.
     */
    private val listData: ArrayList<JsonElement> = arrayListOf()
    /**
     * Maps an adapter position to the ad view given to it, so the same ad comes back when that row
     * is scrolled back into view.
     */
    private val adViewMap = hashMapOf<Int, NativeExpressADView>() //广告位
    /**
     * Rendered ad views not yet given to any row; views are taken from the front.
     */
    private val adUnUseList = arrayListOf<NativeExpressADView>() //可用广告
    private val navAd: NativeExpressAD
    /**
     * listData index of the last placeholder inserted; each new gap is counted from here, so
     * spacing carries on across pages.
     */
    private var advertisingIndex = 0

    init {
        this.context = context
        // The ad width is the screen width less 32dp.
        navAd = NativeExpressAD(
            context, ADSize(
                ToolUtil.mScreenWidth(context) - ToolUtil.dip2px(32f), -2
            ), "YOUR_AD_PLACEMENT_ID", object :
                NativeExpressAD.NativeExpressADListener {
                override fun onNoAD(error: AdError?) {

                }

                // Each returned view is rendered and queued; a null or empty result leaves the
                // queue as it was.
                override fun onADLoaded(ads: List<NativeExpressADView>?) {
                    if (ads != null && ads.size > 0) {
                        for (view in ads) {
                            view.render()
                            adUnUseList.add(view)
                        }
                    }
                }

                override fun onRenderFail(view: NativeExpressADView?) {

                }

                override fun onRenderSuccess(view: NativeExpressADView?) {

                }

                override fun onADExposure(view: NativeExpressADView?) {

                }

                override fun onADClicked(view: NativeExpressADView?) {

                }

                override fun onADClosed(view: NativeExpressADView?) {

                }

                override fun onADLeftApplication(view: NativeExpressADView?) {

                }

                override fun onADOpenOverlay(view: NativeExpressADView?) {

                }

                override fun onADCloseOverlay(view: NativeExpressADView?) {

                }

            }
        )
        // Asks for five ads at once so some are likely queued before the first ad row is bound.
        navAd.loadAD(5)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types 0, 1 and 2 match the values returned by getItemViewType; any other value
        // inflates the ad layout.
        if (viewType == 0) {
            return Holder(
                LayoutInflater.from(context).inflate(R.layout.sale_rank_header, parent, false)
            )
        } else if (viewType == 1) {
            return Holder(
                LayoutInflater.from(context).inflate(R.layout.sale_rank_item, parent, false)
            )
        } else {
            return Holder(
                LayoutInflater.from(context).inflate(R.layout.sale_rank_item_ad, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the header at position 0.
        return listData.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is always the header; every other row is an ad row if its object has an "ad"
        // key, otherwise a goods row.
        if (position == 0) {
            return 0
        } else if (listData[position - 1].asJsonObject.has("ad")) {
            return 2
        }
        return 1
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder.itemView.tag = position
        if (viewHolder.itemViewType == 1) {
            // The sign of label picks the arrow and colour: for example "-3" shows the down arrow
            // and a green "3", and 0 hides the arrow and shows a grey "-".
            if (listData[position - 1].asJsonObject.get("label").asInt > 0) {
                viewHolder.itemView.findViewById<ImageView>(R.id.sale_rank_item_label_img).visibility =
                    View.VISIBLE
                viewHolder.itemView.findViewById<ImageView>(R.id.sale_rank_item_label_img)
                    .setImageResource(R.mipmap.up)
                viewHolder.itemView.findViewById<TextView>(R.id.sale_rank_item_label).text =
                    listData[position - 1].asJsonObject.get("label").asString
                viewHolder.itemView.findViewById<TextView>(R.id.sale_rank_item_label).setTextColor(
                    context.getColor(R.color.RedColor)
                )
            } else if (listData[position - 1].asJsonObject.get("label").asInt < 0) {
                viewHolder.itemView.findViewById<ImageView>(R.id.sale_rank_item_label_img).visibility =
                    View.VISIBLE
                viewHolder.itemView.findViewById<ImageView>(R.id.sale_rank_item_label_img)
                    .setImageResource(R.mipmap.down)
                viewHolder.itemView.findViewById<TextView>(R.id.sale_rank_item_label).setText(
                    listData[position - 1].asJsonObject.get("label").asString.replace(
                        "-", ""
                    )
                )
                viewHolder.itemView.findViewById<TextView>(R.id.sale_rank_item_label).setTextColor(
                    context.getColor(R.color.GreenColor)
                )
            } else {
                viewHolder.itemView.findViewById<ImageView>(R.id.sale_rank_item_label_img).visibility =
                    View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.sale_rank_item_label).text = "-"
                viewHolder.itemView.findViewById<TextView>(R.id.sale_rank_item_label).setTextColor(
                    context.getColor(R.color.GraryTooHeavyColor)
                )
            }
            // Positions 1 to 3 are always goods ranks 1 to 3, because no placeholder is put before
            // listData index 8.
            if (position < 4) {
                viewHolder.itemView.findViewById<TextView>(R.id.sale_rank_item_number)
                    .setTextColor(context.getColor(R.color.RedColor))
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.sale_rank_item_number)
                    .setTextColor(context.getColor(R.color.BlackColor))
            }
            // The rank leaves out the ad rows above this one.
            viewHolder.itemView.findViewById<TextView>(R.id.sale_rank_item_number).setText(
                (position - (0 until position - 1).count { listData[it].asJsonObject.has("ad") }).toString()
            )
            Glide.with(context)
                .load(listData[position - 1].asJsonObject.get("img_url").asString)
                .into(viewHolder.itemView.findViewById<PrettyImageView>(R.id.sale_rank_item_img)!!);
            viewHolder.itemView.findViewById<TextView>(R.id.sale_rank_item_name).setText(
                listData[position - 1].asJsonObject.get("name").asString
            )
            // Drops ".0" from the text, so "12.0" is shown as "12".
            viewHolder.itemView.findViewById<TextView>(R.id.sale_rank_item_count).setText(
                listData[position - 1].asJsonObject.get("today_num").asString.replace(".0", "")
            )
            // Rows with a JSON null goods_code do nothing when tapped; other rows open
            // GoodsDetailActivity with that code.
            viewHolder.itemView.clickWithTrigger {
                if (!listData[position - 1].asJsonObject.get("goods_code").isJsonNull) {
                    val intent = Intent(context, GoodsDetailActivity::class.java)
                    intent.putExtra(
                        "goods_code",
                        listData[position - 1].asJsonObject.get("goods_code").asString
                    )
                    context.startActivity(intent)
                }
            }
        } else if (viewHolder.itemViewType == 2) {
            // An ad row takes a queued view only the first time its position is bound. If the
            // queue is empty, the row gets no ad.
            if (!adViewMap.containsKey(position) && adUnUseList.size > 0) {
                adViewMap.put(position, adUnUseList.removeAt(0))
            }
            if (adViewMap.containsKey(position)) {
                // Clears any ad left in this recycled container before adding the one for this
                // position.
                viewHolder.itemView.findViewById<LinearLayout>(R.id.sale_rank_item_ad)
                    .removeAllViews()
                // A view can have only one parent, and addView throws if the ad is still attached
                // to another recycled row, so it is detached first.
                if (adViewMap.get(position)!!.parent != null) {
                    (adViewMap.get(position)!!.parent as ViewGroup).removeAllViews()
                }
                viewHolder.itemView.findViewById<LinearLayout>(R.id.sale_rank_item_ad)
                    .addView(adViewMap.get(position))
            }
            // Refills the queue early so that later ad rows still find a view.
            if (adUnUseList.size < 2) {
                navAd.loadAD(5)
            }
        }
    }

    // Inserts an ad placeholder every 8 to 22 items until the end of the list
    private fun getAdvertisingIndex() {
        // The gap is between 8 and 22 items inclusive.
        val currentIndex = (8..22).random()
        // Example: with advertisingIndex 0 and 30 items, a gap of 10 puts a placeholder at index
        // 10. The size becomes 31, and a next gap of 15 puts one at 25. A gap of 8 would then
        // reach 33, which is not below 31, so the recursion stops.
        if (advertisingIndex + currentIndex < listData.size) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("ad", true)
            // Each insert shifts the later items by one and grows the size that the next check
            // compares against.
            listData.add(advertisingIndex + currentIndex, jsonObject)
            advertisingIndex += currentIndex
            getAdvertisingIndex()
        }
    }

    /**
     * When isMore is false the list is replaced; when it is true the new page is appended.
     */
    fun setData(data: JsonArray, isMore: Boolean) {
        if (!isMore) {
            listData.clear()
            advertisingIndex = 0
            // Positions mean new rows after a refresh, so the ads mapped to them are destroyed and
            // unmapped; queued views stay for reuse.
            val entries = adViewMap.entries
            for (entry in entries) {
                entry.value.destroy()
            }
            adViewMap.clear()
        }
        listData.addAll(data)
        // Placeholders are added only when the stored user_level is 0; other users see the ranking
        // without ad rows.
        if (PreferencesUtil.getFloat("user_level") == 0f) {
            getAdvertisingIndex()
        }
        // Refreshes every row, since placeholders may have been inserted anywhere after
        // advertisingIndex.
        notifyDataSetChanged()
    }

    /**
     * Destroys only the ads that have been given to rows; views still waiting in adUnUseList are
     * left as they are.
     */
    fun destroy() {
        for (ad in adViewMap.entries) {
            ad.value.destroy()
        }
        adViewMap.clear()
    }
}
