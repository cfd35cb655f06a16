/*
 * Gives Gson a TypeToken describing ResponseBody so it can deserialize into that type.
 */
package com.example.tanhuos.ui.taobao

import com.example.tanhuos.api.ResponseBody
import com.google.gson.reflect.TypeToken

class TaoBaoSkipInputActivityResponseType : TypeToken<ResponseBody>()
