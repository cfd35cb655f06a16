/*
 * Forwards a pull-to-refresh to the list on the pager's current page, then ends the refresh state
 * when that list succeeds or fails.
 */
package com.example.tanhuos.ui.social

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

internal class RefreshListener(private val activity: SocialVIewActivity) :
    OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // With no pages there is nothing to refresh, so refreshing ends at once as a success.
        if (activity.listViews.size > 0) {
            val item: HomeASocialIemView = activity.listViews[activity.pageView.currentItem] as HomeASocialIemView
            item.refreshData({
                activity.refreshView.finishRefresh()
            }, {
                // Passing false marks the refresh as failed.
                activity.refreshView.finishRefresh(false)
            })
        } else {
            activity.refreshView.finishRefresh()
        }
    }
}
