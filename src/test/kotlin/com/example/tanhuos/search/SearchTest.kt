package com.example.tanhuos.search

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.ScreenKit.findText
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.home.HomeTestKit
import com.example.tanhuos.home.HomeTestKit.host
import com.example.tanhuos.ui.home.HomeFragment
import com.example.tanhuos.ui.home.social.ScreenActivity
import com.example.tanhuos.ui.search.BrandLikeActivity
import com.example.tanhuos.ui.search.HotBrandActivity
import com.example.tanhuos.ui.search.SearchHomeActivity
import com.example.tanhuos.ui.search.SearchResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The social home's search and hot brands (job 18) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /** The home tab with its social page shown, for a new user. */
    private fun socialHome(): Pair<HomeTestKit.Host, HomeFragment> {
        HomeTestKit.login()
        val host = host()
        val fragment = HomeFragment()
        host.supportFragmentManager.beginTransaction().add(R.id.container, fragment).commitNow()
        host.findViewById<View>(R.id.home_tab_social).performClick()
        return host to fragment
    }

    private fun ListView.shown() = (0 until (adapter?.count ?: 0)).map { adapter.getItem(it).toString() }

    @Test
    fun aKeywordSearchListsTheDealsFound() {
        val (host, _) = socialHome()
        host.findViewById<View>(R.id.search_btn).performClick()
        val search = Robolectric.buildActivity(SearchHomeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        search.findViewById<View>(R.id.named_form_submit).performClick()
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(search).nextStartedActivity)
        search.findViewById<EditText>(R.id.named_form_first).setText("芝加哥")
        Thread.sleep(650) // a second tap within 600 ms is dropped
        search.findViewById<View>(R.id.named_form_submit).performClick()
        val found = shadowOf(search).nextStartedActivity
        assertEquals(SearchResultActivity::class.java.name, found.component!!.className)
        val result = Robolectric.buildActivity(SearchResultActivity::class.java, found).setup().get()
        val content = result.findViewById<TextView>(R.id.named_screen_content)
        waitFor("the deals found") { content.text.toString() == "芝加哥\nAJ1 芝加哥 42码 全新未拆  ¥1800" }
    }

    @Test
    fun aHotBrandIsFollowedAndThenListed() {
        val (host, fragment) = socialHome()
        val likeButton = host.findViewById<View>(R.id.brand_like_btn)
        likeButton.performClick() // no brand followed yet: the hot brands open
        val hot = Robolectric.buildActivity(HotBrandActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = hot.findViewById<ListView>(R.id.named_choice_list)
        waitFor("the brands") { list.shown().contains("adidas 关注") }
        val adidas = list.shown().indexOf("adidas 关注")
        list.performItemClick(list.adapter.getView(adidas, null, list), adidas, adidas.toLong())
        waitFor("the follow") { list.shown().contains("adidas 已关注") }

        val liked = Robolectric.buildActivity(BrandLikeActivity::class.java).setup().get()
        waitFor("the followed brands") { liked.findViewById<TextView>(R.id.named_screen_content).text.toString() == "adidas" }
        // back on the social home, its brand strip shows them and the button opens them
        fragment.onResume()
        waitFor("the brand strip") { host.findViewById<TextView>(R.id.like_brand_name).text.toString() == "关注品牌" }
        Thread.sleep(650)
        likeButton.performClick()
        assertEquals(BrandLikeActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun theFiltersChosenGroupIsAddedAfterTheGroups() {
        HomeTestKit.session()
        val screen = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.screen_list)
        val group = { list.findViewHolderForAdapterPosition(1)?.itemView }
        waitFor("the filter groups") { list.adapter?.itemCount == 3 && group() != null }
        val inserted = ArrayList<Int>()
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart }
        })
        group()!!.findViewById<View>(R.id.group_item).performClick()
        waitFor("the open group") { group()?.findViewById<View>(R.id.grid_layout)?.visibility == View.VISIBLE }
        // With no group chosen, "全部" and (after it is undone) a category each add the chosen row after both groups.
        for (name in listOf("全部", "全部", "板鞋")) {
            findText(group()!!.findViewById(R.id.grid_layout), name)!!.performClick()
            waitFor("the tap on $name") { !list.hasPendingAdapterUpdates() }
        }
        assertEquals(listOf(3, 3), inserted)
    }
}
