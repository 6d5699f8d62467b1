/*
 * Shows a student dashboard whose body is rebuilt from JSON that a server returns for the section
 * picked in the bottom navigation. Each load cancels the previous request job and calls Api.get
 * with the stored token and the current endpoint. It then hands the object to render, which clears
 * the content column and dispatches on endpoint to one renderer per section. Each renderer turns
 * JSON arrays into cards from the shared card helper, picking colors and badges from status flags,
 * and some cards open other screens through intent extras. endpoint is shared state, so it must be
 * set before load is called.
 */
package dz.univ.naama.presence

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    private lateinit var content: LinearLayout
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvSubtitle: TextView
    /**
     * Starts on the home section; a value not listed in render leaves the content column cleared
     * and empty.
     */
    private var endpoint = "accueil"
    /**
     * Holds the running request so the next load can cancel it before starting its own.
     */
    private var loading: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        content = findViewById(R.id.content)
        refresh = findViewById(R.id.refresh)
        tvTitle = findViewById(R.id.tvTitle)
        tvSubtitle = findViewById(R.id.tvSubtitle)
        // The header shows the name kept by Api for this context.
        findViewById<TextView>(R.id.tvUser).text = Api.name(this)

        refresh.setColorSchemeColors(Color.parseColor("#4338CA"))
        findViewById<ImageButton>(R.id.btnLogout).setOnClickListener {
            AlertDialog.Builder(this).setTitle("Deconnexion")
                .setMessage("Voulez-vous vous deconnecter ?")
                .setPositiveButton("Oui") { _, _ ->
                    Api.clearToken(this)
                    // The token is cleared before LoginActivity starts, and finish drops this
                    // screen so Back does not come back to it.
                    startActivity(Intent(this, LoginActivity::class.java)); finish()
                }
                .setNegativeButton("Annuler", null).show()
        }

        // Each menu item sets a title and a server path; returning true lets the navigation bar
        // mark the item as selected.
        findViewById<BottomNavigationView>(R.id.bottomNav).setOnItemSelectedListener { item ->
            val (title, ep) = when (item.itemId) {
                R.id.nav_presence -> "Mes absences" to "presence"
                R.id.nav_grades   -> "Mes notes" to "notes"
                R.id.nav_exams    -> "Examens" to "epreuves"
                R.id.nav_chat     -> "Salons" to "salons"
                else              -> "Accueil" to "accueil"
            }
            // endpoint is assigned before load so the request and the later render both use the
            // new section.
            tvTitle.text = title; endpoint = ep; load(); true
        }

        refresh.setOnRefreshListener { load() }
        // onResume follows onCreate, so on first start load runs twice and the second call cancels
        // the first job.
        load()
    }

    // Recharge a chaque retour sur cet ecran
    override fun onResume() { super.onResume(); load() }

    private fun load() {
        // Without a token nothing is requested and the spinner and current content stay as they
        // are.
        val token = Api.token(this) ?: return
        refresh.isRefreshing = true
        // A request still running is dropped, so its answer is never drawn as the new endpoint.
        loading?.cancel()
        // lifecycleScope ties the request to this activity, so it stops when the activity is
        // destroyed.
        loading = lifecycleScope.launch {
            // Api.get yields a Result: success redraws the section, and failure replaces the
            // content with the error text or a default message.
            Api.get(endpoint, token).onSuccess { render(it) }
                .onFailure { content.removeAllViews(); content.addView(empty(it.message ?: "Erreur de chargement")) }
            // Reached after either branch, so the spinner stops whether the call succeeded or
            // failed.
            refresh.isRefreshing = false
        }
    }

    /**
     * Reads endpoint when the answer arrives, not when it was requested.
     */
    private fun render(d: JSONObject) {
        content.removeAllViews()
        tvSubtitle.visibility = View.GONE
        when (endpoint) {
            "accueil"  -> renderHome(d)
            "presence" -> renderAttendance(d)
            "notes"    -> renderGrades(d)
            "epreuves" -> renderExams(d)
            "salons"   -> renderRooms(d)
            "supports" -> renderMaterials(d)
        }
    }

    // ---- Accueil ----
    private fun renderHome(d: JSONObject) {
        // The home payload must hold a "resume" object and an "alertes" array; getJSONObject and
        // getJSONArray throw when either is missing.
        val r = d.getJSONObject("resume")
        val btn = MaterialButton(this).apply {
            text = "Pointer ma presence"; textSize = 15f; cornerRadius = dp(18)
            setPadding(0, dp(15), 0, dp(15))
            setOnClickListener { startActivity(Intent(this@MainActivity, ScanActivity::class.java)) }
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(18) }
        }
        content.addView(btn)

        // Absences adds unjustified and justified counts, e.g. absences_nj 3 and absences_j 2 give
        // "5".
        content.addView(statRow(listOf(
            r.getInt("modules").toString() to "Modules",
            r.getInt("presences").toString() to "Presences",
            (r.getInt("absences_nj") + r.getInt("absences_j")).toString() to "Absences"
        )))

        val alertes = d.getJSONArray("alertes")
        for (i in 0 until alertes.length()) {
            val a = alertes.getJSONObject(i)
            // Only the level "exclu" gives the red EXCLU style; any other level is shown as an
            // amber ALERTE.
            val exclu = a.getString("niveau") == "exclu"
            content.addView(card(
                a.getString("module"), a.getString("type"),
                if (exclu) "#DC2626" else "#D97706",
                if (exclu) "EXCLU" else "ALERTE",
                if (exclu) "#DC2626" else "#D97706",
                foot = a.getString("message"),
                footBg = if (exclu) "#FEE2E2" else "#FEF3C7",
                footColor = if (exclu) "#991B1B" else "#92400E"
            ))
        }

        // isNull is true both for a missing key and for JSON null, so the card is skipped in
        // either case.
        if (!d.isNull("prochain")) {
            val p = d.getJSONObject("prochain")
            // A missing room falls back to "-" through optString.
            content.addView(card(
                "Prochaine seance", accent = "#2563EB",
                badge = p.getString("type"), badgeColor = "#2563EB",
                rows = listOf(
                    "Module" to p.getString("module"),
                    "Date" to p.getString("date"),
                    "Horaire" to "${p.getString("debut")} - ${p.getString("fin")}",
                    "Salle" to p.optString("salle", "-")
                )
            ))
        }

        // Raccourci vers les supports pedagogiques
        content.addView(card(
            "Cours et supports", "Documents publies par vos enseignants",
            accent = "#7C3AED", badge = "OUVRIR", badgeColor = "#7C3AED"
        ).apply { setOnClickListener { tvTitle.text = "Cours"; endpoint = "supports"; load() } })
    }

    // ---- Presence & absences ----
    private fun renderAttendance(d: JSONObject) {
        val mods = d.getJSONArray("modules")
        // An empty list shows one centered message instead of cards.
        if (mods.length() == 0) { content.addView(empty("Aucune donnee disponible.")); return }
        for (i in 0 until mods.length()) {
            val m = mods.getJSONObject(i)
            val exclu = m.getBoolean("exclu")
            val oblig = m.getBoolean("obligatoire")
            val restantes = m.getInt("restantes")
            // Red wins for exclusion; a mandatory module with 1 or fewer absences left turns
            // amber; everything else is green, including an optional module with 0 left.
            val color = when {
                exclu -> "#DC2626"
                oblig && restantes <= 1 -> "#D97706"
                else -> "#059669"
            }
            // Optional modules that are not excluded get a null footer, so footBg and footColor
            // are ignored and no footer shows.
            content.addView(card(
                m.getString("module"), m.getString("type_libelle"),
                color, if (oblig) "OBLIGATOIRE" else "FACULTATIF", color,
                rows = listOf(
                    "Presences" to "${m.getInt("presences")} / ${m.getInt("seances")}",
                    "Absences non justifiees" to "${m.getInt("absences_nj")} / ${m.getInt("seuil_nj")}",
                    "Absences justifiees" to m.getInt("absences_j").toString(),
                    "Participations" to m.getInt("participations").toString()
                ),
                foot = if (exclu) "EXCLU DU MODULE"
                       else if (oblig) "Marge restante : $restantes absence(s)" else null,
                footBg = if (exclu) "#FEE2E2" else "#FEF3C7",
                footColor = if (exclu) "#991B1B" else "#92400E"
            ))
        }
    }

    // ---- Notes ----
    private fun renderGrades(d: JSONObject) {
        val notes = d.getJSONArray("notes")
        if (notes.length() == 0) { content.addView(empty("Aucune note disponible.")); return }

        for (i in 0 until notes.length()) {
            val n = notes.getJSONObject(i)

            // An unpublished grade gets a grey waiting card with the server message, and continue
            // skips the score fields it may lack.
            if (!n.getBoolean("publie")) {
                content.addView(card(
                    n.getString("module"), n.getString("type"),
                    "#9AA7C0", "EN ATTENTE", "#6B7A99",
                    foot = n.getString("message"),
                    footBg = "#F1F4FA", footColor = "#475569"
                ))
                continue
            }

            val total = n.getDouble("total")
            val exclu = n.getBoolean("exclu")
            // The pass line is 10 out of 20: a total of 10 is green and 9.5 is amber, unless the
            // student is excluded.
            val color = when { exclu -> "#DC2626"; total >= 10 -> "#059669"; else -> "#D97706" }

            // A null test value shows "non saisi" instead of reading test and test_max.
            content.addView(card(
                n.getString("module"), n.getString("type"),
                color, if (exclu) "EXCLU" else "${fmt(total)} / 20", color,
                rows = listOf(
                    "Presence" to "${fmt(n.getDouble("presence"))} / ${fmt(n.getDouble("presence_max"))}",
                    "Participation" to "${fmt(n.getDouble("participation"))} / ${fmt(n.getDouble("participation_max"))}",
                    "Test" to (if (n.isNull("test")) "non saisi"
                               else "${fmt(n.getDouble("test"))} / ${fmt(n.getDouble("test_max"))}")
                ),
                foot = if (exclu) "Exclu  -  ${n.optString("motif")}"
                       else "TOTAL  ${fmt(total)} / 20",
                footBg = if (exclu) "#FEE2E2" else "#D1FAE5",
                footColor = if (exclu) "#991B1B" else "#065F46"
            ))
        }
    }

    // ---- Examens ----
    private fun renderExams(d: JSONObject) {
        val eps = d.getJSONArray("epreuves")
        if (eps.length() == 0) { content.addView(empty("Aucune epreuve programmee.")); return }

        for (i in 0 until eps.length()) {
            val e = eps.getJSONObject(i)
            val ouvert = e.getBoolean("ouvert")
            val rendu = e.getBoolean("rendu")
            val noteVue = e.getBoolean("note_vue")

            // StatusBlock is a data class, so its fields unpack in declaration order; the first
            // matching branch wins. A submitted exam with note_vue true but a null note falls to
            // the "RENDU" branch. Only the first branch puts the score in the badge.
            val (color, badge, foot, bg, fg) = when {
                rendu && noteVue && !e.isNull("note") -> StatusBlock(
                    "#059669", fmt(e.getDouble("note")) + " / " + fmt(e.getDouble("bareme")),
                    "NOTE PUBLIEE", "#D1FAE5", "#065F46")
                rendu -> StatusBlock("#2563EB", "RENDU", "En attente de correction", "#DBEAFE", "#1E40AF")
                ouvert -> StatusBlock("#D97706", "OUVERT", "Appuyer pour composer", "#FEF3C7", "#92400E")
                e.getString("etat") == "programme" ->
                    StatusBlock("#6B7A99", "A VENIR", "Ouvre le ${e.getString("ouvre")}", "#F1F4FA", "#475569")
                else -> StatusBlock("#9AA7C0", "TERMINE", "Epreuve close", "#F1F4FA", "#475569")
            }

            val c = card(
                e.getString("titre"), "${e.getString("module")}  -  ${e.getString("nature")}",
                color, badge, color,
                rows = listOf(
                    "Bareme" to "${fmt(e.getDouble("bareme"))} pts",
                    "Ouverture" to e.getString("ouvre"),
                    "Fermeture" to e.getString("ferme")
                ),
                foot = foot, footBg = bg, footColor = fg
            )
            // Only an open exam not yet submitted can be tapped; ExamActivity receives the id and
            // title as extras.
            if (ouvert && !rendu) c.setOnClickListener {
                startActivity(Intent(this, ExamActivity::class.java)
                    .putExtra("examId", e.getInt("id")).putExtra("titre", e.getString("titre")))
            }
            content.addView(c)
        }
    }

    // ---- Salons de discussion ----
    private fun renderRooms(d: JSONObject) {
        val salons = d.getJSONArray("salons")
        if (salons.length() == 0) { content.addView(empty("Aucun salon disponible.")); return }

        for (i in 0 until salons.length()) {
            val s = salons.getJSONObject(i)
            val ouvert = s.getBoolean("ouvert")
            val exclu = s.getBoolean("exclu")

            val rows = mutableListOf<Pair<String, String>>()
            // When a last message exists, its author becomes the row label and its time the row
            // value, placed above the message count.
            if (!s.isNull("dernier")) {
                val last = s.getJSONObject("dernier")
                rows += last.getString("auteur") to last.getString("quand")
            }
            rows += "Messages" to s.getInt("total").toString()

            // Exclusion overrides the open state for both color and badge.
            val color = if (exclu) "#DC2626" else if (ouvert) "#059669" else "#D97706"
            val c = card(
                s.getString("module"), s.getString("nom"),
                color, if (exclu) "EXCLU" else if (ouvert) "OUVERT" else "FERME", color,
                rows = rows,
                foot = if (!s.isNull("message")) s.getString("message")
                       else if (ouvert) "Appuyer pour ouvrir le salon" else null,
                footBg = if (ouvert && !exclu) "#EEF2FF" else "#FEF3C7",
                footColor = if (ouvert && !exclu) "#4338CA" else "#92400E"
            )
            // Only open rooms the student is not excluded from open ChatActivity, with the room
            // id, module and name as extras.
            if (ouvert && !exclu) c.setOnClickListener {
                startActivity(Intent(this, ChatActivity::class.java)
                    .putExtra("roomId", s.getInt("id"))
                    .putExtra("module", s.getString("module"))
                    .putExtra("nom", s.getString("nom")))
            }
            content.addView(c)
        }
    }

    // ---- Supports pedagogiques ----
    private fun renderMaterials(d: JSONObject) {
        val items = d.getJSONArray("supports")
        if (items.length() == 0) { content.addView(empty("Aucun support publie.")); return }

        for (i in 0 until items.length()) {
            val s = items.getJSONObject(i)
            val isPdf = s.getBoolean("pdf")
            val rows = mutableListOf<Pair<String, String>>()
            rows += "Type" to s.getString("type_label")
            // Size and publish date rows are added only when the server sends them.
            if (!s.isNull("taille_ko")) rows += "Taille" to "${s.getInt("taille_ko")} Ko"
            if (!s.isNull("publie_le")) rows += "Publie le" to s.getString("publie_le")

            val c = card(
                s.getString("titre"), s.getString("module"),
                "#7C3AED", if (isPdf) "PDF" else "FICHIER", "#7C3AED",
                rows = rows,
                foot = if (isPdf) "Appuyer pour lire" else null,
                footBg = "#F3E8FF", footColor = "#6B21A8"
            )
            // Only PDF items are tappable; ReaderActivity gets the reading URL and title, and
            // other files show a badge with no footer.
            if (isPdf) c.setOnClickListener {
                startActivity(Intent(this, ReaderActivity::class.java)
                    .putExtra("url", s.getString("lecture_url"))
                    .putExtra("title", s.getString("titre")))
            }
            content.addView(c)
        }
    }

    // ---- Helpers d'affichage ----
    private data class StatusBlock(val color: String, val badge: String, val foot: String?, val bg: String, val fg: String)

    /**
     * Builds a horizontal row with one inflated stat view per value and label pair.
     */
    private fun statRow(stats: List<Pair<String, String>>): LinearLayout {
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(18) }
        stats.forEachIndexed { i, (v, l) ->
            val item = LayoutInflater.from(this).inflate(R.layout.item_stat, row, false)
            item.findViewById<TextView>(R.id.statValue).text = v
            item.findViewById<TextView>(R.id.statLabel).text = l
            val lp = item.layoutParams as LinearLayout.LayoutParams
            // Every item after the first gets a 10 dp start gap, so the row has no leading margin.
            if (i > 0) lp.marginStart = dp(10)
            row.addView(item)
        }
        return row
    }

    /**
     * Builds one card from item_card; parts left null or empty stay unchanged or get hidden, and
     * each color string goes through Color.parseColor, which throws on a malformed value.
     */
    private fun card(
        title: String, sub: String? = null, accent: String = "#4338CA",
        badge: String? = null, badgeColor: String = "#4338CA",
        rows: List<Pair<String, String>> = emptyList(),
        foot: String? = null, footBg: String = "#F1F4FA", footColor: String = "#475569"
    ): MaterialCardView {
        // Inflating against content without attaching gives layout params that fit the column the
        // caller adds the card to.
        val v = LayoutInflater.from(this).inflate(R.layout.item_card, content, false) as MaterialCardView

        v.findViewById<View>(R.id.accent).setBackgroundColor(Color.parseColor(accent))
        v.findViewById<TextView>(R.id.cardTitle).text = title

        val tvSub = v.findViewById<TextView>(R.id.cardSub)
        // The subtitle is made visible only when sub is given.
        if (sub != null) { tvSub.text = sub; tvSub.visibility = View.VISIBLE }

        val badgeView = v.findViewById<TextView>(R.id.cardBadge)
        if (badge != null) {
            badgeView.text = badge
            badgeView.setTextColor(Color.parseColor(badgeColor))
            badgeView.backgroundTintList = ColorStateList.valueOf(
                Color.parseColor(badgeColor.replace("#", "#1A")))
            badgeView.visibility = View.VISIBLE
        }

        val box = v.findViewById<LinearLayout>(R.id.cardRows)
        // With no rows the whole rows box is hidden rather than left as empty space.
        if (rows.isEmpty()) { box.visibility = View.GONE } else {
            for ((l, value) in rows) {
                val row = LayoutInflater.from(this).inflate(R.layout.item_row, box, false)
                row.findViewById<TextView>(R.id.rowLabel).text = l
                row.findViewById<TextView>(R.id.rowValue).text = value
                box.addView(row)
            }
        }

        // Footer colors apply only when a footer text is given.
        if (foot != null) {
            val footBox = v.findViewById<LinearLayout>(R.id.cardFootBox)
            footBox.setBackgroundColor(Color.parseColor(footBg)); footBox.visibility = View.VISIBLE
            val tvFoot = v.findViewById<TextView>(R.id.cardFoot)
            tvFoot.text = foot; tvFoot.setTextColor(Color.parseColor(footColor))
        }
        return v
    }

    /**
     * Placeholder text for empty lists and errors, pushed down by 80 dp of top padding.
     */
    private fun empty(m: String) = TextView(this).apply {
        text = m; textSize = 14f; gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#9AA7C0")); setPadding(dp(24), dp(80), dp(24), 0)
    }

    /**
     * Whole values drop the decimals, so 15.0 prints "15" and 12.5 prints "12.50"; Locale.US keeps
     * a dot as the separator whatever the device locale.
     */
    private fun fmt(v: Double): String =
        if (v == v.toInt().toDouble()) v.toInt().toString() else String.format(Locale.US, "%.2f", v)

    /**
     * Converts dp to pixels and truncates, e.g. 18 dp at density 2.75 is 49.5 and becomes 49 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
