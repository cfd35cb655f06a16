/*
 * Forwards a load-more gesture to the list on the pager's current page, then ends the layout's
 * loading state when that list succeeds or fails.
 */
package com.example.tanhuos.ui.social

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

internal class LoadMoreListener(private val activity: SocialVIewActivity) :
    OnLoadMoreListener {
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With no pages there is nothing to load, so loading ends at once as a success.
        if (activity.listViews.size > 0) {
            val item: HomeASocialIemView = activity.listViews[activity.pageView.currentItem] as HomeASocialIemView
            item.loadMoreData({
                activity.refreshView.finishLoadMore()
            }, {
                // Passing false marks the load as failed.
                activity.refreshView.finishLoadMore(false)
            })
        } else {
            activity.refreshView.finishLoadMore()
        }
    }
}
