/*
 * Routes a link tap by a type code taken from skip_class. Code 1 launches a mini program through
 * the WeChat SDK, and 2 fetches share data from the server and sends a WeChat image or webpage
 * message. Codes 3 and 4 open an app by intent with a browser fallback, and 5 opens the browser.
 * Share images load through Glide, so the WeChat request is sent later from onResourceReady, after
 * skip has returned. Browser launches follow the saved "browser" preference.
 */
package com.example.tanhuos.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.tanhuos.MainApplication
import com.example.tanhuos.api.HttpHelps
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.Locale

object SkipUtil {
    const val WX_DEV=1
    const val WX_PRODUCT=2
    /**
     * Returns at once when link_urls is empty, so each branch can read link_urls[0] without a
     * check.
     */
    fun skip(skip_class:String,link_urls:List<String>,context: Context,packageName:String="",isNewTask:Boolean=false){
        if(link_urls.isEmpty()){
            return
        }
        val intent=Intent(Intent.ACTION_VIEW,Uri.parse(link_urls[0]))
        if(isNewTask){
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
            // the task is emptied before the target starts.
            intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Only the text before the first dot picks the branch, e.g. "3.2" gives "3"; a string with
        // no dot is used whole. Codes "10", "11" and unknown codes do nothing.
        val code=skip_class.split(".").first()
        when(code){
            "2"->{
                // Here link_urls[0] is sent as rp_id rather than opened; the success block runs
                // when the server answers.
                HttpHelps.get().apply {
                    this.get_json(
                            "/radar/share",
                            hashMapOf("rp_id" to link_urls[0])
                    ).success{
                        val receive_json=Gson().fromJson(it,JsonObject::class.java)
                        val link_type=receive_json.get("link_url").asString.split("?").first().split(".").last().lowercase(Locale.ROOT)
                        val image_type= setOf("jpeg","jpg","png","bpm","gif","dib","rle","emf","jpe","jif","pcx","dcx","pic","tga","tif","wmf")
                        // An image link is shared as the picture itself; anything else is shared
                        // as a webpage card built from the other fields.
                        if(link_type in  image_type){
                            Glide.with(MainApplication.instance())
                                    .asBitmap()
                                    .load(receive_json.get("link_url").asString)
                                    .into(object :SimpleTarget<Bitmap>(){
                                        override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?,
                                        ) {
                                            // The image object wraps the decoded bitmap, so the
                                            // message can only be built once Glide has finished
                                            // loading.
                                            val image_obj=WXImageObject(resource)
                                            val image_msg=WXMediaMessage()
                                            image_msg.mediaObject=image_obj

                                            val req=SendMessageToWX.Req().apply {
                                                transaction="share_wx"
                                                message=image_msg
                                                scene=SendMessageToWX.Req.WXSceneSession
                                            }
                                            val api=WXAPIFactory.createWXAPI(MainApplication.instance(),"YOUR_WX_APP_ID")
                                            api.sendReq(req)
                                        }
                                    })
                        }else{
                            val title=receive_json.get("name").asString
                            val content=receive_json.get("channel").asString+"\n"+
                                    receive_json.get("sale_type").asString+"\n"+
                                    receive_json.get("public_time").asString+" 开售"
                            val link_url=receive_json.get("link_url").asString
                            val img_url=receive_json.get("img_url").asString
                            shareWxWeb(context,title, content, link_url, img_url)
                        }
                    }
                }
            }
            "1"->{
                skipWx(link_urls[0],context)
            }
            "3"->{
                // Starts the implicit intent only if some activity resolves it. Otherwise the
                // second URL, when one is given, opens in the browser; with a single URL nothing
                // happens.
                if(checkAppInstalled(context, intent)){
                    context.startActivity(intent)
                }else{
                    if(link_urls.size>1){
                        skipBrowser(link_urls[1],context)
                    }
                }
            }
            "4"->{
                // getAppIntent pins the intent to a matching activity before it is started; if
                // none matches, the same URL goes to the browser.
                if(getAppIntent(context, intent,packageName)){
                    context.startActivity(intent)
                }else{
                    skipBrowser(link_urls[0],context)
                }
            }
            "5"->{
                skipBrowser(link_urls[0],context)
            }
            "11"->{
            }
            "10"->{
            }
        }
    }

