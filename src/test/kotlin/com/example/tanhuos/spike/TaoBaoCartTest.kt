package com.example.tanhuos.spike

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.ScreenKit.findText
import com.example.tanhuos.ScreenKit.texts
import com.example.tanhuos.ScreenKit.waitFor
import com.example.tanhuos.ui.taobao.TaoBaoCartActivity
import com.example.tanhuos.ui.taobao.TaoBaoSkipActivity
import com.example.tanhuos.utils.PreferencesUtil
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The timed skip's cart: select all, send to the countdown, delete. */
@RunWith(RobolectricTestRunner::class)
class TaoBaoCartTest {
    private val names = listOf("Dunk Low", "Samba OG", "9060")

    private fun open(): TaoBaoCartActivity {
        PreferencesUtil.saveValue("bp_cart", Gson().toJson(names.mapIndexed { i, name ->
            mapOf("img" to "", "name" to name, "desc" to "", "price" to "799", "sum" to "1", "itemId" to "60$i", "skuId" to "", "type" to "1")
        }))
        val cart = Robolectric.buildActivity(TaoBaoCartActivity::class.java, android.content.Intent().putExtra("type", "1")).setup().get()
        waitFor("the rows") { texts(cart.findViewById(R.id.taobao_cart_list)).containsAll(names) }
        return cart
    }

    private fun picked(cart: TaoBaoCartActivity): List<Boolean> {
        val list = cart.findViewById<RecyclerView>(R.id.taobao_cart_list)
        return (0 until list.childCount).map {
            shadowOf(list.getChildAt(it).findViewById<ImageView>(R.id.taobao_cart_item_select).drawable).createdFromResId == R.mipmap.icon_box_sel
        }
    }

    @Test
    fun selectAllSendsEveryRowToTheCountdown() {
        val cart = open()
        cart.findViewById<View>(R.id.taobao_cart_all).performClick()
        waitFor("every row picked") { picked(cart) == listOf(true, true, true) }
        cart.findViewById<View>(R.id.taobao_cart_skip).performClick()
        val next = shadowOf(cart).nextStartedActivity
        assertEquals(TaoBaoSkipActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("0", "1", "2"), Gson().fromJson(next.getStringExtra("selecteds"), List::class.java))
        val skip = Robolectric.buildActivity(TaoBaoSkipActivity::class.java, next).setup().get()
        val rows = skip.findViewById<RecyclerView>(R.id.taobao_skip_recyclerview)
        assertEquals(names.size + 1, rows.adapter!!.itemCount)
        rows.scrollToPosition(names.size)
        waitFor("the countdown's last row") { texts(rows).contains(names.last()) }
    }

    @Test
    fun deletingRemovesThePickedRows() {
        val cart = open()
        var row = findText(cart.findViewById(R.id.taobao_cart_list), "Samba OG") as View
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        waitFor("one row picked") { picked(cart) == listOf(false, true, false) }
        cart.findViewById<View>(R.id.taobao_cart_manage).performClick()
        cart.findViewById<View>(R.id.taobao_cart_delete).performClick()
        findText(cart.window.decorView, "确定")!!.performClick()
        waitFor("the row gone") { !texts(cart.findViewById(R.id.taobao_cart_list)).contains("Samba OG") }
        assertEquals(listOf("Dunk Low", "9060"), (Gson().fromJson(PreferencesUtil.getString("bp_cart"), List::class.java)).map { (it as Map<*, *>)["name"] })

        waitFor("the sheet closed") { findText(cart.window.decorView, "确定") == null }
        cart.findViewById<View>(R.id.taobao_cart_all).performClick()
        Thread.sleep(650)
        cart.findViewById<View>(R.id.taobao_cart_delete).performClick()
        findText(cart.window.decorView, "确定")!!.performClick()
        waitFor("an empty cart") { PreferencesUtil.getString("bp_cart") == "[]" }
        assertEquals(View.GONE, cart.findViewById<View>(R.id.taobao_cart_bottom).visibility)
        assertFalse(texts(cart.findViewById(R.id.taobao_cart_list)).contains("Dunk Low"))
    }
}
