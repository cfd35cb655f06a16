package com.example.tanhuos.api.model

import java.util.ArrayList

/**
 * 频道列表数据
 */
class ChannelClassList : ArrayList<ChannelClassListItem>()
