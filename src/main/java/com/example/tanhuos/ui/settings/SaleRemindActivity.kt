package com.example.tanhuos.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.model.SaleRemindData
import com.example.tanhuos.api.model.SaleRemindItemData
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.google.gson.Gson

/**
 * The sale reminders the user booked, online or offline: those still to come above, the finished
 * ones below. Deleting a row (SalRemindAdapter) cancels its reminder.
 */
class SaleRemindActivity : BaseActivity() {

    private lateinit var onlineTab: TextView
    private lateinit var offlineTab: TextView
    private lateinit var finishedTitle: TextView
    private lateinit var emptyView: TextView
    private lateinit var unfinishedAdapter: SalRemindAdapter
    private lateinit var finishedAdapter: SalRemindAdapter
    private var remindData: SaleRemindData? = null
    private var isOnline = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sale_remind)
        onlineTab = findViewById(R.id.sale_remind_online)
        offlineTab = findViewById(R.id.sale_remind_offline)
        finishedTitle = findViewById(R.id.sale_remind_finished_title)
        emptyView = findViewById(R.id.sale_remind_empty)

        unfinishedAdapter = SalRemindAdapter(this, false)
        finishedAdapter = SalRemindAdapter(this, true)
        findViewById<RecyclerView>(R.id.sale_remind_unfinished_list).apply {
            layoutManager = LinearLayoutManager(this@SaleRemindActivity)
            adapter = unfinishedAdapter
        }
        findViewById<RecyclerView>(R.id.sale_remind_finished_list).apply {
            layoutManager = LinearLayoutManager(this@SaleRemindActivity)
            adapter = finishedAdapter
        }
        unfinishedAdapter.setEmptyLitener { showEmpty() }
        finishedAdapter.setEmptyLitener { showEmpty() }

        onlineTab.clickWithTrigger { selectTab(true) }
        offlineTab.clickWithTrigger { selectTab(false) }
        getData()
    }

    private fun getData() {
        HttpHelps.get().get_json("/calendar/focus").success {
            remindData = Gson().fromJson(it, SaleRemindData::class.java)
            selectTab(isOnline)
        }.setLifecycle(this)
    }

    private fun selectTab(online: Boolean) {
        isOnline = online
        onlineTab.setTextColor(getColor(if (online) R.color.RedColor else R.color.GraryTooHeavyColor))
        offlineTab.setTextColor(getColor(if (online) R.color.GraryTooHeavyColor else R.color.RedColor))
        val data = remindData ?: return
        val unfinished = if (online) data.onlie.unfinished else data.offline.unfinished
        val finished = if (online) data.onlie.finished else data.offline.finished
        // Gson gives ArrayLists; the adapters keep them, so a deleted row stays deleted here too.
        unfinishedAdapter.setData(unfinished as? ArrayList<SaleRemindItemData> ?: ArrayList(unfinished))
        finishedAdapter.setData(finished as? ArrayList<SaleRemindItemData> ?: ArrayList(finished))
        showEmpty()
    }

    private fun showEmpty() {
        finishedTitle.visibility = if (finishedAdapter.itemCount > 0) View.VISIBLE else View.GONE
        emptyView.visibility = if (unfinishedAdapter.itemCount + finishedAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }
}
