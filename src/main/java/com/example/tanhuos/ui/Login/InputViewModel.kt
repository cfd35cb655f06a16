/*
 * Holds the resend countdown: startCountdown runs a 60-second timer that publishes whole seconds
 * left to data on each tick, then -1 when it finishes.
 */
package com.example.tanhuos.ui.Login

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class InputViewModel : ViewModel() {
    private val verCode = MutableLiveData<Int>()
    val data : LiveData<Int> = verCode

    private val userData = MutableLiveData<String>()
    val userInfo : LiveData<String> = userData

    fun startCountdown(){
        verCode.value = 60000
        object: CountDownTimer(60000, 1000){
            override fun onFinish() {
                verCode.value = -1
            }
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder, e.g. 42500 ms becomes 42.
                verCode.value = (millisUntilFinished / 1000).toInt()
            }
        }.start()
    }
}
