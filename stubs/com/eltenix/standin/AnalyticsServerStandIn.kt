// Stand-in for the analytics server (the real one can't be had here): a small HTTP server on
// 127.0.0.1 that the example and the tests start. It keeps what it receives and answers from what
// it was given: the config, the user data (an eltenix id per device id), the A/B experiments and
// offers (a group per device), the push categories, and receipt verification with the receipt's public key.
package com.eltenix.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class AnalyticsServerStandIn {
    /**
     * One request: its path, its headers (identifier values decoded from base64) and its body.
     */
    class Received(val path: String, val headers: Map<String, String>, val body: String)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val eltenixIds = mutableMapOf<String, Long>()
    @Volatile private var servedConfig: String? = null
    val received = CopyOnWriteArrayList<Received>()

    /**
     * The config answer (an events answer says when it changed since it was last fetched); the
     * experiments answer ({"version", "country", "experiments"}).
     */
    @Volatile var config = JSONObject()
    @Volatile var abTests = JSONObject().put("version", 1).put("experiments", JSONArray())
    /** The push categories answer ({"categoriesVersion", "categories"}). */
    @Volatile var messaging = JSONObject().put("categoriesVersion", 0).put("categories", JSONArray())
    /** When set, offers are refused with an empty answer; offers come after offerDelayMillis. */
    @Volatile var refuseOffers = false
    @Volatile var offerDelayMillis = 0L
    /** When set, the next offer request is answered {"skipped": true}, to be asked again. */
    @Volatile var skipNextOffer = false
    /** When set, every request fails with 500 and is not kept. */
    @Volatile var failing = false

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    /** The events received, in order. */
    val events: List<JSONObject>
        get() = received.filter { it.path == "events" }.flatMap { r -> JSONArray(r.body).let { a -> List(a.length()) { a.getJSONObject(it) } } }

    fun start(): AnalyticsServerStandIn {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val headers = exchange.requestHeaders.entries.associate { (name, values) ->
            val value = values.first()
            name to if (name in ENCODED && exchange.requestHeaders.getFirst("X-id-encoding") == "base64") {
                String(Base64.getDecoder().decode(value))
            } else value
        }
        val body = exchange.requestBody.bufferedReader().readText()
        if (failing) return exchange.answer(500, "{}")
        received.add(Received(path, headers, body))
        val deviceId = headers["Deviceid"] ?: ""
        val answer = when (path) {
            "events" -> JSONObject().put("configChanged", servedConfig != null && servedConfig != config.toString())
            "config" -> config.also { servedConfig = it.toString() }
            "userData" -> JSONObject().put("eltenixId", synchronized(eltenixIds) { eltenixIds.getOrPut(deviceId) { eltenixIds.size + 1L } })
            "abTests" -> abTests
            "offers" -> if (skipNextOffer) JSONObject().put("skipped", true).also { skipNextOffer = false } else {
                Thread.sleep(offerDelayMillis).let { offers(JSONObject(body).getJSONArray("experiments"), deviceId) }
            }
            "messaging" -> messaging
            "verify" -> JSONObject().put("status", if (verify(JSONObject(body))) "ReceiptValid" else "ReceiptNotValid")
            else -> return exchange.answer(404, "{}")
        }
        exchange.answer(200, answer.toString())
    }

    /**
     * For each asked experiment that it has, one of the experiment's groups, picked by the device.
     */
    private fun offers(ids: JSONArray, deviceId: String): JSONObject {
        val offers = JSONArray()
        val experiments = abTests.getJSONArray("experiments")
        for (i in 0 until experiments.length()) {
            val experiment = experiments.getJSONObject(i)
            if (refuseOffers || (0 until ids.length()).none { ids.getLong(it) == experiment.getLong("id") }) continue
            val groups = experiment.getJSONArray("parameters").getJSONObject(0).getJSONObject("values").keys().asSequence().sorted().toList()
            offers.put(JSONObject().put("id", experiment.getLong("id")).put("group", groups[Math.floorMod(deviceId.hashCode(), groups.size)]))
        }
        return JSONObject().put("experiments", offers)
    }

    private fun verify(receipt: JSONObject): Boolean = try {
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(receipt.getString("publicKey"))))
        Signature.getInstance("SHA1withRSA").run {
            initVerify(key)
            update(receipt.getString("receipt").toByteArray())
            verify(Base64.getDecoder().decode(receipt.getString("signature")))
        }
    } catch (e: Exception) {
        false
    }

    private fun HttpExchange.answer(code: Int, body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    private companion object {
        val ENCODED = setOf("Deviceid", "Previousdeviceid", "Userid", "Previoususerid")
    }
}
