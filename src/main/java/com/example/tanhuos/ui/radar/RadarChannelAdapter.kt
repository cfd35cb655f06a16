/*
 * Feeds an expandable list of radar channel groups, each with child channels, from a
 * RadarChannelListData. Group rows show an optional icon, the name and an arrow that turns with
 * expansion. Child rows are dimmed when hidden and highlighted when their radar_id matches
 * selectChild. setSelected and setData change state and redraw through notifyDataSetChanged.
 * getAllChannel builds the id list for a chosen child.
 */
package com.example.tanhuos.ui.radar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.model.RadarChannelListData

class RadarChannelAdapter(private val context: Context) : BaseExpandableListAdapter() {
    /**
     * Replaced in full by setData; all lookups index into it by group and child position.
     */
    var dataList = RadarChannelListData()
    /**
     * Holds the selected child's id; -1 stands for all channels, which isAll checks.
     */
    private var selectChild : Long = -1 //默认全栏目

    override fun getGroup(groupPosition: Int) = dataList[groupPosition]

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView1: View?,
        parent: ViewGroup?
    ): View {
        // A recycled row is reused as is, so every view state below is set on each call to clear
        // old values.
        val convertView = convertView1
            ?: LayoutInflater.from(context).inflate(R.layout.radar_channel_group, null)
        val textView = convertView.findViewById(R.id.radar_channel_group_title) as TextView
        val imageView = convertView.findViewById(R.id.radar_channel_group_icon) as ImageView
        val allow = convertView.findViewById(R.id.radar_channel_group_allow) as ImageView
        // With an empty img_url the icon is hidden, so no earlier image stays on a recycled row.
        if (dataList[groupPosition].img_url.isNotEmpty()) {
            imageView.visibility = View.VISIBLE
            Glide.with(context).load(dataList[groupPosition].img_url).into(imageView)
        } else {
            imageView.visibility = View.GONE
        }
        // The arrow turns 90 degrees while the group is open and 0 when it is closed.
        if (isExpanded){
            allow.rotation = 90F
        }else{
            allow.rotation = 0F
        }
        textView.text = dataList[groupPosition].channel_name
        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return dataList[groupPosition].infos.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return dataList[groupPosition].infos
    }

    /**
     * radar_id is a string parsed to Long; a value that is not a number throws
     * NumberFormatException.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        val info = dataList[groupPosition].infos[childPosition]
        return info.radar_id.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView1: View?,
        parent: ViewGroup?
    ): View {
        val convertView = convertView1
            ?: LayoutInflater.from(context).inflate(R.layout.radar_channel_item, null)
        val textView = convertView.findViewById(R.id.radar_channel_item) as TextView
        val info = dataList[groupPosition].infos[childPosition]

        textView.text = info.name
        // Children with is_show false are drawn at half opacity but stay selectable.
        if (info.is_show) {
            textView.alpha = 1.0f
        } else {
            textView.alpha = 0.5f
        }

        // The match is on text, so selectChild 12 highlights the child whose radar_id is "12".
        if (info.radar_id == selectChild.toString()) {
            convertView.setBackgroundColor(context.resources.getColor(R.color.RedColor))
            textView.setTextColor(context.resources.getColor(R.color.WhiteColor))
        } else {
            textView.setTextColor(context.resources.getColor(R.color.GraryHeavyColor))
            convertView.setBackgroundColor(context.resources.getColor(R.color.transparent))
        }
        return convertView
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupCount() = dataList.size

    override fun hasStableIds() = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    /**
     * Only id is stored; the positions are not used, and the whole list is redrawn.
     */
    fun setSelected(groupPosition: Int, childPosition: Int, id: Long) {
        selectChild = id
        notifyDataSetChanged()
    }

    fun isAll(): Boolean {
        return selectChild.toInt() == -1;
    }

    /**
     * Normally returns one entry, [radar_id, name], for the chosen child. For group 0 that is
     * dropped and replaced by one single-element list for each child in every group whose radar_id
     * is not "-1" and whose is_click is true, e.g. clickable ids 5 and 7 give [[5],[7]].
     */
    fun getAllChannel(groupPosition: Int, childPosition: Int): ArrayList<ArrayList<String>> {
        val infos = arrayListOf<ArrayList<String>>()
        val selected = dataList[groupPosition].infos[childPosition]
        infos.add(arrayListOf(selected.radar_id, selected.name))
        if (groupPosition == 0) {
            infos.clear()
            for (item in dataList) {
                for (info in item.infos) {
                    if (info.radar_id != "-1" && info.is_click) {
                        infos.add(arrayListOf(info.radar_id))
                    }
                }
            }

        }
        return infos
    }

    /**
     * Swaps the list reference; selectChild is kept, so a matching id stays highlighted.
     */
    fun setData(radarChannelListData: RadarChannelListData) {
        this.dataList = radarChannelListData
        notifyDataSetChanged()
    }
}
