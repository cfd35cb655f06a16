/*
 * Runs a product search and a brand search with the search box's text when the keyboard's search
 * action fires; the product results fill the activity's list adapter.
 */
package com.example.tanhuos.ui.social

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.example.tanhuos.api.HttpHelps

class TagSearchEditorActionListener (private val activity: TagSearchActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            HttpHelps.get().getJsonObject("/search/product_search",
                hashMapOf("page_size" to "10",
                    "title" to activity.searchEdit.text.toString(), "min_id" to ""))
                .success {
                activity.productListAdapter.setSearchList(
                    it["data"]!!.asJsonArray, activity.searchEdit.text.toString()
                )
            }
            activity.searchBrand(activity.searchEdit.text.toString())
        }
        // Returning false leaves the action unconsumed, so the framework's default editor-action
        // handling still runs.
        return false
    }

}
