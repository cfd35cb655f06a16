/*
 * A Gson TypeToken subclass that captures ResponseBody as its generic type.
 */
package com.example.tanhuos.api

import com.google.gson.reflect.TypeToken

class ResponseBodyToken : TypeToken<ResponseBody>()
