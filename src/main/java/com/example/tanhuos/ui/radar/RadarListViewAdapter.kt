/*
 * Binds a list of RadarListItem records into swipeable RecyclerView rows, each with a title, an
 * image, a remark, optional action links and an optional price line chart. onBindViewHolder works
 * in two parts: expand and shield state is applied on every bind, while text, image, row and sale
 * clicks and the chart are rebuilt only when the holder's key (rp_id plus position) changes. Row
 * actions change mValues or the item in place and then call the matching notify method, so the row
 * is rebound. Shielding also posts to or deletes from /radar/shield through changeShield. setData
 * and refreshSimulation replace or trim the backing list and redraw it all.
 */
package com.example.tanhuos.ui.radar

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.MainActivity
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.model.RadarListItem
import com.example.tanhuos.ui.home.GoodsDetailActivity
import com.example.tanhuos.ui.view.PriceCheck
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.SkipUtil
import com.example.tanhuos.utils.ToolUtil
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class RadarListViewAdapter(private val context: Context,private val mValues: ArrayList<RadarListItem>)
    : RecyclerView.Adapter<RadarListViewAdapter.ViewHolder>() {
    /**
     * Holds the row's views, looked up once per inflated row, plus key, which records what the
     * holder last fully bound.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Starts empty, so the first bind of a new holder never matches an rp_id+position key and
         * always runs the full rebuild.
         */
        var key = ""
        val timeTextView: TextView = mView.findViewById(R.id.radar_his_time)
        val titleTextView: TextView = mView.findViewById(R.id.radar_his_title)
        val typeTextView:TextView = mView.findViewById(R.id.radar_his_type)
        val codeTextView:TextView = mView.findViewById(R.id.radar_hist_code)
        val remarkTextView: TextView = mView.findViewById(R.id.radar_his_remark)
        val imageView: ImageView = mView.findViewById(R.id.radar_his_image)
        val moreButton: TextView = mView.findViewById(R.id.radar_hist_more)
        val radarNameView: TextView = mView.findViewById(R.id.radar_his_radar_name)
        val radarOpreaView: RelativeLayout = mView.findViewById(R.id.radar_his_oprea)
        val radarShieldView: TextView = mView.findViewById(R.id.radar_hist_shield)
        val radarShieldIconView:ImageView = mView.findViewById(R.id.radar_hist_shield_icon)
        val radarSaleView: TextView = mView.findViewById(R.id.radar_his_sale)
        val radarSaleIconView:ImageView = mView.findViewById(R.id.radar_his_sale_icon)
        val chartView: LineChart = mView.findViewById(R.id.radar_list_item_chart)
        val sheildButton: View = mView.findViewById(R.id.sale_remind_item_delete)
        val radarItemView: View = mView.findViewById(R.id.radar_list_item_view) // 行
        val priceChecView: View = mView.findViewById(R.id.radar_item_price_check)
        val priceChecIconView: View = mView.findViewById(R.id.radar_item_price_check_icon)
        /**
         * The inflated layout root must be a SwipeMenuLayout; any other root type makes this cast
         * throw when the holder is created.
         */
        val menuView:SwipeMenuLayout = mView as SwipeMenuLayout

        /**
         * Chart settings that do not depend on the item are applied once per holder here, so binds
         * only set data, colours and axes.
         */
        init {
            chartView.description.isEnabled = false
            chartView.setDragEnabled(false);//禁止拖拽
            chartView.setScaleEnabled(false);//禁止缩放
            chartView.setDoubleTapToZoomEnabled(false) // 双击禁止
            chartView.setDrawGridBackground(true) // 背景
            chartView.legend.form = Legend.LegendForm.CIRCLE // 图例
            chartView.legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP // 图例 位置
            chartView.setTouchEnabled(true) // 是否可以点击
            chartView.setGridBackgroundColor(context.resources.getColor(R.color.backgroundColor))


        }
    }


    private var shieldListener: (rp_id:String,isShield:Boolean) -> Unit = { _, _ -> }

    /**
     * One PriceCheck dialog, built from the adapter's context, is shared by every row's
     * price-check link.
     */
    private var priceDialog:PriceCheck = PriceCheck(context)


    /**
     * Read only during the full rebuild: true shows radar_name on the row, false blanks it, so a
     * change shows only on rows whose key changes.
     */
    var isAll = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val item = LayoutInflater.from(parent.context)
            .inflate(R.layout.radar_list_item, parent, false)
        return ViewHolder(item)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // ShowMore and isShield are dereferenced with !! below, so items must have both set;
        // setData sets ShowMore to false for every added item.
        val item = mValues[position]

        // 检查chart的数据
        if (item.chart_data != null){
            // The chart shows only when the item has chart_data and is expanded; a collapsed row
            // hides it even if the chart was built earlier.
            if (item.ShowMore!!){
                holder.chartView.visibility = View.VISIBLE
            }else{
                holder.chartView.visibility = View.GONE
            }
        }else{
            holder.chartView.visibility = View.GONE
        }

        // Expand state drives the toggle label, the remark height (50 lines versus 2) and the
        // operations bar, and is redone on every bind so a toggle takes effect through
        // notifyItemChanged.
        if (item.ShowMore!!){
            holder.moreButton.text = "收起"
            holder.remarkTextView.maxLines = 50
            holder.radarOpreaView.visibility = View.VISIBLE
        }else{
            holder.moreButton.text = "更多"
            holder.remarkTextView.maxLines = 2
            holder.radarOpreaView.visibility = View.GONE
        }

        // 判断屏蔽
        if (item.isShield!!){
            holder.radarShieldView.text = "取消屏蔽"
            holder.radarShieldView.setTextColor(context.getColor(R.color.RedColor))
        }else{
            holder.radarShieldView.text = "屏蔽商品"
            holder.radarShieldView.setTextColor(context.getColor(R.color.GraryHeavyColor))
        }
        // Only an unshielded row with a goods code swipes (to shield it); the goods_code branch
        // below sets the same value when the key changes.
        holder.menuView.setSwipeEnable(item.goods_code != null && !item.isShield!!)

        // 只有差异才renew
        if (holder.key != item.rp_id + position.toString()){
            holder.titleTextView.text = item.title
            Glide.with(context).load(item.img_url).into(holder.imageView)
            // 检查识别码
            if (item.goods_code != null){
                holder.codeTextView.text = item.goods_code
                holder.codeTextView.visibility = View.VISIBLE // 识别码
                holder.radarShieldIconView.visibility = View.VISIBLE  // 屏蔽icont
                holder.radarShieldView.visibility = View.VISIBLE // 屏蔽
                holder.menuView.setSwipeEnable(!item.isShield!!) // 滑动
                holder.priceChecIconView.visibility = View.VISIBLE // 价格转发
                holder.priceChecView.visibility = View.VISIBLE
            }else{
                holder.codeTextView.visibility = View.GONE // 识别码
                holder.radarShieldIconView.visibility = View.GONE
                holder.radarShieldView.visibility = View.GONE // 屏蔽
                holder.menuView.setSwipeEnable(false) // 滑动
                holder.priceChecIconView.visibility = View.GONE // 价格转发
                holder.priceChecView.visibility = View.GONE
            }
            // The sale link and its icon follow the item's detail flag.
            if (item.detail){
                holder.radarSaleIconView.visibility = View.VISIBLE // 检查代售
                holder.radarSaleView.visibility = View.VISIBLE
            }else{
                holder.radarSaleIconView.visibility = View.GONE // 检查代售
                holder.radarSaleView.visibility = View.GONE
            }

            holder.timeTextView.text = item.search_time
            holder.typeTextView.text = item.type_name
            // Resets the type tag to its default colour and background; the chart block below may
            // override them, and items with no chart_data keep these defaults.
            holder.typeTextView.setTextColor(context.resources.getColor(R.color.RedColor))
            holder.typeTextView.background = context.resources.getDrawable(R.drawable.radar_his_type_shap)
            if (item.remark.isNullOrEmpty()){
                holder.remarkTextView.text = ""
            }else{
                holder.remarkTextView.text = item.remark

                if (item.remark_more.isNullOrEmpty()){

                    holder.moreButton.visibility = View.GONE
                }else{
                    holder.moreButton.visibility = View.VISIBLE
                }

            }



            // 设置更多
            if (item.remark_more.isNullOrEmpty() && !item.detail && item.goods_code.isNullOrEmpty()){
                holder.moreButton.visibility = View.GONE
            }else{
                holder.moreButton.visibility = View.VISIBLE
            }


            if (isAll){
                holder.radarNameView.text = item.radar_name
            }else{
                holder.radarNameView.text = ""
            }



            holder.radarItemView.clickWithTrigger {
                itemClickListener.invoke(mValues[position])
            }
            // 代售
            holder.radarSaleView.clickWithTrigger {
                val intent = Intent(context, GoodsDetailActivity::class.java)
                intent.putExtra("goods_code", item.goods_code)
                context.startActivity(intent)
            }


            // Builds one data set per item. Entry x is the 1-based index and y is the price, with
            // the point attached as data. For three points the x values are 1, 2 and 3.
            if (item.chart_data != null){
                val entrys = ArrayList<Entry>()
                item.chart_data.forEachIndexed{
                        index,point->
                    entrys.add(Entry((index + 1).toFloat(),point.price.toFloat(),point))
                }

                val set1:LineDataSet

                // For radar_id "119" the legend uses a fixed 30-minute label; for other ids it
                // uses the number of points in chart_data. Both include chartSize.
                if (item.radar_id == "119"){
                    set1 = LineDataSet(entrys,"近30分钟(${item.chartSize}码)价格趋势 单位:元")
                }else{
                    set1 = LineDataSet(entrys,"近${item.chart_data.size}笔(${item.chartSize}码)" + "交易价格趋势 单位:元")
                }



                set1.setDrawValues(false) // 不显示额外数据
                set1.setDrawFilled(true) // 填充
                set1.setDrawCircles(false) // 圆点
                set1.setHighlightLineWidth(1f)
                set1.setDrawHorizontalHighlightIndicator(false)
                set1.setDrawCircleHole(false)

                // The markerType passed to DewuMarkerView is 3 when type_name contains "涨", 2 when
                // it contains "跌", and 1 otherwise. "涨" is checked first, so a name that contains
                // both gets 3. The same branch picks the line colour, fill drawable and tag style.
                var markerType = 1
                if (item.type_name.contains("涨")){
                    set1.setHighLightColor(context.resources.getColor(R.color.chartColor3)) // 点击颜色
                    set1.color = context.resources.getColor(R.color.chartColor3)
                    set1.fillDrawable = context.resources.getDrawable(R.drawable.radar_chart_fill_3) // 填充
                    holder.typeTextView.background = context.resources.getDrawable(R.drawable.radar_his_type_shap)
                    holder.typeTextView.setTextColor(context.resources.getColor(R.color.RedColor))
                    markerType = 3
                }else if (item.type_name.contains("跌")){
                    set1.setHighLightColor(context.resources.getColor(R.color.chartColor2)) // 点击颜色
                    set1.color = context.resources.getColor(R.color.chartColor2)
                    set1.fillDrawable = context.resources.getDrawable(R.drawable.radar_chart_fill_2) // 填充
                    holder.typeTextView.setTextColor(context.resources.getColor(R.color.chartColor2))
                    holder.typeTextView.background = context.resources.getDrawable(R.drawable.radar_his_price_shap)
                    markerType = 2
                }else{
                    set1.setHighLightColor(context.resources.getColor(R.color.chartColor1)) // 点击颜色
                    set1.color = context.resources.getColor(R.color.chartColor1)
                    holder.typeTextView.setTextColor(context.resources.getColor(R.color.RedColor))
                    holder.typeTextView.background = context.resources.getDrawable(R.drawable.radar_his_type_shap)
                    set1.fillDrawable = context.resources.getDrawable(R.drawable.radar_chart_fill_1) // 填充
                }


                val mv = DewuMarkerView(context,R.layout.marker_view,markerType)
                holder.chartView.marker = mv

                val dataSets = ArrayList<ILineDataSet>()
                dataSets.add(set1)

                val data = LineData(dataSets)


                holder.chartView.data = data

                val xAxis = holder.chartView.xAxis
                xAxis.setDrawAxisLine(true)
                xAxis.setDrawGridLines(true)
                xAxis.setDrawLabels(true)
                // 设置X轴的位置
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                // 避免首尾标签被裁剪
                xAxis.setAvoidFirstLastClipping(true)

                xAxis.enableGridDashedLine(10f,10f,10f)
                // 调用了格式化方法
                xAxis.valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return value.toInt().toString()
                    }
                }

                val axisRight = holder.chartView.axisRight
                axisRight.isEnabled = false
                val axisLeft = holder.chartView.axisLeft
                // Extra space above the highest value, set as a percentage of the axis range.
                axisLeft.spaceTop = 35F
                axisLeft.enableGridDashedLine(10f,10f,10f)

            }
        }

        // 默认可以屏蔽的
        holder.radarShieldView.clickWithTrigger {
            changeShield(item.rp_id,item.product_id,!item.isShield!!,false)
            item.isShield = !item.isShield!!
            notifyItemChanged(position)
        }
        // 展开收起

        holder.moreButton.clickWithTrigger {
            // Only flips the item's flag; the rebind applies the new remark height, label,
            // operations bar and chart visibility.
            item.ShowMore = !item.ShowMore!!
            notifyItemChanged(position)
        }

        // The swipe menu button shields with default arguments, so the request posts and a toast
        // shows. The row is then removed locally.
        holder.sheildButton.clickWithTrigger {
            changeShield(mValues[position].rp_id,mValues[position].product_id)
            mValues.removeAt(position)
            notifyItemRemoved(position)
            // Rows after the removed one move up, and their position-based keys change. Example:
            // with 10 items, removing index 3 leaves 9, and the range (3, 6) rebinds indices 3 to
            // 8.
            notifyItemRangeChanged(position,mValues.size - position)
        }

        // 价格转发
        holder.priceChecView.clickWithTrigger {
            priceDialog.showPriceDialog(mValues[position])
        }

        // 更新key
        holder.key = item.rp_id + position.toString()
    }


    override fun getItemCount(): Int = mValues.size

    /**
     * isShield true posts rp_id; on success the first shield of the install shows a popup and sets
     * the shield_first preference to false, and later shields toast only when isSides is true.
     * isShield false sends a delete with product_id and does no UI work. Both casts require
     * context to be a MainActivity.
     */
    private fun changeShield(rp_id:String?,product_id:String?,isShield:Boolean = true,isSides:Boolean=true){

        if (isShield){
            HttpHelps.get().post("/radar/shield", hashMapOf("rp_id" to rp_id)).success {
                val isFirst = PreferencesUtil.getBoolean("shield_first",true)
                if (isFirst){
                    ToolUtil.showPopView(context as MainActivity,R.mipmap.rader_icon_massge_nor,"商品屏蔽成功！后续将不再推送\n我的-设置-已屏蔽商品内，可取消屏蔽","知道啦")
                    PreferencesUtil.saveValue("shield_first",false)
                }else {
                    if (isSides){
                        ToolUtil.makeToast(context,"屏蔽成功").show()
                    }
                }
            }.setLifecycle(context as MainActivity)
        }else {
            HttpHelps.get().delete("/radar/shield", hashMapOf("product_id" to product_id))
        }

    }

    private val mOnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val holder = view.tag as ViewHolder
            val moreLines = holder.remarkTextView.maxLines

            if (moreLines == 2){
                holder.moreButton.text = "收起"
                holder.remarkTextView.maxLines = 50
            }else{
                holder.moreButton.text = "更多"
                holder.remarkTextView.maxLines = 2
            }
            isAll = true
        }
    }



    /**
     * Row clicks pass the item's skip_class and link_urls to SkipUtil.skip.
     */
    private val itemClickListener:(item:RadarListItem) -> Unit = {
        SkipUtil.skip(it.skip_class,it.link_urls,context)
    }


    /**
     * Page "1" clears the list before adding, and any other page appends. Incoming items are reset
     * to collapsed, and the whole list is redrawn.
     */
    fun setData(data: ArrayList<RadarListItem>,page:String){
        if (page == "1"){
            mValues.clear()
        }

        data.forEach {
            it.ShowMore = false
        }
        this.mValues.addAll(data)
        this.notifyDataSetChanged()
    }

    /**
     * Keeps at most the first 10 items. Example: 25 items become indexes 0 to 9, and a list of 10
     * or fewer stays as it was.
     */
    fun refreshSimulation(){
        val list = this.mValues.filterIndexed { index, radarListItem -> index < 10 }
        this.mValues.clear()
        this.mValues.addAll(list)
        this.notifyDataSetChanged()
    }

    fun setShieldListener(cb: (rp_id:String,isShield:Boolean) -> Unit) {
        this.shieldListener = cb
    }
}
