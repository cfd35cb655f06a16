package com.example.tanhuos.api.model

/**
 * Only birthday and remark may be null. The push window, head_image, level and sex can be
 * reassigned in place; other fields change only through copy().
 */
data class UserInfoData(
    var begin_push: String,  // 推送开始时间
    val create_time: String,  // 创建时间
    val device_id: String,  // 设备ID
    var end_push: String,  // 推送结束时间
    val expire_time: String,  // 过期时间
    var head_image: String,  // 头像
    val id: String,  // ID
    val last_login: String,  // 上次登陆时间
    var level: Double,  // 等级
    val music: Map<String, String>,  // 音乐
    val name: String,  // 姓名
    val phone: String,  // 手机号
    var sex: String,  // 性别
    val shield_num: String,  // 屏蔽次数
    val sleep_time: String,  // 休眠时间
    val source: Double,  // 来源
    val birthday: String?,  // 生日
    val remark: String?,  // 备注
    val phone_code: String,  // 手机区号
    val exam: Boolean,  // 审核
    val transaction_ban_time: String,  // 交易封停时间
    val note_ban_time: String  // 消息封停时间
)
