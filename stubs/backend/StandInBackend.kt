// Stand-in backend for the tests and the start command (the real backend can't be had): OkHttp's
// MockWebServer on 127.0.0.1 that serves every call of LoginApi, WdApiService and BackendApi from
// backend-data.json and from what was posted before. A login with the user's login token and PIN
// issues an access token; every other call needs a valid one ("Authorization: Bearer <token>") and
// is refused with 401 without it.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StandInBackend(dataFile: File = File("stubs/backend/backend-data.json")) {

    private val gson = Gson()
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val users = data.getAsJsonArray("users").map { it.asJsonObject }

    /** The user each valid access token was issued to. */
    private val accessTokens = HashMap<String, JsonObject>()

    /** The last event of each type, per vehicle id. */
    private val events = HashMap<String, LinkedHashMap<String, JsonObject>>()

    private val server = MockWebServer()

    init {
        data.getAsJsonArray("vehicle_events").forEach { store(it.asJsonObject) }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                synchronized(this@StandInBackend) { answer(request) }
        }
    }

    /** Starts listening on 127.0.0.1, on the given port or a free one. */
    fun start(port: Int = 0): StandInBackend {
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    /** The base URL, to be set as the app's apiEndpoint. */
    fun url(): String = server.url("/").toString()

    fun shutdown() = server.shutdown()

    /** How many requests were answered so far. */
    fun requestCount(): Int = server.requestCount

    /** Makes every access token issued so far invalid, as when they expire. */
    @Synchronized
    fun expireTokens() = accessTokens.clear()

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val call = "${request.method} ${url.encodedPath}"
        if (call == "GET /mdn/ewdrr/") {
            val user = users.firstOrNull { it.text("activation_key") == url.queryParameter("key") }
            return if (user == null) status(404) else json(credentials(user, true))
        }
        LOGIN.matchEntire(call)?.let { return login(URLDecoder.decode(it.groupValues[1], "UTF-8"), form(request)) }

        val user = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { accessTokens[it] }
            ?: return status(401)
        return when (call) {
            "GET /main-data-new/vehicles/" -> json(results("vehicles"))
            "GET /main-data-new/ble-config/" -> json(user.get("ble_config"))
            "GET /main-data-new/journey-purposes/" -> json(results("trip_purposes"))
            "POST /main-data-new/user/personal-number/" -> {
                val personalNumber = form(request)["personal_number"] ?: return status(400)
                user.addProperty("sso_id", personalNumber)
                json(credentials(user, false))
            }
            "POST /obveza/" -> {
                JsonParser.parseString(request.body.readUtf8()).asJsonArray.forEach { store(it.asJsonObject) }
                status(204)
            }
            "GET /obveza/last/" -> json(JsonObject().apply {
                url.queryParameterValues("ids").filterNotNull().forEach { id ->
                    add(id, JsonArray().apply { events[id]?.values?.forEach(::add) })
                }
            })
            "GET /driver-behaviour-light/" -> json(data.get("driver_behaviour"))
            else -> status(404)
        }
    }

    private fun login(ssoId: String, form: Map<String, String>): MockResponse {
        val user = users.firstOrNull { it.text("login_token") == form["login_token"] }
        if (user == null || user.text("pin") != form["pin"] || (user.text("sso_id") ?: "") != ssoId) {
            return status(401)
        }
        val accessToken = UUID.randomUUID().toString()
        accessTokens[accessToken] = user
        return json(JsonObject().apply {
            addProperty("accessToken", accessToken)
            addProperty("refreshToken", UUID.randomUUID().toString())
        })
    }

    /** The user's credentials as the activation key call answers them; the PIN and login token only with secrets. */
    private fun credentials(user: JsonObject, secrets: Boolean) = JsonObject().apply {
        val names = if (secrets) CREDENTIALS else CREDENTIALS - listOf("pin", "login_token")
        names.forEach { add(it, user.get(it)) }
    }

    private fun store(event: JsonObject) {
        val vehicleId = event.text("monitored_object_id") ?: return
        events.getOrPut(vehicleId) { LinkedHashMap() }[event.text("type") ?: ""] = event
    }

    private fun results(name: String) = JsonObject().apply { add("results", data.get(name)) }

    private fun form(request: RecordedRequest): Map<String, String> =
        request.body.readUtf8().split('&').filter { it.contains('=') }.associate {
            val (name, value) = it.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun json(body: JsonElement?) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun status(code: Int) = MockResponse().setResponseCode(code)

    private companion object {
        val LOGIN = Regex("POST /main-data-new/user/([^/]*)/login/")
        val CREDENTIALS = listOf("user_id", "sso_id", "pin", "login_token", "name", "surname")
    }
}

/** Runs the stand-in backend on the given port (a free one without) until the process is stopped. */
fun main(args: Array<String>) {
    println(StandInBackend().start(args.firstOrNull()?.toInt() ?: 0).url())
}
