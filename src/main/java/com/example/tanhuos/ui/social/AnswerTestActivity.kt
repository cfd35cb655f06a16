package com.example.tanhuos.ui.social

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.deal.PublishDealActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.google.gson.JsonArray
import com.google.gson.JsonParser

/**
 * The quiz on the community rules before one's first post: extra "type" 1 for notes, 2 for
 * deals, each with its own questions (res/raw/social_questions.json). Each question has
 * [ANSWER_SECONDS] seconds (AnswerCountDownTimer); once it is answered or the time is up, its
 * right answers show in red and AnswerFinishRunnable moves on. Passing ([isPass]) is kept, so
 * later posts skip the quiz, and opens the publisher: PublishPhotoActivity for a note,
 * PublishDealActivity for a deal.
 */
class AnswerTestActivity : BaseActivity() {

    var questions = JsonArray()
    var currentQuestion = 0
    /** Questions done: answered or timed out. */
    var answerNumber = 0
    private var rightNumber = 0
    /** The answer keys of the current question ("A", "B", ...), in the order shown. */
    var answerItems = ArrayList<String>()
    val answerViews = ArrayList<TextView>()
    lateinit var timeView: TextView

    private var type = 1
    private var timer: AnswerCountDownTimer? = null
    private lateinit var titleView: TextView
    private lateinit var progressView: TextView
    private lateinit var questionGroup: View
    private lateinit var resultGroup: View
    private lateinit var resultText: TextView
    private lateinit var resultButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = intent.getIntExtra("type", 1)
        if (PreferencesUtil.getBoolean(passKey(type), false)) {
            openPublisher()
            finish()
            return
        }
        setContentView(R.layout.activity_answer_test)
        timeView = findViewById(R.id.answer_time)
        titleView = findViewById(R.id.answer_title)
        progressView = findViewById(R.id.answer_progress)
        questionGroup = findViewById(R.id.answer_question_group)
        resultGroup = findViewById(R.id.answer_result)
        resultText = findViewById(R.id.answer_result_text)
        resultButton = findViewById(R.id.answer_result_btn)
        listOf(R.id.answer_a, R.id.answer_b, R.id.answer_c, R.id.answer_d).forEachIndexed { index, id ->
            val view = findViewById<TextView>(id)
            view.clickWithTrigger { choose(index) }
            answerViews.add(view)
        }
        val bank = resources.openRawResource(R.raw.social_questions).bufferedReader().use { it.readText() }
        questions = JsonParser.parseString(bank).asJsonObject[type.toString()].asJsonArray
        showQuestion(0)
    }

    @SuppressLint("SetTextI18n")
    fun showQuestion(index: Int) {
        currentQuestion = index
        questionGroup.visibility = View.VISIBLE
        resultGroup.visibility = View.GONE
        val content = questions[index].asJsonObject["content"].asJsonObject
        progressView.text = "${index + 1}/${questions.size()}"
        titleView.text = content["title"].asString
        val answers = content["answers"].asJsonObject
        answerItems = ArrayList(answers.keySet().sorted())
        answerViews.forEachIndexed { i, view ->
            if (i < answerItems.size) {
                view.visibility = View.VISIBLE
                view.text = "${answerItems[i]}. ${answers[answerItems[i]].asJsonObject["text"].asString}"
                view.setTextColor(getColor(R.color.BlackColor))
            } else {
                view.visibility = View.GONE
            }
        }
        timeView.text = "0:$ANSWER_SECONDS"
        timer?.cancel()
        timer = AnswerCountDownTimer(this, ANSWER_SECONDS * 1000L, 1000L).also { it.start() }
    }

    /**
     * An answer ends the question at once, as the end of its time would; a question already done
     * takes no more answers.
     */
    private fun choose(index: Int) {
        if (answerNumber != currentQuestion || index >= answerItems.size) return
        val answer = questions[currentQuestion].asJsonObject["content"].asJsonObject["answers"]
            .asJsonObject[answerItems[index]].asJsonObject
        if (answer["right"].asBoolean) {
            rightNumber++
        } else {
            answerViews[index].setTextColor(getColor(R.color.GraryHeavyColor))
        }
        timer?.cancel()
        timer?.onFinish()
    }

    @SuppressLint("SetTextI18n")
    fun showResult() {
        timer?.cancel()
        questionGroup.visibility = View.GONE
        resultGroup.visibility = View.VISIBLE
        val total = questions.size()
        if (isPass(rightNumber, total)) {
            PreferencesUtil.saveValue(passKey(type), true)
            resultText.text = "答对${rightNumber}/${total}题，答题通过"
            resultButton.text = "开始发布"
            resultButton.clickWithTrigger {
                openPublisher()
                finish()
            }
        } else {
            resultText.text = "答对${rightNumber}/${total}题，需答对${passNumber(total)}题才能发布"
            resultButton.text = "重新答题"
            resultButton.clickWithTrigger {
                answerNumber = 0
                rightNumber = 0
                showQuestion(0)
            }
        }
    }

    private fun openPublisher() {
        val target = if (type == 2) PublishDealActivity::class.java else PublishPhotoActivity::class.java
        startActivity(Intent(this, target))
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    companion object {
        const val ANSWER_SECONDS = 15
        private const val PASS_PERCENT = 80

        fun passKey(type: Int) = "social_answer_pass_$type"

        /** Right answers needed of [total]: 80 %, rounded up (4 of 5). */
        fun passNumber(total: Int) = (total * PASS_PERCENT + 99) / 100

        fun isPass(right: Int, total: Int) = total > 0 && right >= passNumber(total)
    }
}
