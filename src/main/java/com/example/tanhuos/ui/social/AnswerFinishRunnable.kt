package com.example.tanhuos.ui.social

/**
 * Runs when a question's right answers have been shown long enough: the next question, or the
 * result once every question is done.
 */
class AnswerFinishRunnable(private val timer: AnswerCountDownTimer) : Runnable {
    override fun run() {
        val activity = timer.activity
        if (activity.isFinishing || activity.isDestroyed) return
        if (activity.answerNumber < activity.questions.size()) {
            activity.showQuestion(activity.answerNumber)
        } else {
            activity.showResult()
        }
    }
}
