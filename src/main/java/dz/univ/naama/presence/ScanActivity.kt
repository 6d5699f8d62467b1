/*
 * Lets a logged-in user check in to an open roll call by scanning a QR code, sending the device id
 * and, when permission allows, the newest last-known location. On create and on every resume,
 * checkStatus asks the "appel" endpoint whether a call is open, and it enables the scan button
 * only in that case. A tap asks for location permission if fine location is missing, then opens
 * the QR scanner. A scanned text goes to submit, which posts to "pointer", shows the outcome
 * through show and re-runs checkStatus.
 */
package dz.univ.naama.presence

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Pointage : scanne le QR affiche par l'enseignant et pointe avec la GPS. */
class ScanActivity : AppCompatActivity() {

    internal lateinit var tvState: TextView
    internal lateinit var tvSession: TextView
    private lateinit var tvResult: TextView
    internal lateinit var btnScan: MaterialButton
    internal lateinit var progress: ProgressBar

    /**
     * The grant result is ignored, so the scanner opens even when location is refused; submit then
     * sends no coordinates.
     */
    private val askLocation =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { launchScanner() } // on scanne meme sans GPS

    /**
     * A cancelled scan gives null contents, so nothing is submitted.
     */
    private val scanner = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let { submit(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        tvState = findViewById(R.id.tvState)
        tvSession = findViewById(R.id.tvSession)
        tvResult = findViewById(R.id.tvResult)
        btnScan = findViewById(R.id.btnScan)
        progress = findViewById(R.id.progress)

        findViewById<MaterialButton>(R.id.btnBack).setOnClickListener { finish() }
        btnScan.setOnClickListener { requestThenScan() }

        checkStatus()
    }

    override fun onResume() {
        super.onResume()
        checkStatus()
    }

    /** Verifie s'il y a un appel ouvert. */
    internal fun checkStatus() {
        // Without a token the method returns before any request, and the views and the button
        // state stay as they are.
        val token = Api.token(this) ?: return
        lifecycleScope.launch {
            Api.get("appel", token)
                .onSuccess { data ->
                    if (!data.optBoolean("ouvert", false)) {
                        tvState.text = "Aucun appel ouvert"
                        tvState.setTextColor(Color.parseColor("#64748B"))
                        tvSession.text = data.optString(
                            "message", "Attendez que l'enseignant ouvre l'appel de la seance."
                        )
                        btnScan.isEnabled = false
                    } else {
                        // An open response must carry a seance object with module and type,
                        // because getJSONObject and getString throw when these are absent.
                        val s = data.getJSONObject("seance")
                        // Only etat "late" selects the amber late label; any other value shows the
                        // green open label.
                        val retard = data.optString("etat") == "late"
                        tvState.text = if (retard) "Retard  -  pointage possible" else "Appel ouvert"
                        tvState.setTextColor(
                            Color.parseColor(if (retard) "#D97706" else "#059669")
                        )
                        val salle = s.optString("salle", "")
                        tvSession.text = buildString {
                            append("${s.getString("module")}  -  ${s.getString("type")}")
                            // salle can come back as the text "null" for a JSON null, so that text
                            // is skipped like a blank room.
                            if (salle.isNotBlank() && salle != "null") append("\n$salle")
                            append("\nJusqu'a ${data.optString("jusqua", "-")}")
                        }
                        btnScan.isEnabled = true
                    }
                }
                .onFailure {
                    tvState.text = "Connexion impossible"
                    tvState.setTextColor(Color.parseColor("#DC2626"))
                    tvSession.text = it.message
                    // Scanning stays disabled until a later checkStatus succeeds.
                    btnScan.isEnabled = false
                }
        }
    }

    private fun requestThenScan() {
        val fine = ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Only fine location is checked, so a device with only coarse permission is asked again on
        // each tap.
        if (fine != PackageManager.PERMISSION_GRANTED) {
            askLocation.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                )
            )
        } else launchScanner()
    }

    private fun launchScanner() {
        val opts = ScanOptions().apply {
            setPrompt("Presentez votre QR code")
            setBeepEnabled(true)
            setOrientationLocked(true)
            setDesiredBarcodeFormats(ScanOptions.QR_CODE)
        }
        scanner.launch(opts)
    }

    /** Derniere localisation connue, la plus recente entre GPS et reseau. */
    @Suppress("MissingPermission") // protege par le controle juste dessous
    private fun lastLocation(): Location? {
        val ok = ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // Returns null without fine permission, and submit then posts without coordinates.
        if (!ok) return null
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Each provider is read, and any exception or null result is dropped. The fix with the
        // largest time wins: a GPS fix at time 1000 and a network fix at 1500 give the network
        // one. The result is null when neither provider has a fix.
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
    }

    private fun submit(qr: String) {
        val token = Api.token(this) ?: return
        progress.visibility = View.VISIBLE
        // The button stays disabled during the request; only the checkStatus call after the reply
        // can enable it again.
        btnScan.isEnabled = false
        tvResult.visibility = View.GONE

        // The location is read once, before the request, and may be an old cached fix.
        val loc = lastLocation()
        val payload = JSONObject().apply {
            put("qr", qr)
            put("device_uuid", Api.deviceId(this@ScanActivity))
            if (loc != null) {
                put("latitude", loc.latitude)
                put("longitude", loc.longitude)
                // accuracy is a Float and is widened to a Double before it goes into the JSON.
                put("accuracy", loc.accuracy.toDouble())
            }
        }
        lifecycleScope.launch {
            Api.post("pointer", token, payload)
                .onSuccess { show(it.optString("message"), true) }
                .onFailure { show(it.message ?: "Echec du pointage.", false) }
            progress.visibility = View.GONE
            // The status is refreshed so the button and labels match the server state after the
            // check-in.
            checkStatus()
        }
    }

    /**
     * ok picks the green palette, otherwise red, and the result view is made visible again after
     * submit hid it.
     */
    internal fun show(msg: String, ok: Boolean) {
        tvResult.text = msg
        tvResult.setBackgroundColor(
            Color.parseColor(if (ok) "#D1FAE5" else "#FEE2E2")
        )
        tvResult.setTextColor(Color.parseColor(if (ok) "#065F46" else "#991B1B"))
        tvResult.visibility = View.VISIBLE
    }
}
