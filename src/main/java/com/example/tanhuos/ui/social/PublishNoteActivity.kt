/*
 * Drives a screen for writing a new image note or editing an existing one: a three-column image
 * grid, a text editor with a live character count, and a publish or save button. Images arrive as
 * JSON from the launching intent, from a server fetch when a dynamic_id is given, or from a later
 * result with request code 2011. Long-press drags reorder the grid on screen, and the backing list
 * is rearranged once when the drag ends. On publish, new images get upload names and URLs, their
 * mark coordinates are scaled by the screen width, and the body and upload list go to the
 * application object. The screen closes when a FINISHED_PUBLISH event arrives.
 */
package com.example.tanhuos.ui.social

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.tanhuos.MainApplication
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventBusUtils
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class PublishNoteActivity : BaseActivity() {
    /**
     * Image JSON objects in grid order, passed to PicMgrAdapter; each change to this list is
     * followed by a notify call on the adapter.
     */
    private val listData = ArrayList<JsonElement>()
    private var markNumber = 0

    private lateinit var editView: EditText
    private lateinit var wordNumberView: TextView
    private lateinit var listView: RecyclerView
    private lateinit var publishBtn: Button

    /**
     * Request body: initEditView sets dynamic_id and text in edit mode, and uploadOss sets text
     * and imgs just before handing it off.
     */
    private var postData = HashMap<String, Any>()
    /**
     * Stays empty for a new note; onCreate sets it from the intent in edit mode.
     */
    private var dynamic_id = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_note)
        publishBtn = findViewById(R.id.publish_note_btn)
        listView = findViewById(R.id.note_image_list)
        listView.layoutManager = GridLayoutManager(this, 3)
        // Each cell gets a third of the screen width to match the three-column grid.
        val picAdapter = PicMgrAdapter(this, listData, ToolUtil.mScreenWidth(this) / 3)
        listView.adapter = picAdapter

        // pic_data is a JSON array string; its items are appended in order.
        intent.getStringExtra("pic_data")?.let {
            val list = Gson().fromJson(it, JsonArray::class.java)
            listData.addAll(list)
            picAdapter.notifyDataSetChanged()
        }
        initDrag()


        editView = findViewById(R.id.note_edit_view)
        wordNumberView = findViewById(R.id.note_word_number)
        editView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length against 300, such as "12/300". On empty
                // text it is hidden and the button dims to half alpha, while the click handler in
                // initEvent checks for empty text on its own.
                wordNumberView.text = "${editView.text.length}/300"
                if (editView.text.isNotEmpty()) {
                    wordNumberView.visibility = View.VISIBLE
                    publishBtn.alpha = 1.0f
                } else {
                    wordNumberView.visibility = View.GONE
                    publishBtn.alpha = 0.5f
                }
            }
        })

        // In edit mode the click handler is installed only in initEditView, after the note loads,
        // so publishing cannot start before the existing images are in listData.
        val dynamic_id: String? = intent.getStringExtra("dynamic_id")
        if (dynamic_id != null) {
            this.dynamic_id = dynamic_id
            findViewById<Button>(R.id.publish_note_btn).text = "保存"
            findViewById<TextView>(R.id.title_view).text = "编辑笔记"
            publishBtn.alpha = 1.0f
            HttpHelps.get()
                .getJsonObject("/dynamics/notes", hashMapOf("dynamic_id" to dynamic_id))
                ?.success { it ->
                    initEditView(it["data"].asJsonObject["result"].asJsonObject)
                }
        } else {
            initEvent()
        }

        // A noteContent extra restores earlier draft text; setText fires the watcher, so the
        // counter and button alpha update too.
        val back = intent.getStringExtra("noteContent")
        if (back != null) {
            editView.setText(back)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initEvent() {
        publishBtn.clickWithTrigger {

            // Empty text does nothing. Otherwise the hand-off starts, a commit event is broadcast,
            // and the button becomes INVISIBLE so it takes no further clicks while the progress
            // views show.
            if (editView.text.isNotEmpty()) {
                uploadOss()
                EventBusUtils.post(EventCode.PUBLISH_NOTE_COMMIT)
                it.visibility = View.INVISIBLE
                findViewById<View>(R.id.publish_progress).visibility = View.VISIBLE
                findViewById<View>(R.id.loading_view).visibility = View.VISIBLE
            }
        }
    }

    private fun initEditView(result: JsonObject) {

        // Existing images already have server URLs, so each gets an img_id flag set to true;
        // uploadOss then keeps their img_url and marks as they are and leaves them out of the
        // upload list.
        postData["dynamic_id"] = dynamic_id
        postData["text"] = result["text"].asString
        val imgs = result["imgs"].asJsonArray
        for (img in imgs) {
            img.asJsonObject.addProperty("img_id", true)
            listData.add(img)
        }
        listView.adapter?.notifyDataSetChanged()
        // setText fires the watcher, so the counter appears and the button alpha updates for the
        // loaded text.
        editView.setText(result["text"].asString)
        initEvent()
    }

    private fun initDrag() {
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            // -1 means no drag is in progress; clearView resets both positions to -1 after every
            // drag.
            var fromPosition = -1
            var toPosition = -1

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder)
                    : Int {
                // Items of view type 0 get no flags, so they cannot be dragged or swiped.
                return if (viewHolder.itemViewType == 0) {
                    0
                } else {
                    // A grid allows drags in all four directions and a linear list only up and
                    // down; swiping is always off.
                    val dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                    } else if (recyclerView.layoutManager is LinearLayoutManager) {
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    } else {
                        0
                    }
                    val swipeFlags = 0
                    ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
                }
            }


            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Dropping onto an item of view type 0 is refused, so other items can never take
                // its place.
                return if (target.itemViewType == 0) {
                    false
                } else {
                    // Keep the position where the drag started so the data moves only once, in clearView
                    if (fromPosition == -1) {
                        fromPosition = viewHolder.adapterPosition
                    }
                    toPosition = target.adapterPosition
                    // Only the adapter hears about each step; listData stays unchanged until
                    // clearView. For example, dragging A from position 0 past B to position 2
                    // leaves fromPosition 0 and toPosition 2, and clearView turns [A,B,C] into
                    // [B,C,A].
                    listView.adapter?.notifyItemMoved(viewHolder.adapterPosition, toPosition)
                    true
                }
            }

            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                if (fromPosition != -1 && toPosition != -1) {
                    val item = listData.removeAt(fromPosition)
                    listData.add(toPosition, item)
                }
                fromPosition = -1
                toPosition = -1
                // A full refresh brings the adapter back in line with listData after the animated
                // moves.
                listView.adapter?.notifyDataSetChanged()

            }
        })
        itemTouchHelper.attachToRecyclerView(listView)
    }

    private fun uploadOss() {
        // The user id plus the current time in milliseconds makes names differ between publishes;
        // the new image at index 3 becomes dynamic/<user>_<millis>_3.png.
        val namePrefix = PreferencesUtil.getString("user_id") + "_" + System.currentTimeMillis()
        val updata = ArrayList<Any>()
        listData.withIndex().forEach { item ->
            if (!item.value.asJsonObject.has("img_id")) {
                val image_name = "dynamic/${namePrefix}_${item.index}.png"
                // http_uri is written into listData because the second loop reads it; each upload
                // entry pairs the local crop_uri path with the remote name.
                listData[item.index].asJsonObject.addProperty("http_uri", "http://static.notes.example/$image_name")
                updata.add(hashMapOf("path" to item.value.asJsonObject["crop_uri"].asString, "filePath" to image_name))
            }
        }

        postData["text"] = editView.text.toString()
        val images = ArrayList<Any>()
        val width = ToolUtil.mScreenWidth(this).toDouble()
        val tagList = JsonArray()
        // Flagged images pass img_url and marks through unchanged; only new images have their
        // marks converted and collected as tags.
        listData.forEach {
            if (it.asJsonObject.has("img_id")) {
                val image = HashMap<String, Any>()
                image["img_url"] = it.asJsonObject["img_url"].asString
                image["marks"] = it.asJsonObject["marks"].asJsonArray
                images.add(image)
            } else {
                val image = HashMap<String, Any>()
                image["img_url"] = it.asJsonObject["http_uri"].asString
                val marks = ArrayList<Any>()
                it.asJsonObject["marks"].asJsonArray.forEach { mark ->
                    // Mark coordinates are sent as fractions of the screen width
                    val m = HashMap<String, Any>()
                    m["id"] = mark.asJsonObject["id"].asString
                    m["type"] = mark.asJsonObject["type"].asString
                    m["direction"] = mark.asJsonObject["direction"].asString
                    // With a screen width of 1080, a coor_y of 540 is sent as 0.5. For direction
                    // "l", coor_x has the mark's width added first, so coor_x 300 with width 120
                    // gives 420/1080, about 0.389. Other directions add 6 dp in pixels instead.
                    m["coor_y"] = mark.asJsonObject["coor_y"].asFloat / width
                    if (mark.asJsonObject["direction"].asString == "l") {
                        m["coor_x"] = (mark.asJsonObject["coor_x"].asFloat + mark.asJsonObject["width"].asFloat) / width
                    } else {
                        m["coor_x"] = (mark.asJsonObject["coor_x"].asFloat + ToolUtil.dip2px(6.0f)) / width
                    }
                    // Only marks on new images add their id, type and name to the tag list saved
                    // through PreferencesUtil.Tag.
                    val tag = JsonObject()
                    tag.addProperty("id",mark.asJsonObject["id"].asString)
                    tag.addProperty("type",mark.asJsonObject["type"].asString)
                    tag.addProperty("name",mark.asJsonObject["name"].asString)
                    tagList.add(tag)
                    marks.add(m)
                }
                image["marks"] = marks
                images.add(image)
            }
        }
        PreferencesUtil.Tag.saveValue(tagList)
        postData["imgs"] = images
        // The activity does not finish here; it waits for FINISHED_PUBLISH in onMessage.
        MainApplication.instance().createPublishNote(postData, updata)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Photos picked again are broadcast as ADD_PHOTO_AGAIN, added to the end of the grid, and
        // shown after a full refresh.
        if (requestCode == 2011 && resultCode == RESULT_OK){

            data?.getStringExtra("pic_data")?.apply {
                val list = Gson().fromJson(this, JsonArray::class.java)
                EventBusUtils.post(EventCode.ADD_PHOTO_AGAIN,list)
                listData.addAll(list)
                listView.adapter?.notifyDataSetChanged()
            }

        }
    }

    override fun onStart() {
        super.onStart()
        // The back button handler is set again on every start. Like onBackPressed, it posts the
        // current text before finishing so the caller can keep it as a draft.
        findViewById<View>(R.id.back_btn).clickWithTrigger {
            EventBusUtils.post(EventCode.SAVE_NOTE_CONTENT, editView.text.toString())
            finish()
        }
    }

    override fun onBackPressed() {
        EventBusUtils.post(EventCode.SAVE_NOTE_CONTENT, editView.text.toString())
        super.onBackPressed()
    }

    override fun onMessage(event: EventMessage) {
        when (event.code) {
            // FINISHED_PUBLISH closes the screen once publishing completes; all other codes are
            // ignored.
            EventCode.FINISHED_PUBLISH -> {
                finish()
            }
            else -> {}
        }
    }

    override fun isRegisteredEventBus(): Boolean {
        return true
    }
}
