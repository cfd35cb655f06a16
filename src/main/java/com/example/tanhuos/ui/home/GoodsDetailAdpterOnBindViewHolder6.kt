/*
 * Click handler that first fetches user info. If the user's level is above zero, it flips the
 * "is_book" flag on the list entry before this position, then passes that entry's channel_map_id
 * to bookChannelWithChannelID and redraws the whole list. Other users get a popup whose button
 * opens BuyActivity with request code 1002.
 */
package com.example.tanhuos.ui.home

import android.app.Activity
import android.content.Intent
import android.widget.ImageButton
import com.example.tanhuos.R
import com.example.tanhuos.api.Api
import com.example.tanhuos.ui.user.BuyActivity
import com.example.tanhuos.utils.ToolUtil

internal class GoodsDetailAdpterOnBindViewHolder6(
    private val adapter: GoodsDetailAdpter,
    private val position: Int
) : Function1<ImageButton?, Unit> {
    override fun invoke(it: ImageButton?) {
        Api.getUserInfo().success { it ->
            if (it.level > 0) {
                // The adapter position is one ahead of the list index, so position 1 reads
                // list[0]; the entry must be a mutable map.
                if ((adapter.list[position - 1] as Map<*, *>)["is_book"] == true) {
                    (adapter.list[position - 1] as MutableMap<String, Any>)["is_book"] = false
                } else {
                    (adapter.list[position - 1] as MutableMap<String, Any>)["is_book"] = true
                }
                adapter.bookChannelWithChannelID(
                    (adapter.list[position - 1] as Map<*, *>)["channel_map_id"].toString()
                )
                adapter.notifyDataSetChanged()
            } else {
                ToolUtil.showPopView(adapter.context as Activity,R.mipmap.rader_icon_tips3_nor,"开通TAN会员，开启更多专属特权！","去开通", fun() {
                    (adapter.context as Activity).startActivityForResult(Intent(adapter.context, BuyActivity::class.java), 1002)
                })
            }
        }
    }

}
