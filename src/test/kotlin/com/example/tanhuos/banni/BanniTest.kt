package com.example.tanhuos.banni

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.monitoring.Session
import com.example.tanhuos.ui.banni.BanniClassifyActivity
import com.example.tanhuos.ui.banni.BanniSeriesActivity
import com.example.tanhuos.ui.banni.BanniTaskActivity
import com.example.tanhuos.ui.banni.NikeLoginActivity
import com.example.tanhuos.ui.banni.NikeStatusActivity
import com.example.tanhuos.ui.banni.TaskDetailActivity
import com.example.tanhuos.ui.banni.TaskListActivity
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BanniTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun RecyclerView.row(position: Int): View {
        Session.idleUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The view showing [text] in [root], e.g. an item of a bottom sheet. */
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun theClassifyListOpensASeriesOnceNikeIsSignedIn() {
        Session.login()
        val screen = Robolectric.buildActivity(BanniClassifyActivity::class.java).setup()
        val activity = screen.get()
        val list = activity.findViewById<RecyclerView>(R.id.banni_classify_recyclerview)
        Session.idleUntil { list.adapter!!.itemCount == 2 }
        assertEquals("Dunk Low", list.row(0).text(R.id.banni_classify_item_name))

        list.row(0).performClick()
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(NikeLoginActivity::class.java.name, login.component?.className)
        val signIn = Robolectric.buildActivity(NikeLoginActivity::class.java, login).setup().get()
        signIn.findViewById<EditText>(R.id.named_form_first).setText("runner@example.com")
        signIn.findViewById<View>(R.id.named_form_submit).performClick()
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast())
        assertFalse(signIn.isFinishing)
        signIn.findViewById<EditText>(R.id.named_form_second).setText("secret")
        Thread.sleep(650) // a second tap within 600 ms is dropped
        signIn.findViewById<View>(R.id.named_form_submit).performClick()
        assertTrue(signIn.isFinishing)

        screen.pause().resume() // back from the sign-in
        list.row(1).performClick()
        val series = shadowOf(activity).nextStartedActivity
        assertEquals(BanniSeriesActivity::class.java.name, series.component?.className)
        assertEquals("2", series.getStringExtra("series_id"))
        assertEquals("Air Jordan 1", series.getStringExtra("series_name"))
        val status = Robolectric.buildActivity(NikeStatusActivity::class.java).setup().get()
        assertEquals("已登录：runner@example.com", status.window.decorView.text(R.id.named_screen_content))
    }

    @Test
    fun aSeriesShowsItsItems() {
        Session.login()
        val intent = Intent(app, BanniSeriesActivity::class.java)
            .putExtra("series_id", "1").putExtra("series_name", "Dunk Low").putExtra("series_img", "")
        val activity = Robolectric.buildActivity(BanniSeriesActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.banni_series_recyclerview)
        Session.idleUntil { list.adapter!!.itemCount == 3 }
        assertEquals("Dunk Low系列", list.row(0).text(R.id.banni_series_top_title))
        val first = list.row(1)
        assertEquals("Nike Dunk Low 黑白熊猫", first.text(R.id.series_item_title))
        assertEquals("DD1391-100", first.text(R.id.series_item_code))
        assertEquals("¥799", first.text(R.id.series_item_price))

        // a new user holds one ticket, so buying opens the task screen
        first.findViewById<View>(R.id.series_item_buy).performClick()
        Session.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val task = shadowOf(activity).nextStartedActivity
        assertEquals(BanniTaskActivity::class.java.name, task.component?.className)
        assertEquals("b1", task.getStringExtra("bunny_id"))

        activity.findViewById<View>(R.id.banni_series_top_button).performClick()
        Session.idleUntil { list.adapter!!.getItemViewType(1) == 2 && list.row(1).findViewById<View>(R.id.series_grid_img) != null }
    }

    @Test
    fun aDeletedTaskIsGoneFromTheBackend() {
        val token = Session.login()
        Session.call("POST", "/bunny/task_list", FormBody.Builder().add("bunny_id", "b2").add("size", "42").build(), token)
        val activity = Robolectric.buildActivity(TaskListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.task_list_recyclerview)
        Session.idleUntil { list.adapter!!.itemCount == 1 }
        val row = list.row(0)
        assertEquals("Nike Dunk Low 灰雾", row.text(R.id.task_item_title))
        assertEquals("抢购中", row.text(R.id.task_item_status_text))

        row.findViewById<View>(R.id.sale_remind_item_view).performClick()
        assertEquals(TaskDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        row.findViewById<View>(R.id.task_item_delete).performClick()
        Session.idle()
        find(activity.window.decorView, "确定")!!.performClick()
        Session.idleUntil { list.adapter!!.itemCount == 0 }
        assertEquals(0, Session.json("/bunny/task_list", token).asJsonObject["data"].asJsonArray.size())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.task_list_nodata).visibility)
    }
}
