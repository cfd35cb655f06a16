package com.example.tanhuos.ui.social

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.user.GlideEngine
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureParameterStyle
import java.io.File
import java.io.FileOutputStream

/**
 * The photos of a note: picked in the gallery (PictureSelector), shown square in the crop step
 * (CropImageView) and cut to squares, then tagged on the photo pager (PictureBannerHold with
 * RandomDragTagView): "添加标签" searches (TagSearchActivity, result 1027), the last note's tags
 * add at a tap (TagMarkClickListener). "下一步" hands the photos as "pic_data" (a JSON array of
 * {"crop_uri", "marks"}) to PublishNoteActivity, or, with the extra "isAdd" (more photos for a
 * note being written, whose marks the extra "markNumber" counts), back to it as the result.
 */
class PublishPhotoActivity : BaseActivity() {

    /** Adding photos to a note being written: leaving asks first and the photos go back as a result. */
    var isAdded = false
    /** Back has already reopened the gallery once; the next back leaves. */
    var isBacked = false
    var bannerAdapter: PictureBannerHold? = null
    lateinit var bannerView: ViewPager2

    private val picData = ArrayList<JsonObject>()
    private var selectedMedia: List<LocalMedia> = listOf()
    private var markNumber = 0
    private var cropped = false
    private lateinit var cropContainer: FrameLayout
    private lateinit var cropView: CropImageView
    private lateinit var tagGroup: View
    private lateinit var indexView: TextView
    private lateinit var nextButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_photo)
        isAdded = intent.getBooleanExtra("isAdd", false)
        markNumber = intent.getIntExtra("markNumber", 0)
        bannerView = findViewById(R.id.photo_banner)
        cropContainer = findViewById(R.id.photo_crop_container)
        tagGroup = findViewById(R.id.photo_tag_group)
        indexView = findViewById(R.id.photo_index)
        nextButton = findViewById(R.id.photo_next)

        val side = ToolUtil.mScreenWidth(this)
        cropContainer.layoutParams.height = side
        bannerView.layoutParams.height = side
        cropView = CropImageView(this)
        cropView.scaleType = ImageView.ScaleType.CENTER_CROP
        cropContainer.addView(cropView, FrameLayout.LayoutParams(side, side))
        bannerView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                showIndex(position)
            }
        })

        val back = PublishPhotoBackClickListener(this)
        findViewById<View>(R.id.photo_back).clickWithTrigger(back)
        nextButton.clickWithTrigger { next() }
        findViewById<View>(R.id.photo_tag_btn).clickWithTrigger {
            if (isMarkMax()) {
                startActivityForResult(Intent(this, TagSearchActivity::class.java), TAG_REQUEST)
            } else {
                ToolUtil.makeToast(this, "标记已达上限").show()
            }
        }
        showTagHistory()
        showStep()
        if (savedInstanceState == null) selectPhoto(false)
    }

    /**
     * Opens the gallery. [again]: the photos chosen before are given to it as chosen, and its
     * answer replaces them.
     */
    fun selectPhoto(again: Boolean) {
        val style = PictureParameterStyle()
        style.isOpenCheckNumStyle = true
        style.isChangeStatusBarFontColor = false
        style.pictureStatusBarColor = Color.parseColor("#393a3e")
        style.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e")
        style.pictureCheckedStyle = R.drawable.picture_checkbox_number
        style.pictureLeftBackIcon = R.drawable.picture_icon_close
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.MULTIPLE)
            .setPictureStyle(style)
            .isSingleDirectReturn(false)
            .maxSelectNum(MAX_PHOTOS)
            .minSelectNum(1)
            .isCamera(true)
            .imageSpanCount(4)
            .isCompress(true)
            .synOrAsy(true)
            .minimumCompressSize(100)
            .selectionData(if (again) selectedMedia else listOf())
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * true while another mark may still be added: fewer than [MAX_MARKS] on the whole note, the
     * marks of its other photos ("markNumber") included.
     */
    fun isMarkMax(): Boolean {
        val marks = picData.sumOf { pic -> pic["marks"].asJsonArray.count { !it.asJsonObject.has("delete") } }
        return markNumber + marks < MAX_MARKS
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK -> {
                val media = PictureSelector.obtainMultipleResult(data)
                if (media.isEmpty()) return
                selectedMedia = media
                picData.clear()
                media.forEach {
                    val path = when {
                        it.isCompressed && !it.compressPath.isNullOrEmpty() -> it.compressPath
                        !it.path.isNullOrEmpty() -> it.path
                        else -> it.realPath
                    }
                    picData.add(JsonObject().apply {
                        addProperty("path", path)
                        add("marks", JsonArray())
                    })
                }
                cropped = false
                showStep()
            }
            // Leaving the gallery without photos leaves the publisher too.
            requestCode == PictureConfig.CHOOSE_REQUEST && picData.isEmpty() -> finish()
            requestCode == TAG_REQUEST && resultCode == 1027 && data != null -> {
                val mark = JsonObject().apply {
                    addProperty("id", data.getStringExtra("id"))
                    addProperty("name", data.getStringExtra("name"))
                    addProperty("type", data.getStringExtra("type"))
                }
                addMark(mark)
            }
        }
    }

    private fun addMark(mark: JsonObject) {
        if (!isMarkMax()) {
            ToolUtil.makeToast(this, "标记已达上限").show()
            return
        }
        bannerAdapter?.addMarks(mark, bannerView.currentItem)
        bannerAdapter?.notifyItemChanged(bannerView.currentItem)
    }

    /**
     * The crop step until the photos are cut, then the tag step.
     */
    private fun showStep() {
        if (picData.isEmpty()) {
            cropContainer.visibility = View.GONE
            tagGroup.visibility = View.GONE
            nextButton.visibility = View.INVISIBLE
            return
        }
        nextButton.visibility = View.VISIBLE
        if (!cropped) {
            cropContainer.visibility = View.VISIBLE
            tagGroup.visibility = View.GONE
            Glide.with(this).load(picData[0]["path"].asString).into(cropView)
        } else {
            cropContainer.visibility = View.GONE
            tagGroup.visibility = View.VISIBLE
            bannerAdapter = PictureBannerHold(this, picData)
            bannerView.adapter = bannerAdapter
            showIndex(0)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showIndex(position: Int) {
        indexView.text = "${position + 1}/${picData.size}"
    }

    private fun next() {
        if (picData.isEmpty()) return
        if (!cropped) {
            picData.forEachIndexed { index, pic -> pic.addProperty("crop_uri", cropSquare(pic["path"].asString, index)) }
            cropped = true
            showStep()
            return
        }
        // A mark never laid out has no width yet.
        picData.forEach { pic -> pic["marks"].asJsonArray.forEach { if (!it.asJsonObject.has("width")) it.asJsonObject.addProperty("width", 0) } }
        val json = Gson().toJson(picData)
        if (isAdded) {
            setResult(RESULT_OK, Intent().putExtra("pic_data", json))
        } else {
            startActivity(Intent(this, PublishNoteActivity::class.java).putExtra("pic_data", json))
        }
        finish()
    }

    /**
     * The middle square of the photo at [path], at most [CROP_SIDE] px, as a file of the cache;
     * its file uri, or [path] itself when the photo cannot be read.
     */
    private fun cropSquare(path: String, index: Int): String {
        val source = try {
            if (path.startsWith("content:") || path.startsWith("file:")) {
                contentResolver.openInputStream(Uri.parse(path))?.use { BitmapFactory.decodeStream(it) }
            } else {
                BitmapFactory.decodeFile(path)
            }
        } catch (e: Exception) {
            null
        } ?: return path
        val side = minOf(source.width, source.height)
        if (side <= 0) return path
        var square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        if (side > CROP_SIDE) square = Bitmap.createScaledBitmap(square, CROP_SIDE, CROP_SIDE, true)
        val file = File(cacheDir, "crop_${System.currentTimeMillis()}_$index.jpg")
        FileOutputStream(file).use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file).toString()
    }

    /**
     * The tags of the last note, a tap each to mark the photo showing.
     */
    private fun showTagHistory() {
        val tagLayout = findViewById<LinearLayout>(R.id.photo_tag_history)
        val saved = PreferencesUtil.getString("note_tags")
        if (saved.isEmpty()) return
        val tags = try {
            JsonParser.parseString(saved).asJsonArray
        } catch (e: Exception) {
            return
        }
        tags.forEach { element ->
            val tagView = layoutInflater.inflate(R.layout.photo_tag_history_item, tagLayout, false) as TextView
            tagView.text = element.asJsonObject["name"].asString
            tagView.clickWithTrigger(TagMarkClickListener(element, this, tagLayout))
            tagLayout.addView(tagView)
        }
    }

    override fun onBackPressed() {
        PublishPhotoBackClickListener(this).invoke(bannerView)
    }

    companion object {
        const val MAX_PHOTOS = 9
        const val MAX_MARKS = 10
        private const val CROP_SIDE = 1080
        private const val TAG_REQUEST = 1027
    }
}
