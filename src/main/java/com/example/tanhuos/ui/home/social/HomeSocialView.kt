/*
 * Drives a social home screen layout: a ViewPager of HomeSocialIemView pages with tab titles, a
 * filter button, a followed-brand strip, search and brand shortcuts, and add-post buttons. The
 * constructor finds the views and wires the listeners. initShow must be called to load categories
 * from "/dynamics/trans/filter_cfg". It appends one page to listViews and one title to
 * classificitionList per category, then notifies the adapter. refreshBrand does nothing until
 * initShow has cleared isFirst. setFilterData applies filter results to whichever page is current.
 */
package com.example.tanhuos.ui.home.social

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.base.BaseFragment
import com.example.tanhuos.ui.search.BrandLikeActivity
import com.example.tanhuos.ui.search.HotBrandActivity
import com.example.tanhuos.ui.search.SearchHomeActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

// 动态首页
class HomeSocialView(mView: View, context: BaseActivity, fragment: BaseFragment) {
    private val context: BaseActivity
    private val fragment: BaseFragment
    var pageView: ViewPager
    private val dialogButton: View
    private val filterName: TextView
    private val filterIcon: ImageView
    private val tabView: TabLayout
    private val addIcon: View
    private val addNote: View
    private val addGoods: View
    /**
     * The show animator runs its value from 100 down to 0 and the hide animator from 0 up to 100;
     * the shared mapping in initAddEvent turns 0 into the opened layout and 100 into the closed
     * one.
     */
    private val showAnimation = ValueAnimator.ofFloat(100F, 0F)
    private val hideAnimation = ValueAnimator.ofFloat(0F, 100F)
    private var showAdd = false
    /**
     * Tab titles, index-aligned with listViews, so title i belongs to page i; its size is also the
     * pager's page count.
     */
    private val classificitionList = ArrayList<String>()
    /**
     * Stays true until initShow has run once; refreshBrand checks it to skip network calls before
     * that.
     */
    private var isFirst = true
    internal val listViews = ArrayList<HomeSocialIemView>()
    private val brandGroup: ConstraintLayout
    private val brandTip: TextView
    private val noDrandTip: TextView
    internal val refreshView: SmartRefreshLayout
    private var preCurrent = 0
    private var isPoint = false

