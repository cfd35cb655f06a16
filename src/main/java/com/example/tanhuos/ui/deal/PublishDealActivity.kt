/*
 * Builds and submits a trade post made of pictures, a text of up to 300 characters, a price with a
 * shipping mode, a brand, a category with sizes, and an optional goods code. onCreate sets up the
 * picture grid and text watcher, then either starts with an empty form or, when a "dynamic_id"
 * extra is present, loads the existing post from "/dynamics/release_trans" and fills the form
 * through initEdit. Every choice is collected in the shared postParams map, and pictures go into
 * listData, which the grid adapter and the drag helper both read and reorder. Results from the
 * picture picker, the brand screen (request 1) and the category screen (request 2) come back
 * through onActivityResult. Publishing checks the form, then uploadOss prepares image keys and
 * hands everything to the application object, and the screen closes when a FINISHED_PUBLISH event
 * arrives.
 */
package com.example.tanhuos.ui.deal

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.MainApplication
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.social.PicMgrAdapter
import com.example.tanhuos.ui.user.GlideEngine
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.EventMessage
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureParameterStyle
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import java.util.regex.Pattern

class PublishDealActivity : BaseActivity() {

    /**
     * One JsonObject per picture, shared by reference with PicMgrAdapter, so changes show only
     * after a notify call. Picked pictures carry crop_uri, ratio, w and h. Pictures loaded for
     * editing come from the server's "imgs" array, and uploadOss tells them apart by the presence
     * of "img_id".
     */
    private val listData = arrayListOf<JsonElement>()
    private lateinit var listView:RecyclerView
    private lateinit var editView:EditText
    private lateinit var wordNumberView:TextView
    private lateinit var publishBtn:Button
    private lateinit var priceTextView: TextView
    private lateinit var brandTextView: TextView
    private lateinit var sizeTextView: TextView

