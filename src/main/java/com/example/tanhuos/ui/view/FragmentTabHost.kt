@file:Suppress("DEPRECATION")

package com.example.tanhuos.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TabHost
import android.widget.TabWidget
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * A TabHost whose tabs are Fragments, with the API of androidx's FragmentTabHost (setup, addTab
 * with a Fragment class, currentTab, tabWidget, setOnTabChangedListener). Unlike that one, the
 * fragments' container may lie anywhere in the activity, not only inside the host (the main
 * screen keeps it above the tab bar), and a tab that is left is hidden rather than detached, so
 * each tab keeps its views and state.
 */
class FragmentTabHost : TabHost, TabHost.OnTabChangeListener {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private class TabInfo(val tag: String, val clss: Class<*>, val args: android.os.Bundle?) {
        var fragment: Fragment? = null
    }

    /**
     * TabHost wants a content view per tab; the fragments live elsewhere, so it is empty.
     */
    private class EmptyTabContent(private val context: Context) : TabContentFactory {
        override fun createTabContent(tag: String?): View = View(context)
    }

    private val tabs = ArrayList<TabInfo>()
    private var fragmentManager: FragmentManager? = null
    private var containerId = 0
    private var userListener: OnTabChangeListener? = null
    private var lastTab: TabInfo? = null
    private var attached = false

    init {
        super.setOnTabChangedListener(this)
    }

    /**
     * [containerId] is the FrameLayout the fragments go into. Without a TabWidget
     * (android:id/tabs) in the layout, the host builds one, tabs on top, with the container below
     * when the activity has none.
     */
    fun setup(context: Context, manager: FragmentManager, containerId: Int) {
        ensureHierarchy(context, containerId)
        super.setup()
        fragmentManager = manager
        this.containerId = containerId
        if (id == View.NO_ID) id = android.R.id.tabhost
    }

    private fun ensureHierarchy(context: Context, containerId: Int) {
        if (findViewById<View>(android.R.id.tabs) != null) return
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        column.addView(
            TabWidget(context).apply { id = android.R.id.tabs; orientation = LinearLayout.HORIZONTAL },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f)
        )
        column.addView(FrameLayout(context).apply { id = android.R.id.tabcontent }, LinearLayout.LayoutParams(0, 0, 0f))
        if (rootView.findViewById<View>(containerId) == null) {
            column.addView(
                FrameLayout(context).apply { id = containerId },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
            )
        }
    }

    override fun setOnTabChangedListener(l: OnTabChangeListener?) {
        userListener = l
    }

    fun addTab(tabSpec: TabSpec, clss: Class<*>, args: android.os.Bundle?) {
        tabSpec.setContent(EmptyTabContent(context))
        val info = TabInfo(tabSpec.tag, clss, args)
        val manager = fragmentManager
        if (attached && manager != null) {
            // A fragment restored for this tag stays hidden until its tab is chosen.
            info.fragment = manager.findFragmentByTag(info.tag)
            info.fragment?.takeIf { !it.isHidden }?.let { manager.beginTransaction().hide(it).commit() }
        }
        tabs.add(info)
        addTab(tabSpec)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val manager = fragmentManager ?: return
        val current = currentTabTag
        var ft: FragmentTransaction? = null
        for (tab in tabs) {
            tab.fragment = manager.findFragmentByTag(tab.tag)
            val fragment = tab.fragment ?: continue
            if (tab.tag == current) {
                lastTab = tab
            } else if (!fragment.isHidden) {
                ft = (ft ?: manager.beginTransaction()).hide(fragment)
            }
        }
        attached = true
        ft = doTabChanged(current, ft)
        if (ft != null) {
            ft.commit()
            manager.executePendingTransactions()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
    }

    override fun onTabChanged(tabId: String?) {
        if (attached) doTabChanged(tabId, null)?.commit()
        userListener?.onTabChanged(tabId)
    }

    private fun doTabChanged(tag: String?, transaction: FragmentTransaction?): FragmentTransaction? {
        val manager = fragmentManager ?: return transaction
        val newTab = tabs.firstOrNull { it.tag == tag }
        if (newTab == null || newTab === lastTab) return transaction
        val ft = transaction ?: manager.beginTransaction()
        lastTab?.fragment?.let { ft.hide(it) }
        val fragment = newTab.fragment
        if (fragment == null) {
            val created = manager.fragmentFactory.instantiate(context.classLoader, newTab.clss.name)
            created.arguments = newTab.args
            newTab.fragment = created
            ft.add(containerId, created, newTab.tag)
        } else {
            ft.show(fragment)
        }
        lastTab = newTab
        return ft
    }
}
