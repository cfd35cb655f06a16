/*
 * On pull-down, reloads page 1 of the HomeSocialIemView on the visible pager page, and marks the
 * refresh failed if that request errors.
 */
package com.example.tanhuos.ui.home.social

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

internal class HomeSocialRefreshListener(internal val view: HomeSocialView) : OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (view.listViews.size > 0) {
            (view.listViews[view.pageView.currentItem] as HomeSocialIemView).refreshData(
                { view.refreshView.finishRefresh() },
                { view.refreshView.finishRefresh(false) })
        } else {
            // With no pages, the refresh is finished at once so the header does not keep spinning.
            view.refreshView.finishRefresh()
        }
    }
}
