/*
 * Pairs the device with a student account, using a code that is either scanned from a QR code or
 * typed in. Both paths pass the text through Api.extractToken and then into verify. verify checks
 * the token against the "moi" endpoint inside lifecycleScope, with the progress bar shown while it
 * waits. Only a token the server accepts is saved, and it opens MainActivity; once a token is
 * stored, later launches skip this screen.
 */
package dz.univ.naama.presence

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.launch

class PairActivity : AppCompatActivity() {
    private lateinit var progress: ProgressBar

    /**
     * Registered as a field so the launcher exists before the activity starts. A null contents
     * means the scan was cancelled, so nothing is verified.
     */
    private val scanner = registerForActivityResult(ScanContract()) { result: ScanIntentResult ->
        val contents = result.contents
        if (contents != null) verify(Api.extractToken(contents))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The early return stops the layout from being inflated and leaves progress unset, which
        // is fine because this activity is finishing.
        if (Api.token(this) != null) { startActivity(Intent(this, MainActivity::class.java)); finish(); return }
        setContentView(R.layout.activity_pair)
        progress = findViewById(R.id.progress)

        findViewById<MaterialButton>(R.id.btnScan).setOnClickListener {
            val options = ScanOptions()
            options.setPrompt("Placez le QR code dans le cadre")
            options.setBeepEnabled(false)
            options.setOrientationLocked(true)
            options.setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            scanner.launch(options)
        }
        findViewById<MaterialButton>(R.id.btnManual).setOnClickListener {
            val code = findViewById<TextInputEditText>(R.id.etToken).text?.toString()?.trim()
            if (code.isNullOrBlank()) toast("Saisissez votre code.") else verify(Api.extractToken(code))
        }
    }

    private fun verify(token: String) {
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            Api.get("moi", token)
                .onSuccess { json ->
                    Api.saveToken(this@PairActivity, token)
                    val prenom = json.getJSONObject("student").getString("prenom")
                    toast("Bienvenue $prenom")
                    startActivity(Intent(this@PairActivity, MainActivity::class.java))
                    finish()
                }
                .onFailure { progress.visibility = View.GONE; toast(it.message ?: "Code invalide.") }
        }
    }

    private fun toast(m: String) = Toast.makeText(this, m, Toast.LENGTH_LONG).show()
}
