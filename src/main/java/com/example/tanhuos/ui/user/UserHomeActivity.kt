package com.example.tanhuos.ui.user

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.api.model.UserInfoData
import com.example.tanhuos.base.BaseFragment
import com.example.tanhuos.ui.Login.InputPhoneActivity
import com.example.tanhuos.ui.idcard.IdCardActivity
import com.example.tanhuos.ui.idcard.IdCardInfoActivity
import com.example.tanhuos.ui.lemon.SigninActivity
import com.example.tanhuos.ui.settings.MessageActivity
import com.example.tanhuos.ui.settings.PhoneChangeActivity
import com.example.tanhuos.ui.settings.SaleRemindActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil

/**
 * The user tab (a Fragment, despite its name): the user's name, head, level and sign status, and
 * the ways to the user's settings: name, reminders, message sounds, push hours, phone, identity
 * check and membership.
 */
class UserHomeActivity : BaseFragment() {

    companion object {
        /** The push-hour choices, "00:00" to "23:00". */
        val HOURS = (0..23).map { String.format("%02d:00", it) }
    }

    lateinit var signTextView: TextView
    var pvNoLinkOptions: OptionsPickerView<String>? = null

    private lateinit var headView: ImageView
    private lateinit var nameView: TextView
    private lateinit var levelView: TextView
    private lateinit var phoneView: TextView
    private lateinit var pushTimeView: TextView
    private lateinit var idCardView: TextView
    private var userInfo: UserInfoData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.user_home, container, false)
        headView = view.findViewById(R.id.user_home_head)
        nameView = view.findViewById(R.id.user_home_name)
        levelView = view.findViewById(R.id.user_home_level)
        signTextView = view.findViewById(R.id.user_home_sign_text)
        phoneView = view.findViewById(R.id.user_home_phone_text)
        pushTimeView = view.findViewById(R.id.user_home_push_time_text)
        idCardView = view.findViewById(R.id.user_home_idcard_text)

        nameView.clickWithTrigger {
            if (HttpHelps.get().token.isEmpty()) {
                startActivity(Intent(context, InputPhoneActivity::class.java))
                return@clickWithTrigger
            }
            userInfo?.let {
                startActivity(Intent(context, UserNameActivity::class.java).putExtra("user_name", it.name))
            }
        }
        levelView.clickWithTrigger { startActivity(Intent(context, MembersActivity::class.java)) }
        view.findViewById<View>(R.id.user_home_sign).clickWithTrigger {
            startActivity(Intent(context, SigninActivity::class.java))
        }
        view.findViewById<View>(R.id.user_home_remind).clickWithTrigger {
            startActivity(Intent(context, SaleRemindActivity::class.java))
        }
        view.findViewById<View>(R.id.user_home_message).clickWithTrigger {
            startActivity(Intent(context, MessageActivity::class.java))
        }
        view.findViewById<View>(R.id.user_home_push_time).clickWithTrigger { showPushTime() }
        view.findViewById<View>(R.id.user_home_phone).clickWithTrigger {
            startActivity(Intent(context, PhoneChangeActivity::class.java))
        }
        view.findViewById<View>(R.id.user_home_idcard).clickWithTrigger { openIdCard() }
        return view
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * The tab host hides a tab that is left, so coming back to it shows it again without a resume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    private fun refresh() {
        getMessage()
        getSignStatus()
        getIdCardStatus()
    }

    /**
     * The user's own data: name, head, level, phone and push hours; without a session the name
     * asks to log in.
     */
    @SuppressLint("SetTextI18n")
    private fun getMessage() {
        if (HttpHelps.get().token.isEmpty()) {
            nameView.setText(R.string.user_home_login)
            return
        }
        Api.getUserInfo().success {
            userInfo = it
            nameView.text = it.name
            if (it.head_image.isNotEmpty()) Glide.with(this).load(it.head_image).into(headView)
            levelView.text = if (it.level > 0) getString(R.string.user_home_level_member) else getString(R.string.user_home_level_none)
            phoneView.text = if (it.phone.length > 7) it.phone.replaceRange(3, it.phone.length - 4, "****") else it.phone
            showPushTime(it.begin_push, it.end_push)
        }.error(GetMessageErrorHandler).setLifecycle(this)
    }

    private fun getSignStatus() {
        HttpHelps.get().getJsonObject("/points_mall/points_sign_in")
            .success(SignStatusHandler(this))
            .setLifecycle(this)
    }

    private fun getIdCardStatus() {
        HttpHelps.get().getJsonObject("/dynamics/is_id_verification").success {
            PreferencesUtil.saveValue("user_id_card_status", it.get("status").asString)
            idCardView.text = if (it.get("status").asString == "0") getString(R.string.user_home_idcard_done) else getString(R.string.user_home_idcard_none)
        }.setLifecycle(this)
    }

    /**
     * A verified identity is shown (IdCardInfoActivity), an unverified one is checked
     * (IdCardActivity); both get type 1, the user tab's.
     */
    private fun openIdCard() {
        HttpHelps.get().getJsonObject("/dynamics/is_id_verification").success {
            val target = if (it.get("status").asString == "0") IdCardInfoActivity::class.java else IdCardActivity::class.java
            startActivity(Intent(context, target).putExtra("type", 1))
        }.setLifecycle(this)
    }

    /**
     * The push-hour picker: the first wheel is when pushes begin, the second when they end.
     */
    private fun showPushTime() {
        val info = userInfo ?: return
        if (pvNoLinkOptions == null) {
            pvNoLinkOptions = OptionsPickerBuilder(requireContext()) { options1, options2, _, _ ->
                setPushTime(HOURS[options1], HOURS[options2])
            }.setLayoutRes(R.layout.user_push_time_options, TimeAlterListener(this)).build<String>()
            pvNoLinkOptions?.setNPicker(HOURS, HOURS, emptyList())
        }
        pvNoLinkOptions?.setSelectOptions(HOURS.indexOf(info.begin_push).coerceAtLeast(0), HOURS.indexOf(info.end_push).coerceAtLeast(0), 0)
        pvNoLinkOptions?.show()
    }

    /**
     * Keeps the push hours; the same begin and end (such as "0" and "0") means pushes all day.
     */
    fun setPushTime(begin: String, end: String) {
        HttpHelps.get().putJsonObject("/user", hashMapOf("begin_push" to begin, "end_push" to end)).success {
            userInfo?.begin_push = begin
            userInfo?.end_push = end
            showPushTime(begin, end)
        }.error {
            if (it.code >= 10000) ToolUtil.makeToast(requireContext(), it.message).show()
        }.setLifecycle(this)
    }

    private fun showPushTime(begin: String, end: String) {
        pushTimeView.text = if (begin == end) getString(R.string.user_home_push_all_day) else "$begin-$end"
    }
}
