package com.example.tanhuos.deal

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.social.SocialSession
import com.example.tanhuos.social.findText
import com.example.tanhuos.social.galleryResult
import com.example.tanhuos.social.pictureFile
import com.example.tanhuos.social.showRow
import com.example.tanhuos.ui.deal.BrandCheckActivity
import com.example.tanhuos.ui.deal.CategoryCheckActivity
import com.example.tanhuos.ui.deal.DealListAdapter
import com.example.tanhuos.ui.deal.PublishDealActivity
import com.example.tanhuos.ui.social.HomeASocialIemView
import com.example.tanhuos.ui.social.SocialVIewActivity
import com.google.gson.JsonObject
import com.luck.picture.lib.config.PictureConfig
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PublishDealActivityTest {
    private lateinit var userId: String
    private val text = "测试闲置 " + (1000..9999).random()

    @Before
    fun setUp() {
        userId = SocialSession.login("1392000" + (1000..9999).random())
    }

    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))

    /** Fills the form as a person would: a picture, the text, a brand, a size and a price. */
    private fun fill(controller: ActivityController<PublishDealActivity>, steps: Int = 5) {
        val activity = controller.get()
        val shadow = shadowOf(activity)
        val list = activity.findViewById<RecyclerView>(R.id.note_image_list)
        if (steps >= 1) {
            // PictureSelector takes no second opening within 800 ms of real time.
            Thread.sleep(900)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val gallery = shadow.nextStartedActivityForResult
            assertEquals(PictureConfig.CHOOSE_REQUEST, gallery.requestCode)
            shadow.receiveResult(gallery.intent, Activity.RESULT_OK, galleryResult(pictureFile(activity, "deal.png")))
        }
        if (steps >= 2) activity.findViewById<EditText>(R.id.note_edit_view).setText(text)
        if (steps >= 3) {
            activity.findViewById<View>(R.id.brand_view).performClick()
            val brand = shadow.nextStartedActivityForResult
            assertEquals(BrandCheckActivity::class.java.name, brand.intent.component!!.className)
            shadow.receiveResult(brand.intent, Activity.RESULT_OK, Intent().putExtra("name", "Jordan").putExtra("id", "4"))
        }
        if (steps >= 4) {
            activity.findViewById<View>(R.id.size_view).performClick()
            val size = shadow.nextStartedActivityForResult
            assertEquals(CategoryCheckActivity::class.java.name, size.intent.component!!.className)
            assertEquals("4", size.intent.getStringExtra("brand_id"))
            shadow.receiveResult(size.intent, Activity.RESULT_OK, Intent().putExtra("classification_id", "1")
                .putExtra("category_id", "11").putStringArrayListExtra("size_list", arrayListOf("s42")).putExtra("name", "球鞋/篮球鞋/42"))
        }
        if (steps >= 5) {
            activity.findViewById<View>(R.id.price_view).performClick()
            val decor = activity.window.decorView
            listOf("1", "2", "0", "0").forEach { decor.findViewById<View>(resId(it)).performClick() }
            decor.findViewById<View>(R.id.pay_type_no).performClick()
            decor.findViewById<View>(R.id.price_commit_btn).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun resId(key: String) = when (key) {
        "0" -> R.id.key_bord_0; "1" -> R.id.key_bord_1; "2" -> R.id.key_bord_2; else -> error(key)
    }

    private fun myDeals() = SocialSession.get("/dynamics/release_trans?user_id=$userId").asJsonArray.map { it.asJsonObject }

    private fun postDeal(text: String, pictures: List<String> = listOf("t")): String = SocialSession.call("POST", "/dynamics/release_trans", mapOf(
        "text" to text, "price" to "300", "free_shipping" to false, "base_brand_id" to "1", "classification_id" to "2",
        "category_id" to "21", "size_list" to listOf("sM"), "currency_unit" to "CNY",
        "imgs" to pictures.map { mapOf("img_url" to "https://img.example/d/$it.jpg?w=100&h=100") })).asJsonObject["dynamic_id"].asString

    @Test
    fun publishesADealThatTheFeedLists() {
        val controller = Robolectric.buildActivity(PublishDealActivity::class.java).setup()
        fill(controller)
        val activity = controller.get()
        assertEquals("¥1200 包邮", activity.findViewById<TextView>(R.id.price_text_view).text.toString())
        assertEquals("Jordan", activity.findViewById<TextView>(R.id.brand_text_view).text.toString())
        activity.findViewById<View>(R.id.publish_note_btn).performClick()
        SocialSession.waitUntil("the deal to be published") { activity.isFinishing }

        val deal = myDeals().single { it["text"].asString == text }
        assertEquals("1200", deal["price"].asString)
        assertEquals("Jordan", deal["base_brand_name"].asString)
        assertEquals("s42", deal["size_list"].asJsonArray[0].asJsonObject["id"].asString)
        assertTrue(deal["free_shipping"].asBoolean)

        val feed = Robolectric.buildActivity(SocialVIewActivity::class.java).setup().get()
        val page = feed.listViews[0] as HomeASocialIemView
        SocialSession.waitUntil("the feed") { page.adapter.mList.any { it.asJsonObject["dynamic_id"].asString == deal["dynamic_id"].asString } }
    }

    @Test
    fun editsADeal() {
        val id = postDeal(text, listOf("a", "b", "c"))
        val activity = Robolectric.buildActivity(PublishDealActivity::class.java, Intent().putExtra("dynamic_id", id)).setup().get()
        val edit = activity.findViewById<EditText>(R.id.note_edit_view)
        SocialSession.waitUntil("the deal to load") { edit.text.toString() == text }
        assertEquals("保存", activity.findViewById<Button>(R.id.publish_note_btn).text.toString())
        assertEquals("Nike", activity.findViewById<TextView>(R.id.brand_text_view).text.toString())
        assertEquals("服饰/T恤/M", activity.findViewById<TextView>(R.id.size_text_view).text.toString())
        // Three pictures and the add tile take two rows.
        val pictures = activity.findViewById<RecyclerView>(R.id.note_image_list)
        SocialSession.waitUntil("the pictures") { pictures.findViewHolderForAdapterPosition(2) != null }
        assertNotNull("the add tile", pictures.findViewHolderForAdapterPosition(3))
        // A long-press drag of the first picture over the second and on over the third: the
        // steps that the touch helper hands to the screen, then the drop.
        val drag = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(pictures.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        val (a, b, c) = (0..2).map { pictures.findViewHolderForAdapterPosition(it)!! }
        drag.onMove(pictures, a, b)
        drag.onMove(pictures, a, c)
        // on screen the dragged picture has gone on to the third cell
        assertEquals(listOf(0, 1, 2), listOf(b, c, a).map { it.adapterPosition })
        drag.clearView(pictures, a)
        edit.setText("$text 降价")
        activity.findViewById<View>(R.id.publish_note_btn).performClick()
        SocialSession.waitUntil("the deal to be saved") { activity.isFinishing }
        val deal = SocialSession.get("/dynamics/release_trans?dynamic_id=$id").asJsonObject
        assertEquals("$text 降价", deal["text"].asString)
        assertEquals("300", deal["price"].asString)
        assertEquals(listOf("b", "c", "a"), deal["imgs"].asJsonArray.map { it.asJsonObject["img_url"].asString.substringAfterLast('/').substringBefore('.') })
    }

    @Test
    @Config(qualifiers = "w60dp-h1600dp-mdpi")
    fun aBannerAnsweringAfterTheDealsGoesAboveThem() {
        postDeal(text); postDeal("$text 2")
        val feed = Robolectric.buildActivity(SocialVIewActivity::class.java).setup().get()
        val page = feed.listViews[0] as HomeASocialIemView
        SocialSession.waitUntil("the feed") { page.adapter.mList.size >= 2 }
        // Deals laid out before the banner's answer, which waits on the main looper till it runs.
        val deals = DealListAdapter(feed, true)
        deals.setData(SocialSession.get("/dynamics/list/transaction?page_size=4").asJsonArray)
        page.listView.adapter = deals
        showRow(page.listView, 0)
        SocialSession.waitUntil("the banner") { deals.itemCount > deals.mList.size }
        // The first deal's row, now below the banner, opens that deal.
        showRow(page.listView, 0).performClick()
        assertEquals(deals.mList[0].asJsonObject["dynamic_id"].asString, shadowOf(feed).nextStartedActivityForResult.intent.getStringExtra("id"))
    }

    @Test
    @Config(qualifiers = "w60dp-h1600dp-mdpi")
    fun deletesOwnDealByLongPress() {
        val mine = listOf(postDeal(text), postDeal("$text 2"))
        val feed = Robolectric.buildActivity(SocialVIewActivity::class.java).setup().get()
        val page = feed.listViews[0] as HomeASocialIemView
        val ids = { page.adapter.mList.map { it.asJsonObject["dynamic_id"].asString } }
        SocialSession.waitUntil("the feed and its banner row") { ids().containsAll(mine) && page.adapter.itemCount > page.adapter.mList.size }
        // The first tab shuffles its deals; the first of the two that it lists has a row below it.
        val id = ids().first { it in mine }
        val index = ids().indexOf(id)
        showRow(page.listView, index).performLongClick()
        SocialSession.waitUntil { feed.window.decorView.findText("删除") != null }
        feed.window.decorView.findText("删除")!!.performClick()
        SocialSession.waitUntil("the deal to be deleted") { page.adapter.mList.none { it.asJsonObject["dynamic_id"].asString == id } }
        assertTrue(myDeals().none { it["dynamic_id"].asString == id })
        // Each row left, the last one too, opens its own deal.
        page.adapter.mList.forEachIndexed { i, deal ->
            showRow(page.listView, i).performClick()
            assertEquals(deal.asJsonObject["dynamic_id"].asString, shadowOf(feed).nextStartedActivityForResult.intent.getStringExtra("id"))
        }
    }

    @Test
    fun publishStaysOffUntilTheFormIsComplete() {
        val controller = Robolectric.buildActivity(PublishDealActivity::class.java).setup()
        val activity = controller.get()
        val button = activity.findViewById<Button>(R.id.publish_note_btn)
        for (steps in 0..4) {
            if (steps > 0) {
                val fresh = Robolectric.buildActivity(PublishDealActivity::class.java).setup()
                fill(fresh, steps)
                val b = fresh.get().findViewById<Button>(R.id.publish_note_btn)
                assertEquals("steps $steps", 0.5f, b.alpha)
                b.performClick()
                assertEquals(View.VISIBLE, b.visibility)
                assertFalse(fresh.get().isFinishing)
            }
        }
        assertEquals(0.5f, button.alpha)
        val full = Robolectric.buildActivity(PublishDealActivity::class.java).setup()
        fill(full)
        assertEquals(1.0f, full.get().findViewById<Button>(R.id.publish_note_btn).alpha)
        assertTrue(myDeals().none { it["text"].asString == text })
    }
}
