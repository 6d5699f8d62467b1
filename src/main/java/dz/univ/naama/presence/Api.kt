package dz.univ.naama.presence

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Client JSON du serveur de l'universite ; le token et le nom restent dans les preferences. */
object Api {

    /** Adresse du serveur, terminee par '/'. The start command and the tests point it at the stand-in. */
    var base = "https://presence.cuniv-naama.dz/api/"

    private fun prefs(c: Context) = c.getSharedPreferences("presence", Context.MODE_PRIVATE)

    fun token(c: Context): String? = prefs(c).getString("token", null)
    fun saveToken(c: Context, token: String) = prefs(c).edit().putString("token", token).apply()
    fun clearToken(c: Context) = prefs(c).edit().remove("token").apply()
    fun name(c: Context): String? = prefs(c).getString("name", null)
    fun saveName(c: Context, name: String) = prefs(c).edit().putString("name", name).apply()

    /** Identifiant de l'appareil, tire une fois puis garde. */
    fun deviceId(c: Context): String = prefs(c).getString("device", null)
        ?: UUID.randomUUID().toString().also { prefs(c).edit().putString("device", it).apply() }

    /** Le parametre `token` d'un lien, sinon le texte lui-meme. */
    fun extractToken(text: String): String =
        runCatching { Uri.parse(text.trim()).getQueryParameter("token") }.getOrNull() ?: text.trim()

    suspend fun login(matricule: String, password: String) =
        call("POST", "login", null, JSONObject().put("matricule", matricule).put("password", password))

    suspend fun get(path: String, token: String) = call("GET", path, token, null)

    suspend fun post(path: String, token: String, body: JSONObject) = call("POST", path, token, body)

    /** A 4xx or 5xx answer fails with the server's `message`; an unreachable server fails too. */
    private suspend fun call(method: String, path: String, token: String?, body: JSONObject?): Result<JSONObject> =
        withContext(Dispatchers.IO) {
            val (code, text) = try {
                val c = URL(base + path).openConnection() as HttpURLConnection
                c.requestMethod = method
                c.connectTimeout = 15000; c.readTimeout = 30000
                c.setRequestProperty("Accept", "application/json")
                if (token != null) c.setRequestProperty("Authorization", "Bearer $token")
                if (body != null) {
                    c.doOutput = true
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    c.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
                c.responseCode to (stream?.bufferedReader()?.use { it.readText() } ?: "")
            } catch (e: IOException) {
                return@withContext Result.failure(IOException("Serveur injoignable, verifiez votre connexion."))
            }
            val json = runCatching { JSONObject(text) }.getOrNull()
            if (code < 400 && json != null) Result.success(json)
            else Result.failure(IOException(json?.optString("message")?.ifEmpty { null } ?: "Erreur du serveur ($code)."))
        }
}
