/*
 * Robolectric tests of ExamActivity: opening the quiz from the exams tab, answering and handing it
 * in, the server refusing a second copy, and the countdown handing the copy in by itself at zero.
 */
package dz.univ.naama.presence

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Taking an exam, from the exams tab's card. */
class ExamActivityTest : StandInTest() {

    /**
     * Opens exam 1 directly, without the main screen.
     */
    private val quiz = Intent().putExtra("examId", 1).putExtra("titre", "Quiz SQL")

    /** The exam screen once its questions are drawn. */
    private fun open(intent: Intent): ExamActivity {
        val a = start(ExamActivity::class.java, intent)
        // Four children means both questions of exam 1 are drawn: title and radio group, then
        // title and text field.
        waitUntil { a.findViewById<LinearLayout>(R.id.examContent).childCount == 4 }
        return a
    }

    @Test
    fun takeExamFromTheExamsTab() {
        signIn()
        // The controller is kept so the main screen can be paused and resumed later.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        tab(main.get(), R.id.nav_exams)
        main.get().card("Quiz SQL").performClick()
        val a = open(main.get().started()!!)
        assertEquals("Quiz SQL", a.text(R.id.tvExamTitle))
        // Depending on when the first tick runs, the timer shows 59 or 60 minutes.
        waitUntil { a.text(R.id.tvTimer).matches(Regex("(59|60):\\d\\d")) }

        val content = a.findViewById<LinearLayout>(R.id.examContent)
        ((content.getChildAt(1) as RadioGroup).getChildAt(1) as RadioButton).isChecked = true
        (content.getChildAt(3) as EditText).setText("Un identifiant unique de chaque ligne.")
        // One choice is checked and the written answer is filled in before handing in.
        a.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { a.isFinishing }
        assertEquals("Copie rendue.", ShadowToast.getTextOfLatestToast())

        // After a pause and resume, the test expects the card's badge to read RENDU.
        main.pause().resume()
        waitUntil { main.get().card("Quiz SQL").text(R.id.cardBadge) == "RENDU" }
    }

    @Test
    fun secondHandInIsRefused() {
        signIn()
        open(quiz).findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Copie rendue." }

        val again = open(quiz)
        again.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Vous avez deja rendu cette copie." }
        // A refused hand-in keeps the screen open, and onFailure re-enables the button.
        assertFalse(again.isFinishing)
        waitUntil { again.findViewById<View>(R.id.btnSubmit).isEnabled }
    }

    @Test
    fun countdownAtZeroHandsTheCopyIn() {
        signIn()
        val a = open(quiz)
        // Advances the clock past the hour-long countdown, so onFinish shows 00:00 and calls
        // submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))
        assertEquals("00:00", a.text(R.id.tvTimer))
        waitUntil { a.isFinishing }
        assertEquals("Copie rendue.", ShadowToast.getTextOfLatestToast())
    }
}
