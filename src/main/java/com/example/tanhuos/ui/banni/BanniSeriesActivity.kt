/*
 * Shows one series: a background image from the passed series_img, a RecyclerView filled by
 * BanniSeriesAdpter, and a top bar that appears after scrolling. A scroll listener adds each dy to
 * listScrolly, which starts at a negative offset, and uses the sum to show the top view and to
 * slide a title inside the first visible row at a threshold. The list switches between one-column
 * and two-column layouts. Both the adapter's change-mode callback and the top button go through
 * setShowMode, which keeps isGrid, the button icon, the span lookup and the adapter in step.
 */
package com.example.tanhuos.ui.banni

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import com.orhanobut.dialogplus.DialogPlus

class BanniSeriesActivity : BaseActivity() {

    private var nikeStatus = -1
    private lateinit var nikeStatusIcon: ImageView
    private var nikeDialog: DialogPlus? = null
    /**
     * Running sum of the scroll dy values, shifted by the starting offset set in onCreate, so it
     * reaches 0 once the list has scrolled by that offset.
     */
    private var listScrolly = 0

    /**
     * Both title animations use the negative of this value as their threshold.
     */
    private var topHeight = 0
    private lateinit var topTitle: TextView
    private lateinit var topView: View

    private lateinit var topButton: ImageButton
    /**
     * false puts one item per row; true puts two per row, except the header at position 0.
     */
    private var isGrid = false
    /**
     * Two spans, so getSpanSize below returns 2 for a full-width row or 1 for a half-width cell.
     */
    private var layoutManager = GridLayoutManager(this, 2)
    private lateinit var recyclerView: RecyclerView


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banni_series)

        //初始化当前位置
        listScrolly -= ToolUtil.dip2px(this, 200.0)
        //顶部view的高度
        topHeight = ToolUtil.dip2px(this, 33.0)

        nikeStatusIcon = findViewById(R.id.banni_classify_nike_icon)

        //初始化获取传来的数据
        val seriesId = intent.getStringExtra("series_id")
        val seriesName = intent.getStringExtra("series_name")
        val seriesImg = intent.getStringExtra("series_img")

        //添加背景图
        Glide.with(this).load(seriesImg).into(findViewById<ImageView>(R.id.banni_series_bgimg))

        recyclerView = findViewById(R.id.banni_series_recyclerview)

        topView = findViewById(R.id.banni_series_top_view)

        topTitle = findViewById(R.id.banni_series_top_title)

        topTitle.text = "$seriesName" + "系列"

        // The adapter, scroll listener, layout manager and top button are only set up when both
        // extras are present. Otherwise the list stays empty and topButton stays unassigned.
        if (seriesId != null && seriesName != null) {
            //设置适配器
            recyclerView.adapter = BanniSeriesAdpter(this, seriesName, seriesId)
            //滚动监听
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val lastscrolly = listScrolly
                    listScrolly += dy
//判断是否显示topview
                    if (listScrolly > 0) {
                        topView.visibility = View.VISIBLE
                    } else {
                        topView.visibility = View.GONE
                    }

                    //向下滑动动画逻辑
                    if (lastscrolly+1<=-1 * topHeight && listScrolly>= -1*topHeight && dy>0) {
                        // The first visible child is searched for the title id. The result is a
                        // local view inside that row, not the topTitle field of the top bar.
                        val firstItem = recyclerView.getChildAt(0)
                        val topTitle =
                            firstItem.findViewById<View>(R.id.banni_series_top_title)
                        ObjectAnimator.ofFloat(
                            topTitle,
                            "translationX",
                            0f,
                            ToolUtil.dip2px(this@BanniSeriesActivity,50.0).toFloat()
                        ).setDuration(200).start()


                    }

                    //向上滑动动画逻辑
                    if(listScrolly+1<=-1*topHeight && lastscrolly>=-1*topHeight && dy<0){
                        // The upward threshold is the downward one, -topHeight (for example -99).
                        // Crossing it downward, such as from -99 to -100, slides the title back.
                        val firstItem=recyclerView.getChildAt(0)
                        val topTitle=firstItem.findViewById<View>(R.id.banni_series_top_title)
                        ObjectAnimator.ofFloat(topTitle,
                            "translationX",
                            ToolUtil.dip2px(this@BanniSeriesActivity,50.0).toFloat(),0f
                        ).setDuration(200).start()
                    }

                }
            })

            //设置纵向显示
            recyclerView.layoutManager = layoutManager


            //添加item改变模式事件
            val adapter = recyclerView.adapter as BanniSeriesAdpter
            // Mode changes from the adapter and from the top button both go through setShowMode,
            // so the flag, the icon and the adapter cannot drift apart.
            adapter.addChangeModeListener {
                setShowMode()
            }

            //布局管理器适配(针对有无头布局)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // For example, in grid mode position 0 takes both spans and positions 1 and 2
                    // share the next row, while in list mode every position takes a whole row.
                    return if (position == 0 || !isGrid) {
                        2
                    } else {
                        1
                    }
                }
            }



            //顶部切换图片点击监听
            topButton = findViewById(R.id.banni_series_top_button)
            topButton.clickWithTrigger {
                setShowMode()
            }


        }

        //任务列表入口
        findViewById<View>(R.id.banni_classify_task).clickWithTrigger {
            startActivity(Intent(this, TaskListActivity::class.java))
        }

        //NIKE状态入口
        findViewById<View>(R.id.banni_classify_NIKE).clickWithTrigger {
            startActivity(Intent(this, NikeStatusActivity::class.java))
        }


    }

    private fun setShowMode() {
        // This toggles rather than sets, so each call flips between list and grid.
        isGrid = !isGrid
        if (isGrid) {
            topButton.setImageResource(R.mipmap.bot_change2_icon_nor)
        } else {
            topButton.setImageResource(R.mipmap.hot_icon_window_nor)
        }

        val adapter = recyclerView.adapter as BanniSeriesAdpter
        // isGrid is already flipped at this point, so the span lookup sees the new mode when the
        // adapter's rows are laid out again.
        adapter.setShowMode(isGrid)
    }


}
