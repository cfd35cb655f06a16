/*
 * Shows a list of tasks, each a Gson JSON object, in a RecyclerView and lets the user open or
 * delete one. refreshData replaces the backing list and redraws every row, and onBindViewHolder
 * reads each row's object to fill its views and style its status badge. Tapping a row starts
 * TaskDetailActivity with the task's id. Tapping delete shows a bottom confirmation sheet, and the
 * row leaves the list and the view only after the delete request succeeds. The context is cast to
 * BaseActivity and to AppCompatActivity on the delete path, so it must be an activity of both
 * kinds.
 */
package com.example.tanhuos.ui.banni

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.IosBottomListWindow
import com.example.tanhuos.ui.view.clickWithTrigger
import com.google.gson.JsonElement

class TaskListViewAdapter constructor(private val context: Context) :
    RecyclerView.Adapter<TaskListViewAdapter.ViewHolder>() {
    /**
     * Owned by the adapter: refreshData copies the caller's elements into it rather than keeping
     * the caller's list.
     */
    private var list = ArrayList<JsonElement>()

    /**
     * Looks up the row's child views once per inflated row, so rebinding a recycled row does no
     * further findViewById calls.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView: ImageView = mView.findViewById(R.id.task_item_img)
        val titleView: TextView = mView.findViewById(R.id.task_item_title)
        val statusIconView: ImageView = mView.findViewById(R.id.task_item_status_icon)
        val statusView: TextView = mView.findViewById(R.id.task_item_status_text)
        val codeView: TextView = mView.findViewById(R.id.task_item_code)
        val tipView: TextView = mView.findViewById(R.id.task_item_tip)
        val deleteView = mView.findViewById<View>(R.id.task_item_delete)
        val mitemView = mView.findViewById<View>(R.id.sale_remind_item_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false lets RecyclerView attach the view itself while the parent still supplies
        // the layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.task_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each element must be a JSON object with img_url, goods_name, goods_code, status and
        // task_id; a missing field fails on the asString or asDouble call.
        Glide.with(context).load(list[position].asJsonObject["img_url"].asString)
            .into(holder.imageView)
        holder.titleView.text = list[position].asJsonObject["goods_name"].asString
        holder.codeView.text = list[position].asJsonObject["goods_code"].asString
        // Status is read as a Double, so a JSON 2 and 2.0 both take the 2.0 branch; a value
        // outside 0 to 3 changes no status view and keeps whatever a recycled row last showed.
        when (list[position].asJsonObject["status"].asDouble) {
            0.0 -> {
                //已完成
                holder.statusIconView.imageTintList =
                    context.resources.getColorStateList(R.color.TabbarColor)
                holder.statusIconView.setImageResource(R.mipmap.task_icon_lightning_success_nor)
                holder.statusView.setTextColor(context.resources.getColor(R.color.TabbarColor))
                holder.statusView.text = "已完成"
                holder.statusView.background = context.resources.getDrawable(R.drawable.task_staus_0)
                // Only the 2.0 branch shows the tip; the other branches hide it with INVISIBLE,
                // which still keeps its space in the layout.
                holder.tipView.visibility = View.INVISIBLE
            }
            1.0, 3.0 -> {
                //抢购中
                holder.statusIconView.imageTintList =
                    context.resources.getColorStateList(R.color.RedColor)
                holder.statusIconView.setImageResource(R.mipmap.task_icon_lightning_ing_nor)
                holder.statusView.setTextColor(context.resources.getColor(R.color.RedColor))
                holder.tipView.visibility = View.INVISIBLE
                holder.statusView.background = context.resources.getDrawable(R.drawable.task_staus_1)
                holder.statusView.text = "抢购中"
            }
            2.0 -> {
                //抢购成功
                holder.statusIconView.imageTintList =
                    context.resources.getColorStateList(R.color.RedColor)
                holder.statusIconView.setImageResource(R.mipmap.task_icon_lightning_success_nor)
                holder.statusView.setTextColor(context.resources.getColor(R.color.WhiteColor))
                holder.tipView.visibility = View.VISIBLE
                holder.statusView.background = context.resources.getDrawable(R.drawable.task_staus_2)
                holder.statusView.text = "抢购成功"
            }
        }


        holder.deleteView.clickWithTrigger {
            // The task is taken when its delete is tapped: another delete may come back while this
            // one's sheet is open or its request is on its way, and move the rows.
            val task = list[position]
            // Only status 1.0 gets the warning text; a status-3.0 task looks the same in the list
            // but gets the plain confirmation.
            var tips = if (task.asJsonObject["status"].asDouble == 1.0) {
                "删除后不会返还抢购卷，是否删除？"
            } else {
                "确定删除本任务？"
            }
            // The sheet needs a BaseActivity, so an adapter built from any other context fails
            // here on the first delete tap.
            IosBottomListWindow(context as BaseActivity)
                .setTitle(tips)
                .setItem("确定", context.resources.getColor(R.color.RedColor)) {
                    HttpHelps.get().delete_json(
                        "/bunny/task_list",
                        map = hashMapOf("task_id" to task.asJsonObject["task_id"].asString)
                    ).success {
                        // The row is found again by equality rather than by position. Example:
                        // with five rows, deleting the one at index 1 removes it, signals removal
                        // at 1, then rebinds the 3 rows from index 1 onward.
                        val index = list.indexOf(task)
                        list.removeAt(index)
                        this@TaskListViewAdapter.notifyItemRemoved(index)
                        // The rows below are bound again so their captured positions follow.
                        this@TaskListViewAdapter.notifyItemRangeChanged(index, list.size - index)
                    }.setLifecycle(context as AppCompatActivity)
                }
                .setCancelButton("取消", context.resources.getColor(R.color.BlackColor))
                .show()
        }

        holder.mitemView.clickWithTrigger {
            val intent = Intent(context, TaskDetailActivity::class.java)
            // The task id goes to the detail screen as a String extra under "taskId".
            intent.putExtra("taskId", list[position].asJsonObject["task_id"].asString)
            context.startActivity(intent)
        }
    }

    fun refreshData(data: List<JsonElement>) {
        // Empties the list before the new data is added, so the result holds exactly the elements
        // of data, in their order.
        list.removeAll { true }
        list.addAll(data)
        // Every row is rebound, because the old and new lists are not compared.
        notifyDataSetChanged()
    }
}
