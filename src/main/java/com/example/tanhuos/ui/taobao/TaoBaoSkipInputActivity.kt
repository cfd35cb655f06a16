package com.example.tanhuos.ui.taobao

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import kotlin.jvm.internal.Ref

/**
 * Entry of the timed skip: a Taobao/Tmall link or token, or a JD link, opens the item's skip info
 * screen; the history rows open theirs. The "type" extra is the shop tab to start on.
 */
class TaoBaoSkipInputActivity : BaseActivity() {
    private lateinit var adapter: TaoBaoSkipInputAdpter
    private var type = "1"
    private val desDialogPlus = Ref.ObjectRef<DialogPlus?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taobao_input)
        setStatusBarColor()
        type = intent.getStringExtra("type") ?: "1"
        findViewById<TextView>(R.id.taobao_input_title).text = "定时跳转"
        adapter = TaoBaoSkipInputAdpter(this)
        val list = findViewById<RecyclerView>(R.id.taobao_input_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setPlatFormTypeListener { type = it }
        if (type != "1") adapter.setCopyString("", type)
        // Row 0 is the header's search with the typed text; other rows pass their item's link.
        adapter.setItemSkipListener { position, text, _ -> if (position == 0) search(text) else open(text) }
        findViewById<View>(R.id.taobao_input_cart).clickWithTrigger {
            startActivity(Intent(this, TaoBaoCartActivity::class.java).putExtra("type", if (type == "2") "2" else "1"))
        }
        findViewById<View>(R.id.taobao_input_help).clickWithTrigger { showDes() }
    }

    override fun onResume() {
        super.onResume()
        // A copied shop link fills the field and picks its shop.
        val copy = ToolUtil.getCopyString() ?: return
        TaoBaoLinkParser.copiedType(copy, type)?.let { adapter.setCopyString(copy, it) }
    }

    private fun search(text: String) {
        if (text.isBlank()) {
            ToolUtil.makeToast(this, if (type == "3") "请输入京东商品链接" else "请输入淘口令或商品链接").show()
            return
        }
        open(text)
    }

    private fun open(text: String) = TaoBaoLinkParser.open(this, text, type, TaoBaoSkipJDInfoActivity::class.java, TaoBaoSkipInfoActivity::class.java)

    private fun showDes() {
        val view = LayoutInflater.from(this).inflate(R.layout.taobao_skip_des_dialog, null, false)
        desDialogPlus.element = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(view))
            .setContentBackgroundResource(R.color.transparent)
            .create()
        view.findViewById<View>(R.id.taobao_skip_des_close).clickWithTrigger(TaoBaoSkipInputActivityDismissClick(desDialogPlus))
        desDialogPlus.element?.show()
    }
}
