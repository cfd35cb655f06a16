/*
 * Binds a list of RadarListItem rows into a RecyclerView, each row showing a title, image,
 * optional code, time, type, remark and, when chart data exists, a line chart of prices. The
 * adapter works on the MutableList it is given, so setData and addData change the caller's list as
 * well, then redraw every row. ViewHolder sets up the chart's fixed look once, when a row view is
 * created. onBindViewHolder then fills in data, colours and axes for each item. A row click hands
 * the item's skip_class and link_urls, with the adapter's context, to SkipUtil.skip.
 */
package com.example.tanhuos.ui.radar

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.model.RadarListItem
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.SkipUtil
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class RadarPreviewListViewAdapter(private val context: Context,
    private val mValues: MutableList<RadarListItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val itemClickListener: (RadarListItem) -> Unit = { item ->
        // 跳转到详细页面
        SkipUtil.skip(item.skip_class,item.link_urls,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.radar_des_list_item, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItemViewType returns 1 for every position, so this branch runs for every row.
        if (holder.itemViewType != 0) {
            val viewHolder = holder as ViewHolder
            val item = mValues[position]
            viewHolder.titleTextView.text = item.title
            Glide.with(context).load(item.img_url).into(viewHolder.imageView)

            // A recycled holder may still show an earlier row's code, so visibility is set in both
            // branches.
            if(item.goods_code !=null){
                viewHolder.codeTextView.text=item.goods_code
                viewHolder.codeTextView.visibility = View.VISIBLE
            }else{
                viewHolder.codeTextView.visibility = View.GONE
            }

            //时间
            viewHolder.timeTextView.text=item.search_time
            //类型
            viewHolder.typeTextView.text=item.type_name
            // Null and empty remarks both take the else branch, which clears any text left from a
            // recycled row.
            if( !(item.remark ?: "").isNullOrEmpty()){
                viewHolder.remarkTextView.text=item.remark
            }else{
                viewHolder.remarkTextView.text=""
            }
            //设置点击
            holder.itemView.clickWithTrigger {
                // Reads the list when the click happens, using the position captured when this row
                // was bound.
                itemClickListener(mValues[position])
            }
            //绘制图像
            val chartData = item.chart_data

            if(chartData!=null){
                viewHolder.chartView.visibility = View.VISIBLE
                //折现
                val values = ArrayList<Entry>()
                // X values start at 1, so five points get x values 1 to 5 and axis labels 1笔 to
                // 5笔. Each Entry carries its chart element as data, and that element's price
                // becomes the y value.
                for (entry in chartData.withIndex()){
                    values.add(Entry(entry.index.toFloat()+1,entry.value.price.toFloat(),entry.value))
                }
                //设置值
                val set1: LineDataSet
                // Radar id 119 gets a legend text without a point count. Other ids include the
                // count, so 5 points with chartSize 42 give 近5笔(42码) followed by the rest of the
                // label.
                if(item.radar_id == "119"){
                    set1 = LineDataSet(values, "近30分钟(" + item.chartSize + "码)"+ "价格趋势 单位:元")
                }else{
                    set1 = LineDataSet(values, "近"+chartData.size+"笔(" + item.chartSize + "码)"+ "交易价格趋势 单位:元")
                }

                // Only the filled line is drawn, with no value labels or point circles. A
                // highlight shows as a 1-wide vertical line with no horizontal one.
                set1.setDrawValues(false)
                set1.setDrawFilled(true)
                set1.setDrawCircles(false)
                set1.highlightLineWidth = 1f
                set1.setDrawHorizontalHighlightIndicator(false)
                set1.setDrawCircleHole(false)

                // type_name picks one of three styles. Containing 涨 gives chartColor3 and fill 3,
                // containing 跌 gives chartColor2 and fill 2, and anything else gives chartColor1
                // and fill 1. A name with both characters takes the first branch, and chartFill
                // passes the same choice on to the marker.
                val chartFill:Int
                //根据正负切换颜色
                if(item.type_name.contains("涨")){
                    set1.highLightColor = context.resources.getColor(R.color.chartColor3)
                    set1.color = context.resources.getColor(R.color.chartColor3)
                    set1.fillDrawable =
                        context.resources.getDrawable(R.drawable.radar_chart_fill_3)
                    // The type label is restyled in every branch, so a recycled row never keeps
                    // the previous item's colours.
                    viewHolder.typeTextView.background = context.resources.getDrawable(R.drawable.radar_his_type_shap)
                    viewHolder.typeTextView.setTextColor(context.resources.getColor(R.color.RedColor))

                    chartFill = 3
                }else if(item.type_name.contains("跌")){
                    set1.highLightColor = context.resources.getColor(R.color.chartColor2)
                    set1.color = context.resources.getColor(R.color.chartColor2)
                    set1.fillDrawable =
                        context.resources.getDrawable(R.drawable.radar_chart_fill_2)
                    viewHolder.typeTextView.setTextColor(context.resources.getColor(R.color.chartColor2) )
                    viewHolder.typeTextView.background = context.resources.getDrawable(R.drawable.radar_his_price_shap)
                    chartFill = 2
                }else{
                    set1.highLightColor = context.resources.getColor(R.color.chartColor1)
                    set1.color = context.resources.getColor(R.color.chartColor1)
                    viewHolder.typeTextView.setTextColor(context.resources.getColor(R.color.RedColor))
                    viewHolder.typeTextView.background = context.resources.getDrawable(R.drawable.radar_his_type_shap)
                    set1.fillDrawable =
                            context.resources.getDrawable(R.drawable.radar_chart_fill_1)
                    chartFill = 1
                }
                // A new marker is created on each bind and given the chartFill number chosen
                // above.
                viewHolder.chartView.marker = DewuMarkerView(context, R.layout.marker_view,chartFill)

                val dataSets = ArrayList<ILineDataSet>()
                dataSets.add(set1) // add the data sets
                // Each chart holds a single data set.
                val data = LineData(dataSets)
                viewHolder.chartView.setData(data)

                val xAxis = viewHolder.chartView.getXAxis()
                xAxis.setDrawAxisLine(true)
                xAxis.setDrawGridLines(true)
                xAxis.setDrawLabels(true)
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
                xAxis.setAvoidFirstLastClipping(true)
                xAxis.enableGridDashedLine(10f, 10f, 10f)
                // Turns the x value into a whole number followed by 笔, so 3.0 becomes 3笔.
                xAxis.setValueFormatter(object : ValueFormatter() {
                    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                        return value.toInt().toString() + "笔"
                    }
                })

                // Only the left axis shows prices.
                val rightAxis = viewHolder.chartView.getAxisRight()
                rightAxis.setEnabled(false)


                val leftAxis = viewHolder.chartView.getAxisLeft()
                // Adds headroom of 35 percent of the axis range above the highest price.
                leftAxis.setSpaceTop(35f)
                leftAxis.enableGridDashedLine(10f, 10f, 10f)
            }else{
                // Without chart data the chart is hidden and the type label gets the default red
                // style. This undoes any colouring left from a recycled row.
                viewHolder.chartView.visibility = View.GONE
                viewHolder.typeTextView.setTextColor(context.resources.getColor(R.color.RedColor))
                viewHolder.typeTextView.background = context.resources.getDrawable(R.drawable.radar_his_type_shap)
            }


        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }


    /**
     * 设置数据
     */
    fun setData(data: ArrayList<RadarListItem>) {

        // Clears and refills the list given to the constructor, so a caller holding that list sees
        // the same change.
        mValues.clear()
        mValues.addAll(data)
        notifyDataSetChanged()

    }

    /**
     * Appends without checking for duplicates, and notifyDataSetChanged rebinds every row, not
     * only the new ones.
     */
    fun addData(data: ArrayList<RadarListItem>) {
        mValues.addAll(data)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val timeTextView: TextView
        val titleTextView: TextView
        val typeTextView: TextView
        val codeTextView: TextView
        val remarkTextView: TextView
        val imageView: ImageView
        val chartView: LineChart

        /**
         * Chart setup that never changes per item runs once here, when the holder is made. Drag,
         * scale and double-tap zoom are off while touch stays on, so taps can still highlight
         * points and show the marker.
         */
        init {
            timeTextView = mView.findViewById(R.id.radar_his_time)
            titleTextView = mView.findViewById(R.id.radar_his_title)
            typeTextView = mView.findViewById(R.id.radar_his_type)
            codeTextView = mView.findViewById(R.id.radar_hist_code)
            remarkTextView = mView.findViewById(R.id.radar_his_remark)
            imageView = mView.findViewById(R.id.radar_his_image)
            chartView = mView.findViewById(R.id.radar_list_item_chart)

            //chart配置
            val description = chartView.getDescription()
            description.setEnabled(false)

            chartView.setDragEnabled(false)
            chartView.setScaleEnabled(false)
            chartView.setDoubleTapToZoomEnabled(false)
            chartView.setDrawGridBackground(true)

            val legend = chartView.legend
            legend.form = Legend.LegendForm.CIRCLE

            legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP

            chartView.setTouchEnabled(true)

            chartView.setGridBackgroundColor(context.resources.getColor(R.color.backgroundColor))
        }
    }

    /**
     * Every row reports type 1, and onBindViewHolder skips binding only for type 0.
     */
    override fun getItemViewType(position: Int): Int {
            return 1

    }


}
