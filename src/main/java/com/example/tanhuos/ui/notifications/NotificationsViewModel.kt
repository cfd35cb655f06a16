/*
 * Keeps the screen's text in a private MutableLiveData set to a fixed string, and exposes it as
 * read-only LiveData.
 */
package com.example.tanhuos.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
