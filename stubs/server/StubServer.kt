// Stand-in for the university's attendance server, which can't be had here (../shared/API.md is the
// contract): a small HTTP server on 127.0.0.1 that computes every answer from its data file
// (stubs/data.json) and keeps what is posted (check-ins, messages, hand-ins) in memory. The tests and the
// start command run it; dates in the data file are days (sessions) or minutes (exams) from its start.
package dz.univ.naama.presence.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class StubServer(dataFile: File = File("stubs/data.json")) {
    private val data = JSONObject(dataFile.readText())
    private val students = data.getJSONArray("students").objects()
    private val modules = data.getJSONArray("modules").objects()
    private val sessions = data.getJSONArray("sessions").objects()
    private val exams = data.getJSONArray("epreuves").objects()
    private val rooms = data.getJSONArray("salons").objects()
    private val documents = data.getJSONArray("supports").objects()
    private val call = data.optJSONObject("appel")
    private val start = System.currentTimeMillis()
    private val devices = mutableMapOf<String, Int>()       // device of each check-in of the open call
    private val posted = mutableMapOf<String, ByteArray>()  // posted attachments, by "room/message"
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Where the app reaches it; Api.base takes this. */
    val url get() = "http://127.0.0.1:${http.address.port}/"

    fun start() = apply { http.createContext("/") { handle(it) }; http.start() }
    fun stop() = http.stop(0)

    private class Refused(val code: Int, message: String) : Exception(message)

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trim('/').split('/')
            // Documents and attachments are read by the WebView, which sends no token.
            if (ex.requestMethod == "GET" && path.size > 1 && path[0] in setOf("supports", "fichiers")) return file(ex, path)
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            val answer = if (path[0] == "login") login(body) else {
                val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                val me = students.find { it.getString("token") == token } ?: throw Refused(401, "Code inconnu ou expire, reconnectez-vous.")
                val id = path.getOrNull(1)?.toIntOrNull()
                when (ex.requestMethod + " " + path[0] + (if (id == null) "" else "/")) {
                    "GET moi" -> JSONObject().put("student", student(me))
                    "GET accueil" -> home(me.getInt("id"))
                    "GET presence" -> JSONObject().put("modules", JSONArray(modules.map { attendance(me.getInt("id"), it) }))
                    "GET notes" -> JSONObject().put("notes", JSONArray(modules.map { grade(me.getInt("id"), it) }))
                    "GET epreuves" -> JSONObject().put("epreuves", JSONArray(exams.map { examCard(me.getInt("id"), it) }))
                    "GET epreuves/" -> examCopy(find(exams, id))
                    "POST epreuves/" -> handIn(me.getInt("id"), find(exams, id), body)
                    "GET salons" -> JSONObject().put("salons", JSONArray(rooms.map { roomCard(me.getInt("id"), it) }))
                    "GET salons/" -> room(me.getInt("id"), find(rooms, id))
                    "POST salons/" -> postMessage(me.getInt("id"), find(rooms, id), body)
                    "GET supports" -> JSONObject().put("supports", JSONArray(documents.mapIndexed { i, d -> document(i, d) }))
                    "GET appel" -> openCall()
                    "POST pointer" -> checkIn(me.getInt("id"), body)
                    else -> throw Refused(404, "Ressource introuvable.")
                }
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().toByteArray())
        } catch (e: Refused) {
            send(ex, e.code, "application/json; charset=utf-8", JSONObject().put("message", e.message).toString().toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun find(list: List<JSONObject>, id: Int?) = list.find { it.getInt("id") == id } ?: throw Refused(404, "Ressource introuvable.")

    private fun login(body: JSONObject): JSONObject {
        val s = students.find { it.getString("matricule") == body.optString("matricule") && it.getString("password") == body.optString("password") }
            ?: throw Refused(401, "Matricule ou mot de passe incorrect.")
        return JSONObject().put("token", s.getString("token")).put("student", student(s))
    }

    private fun student(s: JSONObject) = JSONObject().put("prenom", s.getString("prenom")).put("nom", s.getString("nom"))

    private fun name(id: Int) = students.first { it.getInt("id") == id }.let { "${it.getString("prenom")} ${it.getString("nom")}" }

    private fun module(id: Int) = modules.first { it.getInt("id") == id }

    // ---- Presence: a past session without a record of the student is an unjustified absence ----
    private fun attendance(me: Int, m: JSONObject): JSONObject {
        val held = sessions.filter { it.getInt("module") == m.getInt("id") && (it.getInt("jour") < 0 || it.getJSONObject("presences").has("$me")) }
        val marks = held.map { it.getJSONObject("presences").optString("$me", "absent") }
        val nj = marks.count { it == "absent" }
        val j = marks.count { it == "justifie" }
        val seuil = m.getInt("seuil_nj")
        val oblig = m.getBoolean("obligatoire")
        return JSONObject().put("module", m.getString("nom")).put("type", m.getString("type"))
            .put("type_libelle", m.getString("type_libelle")).put("obligatoire", oblig)
            .put("exclu", oblig && nj >= seuil).put("restantes", maxOf(0, seuil - nj))
            .put("presences", held.size - nj - j).put("seances", held.size)
            .put("absences_nj", nj).put("seuil_nj", seuil).put("absences_j", j)
            .put("participations", marks.count { it == "participe" })
    }

    private fun home(me: Int): JSONObject {
        val att = modules.map { attendance(me, it) }
        val alerts = att.filter { it.getBoolean("obligatoire") && (it.getBoolean("exclu") || it.getInt("restantes") == 1) }.map {
            val exclu = it.getBoolean("exclu")
            JSONObject().put("module", it.getString("module")).put("type", it.getString("type"))
                .put("niveau", if (exclu) "exclu" else "alerte")
                .put("message", if (exclu) "Seuil d'absences atteint : vous etes exclu du module." else "Plus qu'une absence non justifiee autorisee.")
        }
        val next = sessions.filter { it.getInt("jour") >= 0 }.minByOrNull { it.getInt("jour") * 10000 + it.getString("debut").replace(":", "").toInt() }
        return JSONObject()
            .put("resume", JSONObject().put("modules", att.size).put("presences", att.sumOf { it.getInt("presences") })
                .put("absences_nj", att.sumOf { it.getInt("absences_nj") }).put("absences_j", att.sumOf { it.getInt("absences_j") }))
            .put("alertes", JSONArray(alerts))
            .put("prochain", next?.let { session(it).put("date", day(it.getInt("jour"))).put("debut", it.getString("debut")).put("fin", it.getString("fin")) } ?: JSONObject.NULL)
    }

    private fun session(s: JSONObject) = module(s.getInt("module")).let {
        JSONObject().put("module", it.getString("nom")).put("type", it.getString("type")).put("salle", s.getString("salle"))
    }

    private fun day(offset: Int) = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(Date(start + offset * 86_400_000L))

    // ---- Grades: attendance, participation and test, on 20 ----
    private fun grade(me: Int, m: JSONObject): JSONObject {
        val g = m.getJSONObject("notes")
        val out = JSONObject().put("module", m.getString("nom")).put("type", m.getString("type")).put("publie", g.getBoolean("publie"))
        if (!g.getBoolean("publie")) return out.put("message", g.getString("message"))
        val a = attendance(me, m)
        val presenceMax = g.getDouble("presence_max")
        val presence = if (a.getInt("seances") == 0) presenceMax else presenceMax * a.getInt("presences") / a.getInt("seances")
        val participation = minOf(a.getInt("participations") * g.getDouble("par_participation"), g.getDouble("participation_max"))
        val test = g.getJSONObject("tests").optDouble("$me")
        val exclu = a.getBoolean("exclu")
        return out.put("exclu", exclu).put("total", if (exclu) 0.0 else round(presence + participation + (if (test.isNaN()) 0.0 else test)))
            .put("motif", if (exclu) "${a.getInt("absences_nj")} absences non justifiees sur ${a.getInt("seuil_nj")} permises" else null)
            .put("presence", round(presence)).put("presence_max", presenceMax)
            .put("participation", participation).put("participation_max", g.getDouble("participation_max"))
            .put("test", if (test.isNaN()) JSONObject.NULL else test).put("test_max", g.getDouble("test_max"))
    }

    private fun round(v: Double) = Math.round(v * 100) / 100.0

    // ---- Exams: their state from their dates and the hand-ins, their mark from the right choices ----
    private fun opens(e: JSONObject) = start + e.getLong("ouvre") * 60_000
    private fun closes(e: JSONObject) = opens(e) + e.getLong("duree") * 60_000
    private fun state(e: JSONObject) = System.currentTimeMillis().let { if (it < opens(e)) "programme" else if (it < closes(e)) "ouvert" else "termine" }
    private fun time(t: Long) = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(Date(t))

    private fun examCard(me: Int, e: JSONObject): JSONObject {
        val copy = e.getJSONObject("copies").optJSONObject("$me")
        val graded = copy != null && e.getBoolean("corrige")
        val questions = e.getJSONArray("questions").objects()
        val state = state(e)
        return JSONObject().put("id", e.getInt("id")).put("titre", e.getString("titre"))
            .put("module", module(e.getInt("module")).getString("nom")).put("nature", e.getString("nature"))
            .put("bareme", questions.sumOf { it.getDouble("points") })
            .put("ouvre", time(opens(e))).put("ferme", time(closes(e))).put("etat", state)
            .put("ouvert", state == "ouvert").put("rendu", copy != null).put("note_vue", graded)
            .put("note", if (graded) questions.filter { it.has("bonne") && copy!!.optString(it.getString("id")) == it.getString("bonne") }.sumOf { it.getDouble("points") } else JSONObject.NULL)
    }

    private fun examCopy(e: JSONObject) = JSONObject().put("titre", e.getString("titre"))
        .put("reste", maxOf(0L, (closes(e) - System.currentTimeMillis()) / 1000))
        .put("questions", JSONArray(e.getJSONArray("questions").objects().map { q ->
            JSONObject().put("id", q.getInt("id")).put("enonce", q.getString("enonce")).put("points", q.getDouble("points")).put("choix", q.optJSONArray("choix"))
        }))

    private fun handIn(me: Int, e: JSONObject, body: JSONObject): JSONObject {
        if (state(e) != "ouvert") throw Refused(403, "Cette epreuve n'est pas ouverte.")
        if (e.getJSONObject("copies").has("$me")) throw Refused(409, "Vous avez deja rendu cette copie.")
        e.getJSONObject("copies").put("$me", body.optJSONObject("reponses") ?: JSONObject())
        return JSONObject().put("message", "Copie rendue.")
    }

    // ---- Rooms ----
    private fun excluded(me: Int, r: JSONObject) = attendance(me, module(r.getInt("module"))).getBoolean("exclu")

    private fun lock(me: Int, r: JSONObject, exclu: Boolean = excluded(me, r)): String? =
        if (exclu) "Vous etes exclu de ce module." else if (!r.getBoolean("ouvert")) r.getString("motif") else null

    private fun author(m: JSONObject) = if (m.has("etudiant")) name(m.getInt("etudiant")) else m.getString("auteur")

    private fun roomCard(me: Int, r: JSONObject): JSONObject {
        val last = r.getJSONArray("messages").objects().lastOrNull()
        val exclu = excluded(me, r)
        return JSONObject().put("id", r.getInt("id")).put("module", module(r.getInt("module")).getString("nom")).put("nom", r.getString("nom"))
            .put("ouvert", r.getBoolean("ouvert")).put("exclu", exclu)
            .put("total", r.getJSONArray("messages").length())
            .put("dernier", last?.let { JSONObject().put("auteur", author(it)).put("quand", it.getString("quand")) } ?: JSONObject.NULL)
            .put("message", lock(me, r, exclu) ?: JSONObject.NULL)
    }

    private fun room(me: Int, r: JSONObject) = lock(me, r).let { JSONObject().put("ouvert", it == null).put("message", it ?: JSONObject.NULL) }
        .put("messages", JSONArray(r.getJSONArray("messages").objects().mapIndexed { i, m ->
            JSONObject().put("auteur", author(m)).put("moi", m.optInt("etudiant") == me).put("texte", m.getString("texte"))
                .put("quand", m.getString("quand"))
                .put("fichier", m.optJSONObject("fichier")?.let { JSONObject().put("nom", it.getString("nom")).put("url", "${url}fichiers/${r.getInt("id")}/$i") } ?: JSONObject.NULL)
        }))

    private fun postMessage(me: Int, r: JSONObject, body: JSONObject): JSONObject {
        lock(me, r)?.let { throw Refused(403, it) }
        val texte = body.optString("texte").trim()
        if (texte.isEmpty() && !body.has("fichier_base64")) throw Refused(400, "Message vide.")
        val m = JSONObject().put("etudiant", me).put("texte", texte).put("quand", SimpleDateFormat("dd/MM HH:mm", Locale.FRANCE).format(Date()))
        if (body.has("fichier_base64")) {
            posted["${r.getInt("id")}/${r.getJSONArray("messages").length()}"] = Base64.getDecoder().decode(body.getString("fichier_base64"))
            m.put("fichier", JSONObject().put("nom", body.getString("fichier_nom")))
        }
        r.getJSONArray("messages").put(m)
        return JSONObject().put("message", "Message envoye.")
    }

    // ---- Documents and attachments ----
    private fun document(i: Int, d: JSONObject) = JSONObject().put("titre", d.getString("titre"))
        .put("module", module(d.getInt("module")).getString("nom")).put("pdf", d.getString("fichier").endsWith(".pdf"))
        .put("type_label", d.getString("type_label")).put("taille_ko", d.opt("taille_ko")).put("publie_le", d.opt("publie_le"))
        .put("lecture_url", "${url}supports/$i")

    private fun file(ex: HttpExchange, path: List<String>) {
        val bytes = if (path[0] == "supports") documents.getOrNull(path[1].toInt())?.getString("contenu")?.toByteArray()
            else posted["${path[1]}/${path.getOrNull(2)}"] ?: rooms.find { it.getInt("id") == path[1].toInt() }
                ?.getJSONArray("messages")?.optJSONObject(path.getOrNull(2)?.toIntOrNull() ?: -1)?.optJSONObject("fichier")?.getString("contenu")?.toByteArray()
        if (bytes == null) send(ex, 404, "text/plain", "Introuvable".toByteArray()) else send(ex, 200, "application/octet-stream", bytes)
    }

    // ---- The open call and check-in ----
    private fun openCall(): JSONObject {
        if (call == null) return JSONObject().put("ouvert", false).put("message", "Aucun appel ouvert pour le moment.")
        return JSONObject().put("ouvert", true).put("etat", call.getString("etat")).put("jusqua", call.getString("jusqua"))
            .put("seance", session(find(sessions, call.getInt("seance"))))
    }

    private fun checkIn(me: Int, body: JSONObject): JSONObject {
        if (call == null) throw Refused(403, "Aucun appel ouvert.")
        if (body.optString("qr") != call.getString("qr")) throw Refused(400, "QR code invalide pour cette seance.")
        val presences = find(sessions, call.getInt("seance")).getJSONObject("presences")
        if (presences.has("$me")) throw Refused(409, "Votre presence est deja enregistree.")
        val device = body.getString("device_uuid")
        if (devices[device].let { it != null && it != me }) throw Refused(403, "Cet appareil a deja servi a pointer un autre etudiant.")
        devices[device] = me
        val late = call.getString("etat") == "late"
        presences.put("$me", if (late) "retard" else "present")
        return JSONObject().put("message", if (late) "Presence enregistree (retard)." else "Presence enregistree.")
    }
}

private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
