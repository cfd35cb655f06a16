package com.example.tanhuos.social

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.example.tanhuos.R
import com.example.tanhuos.ui.deal.PublishDealActivity
import com.example.tanhuos.ui.social.AnswerTestActivity
import com.example.tanhuos.ui.social.PublishPhotoActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnswerTestActivityTest {

    private fun open(type: Int) = Robolectric.buildActivity(AnswerTestActivity::class.java, Intent().putExtra("type", type)).setup().get()

    /** Answers the current question, right or wrong, and waits for the next one. */
    private fun answer(activity: AnswerTestActivity, right: Boolean) {
        val answers = activity.questions[activity.currentQuestion].asJsonObject["content"].asJsonObject["answers"].asJsonObject
        val index = activity.answerItems.indexOfFirst { answers[it].asJsonObject["right"].asBoolean == right }
        Thread.sleep(650)
        activity.answerViews[index].performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
    }

    private fun result(activity: AnswerTestActivity) = activity.findViewById<TextView>(R.id.answer_result_text).text.toString()

    @Test
    fun passingOpensTheNotePublisherAndIsKept() {
        val activity = open(1)
        repeat(5) { answer(activity, true) }
        assertEquals("答对5/5题，答题通过", result(activity))
        activity.findViewById<TextView>(R.id.answer_result_btn).performClick()
        assertEquals(PublishPhotoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)

        val again = open(1)
        assertEquals(PublishPhotoActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun failingOffersAnotherTryAndATimeOutCountsAsWrong() {
        val activity = open(2)
        answer(activity, true)
        answer(activity, false)
        // The third question's time runs out.
        assertTrue(activity.timeView.text.startsWith("0:1"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17))
        assertEquals(3, activity.answerNumber)
        answer(activity, true)
        answer(activity, true)
        assertEquals("答对3/5题，需答对4题才能发布", result(activity))
        val button = activity.findViewById<TextView>(R.id.answer_result_btn)
        assertEquals("重新答题", button.text.toString())
        button.performClick()
        assertEquals(0, activity.currentQuestion)
        assertEquals(0, activity.answerNumber)
        assertFalse(activity.isFinishing)
        repeat(5) { answer(activity, true) }
        Thread.sleep(650)
        activity.findViewById<TextView>(R.id.answer_result_btn).performClick()
        assertEquals(PublishDealActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun scoring() {
        assertEquals(4, AnswerTestActivity.passNumber(5))
        assertEquals(3, AnswerTestActivity.passNumber(3))
        assertTrue(AnswerTestActivity.isPass(4, 5))
        assertFalse(AnswerTestActivity.isPass(3, 5))
        assertFalse(AnswerTestActivity.isPass(0, 0))
    }
}
