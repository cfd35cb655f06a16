/*
 * On invoke, posts rp_id to the shield endpoint, runs RadarShieldPopupHandler on success and ties
 * the request to the fragment's lifecycle.
 */
package com.example.tanhuos.ui.radar

import com.example.tanhuos.api.HttpHelps

internal class RadarShieldHandler(val fragment: RadarFragment) : (String,Boolean)->Unit{
    override fun invoke(rpId: String, isShield: Boolean) {
        //屏蔽操作
        HttpHelps.get().post(
            "/radar/shield",
            HashMap<String,String>().apply { set("rp_id",rpId) }
        ).success(RadarShieldPopupHandler(this)).setLifecycle(fragment)
    }
}
