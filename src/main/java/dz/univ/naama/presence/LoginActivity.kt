/*
 * Login screen with two ways to sign in: a matricule and password sent to Api.login, or a scanned
 * QR code whose token is checked through the "moi" request. On success, both paths save the token
 * and the student's first and last name through Api, then open MainActivity and close this screen.
 * On failure, they re-enable the controls and show the error message. A token stored from an
 * earlier session skips the screen entirely.
 */
package dz.univ.naama.presence

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private lateinit var progress: ProgressBar
    private lateinit var error: TextView
    private lateinit var btnLogin: MaterialButton

    /**
     * Registered as a field initializer so the launcher exists before the activity starts. A
     * cancelled scan gives null contents and does nothing.
     */
    private val scanner: ActivityResultLauncher<ScanOptions> = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let { verifyToken(Api.extractToken(it)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before setContentView, so the lateinit views stay unset; goHome finishes the
        // activity, so none of them is read.
        if (Api.token(this) != null) { goHome(); return }   // déjà connecté ?
        setContentView(R.layout.activity_login)

        progress = findViewById(R.id.progress)
        error = findViewById(R.id.tvError)
        btnLogin = findViewById(R.id.btnLogin)

        btnLogin.setOnClickListener {
            // Only the matricule is trimmed, so " 1234 " becomes "1234", while the password keeps
            // any spaces.
            val m = findViewById<TextInputEditText>(R.id.etMatricule).text?.toString().orEmpty().trim()
            val p = findViewById<TextInputEditText>(R.id.etPassword).text?.toString().orEmpty()
            if (m.isEmpty() || p.isEmpty()) { show("Renseignez votre matricule et votre mot de passe."); return@setOnClickListener }
            login(m, p)
        }

        findViewById<MaterialButton>(R.id.btnScan).setOnClickListener {
            scanner.launch(ScanOptions().apply {
                setPrompt("Placez le QR code dans le cadre")
                setBeepEnabled(false)
                setOrientationLocked(true)
                setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            })
        }
    }

    private fun login(matricule: String, password: String) {
        busy(true)
        lifecycleScope.launch {
            // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed
            // before it answers.
            Api.login(matricule, password)
                .onSuccess { d ->
                    Api.saveToken(this@LoginActivity, d.getString("token"))
                    val s = d.getJSONObject("student")
                    Api.saveName(this@LoginActivity, "${s.getString("prenom")} ${s.getString("nom")}")
                    goHome()
                }
                .onFailure { busy(false); show(it.message ?: "Connexion impossible.") }
        }
    }

    /** Vérifie le QR (token seul) en appelant `moi`, puis mémorise le token. */
    private fun verifyToken(token: String) {
        busy(true)
        lifecycleScope.launch {
            Api.get("moi", token)
                .onSuccess { d ->
                    Api.saveToken(this@LoginActivity, token)
                    val s = d.getJSONObject("student")
                    Api.saveName(this@LoginActivity, "${s.getString("prenom")} ${s.getString("nom")}")
                    goHome()
                }
                .onFailure { busy(false); show(it.message ?: "Code invalide.") }
        }
    }

    private fun busy(b: Boolean) {
        progress.visibility = if (b) View.VISIBLE else View.GONE
        btnLogin.isEnabled = !b
        // The old error is hidden only when a request starts; busy(false) leaves it to show() to
        // reveal the new one.
        if (b) error.visibility = View.GONE
    }

    private fun show(msg: String) { error.text = msg; error.visibility = View.VISIBLE }

    private fun goHome() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish drops this screen from the back stack, so Back from MainActivity does not return
        // to login.
        finish()
    }
}
