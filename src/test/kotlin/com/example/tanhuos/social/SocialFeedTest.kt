package com.example.tanhuos.social

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.TestBackend
import com.example.tanhuos.ui.social.CropImageView
import com.example.tanhuos.ui.social.HomeASocialIemView
import com.example.tanhuos.ui.social.PublishNoteActivity
import com.example.tanhuos.ui.social.PublishPhotoActivity
import com.example.tanhuos.ui.social.SocialVIewActivity
import com.example.tanhuos.ui.social.TagSearchActivity
import com.google.gson.JsonParser
import com.luck.picture.lib.config.PictureConfig
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SocialFeedTest {
    private lateinit var userId: String

    @Before
    fun setUp() {
        userId = SocialSession.login("1393000" + (1000..9999).random())
    }

    private fun postDeal(text: String): String = SocialSession.call("POST", "/dynamics/release_trans", mapOf(
        "text" to text, "price" to "100", "base_brand_id" to "2", "classification_id" to "1", "category_id" to "12",
        "size_list" to listOf("s43"), "currency_unit" to "CNY", "imgs" to listOf(mapOf("img_url" to "https://img.example/d/x.jpg"))
    )).asJsonObject["dynamic_id"].asString

    private fun ids(page: HomeASocialIemView) = page.adapter.mList.map { it.asJsonObject["dynamic_id"].asString }

    @Test
    fun feedIsPagedAndRefreshed() {
        repeat(22) { postDeal("分页 $it") }
        val total = SocialSession.get("/dynamics/list/transaction?page_size=500").asJsonArray.size()
        val activity = Robolectric.buildActivity(SocialVIewActivity::class.java).setup().get()
        val page = activity.listViews[0] as HomeASocialIemView
        SocialSession.waitUntil { page.adapter.mList.size == 20 }
        SocialSession.waitUntil("the classification pages") { activity.listViews.size == 3 }

        activity.refreshView.autoLoadMore()
        SocialSession.waitUntil("the second page") { page.adapter.mList.size == minOf(total, 40) }
        assertEquals(page.adapter.mList.size, ids(page).toSet().size)

        val newest = postDeal("刷新后可见")
        // The footer's finish takes a while before the layout takes a refresh.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        activity.refreshView.autoRefresh()
        SocialSession.waitUntil("the refresh") { page.adapter.mList.size == 20 && newest in ids(page) }
    }

    @Test
    fun theFilterNarrowsThePageShowing() {
        val feed = Robolectric.buildActivity(SocialVIewActivity::class.java).setup().get()
        val page = feed.listViews[0] as HomeASocialIemView
        SocialSession.waitUntil { page.adapter.mList.isNotEmpty() }
        feed.findViewById<View>(R.id.social_filter_btn).performClick()
        val intent = shadowOf(feed).nextStartedActivity
        val screen = Robolectric.buildActivity(com.example.tanhuos.ui.home.social.ScreenActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.screen_list)
        SocialSession.waitUntil("the filter groups") { list.adapter?.itemCount == 3 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.screen_min_price).setText("1000")
        screen.findViewById<View>(R.id.screen_confirm).performClick()
        assertTrue(screen.isFinishing)
        SocialSession.waitUntil("the filtered page") {
            page.mParams["min_price"] == "1000" && page.adapter.mList.isNotEmpty() &&
                page.adapter.mList.all { it.asJsonObject["price"].asDouble >= 1000 }
        }
        assertEquals(true, page.mParams["has"])
    }

    @Test
    @Config(qualifiers = "w60dp-h1600dp-mdpi")
    fun reportAndShieldAnotherUsersDeal() {
        val theirDeals = SocialSession.get("/dynamics/release_trans?user_id=10002").asJsonArray.map { it.asJsonObject["dynamic_id"].asString }
        val activity = Robolectric.buildActivity(SocialVIewActivity::class.java).setup().get()
        val page = activity.listViews[0] as HomeASocialIemView
        SocialSession.waitUntil("the deals and the banner row") { theirDeals.all { it in ids(page) } && page.adapter.itemCount > page.adapter.mList.size }
        // The first tab shuffles its deals; the first of their two that it lists has a row below it.
        val theirs = ids(page).first { it in theirDeals }
        showRow(page.listView, ids(page).indexOf(theirs)).performLongClick()
        SocialSession.waitUntil { activity.window.decorView.findText("举报") != null }
        activity.window.decorView.findText("举报")!!.performClick()
        SocialSession.waitUntil { activity.window.decorView.findViewById<View>(R.id.report_box_1) != null }
        val decor = activity.window.decorView
        decor.findViewById<CheckBox>(R.id.report_box_1).isChecked = true
        decor.findViewById<CheckBox>(R.id.no_interested).isChecked = true
        decor.findViewById<View>(R.id.dialog_commit).performClick()
        SocialSession.waitUntil("the report and the shield") { ShadowToast.getTextOfLatestToast() == "已经收到反馈ok" && theirs !in ids(page) }
        val listed = SocialSession.get("/dynamics/list/transaction?page_size=500").asJsonArray.map { it.asJsonObject["dynamic_id"].asString }
        assertTrue(theirs !in listed)
        // Each row left, the last one too, opens its own deal.
        page.adapter.mList.forEachIndexed { i, deal ->
            showRow(page.listView, i).performClick()
            assertEquals(deal.asJsonObject["dynamic_id"].asString, shadowOf(activity).nextStartedActivityForResult.intent.getStringExtra("id"))
        }
    }

    @Test
    fun tagSearchListsTheBackendsBrands() {
        val activity = Robolectric.buildActivity(TagSearchActivity::class.java).setup().get()
        // This month's releases head the hot products, each once, also after a search is cleared.
        val products = activity.findViewById<RecyclerView>(R.id.tag_product_list)
        val now = Calendar.getInstance()
        val month = SocialSession.get("/calendar/list?year=${now.get(Calendar.YEAR)}&month=${now.get(Calendar.MONTH) + 1}").asJsonArray
            .sumOf { day -> day.asJsonObject.entrySet().sumOf { it.value.asJsonArray.size() } }
        val releases = { products.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<LinearLayout>(R.id.month_group)?.childCount ?: 0 }
        SocialSession.waitUntil("the releases and the hot products") { releases() > 0 && products.findViewHolderForAdapterPosition(1) != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(month, releases())
        activity.searchEdit.setText("nike")
        activity.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        SocialSession.waitUntil { products.findViewHolderForAdapterPosition(0)?.itemViewType == 1 }
        activity.searchEdit.setText("")
        SocialSession.waitUntil("the releases back") { products.findViewHolderForAdapterPosition(0)?.itemViewType == 0 }
        assertEquals(month, releases())

        activity.searchEdit.setText("nike")
        activity.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val brands = activity.findViewById<RecyclerView>(R.id.tag_brand_list)
        SocialSession.waitUntil { brands.visibility == View.VISIBLE && brands.adapter!!.itemCount == 1 }
        SocialSession.waitUntil { products.adapter!!.itemCount == 2 }
        SocialSession.waitUntil { brands.findViewHolderForAdapterPosition(0) != null }
        brands.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.brand_item_container).performClick()
        val shadow = shadowOf(activity)
        assertEquals(1027, shadow.resultCode)
        assertEquals("1", shadow.resultIntent.getStringExtra("id"))
        assertEquals("Nike", shadow.resultIntent.getStringExtra("name"))
        assertEquals("brand", shadow.resultIntent.getStringExtra("type"))
        // Clearing the search in the product list brings its header back.
        activity.productListAdapter.clearSearch()
        assertEquals(0, activity.productListAdapter.getItemViewType(0))
    }

    @Test
    fun publishesANoteWithAPhotoAndATag() {
        val text = "上脚笔记 " + (1000..9999).random()
        val photo = Robolectric.buildActivity(PublishPhotoActivity::class.java).setup().get()
        val shadow = shadowOf(photo)
        val gallery = shadow.nextStartedActivityForResult
        assertEquals(PictureConfig.CHOOSE_REQUEST, gallery.requestCode)
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, galleryResult(pictureFile(photo, "note.png")))
        // The crop view keeps a finger's gesture from its first touch on.
        val crop = photo.findViewById<FrameLayout>(R.id.photo_crop_container).getChildAt(0) as CropImageView
        assertTrue(crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0)))
        photo.findViewById<View>(R.id.photo_next).performClick()
        SocialSession.waitUntil { photo.bannerAdapter != null }

        photo.findViewById<View>(R.id.photo_tag_btn).performClick()
        val search = shadow.nextStartedActivityForResult
        assertEquals(TagSearchActivity::class.java.name, search.intent.component!!.className)
        shadow.receiveResult(search.intent, 1027, Intent().putExtra("id", "101").putExtra("name", "Nike Dunk Low 黑白熊猫").putExtra("type", "product"))
        SocialSession.waitUntil("the tag on the photo") { photo.window.decorView.findText("Nike Dunk Low 黑白熊猫") != null }
        SocialSession.waitUntil { !photo.isFinishing && photo.findViewById<View>(R.id.photo_next).isEnabled }
        Thread.sleep(650) // the button takes one tap in 600 ms
        shadow.clearNextStartedActivities()
        photo.findViewById<View>(R.id.photo_next).performClick()

        val next = shadow.nextStartedActivity
        assertEquals(PublishNoteActivity::class.java.name, next.component!!.className)
        val pics = JsonParser.parseString(next.getStringExtra("pic_data")).asJsonArray
        assertEquals("101", pics[0].asJsonObject["marks"].asJsonArray[0].asJsonObject["id"].asString)

        val note = Robolectric.buildActivity(PublishNoteActivity::class.java, next).setup().get()
        note.findViewById<EditText>(R.id.note_edit_view).setText(text)
        note.findViewById<View>(R.id.publish_note_btn).performClick()
        SocialSession.waitUntil("the note to be published") { note.isFinishing }

        val mine = SocialSession.get("/dynamics/notes?user_id=$userId").asJsonArray.map { it.asJsonObject }
        val published = mine.single { it["text"].asString == text }
        val image = published["imgs"].asJsonArray[0].asJsonObject
        assertEquals("101", image["marks"].asJsonArray[0].asJsonObject["id"].asString)
        val key = image["img_url"].asString.substringAfter("static.notes.example/")
        assertNotNull("the photo was uploaded", TestBackend.server.storedObject(key))
        assertTrue(SocialSession.get("/dynamics/recent").asJsonArray.any { it.asJsonObject["text"].asString == text })
    }
}
