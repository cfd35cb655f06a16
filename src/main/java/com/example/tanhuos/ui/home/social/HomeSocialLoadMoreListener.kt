/*
 * On pull-up, asks the HomeSocialIemView on the visible pager page for its next page, and marks
 * the load failed if that request errors.
 */
package com.example.tanhuos.ui.home.social

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

internal class HomeSocialLoadMoreListener(internal val view: HomeSocialView) : OnLoadMoreListener {
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (view.listViews.size > 0) {
            (view.listViews[view.pageView.currentItem] as HomeSocialIemView).loadMoreData(
                { view.refreshView.finishLoadMore() },
                { view.refreshView.finishLoadMore(false) })
        } else {
            // With no pages, the load is finished at once so the footer does not keep spinning.
            view.refreshView.finishLoadMore()
        }
    }
}
