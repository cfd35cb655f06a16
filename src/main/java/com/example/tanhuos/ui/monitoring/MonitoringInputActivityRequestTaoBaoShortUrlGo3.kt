package com.example.tanhuos.ui.monitoring

import com.example.tanhuos.api.ResponseBody
import com.google.gson.reflect.TypeToken

/**
 * Subclassing TypeToken keeps the ResponseBody<String> type argument, which erasure would
 * otherwise drop, so Gson can parse into it.
 */
class MonitoringInputActivityRequestTaoBaoShortUrlGo3 : TypeToken<ResponseBody<String>>(){}
