/*
 * Shows a grid of picture cells built from a list of JSON objects. While there are fewer than nine
 * pictures, a trailing add cell follows them. getItemViewType and getItemCount share the same test
 * for when that extra cell exists, and onCreateViewHolder inflates the matching layout at a fixed
 * height. onBindViewHolder loads each image with Glide, preferring crop_uri over img_url, and
 * wires the clicks. A confirmed delete removes the entry from mList in place and calls
 * delListener; the add cell calls addListener when set, or else starts PublishPhotoActivity for
 * result.
 */
package com.example.tanhuos.ui.social

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.IosBottomListWindow
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonElement

class PicMgrAdapter(
    private val context: Context,
    private val mList: ArrayList<JsonElement>,
    private val itemHeight: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Caps the number of cells: pictures plus the add cell never exceed this.
     */
    private var maxCount = 9
    private var addListener: (() -> Unit)? = null
    private var delListener: (() -> Unit)? = null

    // View type 0 is the trailing "add" cell, 1 is a picture cell
    override fun getItemViewType(position: Int): Int {
        // With 3 pictures, position 3 is the add cell (type 0). With 9 pictures every position is
        // a picture, so no add cell appears.
        return if (mList.size < maxCount && position == mList.size) 0 else 1
    }

    override fun getItemCount(): Int {
        // 3 pictures give 4 cells, 9 give 9; a list longer than 9 still shows only 9.
        return if (mList.size < maxCount) mList.size + 1 else maxCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == 1) {
            // The position indexes mList directly because the add cell, when present, is always
            // the last position.
            val jsonElement = mList[position]
            if (jsonElement.asJsonObject.has("crop_uri")) {
                Glide.with(context).load(jsonElement.asJsonObject["crop_uri"].asString)
                        .addListener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false lets Glide go on with its default failure
                                // handling for the target.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                resource?.let { Log.i("fdsfsd", it.bounds.toString()) }
                                return false
                            }
                        }).into((holder as PicViewHolder).imageView)
            } else {
                // Entries without crop_uri must carry img_url; a missing key makes the get return
                // null, and asString then throws.
                Glide.with(context).load(jsonElement.asJsonObject["img_url"].asString).into((holder as PicViewHolder).imageView)
            }
            holder.imageView.clickWithTrigger {
                IosBottomListWindow(context as BaseActivity)
                    .setTitle("确认删除")
                    .setCancelButton("取消", context.getColor(R.color.BlackColor))
                    .setItem("确定", context.getColor(R.color.RedColor)) {
                        // At least one picture is always kept; with a single picture a toast is
                        // shown instead of deleting.
                        if (mList.size > 1) {
                            mList.removeAt(position)
                            notifyItemRemoved(position)
                            // Rebinding every cell refreshes the position captured by each click
                            // handler and brings back the add cell once the count drops below
                            // maxCount.
                            notifyDataSetChanged()
                            delListener?.invoke()
                        } else
                            ToolUtil.makeToast(context, "至少保留一张照片").show()
                    }.show()
            }
        } else holder.itemView.clickWithTrigger {
            // A registered addListener replaces the default launch of PublishPhotoActivity.
            if (addListener != null) addListener?.invoke() else {
                val intent = Intent(context, PublishPhotoActivity::class.java).apply {
                    putExtra("isAdd", true)
                    // Counts the marks on all pictures, so every entry needs a marks array;
                    // pictures with 2 and 3 marks give 5.
                    val markNumber = mList.sumOf { it.asJsonObject["marks"].asJsonArray.size() }
                    putExtra("markNumber", markNumber)
                }
                (context as BaseActivity).startActivityForResult(intent, 2011)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View
        val holder: RecyclerView.ViewHolder
        if (viewType == 1) {
            v = LayoutInflater.from(context).inflate(R.layout.drag_pic_item, parent, false)
            // Every cell, the add cell included, gets the same fixed height passed in by the
            // caller.
            v.layoutParams.height = itemHeight
            holder = PicViewHolder(v)
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.drag_pic_add, parent, false)
            v.layoutParams.height = itemHeight
            holder = PicAddViewHolder(v)
        }
        return holder
    }

    inner class PicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.item_img)
        }
    }

    inner class PicAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Once set, a click on the add cell calls this callback instead of starting the activity.
     */
    fun setAddListener(cb: () -> Unit) {
        this.addListener = cb
    }

    /**
     * Called after a picture has been removed from mList.
     */
    fun setDelListener(cb: () -> Unit) {
        this.delListener = cb
    }

}
