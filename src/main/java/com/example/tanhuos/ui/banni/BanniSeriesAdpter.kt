/*
 * Loads a series' prize list over HTTP when constructed and shows it in a RecyclerView below a
 * header row, as either a one-column list or a two-column grid. Position 0 is always the header,
 * so data item i sits at adapter position i+1, and every bind reads list[position - 1]. The
 * header's toggle button only calls the registered listener; the mode changes only when
 * setShowMode is called, which switches the view type of every data row and rebinds all of them.
 * In list mode, the buy button checks the user's ticket count over HTTP, then either opens
 * BanniTaskActivity with the item's fields or shows a pop view that leads to TicketActivity.
 */
package com.example.tanhuos.ui.banni

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

// 赏系列适配器(多列 列表)
class BanniSeriesAdpter(private var context: Context, private val title: String, series_id: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 数据列表
    private var list = JsonArray()

    // 是否以网格模式显示
    private var isGrid = false

    // 模式切换监听器
    private var modeListener: () -> Unit = {}

    /**
     * The request starts as soon as the adapter is built. Until it succeeds, list is empty and
     * only the header row is shown. Results are appended with addAll, so the list is never
     * replaced.
     */
    init {
        // 获取系列奖品列表
        HttpHelps.get()
            .get_json("/bunny/series_bunny_list", hashMapOf("series_id" to series_id))
            .success { data ->
                list.addAll(Gson().fromJson(data, JsonObject::class.java).getAsJsonArray("data"))
                // A full refresh is needed because the row count jumps from 1 to the item count
                // plus 1.
                notifyDataSetChanged()
            }
    }

    // 列表View
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val imgView: ImageView = mView.findViewById(R.id.series_item_img)
        val titleView: TextView = mView.findViewById(R.id.series_item_title)
        val codeView: TextView = mView.findViewById(R.id.series_item_code)
        val priceView: TextView = mView.findViewById(R.id.series_item_price)
        val buyView: View = mView.findViewById(R.id.series_item_buy)
    }

    // 网格View
    inner class ViewHolderGrid(val mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView: ImageView = mView.findViewById(R.id.series_grid_img)

        /**
         * Width is the screen width in dp, minus 20*2, 7, 4 and 16 dp, halved for two columns. For
         * example, a 360dp screen gives (360-40-7-4-16)/2 = 146.5dp. Setting the height to the
         * same value makes the image square.
         */
        init {
            // 动态设置宽高
            imageView.layoutParams.width = ToolUtil.dip2px(
                context,
                (ToolUtil.px2dip(
                    context,
                    ToolUtil.mScreenWidth(context)
                ) - 20 * 2 - 7 - 4 - 16) / 2.0
            )
            imageView.layoutParams.height = imageView.layoutParams.width
        }
    }

    // 表头View
    inner class ViewHolderHeader(val mView: View) : RecyclerView.ViewHolder(mView) {
        val titleView: TextView = mView.findViewById(R.id.banni_series_top_title)
        val buttonView: ImageButton = mView.findViewById(R.id.banni_series_top_button)
    }

    /**
     * View type 0 inflates the header, 2 the grid cell, and any other value (1 from
     * getItemViewType) the list row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val mView = LayoutInflater.from(this.context)
                    .inflate(R.layout.series_header_view, parent, false) as RelativeLayout
                // This replaces the inflated params, so the header spans the full parent width and
                // wraps its height.
                mView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The 200dp top padding pushes the header's contents down inside the row.
                mView.setPadding(0, ToolUtil.dip2px(context, 200.0), 0, 0)
                ViewHolderHeader(mView)
            }
            2 -> {
                val mView = LayoutInflater.from(this.context)
                    .inflate(R.layout.series_grid_item, parent, false)
                ViewHolderGrid(mView)
            }
            else -> {
                val mView = LayoutInflater.from(this.context)
                    .inflate(R.layout.banni_series_item, parent, false)
                ViewHolder(mView)
            }
        }
    }

    // Item个数 + 1(因为多了表头)
    override fun getItemCount(): Int {
        // For example, 10 items give 11 rows, and an empty or not yet loaded list gives only the
        // header.
        return list.size() + 1
    }

    // 绑定数据
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (this.getItemViewType(position)) {
            0 -> {
                // Type 0 is returned only for position 0, so the holder is the one created for the
                // header.
                holder as ViewHolderHeader
                holder.titleView.text = "${title}系列"
                // The icon shows the current mode and is refreshed when setShowMode rebinds the
                // header.
                if (isGrid) {
                    holder.buttonView.setImageResource(R.mipmap.bot_change2_icon_nor)
                } else {
                    holder.buttonView.setImageResource(R.mipmap.hot_icon_window_nor)
                }
                // 短时间多次点击中间只触发一次
                holder.buttonView.clickWithTrigger {
                    // The adapter does not flip isGrid here; the listener's owner must call
                    // setShowMode for the layout to change.
                    modeListener()
                }
            }
            2 -> {    // 绑定数据
                // The first entry of img_urls is used as the picture.
                Glide.with(context)
                    .load(list[position - 1].asJsonObject["img_urls"].asJsonArray[0].asString)
                    .into((holder as ViewHolderGrid).imageView)
                // Even data indexes get a 20dp left padding and odd ones 5.5dp. For example,
                // position 1 (index 0) gets 20dp and position 2 (index 1) gets 5.5dp. Both get a
                // 14dp top padding.
                if ((position - 1) % 2 == 0) {
                    holder.mView.setPadding(ToolUtil.dip2px(context, 20.0), ToolUtil.dip2px(context, 14.0), 0, 0)
                } else {
                    holder.mView.setPadding(ToolUtil.dip2px(context, 5.5 ), ToolUtil.dip2px(context, 14.0), 0, 0)
                }
            }
            else -> {
                holder as ViewHolder
                // 绑定数据
                holder.titleView.text = list[position - 1].asJsonObject["goods_name"].asString
                holder.codeView.text = list[position - 1].asJsonObject["goods_code"].asString
                // toString() writes the element in its JSON form, while the other fields use
                // asString.
                holder.priceView.text =
                    "¥" + list[position - 1].asJsonObject["price"].toString()
                Glide.with(context)
                    .load(list[position - 1].asJsonObject["img_urls"].asJsonArray[0].asString)
                    .into(holder.imgView)

                // 购买按钮绑定点击事件(短时间多次点击中间只触发一次)
                holder.buyView.clickWithTrigger {
                    // Ticket id "1" is queried. The reply is parsed as a JSON array, and only its
                    // first element's valid_num decides the branch.
                    HttpHelps.get().get_json("/user/ticket", hashMapOf("ticket_id" to "1"))
                        .success { data ->
                            val retData = Gson().fromJson(data, JsonArray::class.java)[0]
                            // 抢购券足够(valid_num > 0)
                            if (retData.asJsonObject["valid_num"].asDouble > 0) {
                                // The next screen receives the bunny id, name, code and first
                                // image URL of the row that was bound at this position.
                                val intent = Intent(context, BanniTaskActivity::class.java)
                                intent.putExtra(
                                    "bunny_id",
                                    list[position - 1].asJsonObject["bunny_id"].asString
                                )
                                intent.putExtra(
                                    "goods_name",
                                    list[position - 1].asJsonObject["goods_name"].asString
                                )
                                intent.putExtra(
                                    "goods_code",
                                    list[position - 1].asJsonObject["goods_code"].asString
                                )
                                intent.putExtra(
                                    "img_url",
                                    list[position - 1].asJsonObject["img_urls"].asJsonArray[0].asString
                                )
                                context.startActivity(intent)
                            } else {
                                // The cast requires that the adapter was created with an Activity
                                // as its context.
                                ToolUtil.showPopView(context as Activity,
                                    R.mipmap.bot_icon_nocard_nor,
                                    "当前抢购券不足",
                                    "去获取") {
                                    // The pop view's action opens TicketActivity.
                                    context.startActivity(Intent(context, TicketActivity::class.java))
                                }
                            }
                        }
                }
            }
        }
    }

    // 多布局返回
    override fun getItemViewType(position: Int): Int {
        // A single flag decides the type for every data row at once, so list and grid rows are
        // never mixed.
        return if (position == 0) {
            0
        } else if (isGrid) {
            2
        } else {
            1
        }
    }

    // 设置显示模式
    fun setShowMode(mode: Boolean) {
        // Every data row's view type and the header icon depend on isGrid, so the whole set is
        // rebound.
        this.isGrid = mode
        notifyDataSetChanged()
    }

    // 注册模式切换监听器
    fun addChangeModeListener(cb: () -> Unit) {
        // Only one listener is kept, and a later call replaces the earlier one.
        this.modeListener = cb
    }
}
