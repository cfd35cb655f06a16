/*
 * Wires the finish and cancel controls of a custom picker layout to the adapter's
 * pvBasisNoLinkOptions picker: finish passes the current selection on and then closes the picker,
 * while cancel only closes it.
 */
package com.example.tanhuos.ui.taobao

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.example.tanhuos.R
import com.example.tanhuos.ui.view.clickWithTrigger

internal class TaoBaoSkipAdpterBasisTimeListener(private val adapter: TaoBaoSkipAdpter) : CustomListener {
    override fun customLayout(v: View) {
        val tvFinish = v.findViewById<View>(R.id.tv_finish) as TextView
        val ivCancel = v.findViewById<View>(R.id.iv_cancel) as TextView

        // The selection is reported before the picker is dismissed; if the picker is null, both
        // calls do nothing.
        tvFinish.clickWithTrigger {
            //返回的分别是三个级别的选中位置
            adapter.pvBasisNoLinkOptions?.returnData()
            adapter.pvBasisNoLinkOptions?.dismiss()
        }

        ivCancel.clickWithTrigger{
            adapter.pvBasisNoLinkOptions?.dismiss()
        }
    }
}
