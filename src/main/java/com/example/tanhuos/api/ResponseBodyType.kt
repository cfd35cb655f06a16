/*
 * Subclassing TypeToken records ResponseBody as a type Gson can read back.
 */
package com.example.tanhuos.api

import com.google.gson.reflect.TypeToken

class ResponseBodyType : TypeToken<ResponseBody>()
