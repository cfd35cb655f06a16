/*
 * Lets the user pick how often a monitored item is polled and which region to use, then passes
 * those choices, along with the item extras this screen received, to MonitorRuningActivity. The
 * rate starts from the saved "monitor__interval" preference and changes only in memory through the
 * rate pop-up. The region is held only as the label text that the picker writes, and the create
 * button later maps that text back to its code through areaList. A switch opens the system
 * accessibility settings, and onResume resets the switch to whether AutoBuyService currently has
 * an instance.
 */
package com.example.tanhuos.ui.monitoring

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.example.tanhuos.AutoBuyService
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.google.gson.Gson
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

class MonitoringConfigActivity : BaseActivity() {
    /**
     * Set inside showConfigAlter; the picker's own confirm and cancel buttons reach it through
     * this field, so it must be assigned before they can be tapped.
     */
    internal var pvNoLinkOptions: OptionsPickerView<String>? = null
    /**
     * Index into areaList of the last confirmed region, as reported by the picker's second column.
     */
    var areaRow = 0
    internal var level = 0
    var rate   : Double = PreferencesUtil.getString("monitor__interval", "10").toDouble()

    /**
     * Each map holds exactly one name-to-code pair; list order is the picker order, so a picker
     * index maps straight to an entry here.
     */
    private var areaList: List<Map<String, String>> = listOf(
        mapOf("不选择地区" to "0"),
        mapOf("北京" to "110101"),
        mapOf("上海" to "310101"),
        mapOf("天津" to "120101"),
        mapOf("重庆" to "500101"),
        mapOf("河北" to "130102"),
        mapOf("山西" to "140105"),
        mapOf("河南" to "410102"),
        mapOf("辽宁" to "210102"),
        mapOf("吉林" to "220102"),
        mapOf("黑龙江" to "230102"),
        mapOf("内蒙古" to "150102"),
        mapOf("江苏" to "320102"),
        mapOf("山东" to "370102"),
        mapOf("安徽" to "340102"),
        mapOf("浙江" to "330102"),
        mapOf("福建" to "350102"),
        mapOf("湖北" to "420102"),
        mapOf("湖南" to "430102"),
        mapOf("广东" to "440103"),
        mapOf("广西" to "450102"),
        mapOf("江西" to "360102"),
        mapOf("四川" to "510104"),
        mapOf("海南" to "460105"),
        mapOf("贵州" to "520102"),
        mapOf("云南" to "530102"),
        mapOf("西藏" to "540102"),
        mapOf("陕西" to "610102"),
        mapOf("甘肃" to "620102"),
        mapOf("青海" to "630102"),
        mapOf("宁夏" to "640104"),
        mapOf("新疆" to "650102")
    )

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitoring_config)
        setStatusBarColor(true)
        findViewById<ImageButton>(R.id.monitoring_config_back).clickWithTrigger{
            finish()
        }

        // A stored 0.3 is kept only when user_level is non-zero; otherwise the rate falls back to
        // 10.
        if(rate == 0.3 && PreferencesUtil.getFloat("user_level") == 0f){
            rate = 10.0
        }
        // Strips ".0" for display, so 10.0 shows as "10" while 0.5 stays "0.5".
        findViewById<TextView>(R.id.monitoring_config_rate).text = "${rate.toString().replace(".0","")}s刷新1次"

        // Gson returns a generic map here, so a missing key gives null and toString then shows the
        // text "null".
        val infoMap = Gson().fromJson(intent.getStringExtra("info"),Map::class.java) as Map<String, Any?>
        findViewById<TextView>(R.id.monitoring_config_item_title).text = infoMap["name"].toString()
        findViewById<TextView>(R.id.monitoring_config_item_desc).text = infoMap["desc"].toString()

        Glide.with(this)
            .load(infoMap["img"].toString())
            .into(findViewById<ImageView>(R.id.monitoring_config_item_img)!!)

        findViewById<LinearLayout>(R.id.monitoring_config_rate_layout).clickWithTrigger{
            showPopView()
        }
        findViewById<LinearLayout>(R.id.monitoring_config_area_layout).clickWithTrigger(MonitoringConfigActivityOnCreate3(this))

        // The switch only opens settings; its checked state is set again in onResume when the user
        // returns.
        findViewById<Switch>(R.id.monitoring_config_auto_permissions).clickWithTrigger{
            val settingsIntent : Intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            startActivityForResult(settingsIntent, 1005)
        }

        // Type "1" gets the first button and icon pair; any other value, including a missing
        // extra, gets the second pair.
        if(intent.getStringExtra("type") == "1"){
            findViewById<TextView>(R.id.monitoring_config_create).setBackgroundResource(R.drawable.shape_taobao_22dp)
            findViewById<ImageView>(R.id.input_header_search_img).setImageResource(R.mipmap.button_icon_taobao)
        }else{
            findViewById<TextView>(R.id.monitoring_config_create).setBackgroundResource(R.drawable.shape_tmall_22dp)
            findViewById<ImageView>(R.id.input_header_search_img).setImageResource(R.mipmap.button_icon_tmall)
        }

        findViewById<TextView>(R.id.monitoring_config_create).clickWithTrigger{
            val type = intent.getStringExtra("type")
            val itemId = intent.getStringExtra("itemId")
            val info = intent.getStringExtra("info")
            val skuids = intent.getStringExtra("skuids")
            val lastVids = intent.getStringExtra("lastVids")
            val sum = intent.getStringExtra("sum")
            // Shadows the field with its string form, e.g. 0.5 becomes "0.5" and 10.0 becomes
            // "10.0".
            val rate = rate.toString()
            var areaId = ""
            // Matches the shown area label against each name; if nothing matches, areaId stays
            // empty, and the first entry yields "0".
            for (map in areaList) {
                if(findViewById<TextView>(R.id.monitoring_config_area).text.toString() == map.keys.first()){
                    areaId = map.values.first()
                    break
                }
            }
            // Built from the visible labels, so it always matches what the user sees rather than
            // the raw values.
            val configString = "频率:${findViewById<TextView>(R.id.monitoring_config_rate).text} 地区:${findViewById<TextView>(R.id.monitoring_config_area).text}"
            val runIntent = Intent(this@MonitoringConfigActivity, MonitorRuningActivity::class.java)
            runIntent.putExtra("type",type)
            runIntent.putExtra("itemId",itemId)
            runIntent.putExtra("skuids",skuids)
            runIntent.putExtra("lastVids",lastVids)
            runIntent.putExtra("sum",sum)
            runIntent.putExtra("info",info)
            runIntent.putExtra("rate",rate)
            runIntent.putExtra("areaId",areaId)
            runIntent.putExtra("configString",configString)

            startActivityForResult(runIntent, 1)
        }

        getUserLevel()
    }

    fun getUserLevel(){
        // The float is truncated toward zero, so 1.9 becomes level 1.
        level = PreferencesUtil.getFloat("user_level").toInt()
    }

    fun showPopView(){
        // The keyboard is hidden first so it does not cover the bottom dialog.
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.peekDecorView().windowToken, 0) //强制隐藏键盘

        val context = this
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.monitoring_rate_pop, null, false)
        val zero5 = contentView.findViewById<LinearLayout>(R.id.monitoring_rate_05)
        val one = contentView.findViewById<LinearLayout>(R.id.monitoring_rate_1)
        val five = contentView.findViewById<LinearLayout>(R.id.monitoring_rate_5)
        val ten = contentView.findViewById<LinearLayout>(R.id.monitoring_rate_10)
        val dialog = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(contentView))
            .setOverlayBackgroundResource(R.color.WhiteColorTranspant) //设置背景色
            .setContentBackgroundResource(R.color.transparent) //设置内容布局背景
            .create()

        // Each option does the same three steps: close the dialog, set the rate, and rewrite the
        // label. The rate is not saved to preferences here; it leaves this screen only through the
        // create button's extras.
        zero5.clickWithTrigger {
            dialog.dismiss()
            rate = 0.5
            findViewById<TextView>(R.id.monitoring_config_rate).text ="0.5s刷新1次"
        }
        one.clickWithTrigger {
            dialog.dismiss()
            rate = 2.0
            findViewById<TextView>(R.id.monitoring_config_rate).text ="2s刷新1次"
        }
        five.clickWithTrigger {
            dialog.dismiss()
            rate = 5.0
            findViewById<TextView>(R.id.monitoring_config_rate).text ="5s刷新1次"
        }
        ten.clickWithTrigger {
            dialog.dismiss()
            rate = 10.0
            findViewById<TextView>(R.id.monitoring_config_rate).text ="10s刷新1次"
        }

        // Tapping the surrounding content closes the dialog and leaves the rate unchanged.
        contentView.clickWithTrigger {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Builds a single-column picker from areaList names, with the given row preselected.
     */
    internal fun showConfigAlter(row : Int) {
        val options2Items: MutableList<String> = ArrayList()
        for (map in areaList) {
            options2Items.add(map.keys.first())
        }

        // The selection callback fires only through returnData; it stores the index and writes the
        // name to the label that the create button later reads.
        pvNoLinkOptions = OptionsPickerBuilder(
            this
        ) { options1: Int, option2: Int, options3: Int, v: View? ->
            areaRow = option2
            findViewById<TextView>(R.id.monitoring_config_area).text = options2Items[option2]
        }
            .setLayoutRes(
                R.layout.pickerview_taobao_brand_options
            ) { v: View ->
                val tvAdd: TextView = v.findViewById(R.id.tv_add)
                // returnData must run before dismiss, so the callback sees the current wheel
                // position.
                tvAdd.setOnClickListener {
                    pvNoLinkOptions?.returnData()
                    pvNoLinkOptions?.dismiss()
                }
                val tvCancel: TextView = v.findViewById(R.id.tv_cancel)
                tvCancel.setOnClickListener {
                    pvNoLinkOptions?.dismiss()
                }
            }
            .build()

        // Only the middle column has items; the outer two are empty, which is why the callback
        // reads option2.
        pvNoLinkOptions?.setNPicker(emptyList(), options2Items, emptyList())
        pvNoLinkOptions?.setSelectOptions(0, row, 0)
        pvNoLinkOptions?.show()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the front, including after the accessibility
        // settings opened at request 1005, so the switch reflects the service's current state.
        findViewById<Switch>(R.id.monitoring_config_auto_permissions).isChecked = AutoBuyService.getInstance() != null
    }
}
