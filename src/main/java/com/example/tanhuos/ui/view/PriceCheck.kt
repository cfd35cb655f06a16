/*
 * Shows a full-screen price dialog with a goods image, name, code and price, then fills its list
 * with prices fetched by goods code. A caller builds one PriceCheck per context and calls either
 * showPriceDialog overload. Each overload fills the header views, shows the dialog, plays the
 * slide-in animations and calls findPrice. findPrice's callback gets this object and the code, and
 * uses the internal view fields and timeAnimator. The dismiss, back-press and cancel listeners all
 * run dismissDialog, which returns the views to their loading state so the next show starts from
 * there.
 */
package com.example.tanhuos.ui.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.model.RadarListItem
import com.example.tanhuos.ui.radar.RadarPriceAdapter
import com.example.tanhuos.utils.SkipUtil
import com.example.tanhuos.utils.ToolUtil
import com.google.gson.JsonArray
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

/**
 * All views are looked up once in init and kept for the object's life, so one instance is reused
 * across shows.
 */
class PriceCheck (internal val context: Context){
    // The screen the dialog belongs to, when the context is one.
    internal val activity: Activity? get() = context as? Activity
    /**
     * Built once in init. The retry runnable reads isShowing on it to decide whether to query
     * again.
     */
    internal val priceDialog:DialogPlus
    private val dialogView = ViewHolder(R.layout.radar_price_dialog)
    private lateinit var dialogImgView:ImageView
    private lateinit var dialogNameView:TextView
    internal var dialogCodeView:TextView? = null
    private var dialogPriceView:TextView? = null
    internal var dialogListView:RecyclerView? = null
    internal var dialogTimeView:TextView? = null
    private lateinit var dialogContentView:View
    internal lateinit var dialogDewuView:View
    internal lateinit var dialogNiceView:View
    internal lateinit var dialogDewuIcon:View
    internal lateinit var dialogNiceIcon:View
    internal var dialogBottomView:View? = null
    internal var dialogNoDataView:View? = null
    private var dialogSkipView:View? = null
    internal var dialogLoadingView:View? = null
    private var dialogBottomAnimationIn: Animation? = AnimationUtils.loadAnimation(context,R.anim.price_dialog_bottom_in)
    private var dialogBottomAnimationOut: Animation? = AnimationUtils.loadAnimation(context,R.anim.price_dialog_bottom_out)
    private var dialogTopAnimationIn:Animation? = AnimationUtils.loadAnimation(context,R.anim.price_dialog_top_in)
    private var dialogTopAnimationOut:Animation? = AnimationUtils.loadAnimation(context,R.anim.price_dialog_top_out)
    private var dialogTimeAnimationIn:Animation? = AnimationUtils.loadAnimation(context,R.anim.price_dialog_time_in)
    private var dialogTimeAnimationOut:Animation? = AnimationUtils.loadAnimation(context,R.anim.price_dialog_time_out)
    private var radar_price_skip_icon:View? = null
    /**
     * Fades the time label from 1 to 0 and slides the bottom bar up at the same time.
     * dismissDialog cancels it.
     */
    internal var timeAnimator:ValueAnimator? = null
    init {
        // The content height is the window height, so the sheet covers the screen. All three
        // listeners share one close path: content slides down, image slides up, then dismissDialog
        // resets the state.
        priceDialog = DialogPlus.newDialog(context).setContentHolder(dialogView)
            .setInAnimation(R.anim.price_dialog)
            .setOutAnimation(R.anim.price_dialog)
            .setContentHeight(ToolUtil.windowHeight(context))
            .setOverlayBackgroundResource(R.color.WhiteColorTranspant)
            .setContentBackgroundResource(R.color.transparent)
            .setOnDismissListener{
                dialogContentView.startAnimation(dialogBottomAnimationOut)
                dialogImgView.startAnimation(dialogTopAnimationOut)
                dismissDialog()
            }
            .setOnBackPressListener{
                dialogContentView.startAnimation(dialogBottomAnimationOut)
                dialogImgView.startAnimation(dialogTopAnimationOut)
                dismissDialog()
            }
            .setOnCancelListener {
                dialogContentView.startAnimation(dialogBottomAnimationOut)
                dialogImgView.startAnimation(dialogTopAnimationOut)
                dismissDialog()
            }
            .create()
        // These lookups need the holder's inflated view, which exists after create(). The lateinit
        // fields are only safe to touch once init has finished.
        dialogImgView = dialogView.inflatedView.findViewById(R.id.radar_price_img)
        dialogNameView = dialogView.inflatedView.findViewById(R.id.radar_price_name)
        dialogCodeView = dialogView.inflatedView.findViewById(R.id.radar_price_code)
        dialogPriceView = dialogView.inflatedView.findViewById(R.id.radar_price_price)
        dialogListView = dialogView.inflatedView.findViewById(R.id.radar_price_list)
        dialogTimeView = dialogView.inflatedView.findViewById(R.id.radar_price_time)
        dialogContentView = dialogView.inflatedView.findViewById(R.id.radar_price_content)
        dialogDewuView = dialogView.inflatedView.findViewById(R.id.radar_price_dewu)
        dialogNiceView = dialogView.inflatedView.findViewById(R.id.radar_price_nice)
        dialogDewuIcon = dialogView.inflatedView.findViewById(R.id.radar_price_dewu_icon)
        dialogNiceIcon = dialogView.inflatedView.findViewById(R.id.radar_price_nice_icon)
        dialogBottomView = dialogView.inflatedView.findViewById(R.id.radar_price_bottom_container)
        dialogNoDataView = dialogView.inflatedView.findViewById(R.id.radar_price_no_data)
        dialogSkipView = dialogView.inflatedView.findViewById(R.id.radar_price_buy_button)
        dialogLoadingView = dialogView.inflatedView.findViewById(R.id.loading_background)
        radar_price_skip_icon = dialogView.inflatedView.findViewById(R.id.radar_price_skip_icon)
        // Reassigning the same layoutParams object makes the view request a new layout, so the
        // height change takes effect.
        dialogView.inflatedView.layoutParams.height = ToolUtil.windowHeight(context)
        dialogView.inflatedView.layoutParams = dialogView.inflatedView.layoutParams
        // Tapping the sheet's root closes the dialog and plays the same out animations as the
        // listeners.
        dialogView.inflatedView.clickWithTrigger {
            priceDialog.dismiss()
            dialogContentView.startAnimation(dialogBottomAnimationOut)
            dialogImgView.startAnimation(dialogTopAnimationOut)
        }
        dialogListView?.layoutManager = LinearLayoutManager(context)
        // The adapter must stay a RadarPriceAdapter, because dismissDialog casts to it to clear
        // the rows.
        dialogListView?.adapter = RadarPriceAdapter()
        dialogBottomAnimationIn = AnimationUtils.loadAnimation(context,R.anim.price_dialog_bottom_in)
        dialogBottomAnimationOut = AnimationUtils.loadAnimation(context,R.anim.price_dialog_bottom_out)
        dialogTopAnimationIn = AnimationUtils.loadAnimation(context,R.anim.price_dialog_top_in)
        // It runs once, 1000 ms long after a 1000 ms delay, and only drives properties of views
        // found above.
        timeAnimator = ValueAnimator.ofFloat(1f,0f).apply {
            duration = 1000
            startDelay = 1000
            repeatCount = 0
            addUpdateListener {
                dialogTimeView?.alpha = it.animatedValue as Float
                // The offset shrinks from 32 dp to 0 as the value falls. For example, at 0.5 the
                // bar sits 16 dp low and the time label is half transparent.
                dialogBottomView?.translationY = (ToolUtil.dip2px(context,32.0) * (it.animatedValue as Float))
            }
        }
    }
    /**
     * Puts the dialog into its pre-load state: bottom bar hidden and pushed down, list empty,
     * no-data hidden, loading shown.
     */
    private fun dismissDialog(){
        // This matches the animator's starting offset of 32 dp, so the next slide-up begins from
        // the same place.
        dialogBottomView?.translationY = ToolUtil.dip2px(context,32.0).toFloat()
        // Cancelling stops a fade that is still running from moving the bar after the reset.
        timeAnimator?.cancel()
        dialogBottomView?.visibility = View.INVISIBLE
        (dialogListView?.adapter as RadarPriceAdapter).refreshData(JsonArray())
        dialogNoDataView?.visibility = View.GONE
        dialogLoadingView?.visibility = View.VISIBLE
    }
    /**
     * Shows a list item and enables the buy button with the item's own link.
     */
    fun showPriceDialog(itemData:RadarListItem){
        radar_price_skip_icon?.visibility = View.VISIBLE
        Glide.with(context).load(itemData.img_url).into(dialogImgView)
        dialogNameView.text = itemData.title
        dialogCodeView?.text = itemData.goods_code
        dialogPriceView?.text = itemData.sale_price_str
        priceDialog.show()
        dialogContentView.startAnimation(dialogBottomAnimationIn!!)
        dialogImgView.startAnimation(dialogTopAnimationIn!!)
        // The listener is replaced on each show, so the button opens the item shown now and not an
        // earlier one.
        dialogSkipView?.clickWithTrigger {
            SkipUtil.skip(itemData.skip_class,itemData.link_urls,context)
        }
        dialogLoadingView?.startAnimation(AnimationUtils.loadAnimation(context,R.anim.no_view_alpha))
        // goods_code must not be null here; the !! throws otherwise.
        findPrice(itemData.goods_code!!)
    }
    @SuppressLint("SetTextI18n")
    fun showPriceDialog(
        img_url:String,goods_name:String,goods_code:String,sale_price:Double?,currency_unit:String?
    ){
        // With no link to follow, the skip icon is hidden.
        radar_price_skip_icon?.visibility = View.INVISIBLE
        Glide.with(context).load(img_url).into(dialogImgView)
        dialogNameView.text = goods_name
        dialogCodeView?.text = goods_code
        // The price line appears only for a positive price with a unit. A null or zero price, or a
        // missing unit, leaves it empty.
        if (sale_price != null && sale_price > 0 && currency_unit != null){
            dialogPriceView?.text = "价格：${ToolUtil.doPriceString(sale_price,currency_unit)}"
        } else{
            dialogPriceView?.text = ""
        }
        priceDialog.show()
        dialogContentView.startAnimation(dialogBottomAnimationIn!!)
        dialogImgView.startAnimation(dialogTopAnimationIn!!)
        // no link to open here, so the button only swallows the click
        dialogSkipView?.clickWithTrigger { }
        dialogLoadingView?.startAnimation(AnimationUtils.loadAnimation(context,R.anim.no_view_alpha))
        // Both overloads end by starting the query while the loading view is showing.
        findPrice(goods_code)
    }

    @SuppressLint("SetTextI18n")
    internal fun findPrice(goods_code:String){
        // Every call sends a fresh request. The callback keeps goods_code so that a retry queries
        // the same goods, and so that a reply for goods no longer shown is dropped.
        HttpHelps.get().getJsonObject("/products/sd_price_query", hashMapOf("goods_code" to goods_code)).success(PriceCheckFindPriceCallback(this,goods_code))
    }
}
