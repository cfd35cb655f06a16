/*
 * After a successful shield request, shows a one-time popup. The result is ignored.
 */
package com.example.tanhuos.ui.radar

import com.example.tanhuos.R
import com.example.tanhuos.utils.PreferencesUtil
import com.example.tanhuos.utils.ToolUtil

internal class RadarShieldPopupHandler(private val handler: RadarShieldHandler) : (Any)->Unit{
    override fun invoke(result: Any) {
        // The key defaults to true, so the first success shows the popup.
        if (PreferencesUtil.getBoolean("shield_first",true)){
            ToolUtil.showPopView(
                handler.fragment.activity!!,
                R.mipmap.rader_icon_massge_nor,
                "此鞋款已被屏蔽，不再显示此商品\n我的-设置-已屏蔽商品，即可取消屏蔽",
                "知道啦",
            )
            // Saving false stops the popup on every later success.
            PreferencesUtil.saveValue("shield_first",false)
        }
    }
}
