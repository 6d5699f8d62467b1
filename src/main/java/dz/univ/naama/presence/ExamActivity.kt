/*
 * Runs one exam sitting. load fetches the exam, and render adds a title line and an input for each
 * question: a RadioGroup when the question has choices, otherwise an EditText. For each question
 * it stores in answers a closure that reads the current value. render also starts a countdown from
 * the server's remaining seconds. submit calls every closure, posts {"reponses": {id: answer}},
 * and on success cancels the timer and closes the screen. If the countdown reaches zero it calls
 * submit with whatever has been entered.
 */
package dz.univ.naama.presence

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import dz.univ.naama.presence.databinding.ActivityExamBinding
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Composition d'une epreuve : questions, compte a rebours, remise de la copie. */
class ExamActivity : AppCompatActivity() {

    private lateinit var b: ActivityExamBinding
    private var examId = 0
    /**
     * Null until render runs; it is cancelled in onDestroy and after a successful submit.
     */
    private var timer: CountDownTimer? = null
    // Lit la reponse courante de chaque question, par id de question.
    private val answers = mutableMapOf<String, () -> String?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityExamBinding.inflate(layoutInflater)
        setContentView(b.root)
        examId = intent.getIntExtra("examId", 0)
        b.tvExamTitle.text = intent.getStringExtra("titre")
        // Before render has run, answers is empty, so a tap here posts an empty reponses object.
        b.btnSubmit.setOnClickListener { submit() }
        load()
    }

    /**
     * Cancelling here stops onFinish from submitting after the screen is gone.
     */
    override fun onDestroy() { timer?.cancel(); super.onDestroy() }

    private fun load() {
        val token = Api.token(this) ?: return
        b.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            Api.get("epreuves/$examId", token).onSuccess { render(it) }
                .onFailure { toast(it.message ?: "Chargement impossible.") }
            b.progress.visibility = View.GONE
        }
    }

    private fun render(d: JSONObject) {
        b.tvExamTitle.text = d.getString("titre")
        val qs = d.getJSONArray("questions")
        for (i in 0 until qs.length()) {
            val q = qs.getJSONObject(i)
            b.examContent.addView(TextView(this).apply {
                // For example "1. <enonce>  (2 pts)"; points is read with getString, so a JSON
                // number is shown as its text.
                text = "${i + 1}. ${q.getString("enonce")}  (${q.getString("points")} pts)"
                textSize = 16f; setPadding(0, dp(16), 0, dp(4))
            })
            // A question without choix takes a written answer.
            val choix = q.optJSONArray("choix")
            if (choix != null) {
                val group = RadioGroup(this)
                for (j in 0 until choix.length()) group.addView(RadioButton(this).apply { text = choix.getString(j) })
                // With nothing checked, the id is -1 and the lookup finds no view, so the closure
                // returns null and the question is left out; the value sent is the choice's text,
                // not its index.
                answers[q.getString("id")] = { group.findViewById<RadioButton>(group.checkedRadioButtonId)?.text?.toString() }
                b.examContent.addView(group)
            } else {
                val field = EditText(this).apply { hint = "Votre reponse" }
                // Written answers are always sent, even as an empty string.
                answers[q.getString("id")] = { field.text.toString() }
                b.examContent.addView(field)
            }
        }
        // "reste" is in seconds: 3600 gives a one-hour countdown that ticks every second.
        timer = object : CountDownTimer(d.getLong("reste") * 1000, 1000) {
            override fun onTick(left: Long) { showTime(left / 1000) }
            // At zero the copy is handed in as it stands.
            override fun onFinish() { showTime(0); submit() }
        }.start()
    }

    /**
     * 125 seconds shows "02:05"; Locale.US keeps the digits ASCII.
     */
    private fun showTime(s: Long) { b.tvTimer.text = String.format(Locale.US, "%02d:%02d", s / 60, s % 60) }

    private fun submit() {
        val token = Api.token(this) ?: return
        val reponses = JSONObject()
        // Questions whose reader returns null are skipped; mutableMapOf keeps insertion order, so
        // ids go out in question order.
        for ((id, read) in answers) read()?.let { reponses.put(id, it) }
        // Only onFailure re-enables the button; on success the activity finishes instead.
        b.btnSubmit.isEnabled = false
        b.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // On success the toast shows the server's "message" field.
            Api.post("epreuves/$examId", token, JSONObject().put("reponses", reponses))
                .onSuccess { timer?.cancel(); toast(it.optString("message")); finish() }
                .onFailure { b.btnSubmit.isEnabled = true; toast(it.message ?: "Envoi impossible.") }
            b.progress.visibility = View.GONE
        }
    }

    private fun toast(m: String) = Toast.makeText(this, m, Toast.LENGTH_LONG).show()

    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
