/*
 * Shows a shared report dialog for a dynamic, where the user ticks reason checkboxes or the
 * no_interested box. On commit it sends a shield request, an inform request, both or neither, then
 * closes the dialog. The dialog is built once per activity. Each call clears the checkboxes,
 * relabels them by type and binds the commit handler to this call's arguments. A local isFinished
 * flag, shared by both request callbacks, lets whichever step finishes second show the feedback
 * toast.
 */
package com.example.tanhuos.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.children
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

/**
 *   @description： 关于动态的单独处理
 *
 */
object DynamicsUtils {
    fun report(context: BaseActivity, dynamic_id:String,type:Int,userId: String,cb:()->Unit){
        // Captured by both success callbacks. It becomes true once either the shield step or the
        // inform step is settled, synchronously or by response.
        var isFinished = false
        // the dialog is created once per activity and cached in its customObjectMap
        if(!context.customObjectMap.containsKey("reportDialogPlus")){
            val view = LayoutInflater.from(context).inflate(R.layout.home_social_dialog,null,false)!!
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(view))
                .setContentBackgroundResource(R.color.transparent)
                .setMargin(ToolUtil.dip2px(context, 10.0), ToolUtil.dip2px(context, 0.0),
                    ToolUtil.dip2px(context, 10.0), ToolUtil.dip2px(context, 10.0))
                .create()
            // Cancel only dismisses; no request is sent and the checkbox state stays until the
            // next call resets it.
            view.findViewById<View>(R.id.dialog_cancel).clickWithTrigger {
                dialogPlus?.dismiss()
            }
            context.customObjectMap["reportDialogPlus"] = dialogPlus
        }
        val dialogPlus = context.customObjectMap["reportDialogPlus"] as DialogPlus
        // Bound on every call so the handler closes over this call's dynamic_id, userId, cb and
        // isFinished rather than an earlier call's.
        dialogPlus.findViewById(R.id.dialog_commit).clickWithTrigger {
            val reportList = arrayListOf<String>()
            val contentView = dialogPlus.findViewById(R.id.dialog_content) as ViewGroup
            var isNo = false
            // The no_interested box only switches on the shield request; every other ticked
            // CheckBox adds its current label text as a report reason.
            contentView.children.forEach {
                if(it is CheckBox && it.isChecked) {
                    if(it.id == R.id.no_interested){
                        isNo = true
                    }
                    else{
                        reportList.add(it.text.toString())
                    }
                }
            }
            if(isNo){
                // Blocks shielding one's own dynamic by comparing userId with the stored user_id.
                if(userId == PreferencesUtil.getString("user_id")){
                    ToolUtil.makeToast(context,"不能屏蔽自己哦").show()
                    isFinished = true
                }else{
                    val map = hashMapOf<String,Any>()
                    map["dynamic_id"] = dynamic_id
                    HttpHelps.get().postJsonObject("/dynamics/shield",map).success {
                        // cb runs only after a successful shield, not after a report.
                        cb()
                        // Example: with only no_interested ticked, the report branch sets
                        // isFinished at once, so this response shows the toast. With both ticked,
                        // whichever response arrives second shows it.
                        if(isFinished){
                            ToolUtil.makeToast(context, "已经收到反馈ok").show()
                        }
                        isFinished = true
                    }
                }
            }else{
                isFinished = true
            }
            if(reportList.isNotEmpty()){
                if(userId == PreferencesUtil.getString("user_id")){
                    ToolUtil.makeToast(context,"不能举报自己哦").show()
                    isFinished = true
                }else{
                    val map = hashMapOf<String,Any>()
                    map["dynamic_id"] = dynamic_id
                    // Reasons are joined with ";", so ticking two boxes labelled A and B sends
                    // "A;B".
                    map["resson"] = reportList.joinToString(";")
                    HttpHelps.get().postJsonObject("/dynamics/inform",map).success {
                        if(isFinished){
                            ToolUtil.makeToast(context, "已经收到反馈ok").show()
                        }
                        isFinished = true
                    }
                }
            }else{
                isFinished = true
            }
            // Dismisses right away without waiting for either request to return.
            dialogPlus.dismiss()
        }
        // The cached dialog keeps the ticks from its last use, so every CheckBox is cleared before
        // showing.
        val contentView = dialogPlus.findViewById(R.id.dialog_content) as ViewGroup
        contentView.children.forEach {
            if(it is CheckBox) {
                it.isChecked = false
            }
        }
        // type 2 gets one set of three reason labels and title; any other value gets the other
        // set. They are rewritten on each call because the dialog is shared.
        if(type == 2){
            (dialogPlus.findViewById(R.id.report_box_1) as CheckBox).text="内容令人不适"
            (dialogPlus.findViewById(R.id.report_box_2) as CheckBox).text="涉嫌抄袭"
            (dialogPlus.findViewById(R.id.report_box_3) as CheckBox).text="散播广告"
            (dialogPlus.findViewById(R.id.report_title) as TextView).text="举报内容"
        }else{
            (dialogPlus.findViewById(R.id.report_box_1) as CheckBox).text="存在欺诈行为"
            (dialogPlus.findViewById(R.id.report_box_2) as CheckBox).text="散播广告"
            (dialogPlus.findViewById(R.id.report_box_3) as CheckBox).text="描述不符"
            (dialogPlus.findViewById(R.id.report_title) as TextView).text="举报宝贝"
        }
        dialogPlus.show()
    }
}
