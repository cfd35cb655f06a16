package com.example.tanhuos.ui.taobao

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil

/**
 * Entry of the restock monitoring: a Taobao/Tmall link or token, or a JD link, opens the item's
 * info screen, from where its monitoring is set up.
 */
class TaoBaoInputActivity : BaseActivity() {
    private lateinit var adapter: TaoBaoInputAdpter
    private var type = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taobao_input)
        setStatusBarColor()
        findViewById<TextView>(R.id.taobao_input_title).text = "补货监控"
        findViewById<View>(R.id.taobao_input_cart).visibility = View.GONE
        findViewById<View>(R.id.taobao_input_help).visibility = View.GONE
        adapter = TaoBaoInputAdpter(this)
        val list = findViewById<RecyclerView>(R.id.taobao_input_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setPlatFormTypeListener { type = it }
        // The header's search passes -1 with the typed text and its shop; rows pass their link.
        adapter.setItemSkipListener { position, text, platform ->
            if (position == -1 && text.isBlank()) {
                ToolUtil.makeToast(this, if (platform == "3") "请输入京东商品链接" else "请输入淘口令或商品链接").show()
            } else {
                open(text)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val copy = ToolUtil.getCopyString() ?: return
        TaoBaoLinkParser.copiedType(copy, type)?.let { adapter.setCopyString(copy, it) }
    }

    private fun open(text: String) = TaoBaoLinkParser.open(this, text, type, TaoBaoJDInfoActivity::class.java, TaoBaoInfoActivity::class.java)
}
