package com.example.tanhuos.utils

import android.content.Context
import android.content.SharedPreferences
import com.example.tanhuos.MainApplication
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull

/**
 * The app's settings and session values, kept in one SharedPreferences file.
 */
object PreferencesUtil {

    private fun prefs(): SharedPreferences =
        MainApplication.instance()!!.getSharedPreferences("tanhuos", Context.MODE_PRIVATE)

    fun saveValue(key: String, value: Any?) {
        prefs().edit().apply {
            when (value) {
                null, is JsonNull -> remove(key)
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Double -> putFloat(key, value.toFloat())
                is JsonElement -> putString(key, if (value.isJsonPrimitive) value.asString else value.toString())
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    fun getString(key: String, default: String = ""): String = prefs().getString(key, default) ?: default

    fun getFloat(key: String): Float = prefs().getFloat(key, 0f)

    fun getLong(key: String): Long = prefs().getLong(key, 0L)

    fun getInt(key: String, default: Int): Int = prefs().getInt(key, default)

    fun getBoolean(key: String, default: Boolean): Boolean = prefs().getBoolean(key, default)

    /**
     * The tags of the last published note.
     */
    object Tag {
        fun saveValue(tags: JsonArray) {
            PreferencesUtil.saveValue("note_tags", Gson().toJson(tags))
        }
    }
}