    init {
        this.context = context
        this.fragment = fragment
        pageView = mView.findViewById(R.id.social_page)
        dialogButton = mView.findViewById(R.id.filter_btn)
        filterName = mView.findViewById(R.id.filter_btn_name)
        filterIcon = mView.findViewById(R.id.filter_btn_icon)
        tabView = mView.findViewById(R.id.tab_bar)
        addIcon = mView.findViewById(R.id.add_social)
        addNote = mView.findViewById(R.id.add_notes)
        addGoods = mView.findViewById(R.id.add_goods)
        brandGroup = mView.findViewById(R.id.like_brand_list)
        brandTip = mView.findViewById(R.id.like_brand_name)
        noDrandTip = mView.findViewById(R.id.like_brand_no_tip)
        refreshView = mView.findViewById(R.id.refresh_view)

        dialogButton.clickWithTrigger() {
            showScreenDialog()
        }
        // 默认添加首页
        listViews.add(HomeSocialIemView(this.context, "", true))

        // Page views are created once and kept in listViews; the adapter only attaches and
        // detaches them, and the count follows classificitionList rather than listViews.
        pageView.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return classificitionList.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // The returned key is the page view itself, which is why isViewFromObject can
                // compare by equality.
                container.addView(listViews[position])
                return listViews[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return classificitionList[position]
            }


            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }
        }

        // With autoRefresh true the tabs rebuild from getPageTitle whenever the adapter is
        // notified, such as after initShow loads categories.
        tabView.setupWithViewPager(pageView, true)
        pageView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Each page keeps its own filter state, so switching pages recolors the filter
                // button: black when that page's "has" flag is true, grey when it is false or
                // absent.
                if (listViews[position].mParams.containsKey("has") && listViews[position].mParams["has"] as Boolean) {
                    filterName.setTextColor(context.getColor(R.color.BlackColor))
                    filterIcon.setColorFilter(context.getColor(R.color.BlackColor))
                } else {
                    filterName.setTextColor(context.getColor(R.color.GraryTooHeavyColor))
                    filterIcon.setColorFilter(context.getColor(R.color.GraryTooHeavyColor))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })


        // Both listeners receive this object, so they can reach listViews and refreshView.
        refreshView.setOnLoadMoreListener(HomeSocialLoadMoreListener(this))
        refreshView.setOnRefreshListener(HomeSocialRefreshListener(this))
        mView.findViewById<View>(R.id.hot_brand_btn).clickWithTrigger {
            context.startActivity(Intent(context, HotBrandActivity::class.java))
        }
        mView.findViewById<View>(R.id.search_btn).clickWithTrigger {
            context.startActivity(Intent(context, SearchHomeActivity::class.java))
        }
        mView.findViewById<View>(R.id.brand_like_btn).clickWithTrigger {
            // noDrandTip's alpha doubles as state: refreshBrand sets it to 0 when the user follows
            // at least one brand, so the tap opens the followed-brand list; otherwise it opens hot
            // brands.
            if (noDrandTip.alpha == 0F) {
                context.startActivity(Intent(context, BrandLikeActivity::class.java))
            } else {
                context.startActivity(Intent(context, HotBrandActivity::class.java))
            }
        }
        initAddEvent()
    }

    fun refreshBrand() {
        // initShow clears isFirst before calling this, so the first real load happens there.
        if (!isFirst) {
            HttpHelps.get().getJsonObject("/user/brand")
                .success { it ->
                    if (it["data"].asJsonArray.size() > 0) {
                        brandTip.text = "关注品牌"
                        noDrandTip.alpha = 0F
                        noDrandTip.setPadding(0, 0, 0, ToolUtil.dip2px(15F))
                        // Child 0 appears only when there are more than four followed brands,
                        // since at most four logos fit.
                        if (it["data"].asJsonArray.size() > 4) {
                            brandGroup.getChildAt(0).visibility = View.VISIBLE
                        } else {
                            brandGroup.getChildAt(0).visibility = View.GONE
                        }
                        // Logos fill children from the right: index 0 goes to child 4 and index 3
                        // to child 1. With two brands, children 4 and 3 get images and children 2
                        // and 1 are hidden.
                        for (index in 0..3) {
                            val item = (brandGroup.getChildAt(4 - index) as ImageView)
                            if (index < it["data"].asJsonArray.size()) {
                                item.visibility = View.VISIBLE
                                Glide.with(context)
                                    .load(it["data"].asJsonArray.get(index).asJsonObject["img_url"].asString)
                                    .into(item)
                            } else {
                                item.visibility = View.GONE
                            }
                        }
                    } else {
                        // With no followed brands, children 4, 3 and 2 stay visible with their
                        // images cleared as empty slots, and child 1 and child 0 are hidden.
                        brandGroup.getChildAt(0).visibility = View.GONE
                        noDrandTip.alpha = 1F
                        noDrandTip.setPadding(0, 0, 0, ToolUtil.dip2px(30F))
                        brandTip.text = "还未关注品牌"
                        brandGroup.getChildAt(4).visibility = View.VISIBLE
                        brandGroup.getChildAt(2).visibility = View.VISIBLE
                        brandGroup.getChildAt(3).visibility = View.VISIBLE
                        brandGroup.getChildAt(1).visibility = View.GONE
                        (brandGroup.getChildAt(4) as ImageView).setImageDrawable(null)
                        (brandGroup.getChildAt(2) as ImageView).setImageDrawable(null)
                        (brandGroup.getChildAt(3) as ImageView).setImageDrawable(null)
                    }
                }
        }
    }

    // 初始化首页数据
    fun initShow() {
        // The category request runs only on the first call; later calls change nothing.
        if (isFirst) {
            isFirst = false
            refreshBrand()
            HttpHelps.get().getJsonObject("/dynamics/trans/filter_cfg")
                .success { it ->
                    classificitionList.add("发现")
                    for (item in it["data"].asJsonArray) {
                        listViews.add(
                            HomeSocialIemView(
                                context,
                                item.asJsonObject["classification_id"].asString
                            )
                        )
                        // The title is appended in the same iteration as its page, keeping both
                        // lists the same length.
                        classificitionList.add(item.asJsonObject["classification_name"].asString)
                    }
                    // The adapter sees the new count only after this, and the attached tab bar
                    // rebuilds its tabs from the titles.
                    pageView.adapter?.notifyDataSetChanged()
                }
        }
        isFirst = false
    }

    // 初始化添加事件
    private fun initAddEvent() {
        showAnimation.addUpdateListener {
            val value = it.animatedValue as Float
            // Example at value 50: the icon is rotated -22.5 degrees, the goods button is offset
            // 76dp and the note button 38dp. At 0 both sit in place with a -45 degree icon.
            addIcon.rotation = -45f * (1 - value / 100)
            addGoods.translationY = ToolUtil.dip2px(152f * (value / 100)).toFloat()
            addNote.translationY = ToolUtil.dip2px(76f * (value / 100)).toFloat()
        }
        hideAnimation.addUpdateListener {
            val value = it.animatedValue as Float
            addIcon.rotation = -45f * (1 - value / 100)
            addGoods.translationY = ToolUtil.dip2px(152f * (value / 100)).toFloat()
            addNote.translationY = ToolUtil.dip2px(76f * (value / 100)).toFloat()
        }
        // When the hide animation ends, the two buttons are made invisible so they no longer show
        // or take taps while tucked away.
        hideAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                addGoods.visibility = View.INVISIBLE
                addNote.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
        showAnimation.duration = 300
        hideAnimation.duration = 300
        // Tapping the add icon goes straight to creating a deal, like the goods button.
        addIcon.clickWithTrigger {
            ToolUtil.startCreateDeal(context)

        }
        addGoods.clickWithTrigger {
            ToolUtil.startCreateDeal(context)
        }
        addNote.clickWithTrigger {
            ToolUtil.startCreateNote(context)
        }
    }

    private fun showScreenDialog() {
        val intent = Intent(
            context,
            ScreenActivity::class.java
        )
        // The current page's filter params go to ScreenActivity as JSON; "home" is true for every
        // page except the first.
        intent.putExtra("params", Gson().toJson(listViews[pageView.currentItem].mParams))
        intent.putExtra("home", pageView.currentItem != 0)
        context.startActivity(intent)
    }

    fun setFilterData(data: HashMap<String, Any>) {
        // data must contain a Boolean under "has"; a missing or null value makes this cast throw.
        if (data["has"] as Boolean) {
            filterName.setTextColor(context.getColor(R.color.BlackColor))
            filterIcon.setColorFilter(context.getColor(R.color.BlackColor))
        } else {
            filterName.setTextColor(context.getColor(R.color.GraryTooHeavyColor))
            filterIcon.setColorFilter(context.getColor(R.color.GraryTooHeavyColor))
        }
        // Only the page showing at the time of the call receives the new params.
        listViews[pageView.currentItem].setParams(data)
    }
}
