/*
 * Gson type token for ResponseBody, used for its raw class.
 */
package com.example.tanhuos.api

import com.google.gson.reflect.TypeToken

class ResponseBodyTypeToken : TypeToken<ResponseBody>()
