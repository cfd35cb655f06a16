/*
 * Takes a LinearLayout and does nothing with it.
 */
package com.example.tanhuos.ui.taobao

import android.widget.LinearLayout

internal object TaoBaoCartActivityShowPopView1 : Function1<LinearLayout, Unit> {
    override fun invoke(it: LinearLayout) {
    }
}
