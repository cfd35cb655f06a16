/*
 * Builds a DialogPlus around the caller's content view once, at construction. show and dismiss
 * forward to that dialog. The isShow flag is separate from the dialog's state and changes only
 * through setShow.
 */
package com.example.tanhuos.ui.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.example.tanhuos.R
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

/**
 * Wraps contentView in a DialogPlus with a transparent background. outDismiss decides whether the dialog
 * is cancelable.
 */
class WindowPopup(private val activity: Activity, contentView: View, outDismiss: Boolean = true) {
    //设置背景 的 渐变颜色
    private val shadowMax = 160


    /**
     * Created once in init.
     */
    private var dialog: DialogPlus
    /**
     * Not updated by show or dismiss, so callers keep it in step through setShow.
     */
    private var isShow = false
    private var isoutDismiss = false
    /**
     * Starts at 0.
     */
    private var contentLayoutHeight = 0


    init {
        this.isoutDismiss = outDismiss
        dialog = DialogPlus.newDialog(activity)
                .setContentHolder(ViewHolder(contentView))
                .setContentBackgroundResource(R.color.transparent)
                .setCancelable(outDismiss)
                .create()
    }

    fun isShow(): Boolean {
        return isShow
    }

    fun setShow(isShow: Boolean) {
        this.isShow = isShow
    }

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    private fun setShadow() {
    }

    /**
     * Returns a FrameLayout that fills its parent.
     */
    private fun initViewGroup(): FrameLayout {
        val layout = FrameLayout(activity)
        layout.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return layout
    }

    /**
     * Returns a vertical LinearLayout that fills the width, wraps its height and sits at the
     * bottom with no margin. It starts invisible.
     */
    private fun initContentGroup(): LinearLayout {
        val layout = LinearLayout(activity)
        val contentParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        contentParams.gravity = Gravity.BOTTOM
        contentParams.bottomMargin = 0
        layout.visibility = View.INVISIBLE
        layout.setLayoutParams(contentParams)
        layout.orientation = LinearLayout.VERTICAL
        return layout
    }

    private fun startAnimator(enterType: Boolean, listener: Any? = null) {
    }

}
