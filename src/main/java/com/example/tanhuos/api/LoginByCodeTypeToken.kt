/*
 * Gson type token for ResponseBody, so a parser can read its rawType.
 */
package com.example.tanhuos.api

import com.google.gson.reflect.TypeToken

class LoginByCodeTypeToken: TypeToken<ResponseBody>()
