/*
 * Shows one module's chat room. The room id, title and subtitle come from the launching intent.
 * load fetches the room through Api.get and render redraws every bubble from the reply. Typed text
 * and picked files both go through send, which posts to the same "salons/<id>" path and calls load
 * again on success, so the screen always shows the server's list rather than a local copy. A
 * closed room swaps the input bar for the server's reason. Without a saved token, load and send
 * return without doing anything.
 */
package dz.univ.naama.presence

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import dz.univ.naama.presence.databinding.ActivityChatBinding
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Salon de discussion d'un module. */
class ChatActivity : AppCompatActivity() {

    private lateinit var b: ActivityChatBinding
    /**
     * Stays 0 when the intent has no "roomId" extra; it is used in both the GET and POST paths.
     */
    private var roomId = 0

    /** Registered as a field, as the result API requires; a cancelled pick gives null. */
    private val picker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { sendFile(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityChatBinding.inflate(layoutInflater)
        setContentView(b.root)
        roomId = intent.getIntExtra("roomId", 0)
        val module = intent.getStringExtra("module").orEmpty()
        b.tvRoom.text = module
        b.tvRoomSub.text = intent.getStringExtra("nom")
        // Initials of the first two non-blank words: "Bases de donnees" splits into Bases, de,
        // donnees, keeps Bases and de, and gives "BD"; the filter stops double spaces from adding
        // empty words.
        b.tvAvatar.text = module.split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }

        b.btnBack.setOnClickListener { finish() }
        b.btnSend.setOnClickListener {
            val texte = b.etMessage.text.toString().trim()
            // Blank input sends nothing; the field is cleared only through onSent, so a refused
            // post keeps the typed text.
            if (texte.isNotEmpty()) send(JSONObject().put("texte", texte)) { b.etMessage.text.clear() }
        }
        // Any MIME type may be picked; the chosen Uri reaches sendFile through the picker
        // callback.
        b.btnAttach.setOnClickListener { picker.launch("*/*") }
        load()
    }

    private fun load() {
        val token = Api.token(this) ?: return
        lifecycleScope.launch {
            // Api.call switches to the IO dispatcher itself, so render runs back on the main
            // thread that lifecycleScope uses.
            Api.get("salons/$roomId", token).onSuccess { render(it) }
                .onFailure { toast(it.message ?: "Chargement impossible.") }
        }
    }

    private fun render(d: JSONObject) {
        // Each load redraws the room from scratch, so after a reload the message count is the
        // server's count, not old plus new.
        b.messages.removeAllViews()
        val ouvert = d.getBoolean("ouvert")
        // A locked room shows the server's reason in place of the input bar.
        if (!ouvert) b.tvLocked.text = d.getString("message")
        b.tvLocked.visibility = if (ouvert) View.GONE else View.VISIBLE
        b.inputBar.visibility = if (ouvert) View.VISIBLE else View.GONE

        val msgs = d.getJSONArray("messages")
        for (i in 0 until msgs.length()) b.messages.addView(bubble(msgs.getJSONObject(i)))
        // Posted so the scroll runs after the new bubbles are laid out; scrolling at once would
        // use the old height.
        b.scroll.post { b.scroll.fullScroll(View.FOCUS_DOWN) }
    }

    private fun bubble(m: JSONObject): TextView {
        val moi = m.getBoolean("moi")
        val fichier = m.optJSONObject("fichier")
        return TextView(this).apply {
            text = buildString {
                // Own messages show only the time; others show "auteur  -  quand".
                append(if (moi) m.getString("quand") else "${m.getString("auteur")}  -  ${m.getString("quand")}")
                // "texte" must be present even in file-only messages; an empty value adds no line.
                if (m.getString("texte").isNotEmpty()) append("\n").append(m.getString("texte"))
                if (fichier != null) append("\n[Fichier] ").append(fichier.getString("nom"))
            }
            setBackgroundResource(if (moi) R.drawable.bubble_me else R.drawable.bubble_other)
            setTextColor(Color.parseColor(if (moi) "#FFFFFF" else "#0F172A"))
            setPadding(dp(12), dp(8), dp(12), dp(8))
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = if (moi) Gravity.END else Gravity.START; bottomMargin = dp(8)
            }
            // Only bubbles that carry a file are clickable; the reader gets the file's url and
            // uses its name as the title.
            if (fichier != null) setOnClickListener {
                startActivity(Intent(this@ChatActivity, ReaderActivity::class.java)
                    .putExtra("url", fichier.getString("url")).putExtra("title", fichier.getString("nom")))
            }
        }
    }

    private fun sendFile(uri: Uri) {
        // Uses the provider's display name, then the Uri's last path segment, then "fichier".
        val nom = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "fichier"
        // Reads the whole file into memory; if no stream can be opened, nothing is sent.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        // NO_WRAP keeps the base64 text on one line inside the JSON string.
        send(JSONObject().put("fichier_nom", nom).put("fichier_base64", Base64.encodeToString(bytes, Base64.NO_WRAP)))
    }

    private fun send(body: JSONObject, onSent: () -> Unit = {}) {
        val token = Api.token(this) ?: return
        // The button is re-enabled after either outcome, because the line after the
        // onSuccess/onFailure chain runs in both cases.
        b.btnSend.isEnabled = false
        lifecycleScope.launch {
            Api.post("salons/$roomId", token, body).onSuccess { onSent(); load() }
                .onFailure { toast(it.message ?: "Envoi impossible.") }
            b.btnSend.isEnabled = true
        }
    }

    private fun toast(m: String) = Toast.makeText(this, m, Toast.LENGTH_LONG).show()

    /**
     * Converts dp to pixels, truncating; at density 2.0, dp(12) gives 24.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
