/*
 * Supplies a String filter that accepts every input by always returning true.
 */
package com.example.tanhuos.ui.taobao

internal object TaoBaoSkipInfoActivityLoadViewFilter1 : Function1<String, Boolean> {

    override fun invoke(p1: String): Boolean {
        return true
    }
}
