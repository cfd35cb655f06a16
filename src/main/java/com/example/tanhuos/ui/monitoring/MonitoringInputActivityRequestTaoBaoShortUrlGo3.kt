/*
 * A Gson TypeToken subclass that keeps ResponseBody readable at runtime for parsing.
 */
package com.example.tanhuos.ui.monitoring

import com.example.tanhuos.api.ResponseBody
import com.google.gson.reflect.TypeToken

class MonitoringInputActivityRequestTaoBaoShortUrlGo3 : TypeToken<ResponseBody>(){}
