package com.example.tanhuos.ui.taobao

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.TimerTextView
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.SkipUtil
import com.example.tanhuos.utils.ToolUtil
import java.net.URLEncoder
import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref

/**
 * The countdown screen's list: row 0 is the header (skip time, deviation, time basis, speed test,
 * start/reset), the other rows are the items that open when the countdown ends. type is the shop:
 * "1" Taobao, "2" Tmall, "3" JD. Each item map holds img, name, desc, price, sum, itemId, skuId.
 */
class TaoBaoSkipAdpter(
    val type: String,
    startTimeStr: String,
    defaultDeviation: String,
    private val bps: MutableList<MutableMap<String, Any?>>,
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun OnItemClick(view: View, position: Int)
    }

    /** "yyyy/MM/dd HH:mm:ss" */
    var skipTime: String = startTimeStr
    /** "提前N毫秒" or "延迟N毫秒"; TimerTickLambda reads the number between the two words. */
    var deviationText: String = defaultDeviation.ifEmpty { "提前0毫秒" }
    var basisText: String = if (type == "3") BASIS[1] else BASIS[0]
    var isStartTimer = false
    var pvNoLinkOptions: OptionsPickerView<String>? = null
    var pvBasisNoLinkOptions: OptionsPickerView<String>? = null
    private var onItemClick: OnItemClickListener? = null
    private var speedListener: (Int, Int) -> Unit = TaoBaoSkipAdpterSpeedListener
    private var header: HeaderViewHold? = null

    fun setOnItemClick(listener: OnItemClickListener) {
        onItemClick = listener
    }

    fun setSpeedListener(listener: (Int, Int) -> Unit) {
        speedListener = listener
    }

    fun refreshSkipTime(text: String) {
        skipTime = text
        notifyItemChanged(0)
    }

    /** The overlay permission shown in the task panel may have changed while the screen was away. */
    fun refreshPermissions() {
        notifyItemChanged(0)
    }

    inner class HeaderViewHold(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter: TaoBaoSkipAdpter = this@TaoBaoSkipAdpter
        val dateView: TextView = itemView.findViewById(R.id.taobao_skip_header_date)
        val timeView: TextView = itemView.findViewById(R.id.taobao_skip_header_time)
        val deviationView: TextView = itemView.findViewById(R.id.taobao_skip_header_deviation)
        val basisView: TextView = itemView.findViewById(R.id.taobao_skip_header_basis)
        val permissionView: TextView = itemView.findViewById(R.id.taobao_skip_task_permission)
        val speedButton: View = itemView.findViewById(R.id.taobao_skip_header_speed)
        val speed_icon: ImageView = itemView.findViewById(R.id.speed_icon)
        val speed_name: TextView = itemView.findViewById(R.id.speed_name)
        val skip_start_container: ConstraintLayout = itemView.findViewById(R.id.skip_start_container)
        val speed_info_container: View = itemView.findViewById(R.id.speed_info_container)
        val speed_ping_value: TextView = itemView.findViewById(R.id.speed_ping_value)
        val speed_shake_value: TextView = itemView.findViewById(R.id.speed_shake_value)
        val speed_ping_ms: View = itemView.findViewById(R.id.speed_ping_ms)
        val animation1View: View = itemView.findViewById(R.id.speed_animation1)
        val animation2View: View = itemView.findViewById(R.id.speed_animation2)
        val animation1: ValueAnimator = ValueAnimator.ofFloat(0f, ToolUtil.dip2px(context, 6.0).toFloat())
        val animation2: ValueAnimator = ValueAnimator.ofInt(0, ToolUtil.dip2px(context, 12.0))
        var isStartSpeed = false
        /** Rounds left; negative once measuring was stopped. */
        var needSpeedNumber = -1
        val pingValues = mutableListOf<Long>()
        val shakeValues = mutableListOf<Long>()

        init {
            for (animation in listOf(animation1, animation2)) {
                animation.duration = 600
                animation.repeatCount = ValueAnimator.INFINITE
                animation.repeatMode = ValueAnimator.REVERSE
            }
            animation1.addUpdateListener(Animation1UpdateListener(this))
            animation2.addUpdateListener(Animation2UpdateListener(this))
            speedButton.clickWithTrigger(ToggleSpeedAction(this))
        }

        /** One ping round on a worker thread; the listener posts its answer to the UI thread. */
        fun startSpeed() {
            Thread(StartSpeedRunnable(this)).start()
        }

        /**
         * Rates the average connection time of the rounds that answered (0 when none did) and
         * stops the measurement.
         */
        fun showSpeedResult() {
            val average = if (pingValues.isEmpty()) 0 else pingValues.average().toInt()
            val rating = when {
                pingValues.isEmpty() -> 0
                average <= 50 -> 4
                average <= 100 -> 3
                average <= 200 -> 2
                else -> 1
            }
            if (isStartSpeed) ToggleSpeedAction(this).invoke(speedButton)
            speedListener(rating, average)
        }
    }

    inner class ItemHold(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.taobao_skip_item_img)
        val name: TextView = itemView.findViewById(R.id.taobao_skip_item_name)
        val desc: TextView = itemView.findViewById(R.id.taobao_skip_item_desc)
        val price: TextView = itemView.findViewById(R.id.taobao_skip_item_price)
        val sum: TextView = itemView.findViewById(R.id.taobao_skip_item_sum)
    }

    override fun getItemCount(): Int = bps.size + 1

    /** The header holds the running countdown in its views, so a change must rebind it in place. */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        if (viewType == 1) {
            return ItemHold(inflater.inflate(R.layout.taobao_skip_item_layout, parent, false))
        }
        val hold = HeaderViewHold(inflater.inflate(R.layout.taobao_skip_header_layout, parent, false))
        header = hold
        val itemView = Ref.ObjectRef<View>().apply { element = hold.itemView }
        hold.itemView.findViewById<ConstraintLayout>(R.id.skip_start_container)
            .clickWithTrigger(SkipStartLambda(this, itemView))
        hold.itemView.findViewById<LinearLayout>(R.id.taobao_skip_header_restart)
            .clickWithTrigger(TaoBaoSkipAdpterOnCreateViewHolderListener(this, itemView))
        hold.dateView.clickWithTrigger { onItemClick?.OnItemClick(it, 0) }
        hold.timeView.clickWithTrigger { onItemClick?.OnItemClick(it, -1) }
        hold.deviationView.clickWithTrigger { showDeviationAlter() }
        hold.basisView.clickWithTrigger { showBasisAlter() }
        hold.permissionView.clickWithTrigger {
            context.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName)))
        }
        return hold
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHold) {
            holder.dateView.text = skipTime.substring(0, 10)
            holder.timeView.text = skipTime.substring(11)
            holder.deviationView.text = deviationText
            holder.basisView.text = basisText
            holder.permissionView.text =
                if (Settings.canDrawOverlays(context)) "悬浮窗权限：已开启" else "悬浮窗权限：未开启，点击开启"
            return
        }
        val hold = holder as ItemHold
        val item = bps[position - 1]
        Glide.with(context).load("${item["img"]}").into(hold.img)
        hold.name.text = "${item["name"] ?: ""}"
        hold.desc.text = "${item["desc"] ?: ""}"
        hold.price.text = "¥${item["price"] ?: ""}"
        hold.sum.text = "x${item["sum"] ?: "1"}"
        hold.itemView.clickWithTrigger { onItemClick?.OnItemClick(it, position) }
    }

    /** Signed deviation in ms: 提前 is subtracted from the time left, 延迟 added. */
    private fun deviationMillis(): Long {
        val number = deviationText.substring(2, deviationText.length - 2).toLongOrNull() ?: 0L
        return if (deviationText.contains("提前")) -number else number
    }

    /**
     * Shows the countdown in place of the settings and opens the items when it reaches zero.
     * diffTime is the time left by the shop's clock; the local clock's would be skip time minus
     * now, so their difference is the server's offset, shown on the reset row.
     */
    fun startTimerRun(
        diffTime: Long,
        timerText: TimerTextView,
        config: LinearLayout,
        downTime: LinearLayout,
        skipStart: ConstraintLayout,
        restart: LinearLayout,
        restartText: TextView
    ) {
        if (diffTime <= 0) {
            ToolUtil.makeToast(context, "跳转时间已过，请重新设置").show()
            // TimerTickLambda hid the task panel before calling; nothing started, so it returns.
            header?.itemView?.findViewById<View>(R.id.taobao_skip_task_container)?.visibility = View.VISIBLE
            return
        }
        val localDiff = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(skipTime)!!.time -
                System.currentTimeMillis() + deviationMillis()
        val offset = localDiff - diffTime
        isStartTimer = true
        config.visibility = View.INVISIBLE
        downTime.visibility = View.VISIBLE
        skipStart.visibility = View.INVISIBLE
        restart.visibility = View.VISIBLE
        restartText.text = "服务器时间差${if (offset >= 0) "+" else ""}${offset}毫秒  点击重置"
        val end = SystemClock.elapsedRealtime() + diffTime
        timerText.text = formatLeft(diffTime)
        timerText.setFrameListener {
            if (isStartTimer) {
                val left = end - SystemClock.elapsedRealtime()
                timerText.text = formatLeft(left)
                if (left <= 0) {
                    isStartTimer = false
                    timerText.setStartAnimation(false)
                    skip()
                }
            }
        }
        timerText.setStartAnimation(true)
    }

    /** 3723456 ms gives "01:02:03.456". */
    private fun formatLeft(left: Long): String {
        val ms = left.coerceAtLeast(0)
        return String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000)
    }

    /** One item opens its order page in the shop's app, several open the shop's cart. */
    private fun skip() {
        val item = bps.firstOrNull() ?: return
        val links = if (type == "3") {
            if (bps.size == 1) listOf(SkipUtil.getJingdongLink("${item["skuId"]}"), "https://item.m.jd.com/product/${item["skuId"]}.html")
            else listOf("openapp.jdmobile://virtual?params=" + URLEncoder.encode("{\"category\":\"jump\",\"des\":\"cartB\"}", "utf-8"), "https://p.m.jd.com/cart/cart.action")
        } else {
            val buyParam = "${item["itemId"]}_${item["sum"] ?: "1"}_${item["skuId"] ?: ""}"
            if (bps.size == 1) listOf("taobao://h5.m.taobao.com/cart/order.html?buyParam=$buyParam", "https://h5.m.taobao.com/cart/order.html?buyParam=$buyParam")
            else listOf("taobao://cart.taobao.com/cart.htm", "https://h5.m.taobao.com/mlapp/cart.html")
        }
        SkipUtil.skip("3", links, context)
    }

    private fun showDeviationAlter() {
        val directions = arrayListOf("提前", "延迟")
        val numbers = ArrayList((0..100).map { (it * 10).toString() })
        val units = arrayListOf("毫秒")
        if (pvNoLinkOptions == null) {
            pvNoLinkOptions = OptionsPickerBuilder(context, OnOptionsSelectListener { o1, o2, _, _ ->
                deviationText = directions[o1] + numbers[o2] + units[0]
                PreferencesUtil.saveValue("deviation_time", deviationText)
                notifyItemChanged(0)
            }).setLayoutRes(R.layout.pickerview_deviation_options, TaoBaoSkipAdpterDeviationListener(this))
                .build()
            pvNoLinkOptions?.setNPicker(directions, numbers, units)
        }
        val number = deviationText.substring(2, deviationText.length - 2)
        pvNoLinkOptions?.setSelectOptions(directions.indexOf(deviationText.substring(0, 2)).coerceAtLeast(0),
            numbers.indexOf(number).coerceAtLeast(0), 0)
        pvNoLinkOptions?.show()
    }

    private fun showBasisAlter() {
        val basis = ArrayList(BASIS)
        if (pvBasisNoLinkOptions == null) {
            pvBasisNoLinkOptions = OptionsPickerBuilder(context, OnOptionsSelectListener { o1, _, _, _ ->
                basisText = basis[o1]
                notifyItemChanged(0)
            }).setLayoutRes(R.layout.pickerview_deviation_options, TaoBaoSkipAdpterBasisTimeListener(this))
                .build()
            pvBasisNoLinkOptions?.setNPicker(basis, null, null)
        }
        pvBasisNoLinkOptions?.setSelectOptions(basis.indexOf(basisText).coerceAtLeast(0), 0, 0)
        pvBasisNoLinkOptions?.show()
    }

    companion object {
        private val BASIS = listOf("淘宝服务器时间", "京东服务器时间", "北京时间")
    }
}
