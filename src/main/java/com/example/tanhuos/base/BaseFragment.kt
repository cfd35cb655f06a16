/*
 * Base fragment that registers with EventBus for its lifetime when isRegisteredEventBus returns
 * true; it unregisters in onDestroy and delivers events to onMessage on the main thread.
 */
package com.example.tanhuos.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.example.tanhuos.utils.EventBusUtils
import com.example.tanhuos.utils.EventMessage
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registers before super.onCreate, so registration happens ahead of the rest of the
        // fragment's creation.
        if (isRegisteredEventBus()) {
            EventBusUtils.register(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRegisteredEventBus()) {
            EventBusUtils.unregister(this)
        }
    }


    protected open fun isRegisteredEventBus(): Boolean {
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessage(event: EventMessage) {

    }

}
