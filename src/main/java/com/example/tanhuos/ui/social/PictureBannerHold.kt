/*
 * Shows one picture per item: the crop_uri image with a RandomDragTagView overlay for each mark
 * not flagged "delete". changeTagShowState hides or shows the overlays on all items by rebinding.
 * addMarks finds a random free spot for a new tag and appends the mark to that picture's marks
 * array. The spot comes from a boolean grid of 5dp cells that records the areas existing marks
 * cover. The array is the same one the caller holds, so the tag shows in the view only when that
 * item is bound again.
 */
package com.example.tanhuos.ui.social

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.ceil
import kotlin.math.floor

class PictureBannerHold(
    private val context: Context,
    private val mDatas: List<JsonObject>
) : RecyclerView.Adapter<PictureBannerHold.HoldView>() {

    private var isShowTag = true

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HoldView {
        val view = LayoutInflater.from(context).inflate(R.layout.picture_item, parent, false)
        return HoldView(view)
    }


    override fun onBindViewHolder(holder: HoldView, position: Int) {
        Glide.with(context).load(mDatas[position]["crop_uri"].asString).into(holder.imageView)
        // Holders are recycled, so tags left from a previously bound position must be cleared
        // before new ones are added.
        holder.tagViewGroup.removeAllViews()
        if (isShowTag) mDatas[position]["marks"].asJsonArray.forEach {
            if (!it.asJsonObject.has("delete"))
                holder.tagViewGroup.addView(RandomDragTagView(context, it.asJsonObject))
        }
        // Records which data position this holder currently shows.
        holder.id = position
    }

    fun addMarks(mark: JsonObject, position: Int) {
        val tagView = RandomDragTagView(context, mark)
        // The spot is computed before the mark is appended, so the new mark does not block its own
        // spot.
        val points = getDefaultPosition(mDatas[position]["marks"].asJsonArray, tagView)
        tagView.initPosition(points)
        mDatas[position]["marks"].asJsonArray.add(mark)
    }

    /**
     * Picks a random free spot on a grid of 5dp cells, avoiding the existing marks
     */
    private fun getDefaultPosition(marks: JsonArray, view: View): List<Int> {
        // Measuring with UNSPECIFIED specs gives the tag its natural width before it has been laid
        // out.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val screenWidth = ToolUtil.mScreenWidth(context)
        val cellSize = ToolUtil.dip2px(5F)
        val map = ArrayList<ArrayList<Boolean>>()
        val xUnit = ceil((screenWidth / cellSize).toDouble() ).toInt()
        // With no marks, x is a random cell in the left half of the screen and y a random cell
        // among the first xUnit rows.
        if (marks.size()==0) return listOf((0 until (xUnit/2)).random() * cellSize, (0 until xUnit).random() * cellSize)
        val yRow = arrayListOf<Boolean>().apply {
            for (i in 0 .. xUnit )
                add(false)
        }
        // The grid is square, (xUnit + 1) by (xUnit + 1), and is indexed map[row][column].
        for (i in 0..xUnit) {
            map.add(arrayListOf<Boolean>().apply {
                for (j in 0..xUnit)
                    add(false)
            })
        }
        marks.forEach {
            if (!it.asJsonObject.has("delete")) {
                // Pixel coordinates become cell indices by flooring: coor_x 47 with cellSize 10
                // gives column 4.
                val x = floor((it.asJsonObject["coor_x"].asFloat / cellSize).toDouble()).toInt()
                val y = floor((it.asJsonObject["coor_y"].asFloat / cellSize).toDouble()).toInt()
                // Each mark blocks 6 rows starting at its own row, fewer at the grid's end.
                val yNum = (y + 5).coerceAtMost(xUnit)
                // The width rounds up to whole cells. With cellSize 10px, a 47px-wide mark covers 5
                // cells, fewer at the grid's end.
                val width = ceil((it.asJsonObject["width"].asInt / cellSize.toFloat()).toDouble()).toInt()
                var xNum = (x + width - 1).coerceAtMost(xUnit)
                for (i in y..yNum)
                    yRow[i] = true
                for (i in x..xNum)
                    for (j in y..yNum)
                        map[j][i] = true
            }
        }
        // The tag's width in cells plus one spare cell: measuredWidth 92 with cellSize 10 gives
        // ceil(9.2) + 1 = 11.
        val w = ceil(view.measuredWidth.toFloat() / cellSize).toInt() + 1
        val showTable = arrayListOf<List<Int>>()
        // i is the start column and j the start row; the bounds keep every w-wide, 6-tall window
        // inside the grid.
        for (i in 0 until map.size - w) {
            for (j in 0 until map.size - 6) {
                getCanShowTable(map, i, j, w)?.let { showTable.add(it) }
            }
        }
        // Results are cell indices, scaled back to pixels, so every coordinate is a multiple of
        // cellSize.
        return if (showTable.size > 0) showTable.random().let { listOf(it[0] * cellSize, it[1] * cellSize) }
        else listOf((0 until (xUnit/2)).random() * cellSize, (0 until xUnit).random() * cellSize)
    }
    /**
     * 检查从 (x, y) 起 width × 6 的区域是否全部空闲
     */
    private fun getCanShowTable(table: ArrayList<ArrayList<Boolean>>, x: Int, y: Int, width: Int): List<Int>? {
        // Six rows match the rows each existing mark blocks.
        val yUnit = y + 6
        var allCan = true
        for (j in y until yUnit) {
            for (i in x until (x + width)) {
                if (table[j][i]) {
                    allCan = false
                    // One occupied cell rules out the window; this ends the row scan and the next
                    // check ends the row loop.
                    break
                }
            }
            if (!allCan) break
        }
        return if (allCan) listOf(x, y) else null    //如果为null,是剩余的区域装不下一个标签了
    }
    /**
     * 切换标签展示/未展示
     */
    fun changeTagShowState() {
        // Rebinding every item adds or removes the tag views according to the new flag.
        isShowTag = !isShowTag
        notifyDataSetChanged()
    }

    inner class HoldView(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Set to the bound position in onBindViewHolder; -1 until the holder is first bound.
         */
        var id = -1
        val imageView: ImageView = mView.findViewById(R.id.item_img)
        val tagViewGroup: ConstraintLayout = mView.findViewById(R.id.tag_container)
    }
}
