/*
 * Grid adapter that shows thumbnail URLs as center-cropped ImageViews loaded by Glide. Each cell's
 * tag stores its position. A tap reads that tag back and opens GoodsDetailActivity's ViewPager at
 * that index, zooming from the tapped cell.
 */
package com.example.tanhuos.ui.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.ViewPagerAdapter
import com.example.tanhuos.ui.view.ZoomTutorial
import com.example.tanhuos.ui.view.clickWithTrigger

class GridViewAdapter(
    private val context: Context,
    private val mThumbIds: List<String>,
    private val view: View
) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: ImageView
        // Recycled cells are reused as they are, so the scale type is set only on newly created
        // views.
        if (convertView == null) {
            view = ImageView(context)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            view = convertView as ImageView
        }
        Glide.with(context).load(mThumbIds[position]).into(view)
        // The tag is reset on every bind so a recycled cell reports its current position, not an
        // old one.
        view.tag = position
        view.clickWithTrigger {
            setViewPagerAndZoom(it, it.tag as Int)
        }
        return view
    }
    // 这个方法返回了字符串
    override fun getItem(position: Int): Any {
        return mThumbIds[position]
    }

    override fun getCount(): Int {
        return mThumbIds.size
    }
    // 因为表格没有没个元素的id等属性，所以这个方法用它position下坐标代替
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setViewPagerAndZoom(v: View, position: Int) {
        // The context must be a GoodsDetailActivity whose layout holds both detail_view and
        // container, or the cast or lookup fails.
        val vp = (context as GoodsDetailActivity).findViewById<View>(R.id.detail_view) as ViewPager
        val zoom = ZoomTutorial(context.findViewById<View>(R.id.container), vp)
        vp.adapter = ViewPagerAdapter(this.context, mThumbIds, zoom)
        vp.currentItem = position
        zoom.zoomImageFromThumb(v)
    }
}
