package com.example.tanhuos.api

import com.valratra.library.core.Params

/**
 * Fills the four fields for /auth/ver_code; phone comes from action.phone and device_id from the
 * shared HttpHelps.uuid.
 */
class VerCodeParams(private val config: VerCodeHttpConfig): (Params) -> Unit{
    override fun invoke(params: Params) {
        params.invoke("phone", config.action.phone)                                                             //手机号
        params.invoke("phone_code", config.action.code)                                                          //验证码
        params.invoke("device_id", HttpHelps.getUuid())                                                               //设备id
        params.invoke("third_infos", config.action.infoString)                                                   //第三方登陆信息
    }
}
