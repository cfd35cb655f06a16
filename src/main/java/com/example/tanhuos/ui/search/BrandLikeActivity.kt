package com.example.tanhuos.ui.search

import android.os.Bundle
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity

/**
 * The brands the user follows (the backend's /user/brand), opened from HomeSocialView once there
 * is at least one.
 */
class BrandLikeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_named_screen)
        findViewById<TextView>(R.id.named_screen_title).setText(R.string.brand_like_title)
        HttpHelps.get().getJsonObject("/user/brand").success {
            findViewById<TextView>(R.id.named_screen_content).text =
                it["data"].asJsonArray.joinToString("\n") { brand -> brand.asJsonObject["name"].asString }
        }.setLifecycle(this)
    }
}
