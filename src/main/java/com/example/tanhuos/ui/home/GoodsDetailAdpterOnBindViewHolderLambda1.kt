/*
 * Thumbnail tap handler for the goods detail screen. It fills the activity's detail_view ViewPager
 * from info["img_urls"], selects the page from the tapped image's tag, and then zooms out from
 * that thumbnail.
 */
package com.example.tanhuos.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.PrettyImageView
import com.example.tanhuos.ui.view.ViewPagerAdapter
import com.example.tanhuos.ui.view.ZoomTutorial
import kotlin.jvm.internal.Ref

internal class GoodsDetailAdpterOnBindViewHolderLambda1(
    private val img: Ref.ObjectRef<Any?>,
    private val adapter: GoodsDetailAdpter,
    private val viewHolder: RecyclerView.ViewHolder
) : Function1<PrettyImageView, Unit> {
    override fun invoke(it: PrettyImageView) {
        // The adapter context must be a GoodsDetailActivity or this cast throws.
        var vp = (adapter.context as GoodsDetailActivity).findViewById<View>(R.id.detail_view) as ViewPager
        val zoom = ZoomTutorial(vp.parent as View, vp)
        vp.adapter = ViewPagerAdapter(
            adapter.context,
            adapter.info["img_urls"] as MutableList<String>,
            zoom
        )
        // The page index comes from img.element's tag rather than the invoke argument, so that tag
        // must hold an Int.
        vp.currentItem = (img.element as PrettyImageView).tag as Int
        zoom.zoomImageFromThumb(img.element as PrettyImageView)
    }

}
