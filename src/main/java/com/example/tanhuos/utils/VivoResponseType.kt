/*
 * Gson type token for ResponseBody, so generic response parsing keeps its type.
 */
package com.example.tanhuos.utils

import com.example.tanhuos.api.ResponseBody
import com.google.gson.reflect.TypeToken

class VivoResponseType : TypeToken<ResponseBody>()
