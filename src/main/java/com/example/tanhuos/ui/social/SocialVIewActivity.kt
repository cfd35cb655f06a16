package com.example.tanhuos.ui.social

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.home.social.ScreenActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The second-hand feed on its own screen: a page "发现" of all deals and one page per
 * classification of /dynamics/trans/filter_cfg, each a HomeASocialIemView, with a dot indicator
 * (ScaleCircleNavigator). One refresh layout serves whichever page is showing (RefreshListener,
 * LoadMoreListener); the filter screen's choice (SET_FILTER) goes to the page showing.
 */
class SocialVIewActivity : BaseActivity() {

    lateinit var refreshView: SmartRefreshLayout
    lateinit var pageView: ViewPager
    val listViews = ArrayList<View>()
    private val titles = ArrayList<String>()
    private lateinit var navigator: ScaleCircleNavigator
    private lateinit var titleView: TextView
    private lateinit var filterName: TextView
    private lateinit var filterIcon: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_view)
        refreshView = findViewById(R.id.social_refresh)
        pageView = findViewById(R.id.social_pager)
        titleView = findViewById(R.id.social_page_title)
        filterName = findViewById(R.id.social_filter_name)
        filterIcon = findViewById(R.id.social_filter_icon)
        navigator = ScaleCircleNavigator(this)
        findViewById<FrameLayout>(R.id.social_indicator).addView(navigator)

        listViews.add(HomeASocialIemView(this, "", true))
        titles.add("发现")
        pageView.adapter = object : PagerAdapter() {
            override fun getCount(): Int = titles.size

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(listViews[position])
                return listViews[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun getPageTitle(position: Int): CharSequence = titles[position]

            override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
        }
        pageView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                navigator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                navigator.onPageSelected(position)
                showPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                navigator.onPageScrollStateChanged(state)
            }
        })
        refreshView.setOnRefreshListener(RefreshListener(this))
        refreshView.setOnLoadMoreListener(LoadMoreListener(this))
        updateNavigator()
        showPage(0)

        findViewById<View>(R.id.social_filter_btn).clickWithTrigger {
            val intent = Intent(this, ScreenActivity::class.java)
            intent.putExtra("params", Gson().toJson(currentItem().mParams))
            intent.putExtra("home", pageView.currentItem != 0)
            startActivity(intent)
        }
        findViewById<View>(R.id.social_add_note).clickWithTrigger { ToolUtil.startCreateNote(this) }
        findViewById<View>(R.id.social_add_deal).clickWithTrigger { ToolUtil.startCreateDeal(this) }

        HttpHelps.get().getJsonObject("/dynamics/trans/filter_cfg").success {
            for (item in it["data"].asJsonArray) {
                listViews.add(HomeASocialIemView(this, item.asJsonObject["classification_id"].asString))
                titles.add(item.asJsonObject["classification_name"].asString)
            }
            pageView.adapter?.notifyDataSetChanged()
            updateNavigator()
        }.setLifecycle(this)
    }

    private fun currentItem() = listViews[pageView.currentItem] as HomeASocialIemView

    private fun updateNavigator() {
        navigator.setCircleCount(titles.size)
        navigator.notifyDataSetChanged()
    }

    /**
     * The page's name as the title, and the filter mark dark while the page has a filter on.
     */
    private fun showPage(position: Int) {
        titleView.text = titles[position]
        val item = listViews[position] as HomeASocialIemView
        val color = if (item.mParams["has"] == true) R.color.BlackColor else R.color.GraryTooHeavyColor
        filterName.setTextColor(getColor(color))
        filterIcon.setColorFilter(getColor(color))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onMessage(event: EventMessage) {
        when (event.code) {
            EventCode.SET_FILTER -> {
                val data = event.data as? HashMap<String, Any> ?: return
                currentItem().setParams(data)
                showPage(pageView.currentItem)
            }
            // A deal just published or edited shows at the top of the page.
            EventCode.FINISHED_PUBLISH -> currentItem().refreshData({}, null)
            else -> {}
        }
    }

    override fun isRegisteredEventBus(): Boolean = true
}
