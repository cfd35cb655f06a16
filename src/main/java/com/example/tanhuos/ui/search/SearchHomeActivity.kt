package com.example.tanhuos.ui.search

import android.os.Bundle
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity

/**
 * The search entry of the social home (HomeSocialView).
 */
class SearchHomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_named_screen)
        findViewById<TextView>(R.id.named_screen_title).setText(R.string.search_home_title)
    }
}
