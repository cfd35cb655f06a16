/*
 * Gson TypeToken that captures ResponseBody so its generic type survives erasure.
 */
package com.example.tanhuos.utils

import com.example.tanhuos.api.ResponseBody
import com.google.gson.reflect.TypeToken

internal class QQTimeResponseType : TypeToken<ResponseBody>()
