/*
 * A RecyclerView adapter for a filter screen, driven by a JsonArray of classification groups.
 * Position 0 is a price-range header, positions 1..data.size() are the groups, and one more row
 * appears after them while a group is selected, showing that group's sizes. Selection state is
 * stored in the group and category JsonObjects themselves ("all", "selected", "expand"). Click
 * handlers change those fields, update selectedGroups, and then call notify methods so the
 * affected rows are bound again. Every add to selectedGroups comes after a clear or an empty
 * check, so it holds at most one group, and its size adds 0 or 1 rows to the item count.
 */
package com.example.tanhuos.ui.home.social

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class ScreenAdapter(var context: Context, val data: JsonArray): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Width of one grid button: the screen width minus 76dp, split into four columns. For example,
     * on a 1080px screen where dip2px(76F) returns 228, each button is (1080-228)/4 = 213 px wide.
     */
    val itemWidth  = ((ToolUtil.mScreenWidth(context) - ToolUtil.dip2px(76F)) / 4).toDouble()
    /**
     * The single group whose size row is shown at position data.size()+1. When it is empty, that
     * row does not exist.
     */
    var selectedGroups = ArrayList<JsonObject>()
    /**
     * minPrice and maxPrice are written by the header's text watchers and read back when the
     * header is bound again, so typed prices survive recycling.
     */
    var minPrice = ""
    var maxPrice = ""
    var isReset = false
    //左侧选项组
    inner class GroupHoldView(mView: View): RecyclerView.ViewHolder(mView) {
        val nameView = mView.findViewById<TextView>(R.id.group_name)
        val topView = mView.findViewById<View>(R.id.group_top)
        val gridLayout = mView.findViewById<GridLayout>(R.id.grid_layout)
        val groupItem = mView.findViewById<View>(R.id.group_item)
        val groupIcon = mView.findViewById<ImageView>(R.id.group_icon)
        val groupImage = mView.findViewById<ImageView>(R.id.group_image)
        var id = ""
    }

    //顶部价格区间输入
    inner class HeaderHold(mView: View): RecyclerView.ViewHolder(mView) {
        val minPriceView = mView.findViewById<EditText>(R.id.screen_min_price)
        val maxPriceView = mView.findViewById<EditText>(R.id.screen_max_price)

        /**
         * The watchers are registered once per holder. setText in onBindViewHolder fires them, but
         * it only writes the same value back into the fields.
         */
        init {
            minPriceView.addTextChangedListener{ text ->
                minPrice = text.toString()
            }

            maxPriceView.addTextChangedListener{ text ->
                maxPrice = text.toString()
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // View type 0 inflates the header layout. Types 1 and 2 share the group layout.
        return if(viewType != 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.screen_item_group, parent, false)
            GroupHoldView(view)
        }else {
            val view = LayoutInflater.from(context).inflate(R.layout.screen_item_header, parent, false)
            HeaderHold(view)
        }
    }

    override fun getItemCount(): Int {
        // Header + groups + optional size row. For example, with 5 groups and one selected, the
        // count is 1 + 5 + 1 = 7.
        return data.size() + 1 + selectedGroups.size
    }

    override fun getItemViewType(position: Int): Int {
       // Position 0 is the header, 1..data.size() are groups, and anything after is the size row.
       // With 5 groups, position 3 shows data[2] and position 6 is the size row.
       return if(position == 0) {
            0
        }else if(position <= data.size()) {
            1
        }else {
            2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType) {
            0 -> {
                holder as HeaderHold
                holder.maxPriceView.setText(maxPrice)
                holder.minPriceView.setText(minPrice)

            }
            1 -> {
                holder as GroupHoldView
                holder.topView.visibility = View.GONE
                holder.groupIcon.visibility = View.VISIBLE

                val groupData = if(holder.itemViewType == 1) {
                    data[position-1].asJsonObject
                }else {
                    selectedGroups[0]
                }

                // The row and its "全部" button are tagged with the same JsonObject. Click handlers
                // change that object in place, so `data` and selectedGroups see the change.
                holder.itemView.tag = groupData

                holder.nameView.text = groupData["classification_name"].asString
                Glide.with(context).load(groupData["classification_img_url"].asString).into(holder.groupImage)
                // Holders are recycled, so old buttons must be cleared before rebuilding the grid.
                // Otherwise buttons from earlier bindings would pile up.
                holder.gridLayout.removeAllViews()
                //"全部"按钮
                val allBtn = TextView(context)
                val allParam = GridLayout.LayoutParams(LinearLayout.LayoutParams(itemWidth.toInt(), ToolUtil.dip2px(40F)))
                val margin = ToolUtil.dip2px(6F)
                allParam.setMargins(margin,margin,margin,margin)
                allBtn.layoutParams = allParam
                allBtn.textSize = 12F
                allBtn.gravity = Gravity.CENTER
                setItemCheckStatus(allBtn, groupData["all"].asBoolean)
                allBtn.text = "全部"
                allBtn.tag = groupData
                // The handler reads its data from the tag rather than from the bind-time variable.
                allBtn.clickWithTrigger {
                    val btnData = it.tag as JsonObject
                    changeAllCategory(btnData)
                }
                holder.gridLayout.addView(allBtn)
                //其他类目按钮
                val categories = groupData["categories"].asJsonArray
                // Each category object becomes one button through getTextView, placed after "全部".
                for(category in categories) {
                    holder.gridLayout.addView(getTextView(category.asJsonObject))
                }

                // Flips "expand" on the group and binds this position again. The block below then
                // shows or hides the grid and turns the arrow to match.
                holder.groupItem.clickWithTrigger {
                    groupData.addProperty("expand", !groupData["expand"].asBoolean).apply {
                        notifyItemChanged(position)
                    }
                }

                // A group with no "expand" key is drawn collapsed, the same as expand=false.
                if(groupData.has("expand")) {
                    if(groupData["expand"].asBoolean) {
                        holder.gridLayout.visibility = View.VISIBLE
                        holder.groupIcon.rotation = 90F
                        holder.groupIcon.imageTintList = context.getColorStateList(R.color.RedColor)
                    }else {
                        holder.gridLayout.visibility = View.GONE
                        holder.groupIcon.rotation = 0F
                        holder.groupIcon.imageTintList = context.getColorStateList(R.color.GraryHeavyColor)
                    }
                }else {
                    holder.gridLayout.visibility = View.GONE
                    holder.groupIcon.rotation = 0F
                    holder.groupIcon.imageTintList = context.getColorStateList(R.color.GraryHeavyColor)
                }

                // Builds the id from classification_id and view type. For example, classification
                // "12" in a group row gives "12_1".
                holder.id = groupData["classification_id"].asString + "_" + holder.itemViewType
            }
            // Type 2 always binds selectedGroups[0] and draws its "size" entries as toggle
            // buttons.
            2 -> { //右侧选中的规格
                holder as GroupHoldView
                holder.topView.visibility = View.VISIBLE
                holder.groupIcon.visibility = View.GONE
                var groupData = selectedGroups[0]
                holder.groupItem.clickWithTrigger {

                }
                holder.nameView.text = groupData["classification_name"].asString
                holder.gridLayout.removeAllViews()
                for(size in groupData["size"].asJsonArray) {
                    val sizeView = TextView(context)
                    val sizeParam = GridLayout.LayoutParams(LinearLayout.LayoutParams(itemWidth.toInt(), ToolUtil.dip2px(40F)))
                    val margin = ToolUtil.dip2px(6F)
                    sizeParam.setMargins(margin,margin,margin,margin)
                    sizeView.layoutParams = sizeParam
                    sizeView.textSize = 12F
                    sizeView.gravity = Gravity.CENTER
                    setItemCheckStatus(sizeView, size.asJsonObject["selected"].asBoolean)
                    sizeView.text = size.asJsonObject["size"].asString
                    sizeView.tag = size.asJsonObject
                    // A size toggle only flips "selected" and restyles this one view. No notify is
                    // sent, because no other row depends on sizes.
                    sizeView.clickWithTrigger {
                        val sizeData = it.tag as JsonObject
                        val selected = sizeData["selected"].asBoolean
                        sizeData.addProperty("selected", !selected)
                        setItemCheckStatus(it, sizeData["selected"].asBoolean)
                    }
                    holder.gridLayout.addView(sizeView)
                }
                // For the size row the id ends in "_2", so it differs from the same group's "_1"
                // row.
                holder.id = selectedGroups[0]["classification_id"].asString + "_" + holder.itemViewType
            }
        }
    }

    /**
     * Builds one category button with the same size and margins as "全部". Its click flips
     * "selected" first, so changeCategoryStatus receives the new state.
     */
    private fun getTextView(category: JsonObject): TextView {
        val categoryView = TextView(context)
        val categoryParam = GridLayout.LayoutParams(LinearLayout.LayoutParams(itemWidth.toInt(), ToolUtil.dip2px(40F)))
        val margin = ToolUtil.dip2px(6F)
        categoryParam.setMargins(margin,margin,margin,margin)
        categoryView.layoutParams = categoryParam
        categoryView.textSize = 12F
        categoryView.gravity = Gravity.CENTER
        setItemCheckStatus(categoryView, category["selected"].asBoolean)
        categoryView.text = category["category_name"].asString
        categoryView.tag = category
        categoryView.clickWithTrigger {
            val itemData = it.tag as JsonObject
            val selected = itemData["selected"].asBoolean
            itemData.addProperty("selected", !selected)
            changeCategoryStatus(itemData)
        }
        return categoryView
    }

    //全部按钮点击事件
    private fun changeAllCategory(classData: JsonObject) {
        val isChecked = classData["all"].asBoolean //当前点击的选项是否已经选中
        if(isChecked) { //当前选项已经选中
            classData.addProperty("all", false)
            selectedGroups.clear()
            notifyItemChanged(classData["index"].asInt + 1)
            // Turning "全部" off clears the selection, so the size row at data.size()+1 is removed.
            notifyItemRemoved(data.size()+1)
        }else { //当前选项没有选中
            classData.addProperty("all", true)
            // Another group may already be selected. Its specific categories are unchecked, since
            // "全部" replaces them.
            if(selectedGroups.isNotEmpty()) { // 右侧有选中的其他选项
                for(category in selectedGroups[0]["categories"].asJsonArray) { //将其他选项的状态置为false
                    category.asJsonObject.addProperty("selected", false)
                }
                // Only when a different group was selected are its "全部" flag and sizes reset and
                // its row rebound. For the same group, the sizes are kept.
                if(selectedGroups[0]["classification_id"].asString != classData["classification_id"].asString) { //如果两个点击的属于不同的类目
                    selectedGroups[0].addProperty("all", false) //取消"全部"的状态
                    for(size in selectedGroups[0]["size"].asJsonArray) { //将规格属性状态置为false
                        size.asJsonObject.addProperty("selected", false)
                    }
                    notifyItemChanged(selectedGroups[0]["index"].asInt + 1)
                }
                selectedGroups.clear()
                selectedGroups.add(classData)
                notifyItemChanged(selectedGroups[0]["index"].asInt + 1)
                // The size row already existed, so it is marked changed rather than inserted.
                notifyItemChanged(data.size()+1)
            }else {
                selectedGroups.clear()
                selectedGroups.add(classData)
                notifyItemChanged(selectedGroups[0]["index"].asInt + 1)
                // No group was selected before, so the size row is newly inserted after the last
                // group.
                notifyItemInserted(data.size() + 1)
            }
        }
    }

    //改变category的选中状态
    private fun changeCategoryStatus(category: JsonObject) {
        if(category["selected"].asBoolean) { //当前选项选中
            if(selectedGroups.isNotEmpty()) { //已经有选中的左侧选项
                // Selecting a category in another group resets that group's "全部", categories and
                // sizes, and rebinds both its row and the size row.
                if(selectedGroups[0]["classification_id"].asString != category["classification_id"].asString) {
                    //已选中与当前点击的属于不同类目
                    selectedGroups[0].addProperty("all", false) //取消"全部"的状态
                    for(items in selectedGroups[0]["categories"].asJsonArray) { //取消其他选项的状态
                        items.asJsonObject.addProperty("selected", false)
                    }
                    for(size in selectedGroups[0]["size"].asJsonArray) {
                        size.asJsonObject.addProperty("selected", false) //取消规格的选中状态
                    }
                    notifyItemChanged(selectedGroups[0]["index"].asInt + 1)
                    notifyItemChanged(data.size() + 1)
                }
            }

            //如果已经选中了"全部" 则将其改为未选中
            if(selectedGroups.isNotEmpty() && selectedGroups[0]["all"].asBoolean) {
                selectedGroups[0].addProperty("all", false)
            }

            // With nothing selected, the parent group becomes the selection and the size row is
            // inserted. Otherwise the selection is replaced and the size row stays in place.
            if(selectedGroups.isEmpty()) { //没有选中的items
                selectedGroups.add(data[category["index"].asInt].asJsonObject)
                notifyItemChanged(selectedGroups[0]["index"].asInt + 1)
                notifyItemInserted(data.size() + 1)
            }else {
                selectedGroups.clear()
                selectedGroups.add(data[category["index"].asInt].asJsonObject)
                notifyItemChanged(selectedGroups[0]["index"].asInt + 1)
            }
        }else { //取消选中
            // On deselect, this checks whether any category of the selected group is still
            // checked.
            var isSelected = false
            for(item in selectedGroups[0]["categories"].asJsonArray) { //遍历查看是否还有选中的items
                if(item.asJsonObject["selected"].asBoolean) {
                    isSelected = true
                }
            }
            if(!isSelected) { //items未选中任何一个条目 取消选中的左侧条目
                for(size in selectedGroups[0]["size"].asJsonArray) {
                    size.asJsonObject.addProperty("selected", false) //取消所有规格的选中状态
                }
                // The group row is notified before the clear, because its position is read from
                // selectedGroups[0]. The size row is removed only after the list is empty.
                notifyItemChanged(selectedGroups[0]["index"].asInt + 1)
                selectedGroups.clear()
                notifyItemRemoved(data.size() + 1)
            }else { //items中有选中的条目
                notifyItemChanged(selectedGroups[0]["index"].asInt + 1)
            }
        }
    }

    /**
     * Checked buttons get white text on the checked drawable. Unchecked ones get black text on the
     * normal drawable.
     */
    private fun setItemCheckStatus(view: TextView, isCheck: Boolean) {
        if(isCheck) {
            view.setTextColor(context.getColor(R.color.RealWhiteColor))
            view.background = context.getDrawable(R.drawable.screen_checked)
        }else {
            view.setTextColor(context.getColor(R.color.BlackColor))
            view.background = context.getDrawable(R.drawable.screen_normal)
        }
    }
}
