package com.example.tanhuos.ui.idcard

import com.google.gson.JsonObject

internal class SaveSuccessHandler(private val parent: SaveIdcardHandler) : (JsonObject) -> Unit {
    override fun invoke(json: JsonObject) {
        parent.activity.setSuccessResult()
    }
}
