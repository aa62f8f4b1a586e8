/*
 * Wraps the game server's JSON endpoints as suspend functions and opens a server-sent event stream
 * for run events. Each plain request goes through execute, which fetches an ID token, adds it as a
 * bearer header, runs the blocking call on the IO dispatcher and returns the body text or throws
 * ApiException on a failed status. The typed methods encode a request object, decode the reply and
 * return one field of it. The run id from adeptStart is what adeptStop and adeptEvents take.
 */
package ai.torrelin.alchemy.data

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

/**
 * idTokenProvider is called once per request, so each call asks for a token again.
 */
class AlchemyApi(private val idTokenProvider: suspend () -> String) {

    // readTimeout 0 = no per-read cap, so long-lived SSE streams stay open.
    private val client = OkHttpClient.Builder()
        .callTimeout(300, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .build()
    /**
     * Replies may carry fields the response classes don't declare without failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val jsonMedia = "application/json".toMediaType()
    /** The game server; the system property alchemy.api points runs and tests at another one. */
    private val baseUrl = System.getProperty("alchemy.api", "https://api.example")

    /**
     * The caller sets method and body on the builder; URL and Authorization are added here.
     */
    private suspend fun execute(request: Request.Builder, path: String): String {
        val token = idTokenProvider()
        val req = request
            .url(baseUrl + path)
            .header("Authorization", "Bearer $token")
            .build()
        return withContext(Dispatchers.IO) {
            // use closes the response even when ApiException is thrown, and the body is read
            // before the status check so error text reaches the exception.
            client.newCall(req).execute().use { resp ->
                val body = resp.body.string()
                if (!resp.isSuccessful) throw ApiException(resp.code, body)
                body
            }
        }
    }

    suspend fun operations(): List<OperationInfo> =
        json.decodeFromString(execute(Request.Builder().get(), "/mapi/operations"))

    suspend fun transmute(operation: String, operands: List<String>, gameId: String, moveN: Int): List<String> =
        json.decodeFromString<TransmuteResponse>(
            execute(
                Request.Builder().post(
                    json.encodeToString(TransmuteRequest(operation, operands, gameId, moveN))
                        .toRequestBody(jsonMedia)
                ),
                "/mapi/transmute",
            )
        ).variants

    suspend fun illustrate(word: String, gameId: String): String =
        json.decodeFromString<IllustrateResponse>(
            execute(
                Request.Builder().post(
                    json.encodeToString(IllustrateRequest(word, gameId)).toRequestBody(jsonMedia)
                ),
                "/mapi/illustrate",
            )
        ).imageB64

    suspend fun adeptStart(target: String): String =
        json.decodeFromString<AdeptStartResponse>(
            execute(
                Request.Builder().post(
                    json.encodeToString(AdeptStartRequest(target)).toRequestBody(jsonMedia)
                ),
                "/adept/mapi/runs",
            )
        ).runId

    /**
     * Sends an empty body with no content type; the reply text is dropped, but a failed status
     * still throws.
     */
    suspend fun adeptStop(runId: String) {
        execute(
            Request.Builder().post(ByteArray(0).toRequestBody(null)),
            "/adept/mapi/runs/$runId/stop",
        )
    }

    suspend fun adeptEvents(
        runId: String,
        onEvent: (JsonObject) -> Unit,
        onFailure: (String) -> Unit,
        onClosed: () -> Unit,
    ): EventSource {
        // The token is fetched once, when the stream opens.
        val token = idTokenProvider()
        val request = Request.Builder()
            .url("$baseUrl/adept/mapi/runs/$runId/events")
            .header("Authorization", "Bearer $token")
            .header("Accept", "text/event-stream")
            .build()
        // This returns at once; the listener callbacks run on OkHttp's threads, not in the
        // caller's coroutine, and the returned EventSource is what stops the stream.
        return EventSources.createFactory(client).newEventSource(
            request,
            object : EventSourceListener() {
                override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                    // Event data that isn't a JSON object makes this throw.
                    onEvent(json.parseToJsonElement(data).jsonObject)
                }
                override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                    // Prefers the exception message, then the status, such as "HTTP 401", then a
                    // fixed text.
                    onFailure(t?.message ?: response?.code?.let { "HTTP $it" } ?: "stream failed")
                }
                override fun onClosed(eventSource: EventSource) = onClosed()
            },
        )
    }
}
