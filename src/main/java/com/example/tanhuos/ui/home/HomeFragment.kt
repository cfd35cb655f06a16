package com.example.tanhuos.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.base.BaseFragment
import com.example.tanhuos.ui.home.social.HomeSocialView
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage

/**
 * The home tab: two pages under the "首页" and "动态" labels, the feed (HomeHoldView) and the
 * social notes (HomeSocialView), which loads on its first showing.
 */
class HomeFragment : BaseFragment() {

    internal lateinit var holdView: HomeHoldView
    internal lateinit var socialView: HomeSocialView
    private lateinit var holdPage: View
    private lateinit var socialPage: View
    private lateinit var holdTab: TextView
    private lateinit var socialTab: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        holdPage = view.findViewById(R.id.home_hold_page)
        socialPage = view.findViewById(R.id.home_social_page)
        holdTab = view.findViewById(R.id.home_tab_hold)
        socialTab = view.findViewById(R.id.home_tab_social)
        holdView = HomeHoldView(holdPage, requireActivity() as AppCompatActivity)
        socialView = HomeSocialView(socialPage, requireActivity() as BaseActivity, this)
        holdTab.clickWithTrigger { showPage(false) }
        socialTab.clickWithTrigger { showPage(true) }
        return view
    }

    internal fun isSocialShown() = socialPage.visibility == View.VISIBLE

    private fun showPage(social: Boolean) {
        holdPage.visibility = if (social) View.GONE else View.VISIBLE
        socialPage.visibility = if (social) View.VISIBLE else View.GONE
        holdTab.setTextColor(requireContext().getColor(if (social) R.color.GraryTooHeavyColor else R.color.BlackColor))
        socialTab.setTextColor(requireContext().getColor(if (social) R.color.BlackColor else R.color.GraryTooHeavyColor))
        if (social) socialView.initShow()
    }

    override fun onResume() {
        super.onResume()
        // Brands followed elsewhere show when the page comes back.
        if (isSocialShown()) socialView.refreshBrand()
    }

    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    override fun onMessage(event: EventMessage) {
        // Registered in onCreate, so an event may come before the pages exist.
        if (!::holdView.isInitialized) return
        when (event.code) {
            // A tap on the home tab while it is current: back to the top, or refresh at the top.
            EventCode.HOME_TAB_CLICK -> if (event.data == "home") {
                if (isSocialShown()) socialView.refreshView.autoRefresh() else holdView.scrollTop()
            }
            // After publishing, the home tab shows the notes, refreshed.
            EventCode.CHANGE_TAN_HOME -> {
                showPage(true)
                socialView.refreshView.autoRefresh()
            }
            EventCode.SET_FILTER -> socialView.setFilterData(event.data as HashMap<String, Any>)
            else -> holdView.onMessage(event)
        }
    }
}