    private lateinit var codeTextView: TextView
    /**
     * The request body, built up step by step. Whether a key is present is also the form's state:
     * base_brand_id unlocks the size picker, and classification_id and price are required before
     * publishing.
     */
    private var postParams:HashMap<String, Any> = hashMapOf()
    /**
     * Text typed on the price keypad; the keypad keeps it to at most 8 integer digits and 2
     * decimals. Because the dialog is built only once, this value persists between openings.
     */
    private var priceText = ""
    /**
     * Either "to" or "free"; on commit it becomes the free_shipping flag and picks the label 到付 or
     * 包邮.
     */
    private var payType = "to"
    /**
     * Empty means a new post. It is set only in edit mode, and showPriceDialog checks it to
     * prefill the keypad.
     */
    private var dynamic_id = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_deal)

        listView = findViewById(R.id.note_image_list)
        editView = findViewById(R.id.note_edit_view)
        wordNumberView = findViewById(R.id.note_word_number)

        priceTextView = findViewById(R.id.price_text_view)
        brandTextView = findViewById(R.id.brand_text_view)
        sizeTextView = findViewById(R.id.size_text_view)
        codeTextView = findViewById(R.id.code_text_view)

        publishBtn = findViewById(R.id.publish_note_btn)

        // Each tile is a third of the screen width minus 40dp. For example, a 1080 px screen where
        // 40dp is 120 px gives (1080 - 120) / 3 = 320 px per tile. The grid has 3 columns to
        // match.
        val adapter = PicMgrAdapter(this, listData, ((ToolUtil.mScreenWidth(this)-ToolUtil.dip2px(40.0f)) / 3.0).toInt())
        listView.adapter = adapter
        listView.layoutManager = GridLayoutManager(this, 3)

        // Opens the gallery for more pictures. maxSelectNum(9 - listData.size) keeps the total at
        // 9, so with 4 pictures already chosen at most 5 more can be picked. The selection returns
        // through onActivityResult under CHOOSE_REQUEST.
        adapter.setAddListener {
            var picStyle = PictureParameterStyle()
            picStyle.isOpenCheckNumStyle = true
            picStyle.isChangeStatusBarFontColor = false
            picStyle.pictureStatusBarColor = Color.parseColor("#393a3e")
            picStyle.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e")
            picStyle.pictureCheckedStyle = R.drawable.picture_checkbox_number
            picStyle.pictureLeftBackIcon = R.drawable.picture_icon_close

            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isSingleDirectReturn(false)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .setPictureStyle(picStyle)
                    .enableCrop(false) // 是否裁剪
                    .maxSelectNum(9 - listData.size) // 最大图片选择数量
                    .minSelectNum(1) // 最小选择数量
                    .isCamera(true) // 是否显示拍照按钮
                    .imageSpanCount(4) // 每行显示个数
                    .isCompress(true) // 是否压缩
                    .isZoomAnim(true) // 图片列表点击 缩放效果
                    .synOrAsy(true) //同步false或异步true 压缩
                    .minimumCompressSize(10 * 1024) // 小于10kb的图片不压缩
                    .withAspectRatio(1, 1) // 裁剪宽高比
                    .freeStyleCropEnabled(false) // 裁剪框是否可拖拽
                    .circleDimmedLayer(false) // 是否圆形裁剪
                    .showCropFrame(false) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .rotateEnabled(true) // 裁剪是否可旋转图片
                    .scaleEnabled(true) // 裁剪是否可放大缩小图片
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }

        // The grid starts one tile tall. Assigning layoutParams back to itself is what makes the
        // view lay out again with the new height; changing the field alone does not.
        listView.layoutParams.height = ((ToolUtil.mScreenWidth(this)-ToolUtil.dip2px(40.0f)) / 3.0).toInt()
        listView.layoutParams = listView.layoutParams

        // After a delete, the grid drops back to one row once fewer than 3 entries remain. This
        // mirrors the "more than 2" rule that grows it to two rows.
        adapter.setDelListener {
            if (listData.size < 3) {
                listView.layoutParams.height = (ToolUtil.mScreenWidth(this)-ToolUtil.dip2px(40.0f)) / 3
                listView.layoutParams = listView.layoutParams
            }
        }

        initDrag()

        editView.addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // For example, 12 typed characters show "12/300". The counter is hidden while the
                // text is empty.
                wordNumberView.text = "${editView.text.length}/300"
                if (editView.text.isNotEmpty()) {
                    wordNumberView.visibility = View.VISIBLE
                } else {
                    wordNumberView.visibility = View.GONE
                }
                // Every edit re-checks the publish conditions so the button's opacity stays
                // current.
                checkEnable()
            }
        })

        // The presence of this extra is what selects edit mode. It changes the button and title
        // text and delays the click handlers until the post has loaded.
        val dynamic_id_extra = intent.getStringExtra("dynamic_id")

        if (dynamic_id_extra != null) {

            val saveBtn = findViewById<Button>(R.id.publish_note_btn)
            saveBtn.text = "保存"
            val titleView = findViewById<TextView>(R.id.title_view)
            titleView.text = "编辑交易"
            dynamic_id = dynamic_id_extra

            // In edit mode initEvent runs only inside this success callback, so the price, brand,
            // size and publish clicks do nothing until the post has loaded.
            HttpHelps.get().getJsonObject(
                    "/dynamics/release_trans",
                    hashMapOf("dynamic_id" to dynamic_id)).success { elem ->
                val data_elem = elem.get("data").asJsonObject
                initEdit(data_elem)
                checkEnable()
            }

        } else {
            initEvent()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initEdit(data_elem: JsonObject) {
        // Server fields are copied into postParams as strings, so the casts to String in initEvent
        // and showPriceDialog hold for both new and edited posts.
        postParams["dynamic_id"] = data_elem.get("dynamic_id").asString
        postParams["text"] = data_elem.get("text").asString
        postParams["base_brand_id"] = data_elem.get("base_brand_id").asString
        postParams["category_id"] = data_elem.get("category_id").asString
        postParams["classification_id"] = data_elem.get("classification_id").asString
        postParams["price"] = data_elem.get("price").asString
        postParams["currency_unit"] = data_elem.get("currency_unit").asString
        // goods_code may be JSON null, and in that case neither the map nor the code field is
        // filled.
        if(!data_elem.get("goods_code").isJsonNull) {
            postParams["goods_code"] = data_elem.get("goods_code").asString
            codeTextView.text = data_elem.get("goods_code").asString
        }

        postParams["free_shipping"] = data_elem.get("free_shipping").asBoolean
        // Only the size ids go into the request. The loop over the same array below collects the
        // size labels for display.
        var size_list = arrayListOf<String>()
        val element = data_elem.get("size_list")
        for (s in element.asJsonArray) {
            size_list.add(s.asJsonObject.get("id").asString)
        }
        postParams["size_list"] = size_list
        // Loaded pictures keep their server fields, including "img_id", so uploadOss reuses their
        // img_url instead of uploading them again.
        listData.addAll(data_elem.get("imgs").asJsonArray)
        // As for picked images, more than 2 entries need a second row.
        if (listData.size > 2) {
            listView.layoutParams.height = (ToolUtil.mScreenWidth(this)-ToolUtil.dip2px(40.0f)) / 3 * 2
            listView.layoutParams = listView.layoutParams
        }
        listView.adapter?.notifyDataSetChanged()

        brandTextView.text = data_elem.get("base_brand_name").asString
        var sizes = arrayListOf<String>()
        for (s in data_elem.get("size_list").asJsonArray) {
            sizes.add(s.asJsonObject.get("size").asString)
        }

        // For example, a classification "A", a category "B" and sizes 40 and 41 display as
        // "A/B/40、41".
        sizeTextView.text = "${data_elem.get("classification_name").asString}/${data_elem.get("category_name").asString}/${sizes.joinToString("、")}"

        // setText fires the TextWatcher, which updates the counter and runs checkEnable.
        editView.setText(data_elem.get("text").asString)

        if (data_elem.get("free_shipping").asBoolean) {
            priceTextView.text = "${data_elem.get("price").asString} 包邮"
        } else {
            priceTextView.text = "${data_elem.get("price").asString} 到付"
        }

        initEvent()
    }

    private fun initEvent() {
        // Opens the custom keypad dialog; price and shipping mode are set only there.
        findViewById<View>(R.id.price_view).clickWithTrigger {
            showPriceDialog()
        }

        findViewById<View>(R.id.brand_view).clickWithTrigger {
            // Request code 1 is handled in onActivityResult as the brand result.
            var intent = Intent(this, BrandCheckActivity::class.java)
            startActivityForResult(intent, 1)
        }

        findViewById<View>(R.id.size_view).clickWithTrigger {
            // The size screen opens only after a brand is chosen. If a category was already
            // picked, it is passed along with the size ids so the next screen can start from the
            // current choice. Request code 2 carries the result back.
            if (postParams.containsKey("base_brand_id")) {
                var intent = Intent(this, CategoryCheckActivity::class.java)
                intent.putExtra("brand_id", postParams["base_brand_id"] as String)
                if (postParams.containsKey("classification_id")) {
                    intent.putExtra("classification_id", postParams["classification_id"] as String)
                    intent.putExtra("category_id", postParams["category_id"] as String)
                    intent.putExtra("size_list", postParams["size_list"] as ArrayList<String>)
                }
                startActivityForResult(intent, 2)
            }

        }

        // These checks repeat checkEnable's conditions. checkEnable only fades the button and
        // leaves it clickable, so this test is what actually blocks an incomplete post.
        findViewById<Button>(R.id.publish_note_btn).clickWithTrigger  { it ->
            if (editView.text.isNotEmpty()
                    && postParams.containsKey("classification_id")
                    && postParams.containsKey("price")
                    && listData.size > 0) {

                postParams["text"] = editView.text.toString()

                // goods_code is always overwritten from the code field, so an empty field sends an
                // empty string. Empty passes the check below; otherwise only letters, digits, '_'
                // and '-' are accepted. For example, "AB-12_3" passes and "AB 12" is rejected.
                postParams["goods_code"] = codeTextView.text.toString()
                val p = Pattern.compile("^[A-Za-z0-9_-]+\$") // 货号只允许输入字母、数字、部分（-,_）特殊字符
                if ((postParams["goods_code"] as String).isNotEmpty() && !p.matcher(postParams["goods_code"] as String).matches()) {
                    ToolUtil.makeToast(this, "货号不能输入中文或者特殊字符！").show()
                    return@clickWithTrigger
                }

                // uploadOss must run after text and goods_code are written, because it passes the
                // same postParams map on.
                uploadOss()

                findViewById<View>(R.id.publish_progress).visibility = View.VISIBLE
                findViewById<View>(R.id.loading_view).visibility = View.VISIBLE

                // INVISIBLE hides the button but keeps its space, so a second tap cannot start
                // another publish while the first is in progress.
                it.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Changes only the alpha value: full opacity when text, a category, a price and at least one
     * picture are present, and half opacity otherwise.
     */
    private fun checkEnable() {
        if (editView.text.isNotEmpty()
                && postParams.containsKey("classification_id")
                && postParams.containsKey("price")
                && listData.size > 0) {

            publishBtn.alpha = 1.0f
        } else {
            publishBtn.alpha = 0.5f
        }
    }

    /**
     * Lets the user reorder pictures by long-press drag. Swiping is off, because the swipe flags
     * are 0 and onSwiped does nothing.
     */
    private fun initDrag() {

        val callback = object:ItemTouchHelper.Callback() {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            private var fromPosition : Int = -1

            private var toPosition : Int = -1

            // Item type 0 is the add tile, which cannot be dragged. With the 3-column grid used
            // here, pictures can move in all four directions.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                if (viewHolder.itemViewType == 0) { // 添加
                    return 0
                }
                return makeMovementFlags( when(recyclerView.layoutManager) {
                    is GridLayoutManager -> ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                    is LinearLayoutManager -> ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    else -> 0
                }, 0)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Dropping onto the add tile is refused, so pictures cannot be placed on its cell.
                if (target.itemViewType == 0) {
                    return false
                }

                // The drag's first start and its latest target are kept, which together make the
                // whole drag's move; listData itself is not touched until the drag ends in
                // clearView. On screen the dragged tile moves one step from where it now is.
                if (fromPosition == -1) fromPosition = viewHolder.adapterPosition
                toPosition = target.adapterPosition

                listView.adapter?.notifyItemMoved(viewHolder.adapterPosition, toPosition)
                return true
            }

            // The move is applied to listData once, when the drag ends. For example, dragging the
            // first of [A, B, C] to the last cell gives fromPosition 0 and toPosition 2; removing
            // A gives [B, C], and inserting it at 2 gives [B, C, A], matching the screen.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)

                // A long press that never moved leaves both positions at -1, so the list is left
                // unchanged.
                if(fromPosition != -1 && toPosition != -1) {
                    val e = listData.removeAt(fromPosition)
                    listData.add(toPosition, e)
                }

                // Both positions are reset so the next drag records its own start.
                fromPosition = -1
                toPosition = -1

                listView.adapter?.notifyDataSetChanged()
            }
        }

        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(listView)
    }

    /**
     * Cancelled results change nothing, because every branch below requires RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    var selectList:List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    if (selectList.isNotEmpty()) {
                        for (media in selectList) {
                            val image = JsonObject()
                            // The compressed file is used when the picker produced one; otherwise
                            // the original path is kept. This crop_uri is the local file that
                            // uploadOss later uploads.
                            if (media.isCompressed) {
                                image.addProperty("crop_uri", media.compressPath)
                            } else {
                                image.addProperty("crop_uri", media.getPath())
                            }

                            val options = BitmapFactory.Options()
                            // Decoding the real file fills outWidth and outHeight, and these
                            // become the w and h values sent in the image URL.
                            BitmapFactory.decodeFile(media.realPath, options)

                            val width = options.outWidth.toFloat()
                            val height = options.outHeight.toFloat()

                            // The height-to-width ratio is clamped to 0.5–1.5. For example,
                            // 1080×1920 gives 1.78, which becomes 1.5, while 1920×1080 gives
                            // 0.5625, which stays as it is.
                            val ratio =  (1.5f.coerceAtMost(height / width)).coerceAtLeast(0.5f)

                            image.addProperty("ratio", ratio)
                            image.addProperty("w", width.toInt())
                            image.addProperty("h", height.toInt())

                            listData.add(image)
                        }

                        // More than 2 entries grow the grid to two tile rows, using the same tile
                        // size as the adapter.
                        if (listData.size > 2) {
                            listView.layoutParams.height = (ToolUtil.mScreenWidth(this)-ToolUtil.dip2px(40.0f)) / 3 * 2
                            listView.layoutParams = listView.layoutParams
                        }

                        listView.adapter?.notifyDataSetChanged()
                    }

                    // Runs even when nothing was picked, so the button reflects the current list.
                    checkEnable()
                }

                // Brand screen result. Both extras must be present, or nothing changes.
                1 -> {
                    val brand_name = data!!.getStringExtra("name")
                    val brand_id = data.getStringExtra("id")
                    if (brand_name != null && brand_id != null) {
                        postParams["base_brand_id"] = brand_id
                        brandTextView.text = brand_name
                        // 重新选择品牌时，清空已选择的目录信息
                        postParams.remove("classification_id")
                        postParams.remove("category_id")
                        postParams.remove("size_list")
                        sizeTextView.text = ""
                    }

                    checkEnable()
                }

                // Category screen result. All four extras are needed; if any is missing, the
                // earlier choice is kept.
                2 -> {
                    val classification_id = data!!.getStringExtra("classification_id")
                    val category_id = data.getStringExtra("category_id")
                    val size_list = data.getStringArrayListExtra("size_list")
                    val display_text = data.getStringExtra("name")
                    if (classification_id != null && category_id != null && size_list != null && display_text != null) {
                        postParams["classification_id"] = classification_id
                        postParams["category_id"] = category_id
                        postParams["size_list"] = size_list
                        sizeTextView.text = display_text
                    }

                    checkEnable()
                }
            }
        }
    }

    /**
     * The dialog and its views are created once on first use and then reused. That is why the
     * keypad fields are lateinit and priceText persists between openings.
     */
    private var priceDialogPlus:DialogPlus? = null
    private lateinit var payFreeView:RadioButton
    private lateinit var payToView:RadioButton
    private lateinit var moneySymbol:TextView
    private lateinit var moneyView:TextView
    private lateinit var priceCommitView:Button

    @SuppressLint("SetTextI18n")
    private fun showPriceDialog() {
        if (priceDialogPlus == null) {
            val view = LayoutInflater.from(this).inflate(R.layout.price_key_word, null, false);
            priceDialogPlus = DialogPlus.newDialog(this)
                    .setContentHolder(ViewHolder(view))
                    .setOverlayBackgroundResource(R.color.WhiteColorTranspant)
                    .setContentBackgroundResource(R.color.transparent)
                    .create()

            payFreeView = view.findViewById(R.id.pay_type_no)
            payToView = view.findViewById(R.id.pay_type_to)
            moneySymbol = view.findViewById(R.id.price_cur)
            moneyView = view.findViewById(R.id.price_content)
            priceCommitView = view.findViewById(R.id.price_commit_btn)

            val onClickListener = object: View.OnClickListener {
                override fun onClick(view: View) {

                    // The length limit applies to digit keys only; the dot and delete keys skip
                    // it. For example, "12345678" refuses a ninth digit but still accepts ".", and
                    // "12345678.99" refuses any further digit.
                    if (view.id != R.id.key_bord_10 && view.id != R.id.key_bord_del) {
                        val s = priceText.split(".")
                        if ((s.size == 1 && s.get(0).length >= 8) || (s.size == 2 && s.get(1).length >= 2)) {
                            return
                        }
                    }

                    when (view.id) {
                        R.id.key_bord_0 ->priceText += "0"
                        R.id.key_bord_1 ->priceText += "1"
                        // A dot is added only once, and never as the first character.
                        R.id.key_bord_10 ->if (!priceText.contains(".") && priceText.isNotEmpty()) priceText += "."
                        R.id.key_bord_2 ->priceText += "2"
                        R.id.key_bord_3 ->priceText += "3"
                        R.id.key_bord_4 ->priceText += "4"
                        R.id.key_bord_5 ->priceText += "5"
                        R.id.key_bord_6 ->priceText += "6"
                        R.id.key_bord_7 ->priceText += "7"
                        R.id.key_bord_8 ->priceText += "8"
                        R.id.key_bord_9 ->priceText += "9"
                        R.id.key_bord_del -> {
                            if (priceText.isNotEmpty()) {
                                priceText = priceText.substring(0, priceText.length - 1)
                            }
                        }
                    }

                    moneyView.text = priceText

                    // An empty price greys out the currency sign and disables the commit button.
                    if (priceText.isEmpty()) {
                        moneySymbol.setTextColor(getColor(R.color.TabbarColor))
                        priceCommitView.setTextColor(getColor(R.color.RealWhiteColor_half))
                        priceCommitView.isEnabled = false
                    } else {
                        moneySymbol.setTextColor(getColor(R.color.BlackColor))
                        priceCommitView.setTextColor(getColor(R.color.RealWhiteColor))
                        priceCommitView.isEnabled = true
                    }
                }
            }

            // Committing stores the price as a string and sets free_shipping from payType, then
            // re-checks the publish conditions.
            priceCommitView.clickWithTrigger   {
                if (priceText.isNotEmpty()) {
                    if (payType == "free") {
                        priceTextView.text = "¥${priceText} 包邮"
                    } else {
                        priceTextView.text = "¥${priceText} 到付"
                    }

                    postParams["price"] = priceText
                    postParams["free_shipping"] = (payType == "free")

                    priceDialogPlus?.dismiss()
                }

                checkEnable()
            }

            // The radio buttons only set payType; the price label and free_shipping change only on
            // commit.
            payFreeView.clickWithTrigger   { payType = "free" }
            payToView.clickWithTrigger   { payType = "to" }


            view.findViewById<View>(R.id.key_bord_0).setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.key_bord_1).setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.key_bord_2).setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.key_bord_3).setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.key_bord_4).setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.key_bord_5).setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.key_bord_6).setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.key_bord_7).setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.key_bord_8).setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.key_bord_9).setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.key_bord_10).setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.key_bord_del).setOnClickListener(onClickListener)

            // In edit mode, the first opening copies the loaded price into the keypad. The
            // listener is called with priceTextView, which is not a key, so no character is added,
            // and its text and color refresh runs unless its length limit returns first. The
            // commit button is then enabled in either case.
            if (dynamic_id.isNotEmpty()) {
                priceText = postParams["price"] as String
                moneyView.text = priceText
                onClickListener.onClick(priceTextView)

                priceCommitView.isEnabled = true

                // The radio buttons and payType are set from the loaded free_shipping flag, so
                // committing again keeps the same shipping mode.
                if (!(postParams["free_shipping"] as Boolean)) {
                   payToView.isChecked = true
                    payFreeView.isChecked = false
                    payType = "to"
                } else {
                    payToView.isChecked = false
                    payFreeView.isChecked = true
                    payType = "free"
                }
            }

        }
        priceDialogPlus?.show()
    }

    private fun uploadOss() {
        // The key prefix is the stored user id plus the current time in milliseconds. Each new
        // picture adds its list index, so user "42" at time 123 with index 1 gets
        // "dynamic/42_123_1.png".
        val uuid = PreferencesUtil.getString("user_id") + "_" + System.currentTimeMillis()
        val dataList = arrayListOf<HashMap<String, String>>()
        val imgList = arrayListOf<HashMap<String, String>>()
        for (e in listData.withIndex()) {
            // Only pictures without "img_id" are queued for upload. Each gets an http_uri built
            // from its key and its w/h values, and that http_uri becomes its img_url. Pictures
            // loaded from the server pass their existing img_url through unchanged.
            if (!e.value.asJsonObject.has("img_id")) {
                val uri = "dynamic/" + uuid + "_" + e.index + ".png"

                listData[e.index].asJsonObject.addProperty("http_uri", "http://static.media-host.example/$uri?w=${e.value.asJsonObject.get("w").asInt}&h=${e.value.asJsonObject.get("h").asInt}")

                dataList.add(
                        hashMapOf(
                                "path" to e.value.asJsonObject.get("crop_uri").asString,
                                "filePath" to uri
                        )
                )

                imgList.add(
                        hashMapOf(
                                "img_url" to listData[e.index].asJsonObject.get("http_uri").asString
                        )
                )
            } else {
                imgList.add(
                        hashMapOf(
                                "img_url" to listData[e.index].asJsonObject.get("img_url").asString
                        )
                )
            }
        }

        // imgs keeps listData order, so a reorder made by dragging is the order that is sent.
        postParams["imgs"] = imgList

        // Receives the form fields and the list of local-path to remote-key pairs for the new
        // files.
        MainApplication.instance().createPublishNote(postParams, dataList, true)
    }

    override fun onMessage(event: EventMessage) {
        when(event.code) {
            // The publish flow signals completion with this event, and only then does the screen
            // close.
            EventCode.FINISHED_PUBLISH -> this.finish()
            else -> {}
        }
    }

    /**
     * Returning true opts this screen into event delivery, which onMessage above relies on.
     */
    override fun isRegisteredEventBus() = true
}
