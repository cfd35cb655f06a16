package com.example.tanhuos.utils

import android.content.Context
import android.content.SharedPreferences
import com.example.tanhuos.MainApplication
import com.google.gson.JsonArray
import com.google.gson.JsonParser

/**
 * Cached screen data (JSON texts), kept apart from the settings in PreferencesUtil.
 */
object PreferencesUtilCache {

    private fun prefs(): SharedPreferences =
        MainApplication.instance()!!.getSharedPreferences("tanhuos_cache", Context.MODE_PRIVATE)

    fun getString(key: String, default: String): String = prefs().getString(key, default) ?: default

    fun putString(key: String, value: String) {
        prefs().edit().putString(key, value).apply()
    }

    fun saveValue(key: String, value: String) = putString(key, value)

    /**
     * The JSON array saved under [key], or an empty one when nothing (or no array) is there.
     */
    fun getArray(key: String): JsonArray {
        val element = try {
            JsonParser.parseString(getString(key, ""))
        } catch (e: Exception) {
            null
        }
        return if (element != null && element.isJsonArray) element.asJsonArray else JsonArray()
    }
}
