package com.example.tanhuos.ui.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.utils.ToolUtil

/**
 * The sound of one notification scene ("scene" "1" to "5", its current file in "music"), opened
 * by MessageActivity for result. A choice is saved in the user's music map on /user and answered
 * with result code 1003, on which MessageActivity reloads.
 */
class BellActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_named_choice)
        findViewById<TextView>(R.id.named_screen_title).setText(R.string.bell_title)
        val scene = intent.getStringExtra("scene") ?: return
        val files = resources.getStringArray(R.array.bell_music_files)
        findViewById<TextView>(R.id.named_screen_content).text = "当前：${soundName(intent.getStringExtra("music") ?: files[0])}"
        val listView = findViewById<ListView>(R.id.named_choice_list)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { soundName(it) })
        listView.setOnItemClickListener { _, _, position, _ ->
            HttpHelps.get().putJsonObject("/user", hashMapOf("music" to hashMapOf(scene to files[position]))).success {
                setResult(1003)
                finish()
            }.error {
                ToolUtil.makeToast(this, it.message).show()
            }.setLifecycle(this)
        }
    }

    /** As MessageActivity shows it: the file name without extension, "never" as "无". */
    private fun soundName(file: String): String = file.split(".").first().let { if (it == "never") "无" else it }
}
