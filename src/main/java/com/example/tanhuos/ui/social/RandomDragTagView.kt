/*
 * Provides a draggable tag label that sits on the photo area and writes its state back into the
 * shared JsonObject `data`: position, side, palette, width and deletion. Init reads or seeds that
 * state, styles product tags and computes a round delete target in screen pixels. A tap flips the
 * tag to the other side of its anchor dot. A drag moves it within a square as wide as the screen.
 * Releasing over the delete target removes the view and calls the registered listener.
 * onAttachedToWindow must run before a drag, since it finds the delete view.
 */
package com.example.tanhuos.ui.social

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.tanhuos.R
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonObject
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

@SuppressLint("ViewConstructor")
class RandomDragTagView(context: Context, private val data: JsonObject) :
    ConstraintLayout(context) {
    private lateinit var contentView: View
    private lateinit var redIconLeft: View
    private lateinit var redIconRight: View
    private lateinit var textView: TextView
    /**
     * Looked up from the grandparent on attach; while it is null, a drag never shows a target and
     * a release never deletes.
     */
    private var deleteView: View? = null
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP. While it is true, onTouchEvent consumes every
     * event, so no click fires mid-drag.
     */
    private var mStartDrag = false
    /**
     * Holds the initial margins, then is overwritten on each ACTION_DOWN with the current margins
     * as the drag origin.
     */
    private var mTop = 0f
    private var mLeft = 0f
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; moves are measured from here.
     */
    private var mPointX = 0f
    private var mPointY = 0f
    /**
     * The delete target is a circle in raw screen pixels: centre (deleteX, deleteY), radius
     * deleteR.
     */
    private var deleteX = 0f
    private var deleteY = 0f
    private var deleteR = 0f
    /**
     * Screen width, used as both the width and the height limit of the area the tag may occupy.
     */
    private var parentWidth = 0.0
    /**
     * Defaults to a no-op; it runs only after a successful delete.
     */
    private var onDeleteListener: () -> Unit = {}

    init {
        parentWidth = ToolUtil.mScreenWidth(context).toDouble()
        inflate(context, R.layout.random_drag_tag, this)
        redIconRight = findViewById(R.id.tag_red_icon_right)
        redIconLeft = findViewById(R.id.tag_red_icon_left)
        contentView = findViewById(R.id.tag_content)
        textView = findViewById(R.id.tag_name)
        // The name, type and direction keys must be present; read directly, a missing one makes
        // these calls fail.
        textView.text = data["name"].asString
        isClickable = true
        isFocusable = true
        isLongClickable = true
        // Only coor_x is checked, so coor_y is expected whenever coor_x exists.
        if (data.has("coor_x")) {
            mTop = data["coor_y"].asFloat
            mLeft = data["coor_x"].asFloat
        } else {
            // Default spot is 30% across and 50% down the square, e.g. left 324 and top 540 on a
            // 1080px-wide screen; it is stored back with direction "l".
            mTop = (parentWidth * 0.5).toFloat()
            mLeft = (parentWidth * 0.3).toFloat()
            data.addProperty("coor_x", mLeft)
            data.addProperty("coor_y", mTop)
            data.addProperty("direction", "l")
        }
        // For "r", the left dot is shown and the right one hidden; for "l", the inflated
        // visibility is kept.
        if (data["direction"].asString == "r") {
            redIconLeft.visibility = View.VISIBLE
            redIconRight.visibility = View.GONE
        }
        if (data["type"].asString == "product") {
            val brandIcon = findViewById<View>(R.id.tag_brand_icon)
            brandIcon.visibility = View.GONE
            val productIcon = findViewById<ImageView>(R.id.tag_product_icon)
            productIcon.visibility = View.VISIBLE
            contentView.setPadding(0, 0, ToolUtil.dip2px(8f), 0)
            val color: Int
            val resource: Int
            val iconResource: Int
            val textColor: Int
            // The palette index is saved in data so the tag keeps its colors when rebuilt from the
            // same object. Any value other than 1 to 4 falls to palette 5.
            if (data.has("color")) {
                color = data["color"].asInt
            } else {
                color = (1..5).random()
                data.addProperty("color", color )
            }
            when (color) {
                1 -> {
                    resource = R.drawable.tag_product_bg_1
                    iconResource = R.mipmap.radar_icon_pierce_nor1
                    textColor = R.color.tagColor1
                }
                2 -> {
                    resource = R.drawable.tag_product_bg_2
                    iconResource = R.mipmap.radar_icon_pierce_nor2
                    textColor = R.color.tagColor2
                }
                3 -> {
                    resource = R.drawable.tag_product_bg_3
                    iconResource = R.mipmap.radar_icon_pierce_nor3
                    textColor = R.color.tagColor3
                }
                4 -> {
                    resource = R.drawable.tag_product_bg_4
                    iconResource = R.mipmap.radar_icon_pierce_nor4
                    textColor = R.color.tagColor4
                }
                else -> {
                    resource = R.drawable.tag_product_bg_5
                    iconResource = R.mipmap.radar_icon_pierce_nor5
                    textColor = R.color.tagColor5
                }
            }
            contentView.background = context.getDrawable(resource)
            productIcon.setImageResource(iconResource)
            textView.setTextColor(context.getColor(textColor))
        }
        deleteX = (parentWidth / 2).toFloat()
        // Example: height 2340, width 1080, status bar 80 and dip2px(42f) = 126 gives 2340 -
        // (2340-1080-80)/2 - 126 = 1624.
        deleteY =
                (ToolUtil.mScreenHeight(context) - (ToolUtil.mScreenHeight(context) - parentWidth - ToolUtil.statusBarHeight(
                    context
                )) / 2 - (ToolUtil.dip2px(42f))).toFloat()
        deleteR = ToolUtil.dip2px(22f).toFloat()
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            // Position is expressed as start and top margins from the parent's top-left corner,
            // which every move and flip rewrites.
            marginStart = mLeft.toInt()
            topMargin = mTop.toInt()
            leftToLeft = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            width = LayoutParams.WRAP_CONTENT
            height = LayoutParams.WRAP_CONTENT
        }
        setOnClickListener {
            if (data["direction"].asString == "r") {
                // Flipping right to left shifts the tag back by its width less dip2px(12f), with a
                // floor of 1. E.g. margin 500, width 300, 36 gives 236.
                val toLeft =
                    max(1, (layoutParams as LayoutParams).marginStart - (width - ToolUtil.dip2px(12f)))
                if (toLeft > 0) {
                    (layoutParams as LayoutParams).marginStart = toLeft
                    // Reassigning the params requests a new layout; changing the fields alone
                    // would not move the view.
                    layoutParams = layoutParams
                    data.addProperty("coor_x", toLeft)
                    data.addProperty("direction", "l")
                    redIconLeft.visibility = GONE
                    redIconRight.visibility = View.VISIBLE
                }

            } else {
                // Flipping left to right shifts forward by the same amount, capped one pixel
                // inside the right edge. E.g. margin 200, width 300, 36 gives 464, under the cap
                // 1080-300-1=779.
                val toRight =
                    min(
                        (layoutParams as LayoutParams).marginStart + width - ToolUtil.dip2px(
                            12f
                        ),
                        (parentWidth - width).toInt() - 1
                    )
                if (toRight < parentWidth - width) {
                    (layoutParams as LayoutParams).marginStart = toRight
                    layoutParams = layoutParams
                    data.addProperty("coor_x", toRight)
                    data.addProperty("direction", "r")
                    redIconLeft.visibility = View.VISIBLE
                    redIconRight.visibility = GONE
                }

            }

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Requires the parent's parent to be a ViewGroup containing R.id.delete_view.
        deleteView = (parent.parent as ViewGroup).findViewById(R.id.delete_view)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Stores the measured width less dip2px(6f), refreshed on every size change.
        data.addProperty("width", w - ToolUtil.dip2px(6f))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    mStartDrag = true
                    mPointX = rawX
                    mPointY = rawY
                    mTop = (layoutParams as LayoutParams).topMargin.toFloat()
                    mLeft = (layoutParams as LayoutParams).marginStart.toFloat()
                    //不允许父容器拦截，因为系统父容器包括父容器的父容器都有touch事件
                    (parent.parent.parent).requestDisallowInterceptTouchEvent(true)
                    // Returning super's result keeps click handling alive, so a tap with no move
                    // still reaches the click listener on release.
                    return super.onTouchEvent(event)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Any move, however small, shows the delete target. That visibility is what
                    // ACTION_UP uses to tell a drag from a tap.
                    if (mStartDrag) {
                        deleteView?.visibility = View.VISIBLE
                        //处理拖动事件的逻辑
                        handleMoveEvent(this)
                    }

                }
                MotionEvent.ACTION_UP -> {
                    // After a drag, the release is tested against the delete target and consumed
                    // so no click fires. After a plain tap, the flag is cleared and super performs
                    // the click.
                    if (mStartDrag && deleteView?.visibility == View.VISIBLE) {
                        mStartDrag = false
                        isDelete(this)
                        deleteView?.visibility = View.INVISIBLE
                        return true
                    }
                    mStartDrag = false
                }
                else -> {}
            }
        }
        // Events other than down, move and up leave mStartDrag unchanged, so during a drag they
        // are consumed here too.
        if (!mStartDrag) {
            return super.onTouchEvent(event)
        }
        return true
    }

    /**
     * New margins are the drag origin plus the raw finger delta, clamped to 0..(parentWidth -
     * size) on each axis. E.g. origin 300, delta 900 and width 300 on a 1080 screen gives 780.
     */
    private fun handleMoveEvent(event: MotionEvent) {
        //移动的距离
        val deltaY = event.rawY - mPointY;
        val deltaX = event.rawX - mPointX;
        //移动之后控件的上边缘
        var scrollY = deltaY + mTop;
        val scrollX = deltaX + mLeft
        //最大范围校验
        scrollY = scrollY.coerceAtLeast(0f).coerceAtMost((parentWidth - height).toFloat())
        val scrollXMax = (parentWidth - width).toFloat()
        val scrollXLeft = scrollX.coerceAtLeast(0f).coerceAtMost(scrollXMax)
        (layoutParams as LayoutParams).marginStart = scrollXLeft.toInt()
        (layoutParams as LayoutParams).topMargin = scrollY.toInt()
        layoutParams = layoutParams
        data.addProperty("coor_x", scrollXLeft)
        data.addProperty("coor_y", scrollY)
    }

    /**
     * Deletes only when the release point is within deleteR of the target centre. E.g. an offset
     * of (10, 20) gives about 22.4, inside a radius of 66.
     */
    private fun isDelete(event: MotionEvent) {
        val distanceX = abs(event.rawX - deleteX)
        val distanceY = abs(event.rawY - deleteY)
        if (sqrt(distanceX.toDouble().pow(2.0) + distanceY.toDouble().pow(2.0)) <= deleteR) {
            // The delete flag is written before removal so anyone reading data sees the tag as
            // deleted.
            data.addProperty("delete", true)
            (parent as ViewGroup).removeView(this)
            onDeleteListener.invoke()
        }
    }

    /**
     * Expects x at index 0 and y at index 1. It updates only these fields and data; the layout
     * margins are left as they are.
     */
    fun initPosition(p: List<Int>) {
        mTop = p[1].toFloat()
        mLeft = p[0].toFloat()
        data.addProperty("coor_x", mLeft)
        data.addProperty("coor_y", mTop)
        data.addProperty("direction", "l")
    }

    /**
     * Replaces any earlier callback; only one listener is kept.
     */
    fun registerListener(cb: () -> Unit) {
        onDeleteListener = cb
    }
}