    /**
     * user_name is the last token after splitting on both & and =, e.g. "a?x=1&id=abc" gives
     * "abc", while the whole link is passed as the page path.
     */
    private fun skipWx(link_url:String,context: Context){
        var user_name=""
        try {
            // the mini program id is the last value of the link's query
            user_name=link_url.split('&','=').last()
        } catch (e: Exception) {
            return
        }
        val iwxapi= WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
        val req= WXLaunchMiniProgram.Req()
        req.userName= user_name  // 填小程序原始id
        req.path=link_url  // 拉起小程序页面的可带参路径
        req.miniprogramType=WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE //可选打开 开发版，体验版和正式版
        iwxapi.sendReq(req)
    }

    fun skipBrowser(url:String,context: Context){
        val uri = Uri.parse(url)
        var intent = Intent(Intent.ACTION_VIEW, uri)
        // A non-default choice is stored as "package_activity", e.g. "com.b_com.b.Main" gives
        // package "com.b" and class "com.b.Main". Any value that does not split into exactly two
        // parts leaves the intent implicit.
        val browser_choice=PreferencesUtil.getString("browser","system")
        if(browser_choice!="system"){
            val intent_info=browser_choice.split("_")
            if(intent_info.size==2){
                intent.setClassName(intent_info[0],intent_info[1])
            }
        }
        // Drops the launch silently when nothing can handle the intent, so startActivity is not
        // called for an unresolvable intent.
        if(checkAppInstalled(context, intent)){
            context.startActivity(intent)
        }
    }

    /**
     * True when at least one activity matches; flags 0 adds no extra filtering.
     */
    fun checkAppInstalled(context: Context, intent: Intent): Boolean {
        val resolveInfos = context.packageManager.queryIntentActivities(intent, 0)
        return resolveInfos.isNotEmpty()
    }

    /**
     * Picks the first resolved activity whose package equals pkg_name, or the first of all when
     * pkg_name is empty. That activity is set as the intent's explicit component in place, which
     * is how skip sees the result.
     */
    private fun getAppIntent(context: Context, intent_in: Intent,pkg_name: String): Boolean {
        for (resolveInfo in context.packageManager.queryIntentActivities(intent_in, 0)) {
            if(pkg_name=="" || resolveInfo.activityInfo.applicationInfo.packageName==pkg_name){
                intent_in.setClassName(resolveInfo.activityInfo.applicationInfo.packageName,resolveInfo.activityInfo.name)
                return true
            }
        }
        return false
    }
    /**
     * Loads imgUrl as a bitmap and, once it is ready, sends a webpage message with that bitmap as
     * the thumbnail; if the image never loads, nothing is shared.
     */
    fun shareWxWeb(context: Context,title:String,description:String,url:String,imgUrl:String){
        Glide.with(MainApplication.instance())
            .asBitmap()
            .load(imgUrl)
            .into(object : SimpleTarget<Bitmap>(){
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    val web_page=WXWebpageObject().apply {
                        webpageUrl = url
                    }
                    val web_msg=WXMediaMessage().apply {
                        this.title=title
                        this.description=description
                        mediaObject=web_page
                    }
                    val os = ByteArrayOutputStream()
                    // PNG is lossless, so the quality value 50 is ignored.
                    resource.compress(Bitmap.CompressFormat.PNG, 50, os)
                    web_msg.thumbData=os.toByteArray()
                    val req=SendMessageToWX.Req().apply {
                        transaction="share_wx_text"
                        message=web_msg
                        scene=SendMessageToWX.Req.WXSceneSession
                    }
                    val api=WXAPIFactory.createWXAPI(MainApplication.instance(),"YOUR_WX_APP_ID")
                    api.sendReq(req)
                }
            })
    }

    /**
     * Builds an openApp.jdMobile deep link for the product in a web link. The sku id is the last
     * path segment up to its first dot, e.g. ".../100012.html?a=1" gives "100012". That id is put
     * into the JSON params, which are then URL-encoded.
     */
    fun getJingdongLink(link:String):String{
        val sku_id=link.split("?").get(0).split("/").last().split(".").first()
        val str=URLEncoder.encode("{\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\""+sku_id+"\",\"sourceType\":\"JSHOP_SOURCE_TYPE\",\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}","utf-8")
        return "openApp.jdMobile://virtual?params=${str}"
    }
}
