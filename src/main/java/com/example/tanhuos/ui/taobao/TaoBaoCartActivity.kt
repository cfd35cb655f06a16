package com.example.tanhuos.ui.taobao

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.SkipUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import kotlin.jvm.internal.Ref

/**
 * The timed skip's cart, kept as JSON under "bp_cart": rows are picked (or all at once) and
 * counted, removed in manage mode, or sent together to the countdown as indices ("selecteds").
 */
class TaoBaoCartActivity : BaseActivity() {
    var list: MutableList<MutableMap<String, Any>> = mutableListOf()
    /** Picked rows as position strings, as the adapter marks them. */
    val selecteds: MutableList<String> = mutableListOf()
    lateinit var adapter: TaoBaoCartAdpter
    private var type = "1"
    private var isManage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taobao_cart)
        setStatusBarColor()
        type = intent.getStringExtra("type") ?: "1"
        // The adapter keeps lists of its own: refreshList and refrenSelecteds copy into them.
        adapter = TaoBaoCartAdpter(type, mutableListOf(), mutableListOf(), this)
        val listView = findViewById<RecyclerView>(R.id.taobao_cart_list)
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        adapter.setOnItemClick(object : TaoBaoCartAdpter.OnItemClickListener {
            override fun OnItemClick(view: View, position: Int, select: Boolean) {
                if (select) {
                    if (!selecteds.remove(position.toString())) selecteds.add(position.toString())
                    adapter.refrenSelecteds(selecteds)
                    checkAll()
                } else {
                    val itemId = "${list[position]["itemId"]}"
                    SkipUtil.skip("3", listOf("taobao://item.taobao.com/item.htm?id=$itemId", "https://item.taobao.com/item.htm?id=$itemId"), this@TaoBaoCartActivity)
                }
            }
        })
        findViewById<View>(R.id.taobao_cart_all).clickWithTrigger {
            val all = list.indices.map { it.toString() }
            val next = if (selecteds.size == list.size) emptyList() else all
            selecteds.clear()
            selecteds.addAll(next)
            adapter.refrenSelecteds(selecteds)
            checkAll()
        }
        val manage = findViewById<TextView>(R.id.taobao_cart_manage)
        manage.clickWithTrigger {
            isManage = !isManage
            manage.text = if (isManage) "完成" else "管理"
            findViewById<View>(R.id.taobao_cart_delete).visibility = if (isManage) View.VISIBLE else View.GONE
            findViewById<View>(R.id.taobao_cart_skip).visibility = if (isManage) View.GONE else View.VISIBLE
        }
        findViewById<View>(R.id.taobao_cart_skip).clickWithTrigger {
            if (selecteds.isEmpty()) {
                ToolUtil.makeToast(this, "请选择商品").show()
            } else {
                val intent = Intent(this, TaoBaoSkipActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("selecteds", Gson().toJson(selecteds.sortedBy { it.toInt() }))
                startActivity(intent)
            }
        }
        findViewById<View>(R.id.taobao_cart_help).clickWithTrigger { showPopView() }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResume() {
        super.onResume()
        // Counts may have changed elsewhere, so the cart is read again and the picks start over.
        list = Gson().fromJson(PreferencesUtil.getString("bp_cart", "[]"), List::class.java).toMutableList() as MutableList<MutableMap<String, Any>>
        selecteds.clear()
        adapter.refreshList(list)
        adapter.refrenSelecteds(selecteds)
        checkAll()
        val taobaoCartBottom = Ref.ObjectRef<LinearLayout>().apply { element = findViewById(R.id.taobao_cart_bottom) }
        val taobaoCartManage = Ref.ObjectRef<TextView>().apply { element = findViewById(R.id.taobao_cart_manage) }
        taobaoCartBottom.element.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        taobaoCartManage.element.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.taobao_cart_delete).clickWithTrigger(TaoBaoCartActivityOnResume5(this, taobaoCartBottom, taobaoCartManage))
    }

    /** Marks the select-all box when every row is picked. */
    fun checkAll() {
        findViewById<ImageView>(R.id.taobao_cart_all_img).setImageResource(
            if (list.isNotEmpty() && selecteds.size == list.size) R.mipmap.icon_box_sel else R.mipmap.icon_box_nor
        )
    }

    private fun showPopView() {
        val view = LayoutInflater.from(this).inflate(R.layout.taobao_cart_pop, null, false)
        val dialog = Ref.ObjectRef<DialogPlus>()
        dialog.element = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(view))
            .setContentBackgroundResource(R.color.transparent)
            .create()
        view.findViewById<LinearLayout>(R.id.taobao_cart_pop_content).clickWithTrigger(TaoBaoCartActivityShowPopView1)
        view.findViewById<View>(R.id.taobao_cart_pop_close).clickWithTrigger(TaoBaoCartActivityShowPopView4(dialog))
        dialog.element.show()
    }
}
