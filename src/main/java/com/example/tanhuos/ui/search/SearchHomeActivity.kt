package com.example.tanhuos.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.ToolUtil

/**
 * The search entry of the social home (HomeSocialView): a keyword, searched in
 * SearchResultActivity.
 */
class SearchHomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_named_form)
        findViewById<TextView>(R.id.named_screen_title).setText(R.string.search_home_title)
        val keywordView = findViewById<EditText>(R.id.named_form_first).apply { setHint(R.string.search_home_hint) }
        findViewById<View>(R.id.named_form_second).visibility = View.GONE
        findViewById<Button>(R.id.named_form_submit).apply { setText(R.string.search_home_go) }.clickWithTrigger {
            val keyword = keywordView.text.toString().trim()
            if (keyword.isEmpty()) {
                ToolUtil.makeToast(this, "请输入关键词").show()
                return@clickWithTrigger
            }
            startActivity(Intent(this, SearchResultActivity::class.java).putExtra("keyword", keyword))
        }
    }
}
