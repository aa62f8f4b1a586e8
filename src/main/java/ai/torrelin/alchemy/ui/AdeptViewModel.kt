/*
 * Runs the "Adept" mode against a server and exposes its progress as a state flow for the UI.
 * start() sends the target through api.adeptStart, keeps the returned run id for stop(), and opens
 * an event stream whose JSON events handleEvent folds into the state. Move events append to the
 * feed, result events complete the move with the same n, rejected and error events add notes, and
 * finished sets the end status and closes the stream. stop() only calls the server and never
 * changes the state itself. eventSource and stopRunId are shared by start, stop, handleEvent and
 * onCleared.
 */
package ai.torrelin.alchemy.ui

import ai.torrelin.alchemy.data.AlchemyApi
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.sse.EventSource

/**
 * Хранит состояние режима «Адепт».
 */
class AdeptViewModel(private val api: AlchemyApi) : ViewModel() {

    private val _state = MutableStateFlow(AdeptState())
    val state: StateFlow<AdeptState> = _state

    private var eventSource: EventSource? = null
    private var stopRunId: String? = null

    fun setTarget(target: String) = _state.update { it.copy(target = target) }

    fun start() {
        val target = _state.value.target.trim()
        if (target.isEmpty()) return
        // A second start while RUNNING is ignored, but any other status, including REACHED,
        // STOPPED or FAILED, allows a new run.
        if (_state.value.status == RunStatus.RUNNING) return

        // The feed, move count and error are cleared before the network call, so the UI shows the
        // new run at once.
        _state.update { it.copy(status = RunStatus.RUNNING, feed = emptyList(), moves = 0, error = null) }
        viewModelScope.launch {
            try {
                val runId = api.adeptStart(target)
                stopRunId = runId
                // Cancelling the old stream before replacing the reference stops events of an
                // earlier run from reaching handleEvent.
                eventSource?.cancel()
                eventSource = api.adeptEvents(
                    runId = runId,
                    onEvent = { handleEvent(it) },
                    onFailure = { message ->
                        // OkHttp reports the stream that "finished" cancelled as a failure too; the
                        // end state that finished set stands.
                        _state.update { if (it.status == RunStatus.RUNNING) it.copy(status = RunStatus.FAILED, error = message) else it }
                    },
                    onClosed = {},
                )
            } catch (e: Exception) {
                // If adeptStart or opening the stream throws, the state returns to IDLE rather
                // than FAILED, with the exception's message or its string form as the error.
                _state.update { it.copy(status = RunStatus.IDLE, error = e.message ?: e.toString()) }
            }
        }
    }

    fun stop() {
        viewModelScope.launch {
            try {
                // Does nothing if no run was ever started, and otherwise targets the last run id,
                // which stays set after that run ends.
                stopRunId?.let { api.adeptStop(it) }
            } catch (_: Exception) {
                // ошибка остановки не показывается
            }
        }
    }

    private fun handleEvent(event: JsonObject) {
        // Events with a missing or unknown type are ignored, while a missing required field makes
        // the !! throw.
        when (event["type"]?.jsonPrimitive?.content) {
            "started" -> Unit
            "move" -> {
                val n = event["n"]!!.jsonPrimitive.int
                val reason = event["reason"]!!.jsonPrimitive.content
                val expression = event["expression"]!!.jsonPrimitive.content
                _state.update { it.copy(feed = it.feed + AdeptMove(n, reason, expression)) }
            }
            "result" -> {
                val n = event["n"]!!.jsonPrimitive.int
                val variants = event["variants"]!!.jsonArray.map { it.jsonPrimitive.content }
                val newWords = event["new_words"]!!.jsonArray.map { it.jsonPrimitive.content }
                val reached = event["reached"]!!.jsonPrimitive.boolean
                // For example, a result with n = 3 marks every AdeptMove with n 3 as done and
                // fills in its words. If no such move is in the feed, the feed stays unchanged.
                _state.update { state ->
                    state.copy(feed = state.feed.map { item ->
                        if (item is AdeptMove && item.n == n) {
                            item.copy(variants = variants, newWords = newWords, reached = reached, done = true)
                        } else item
                    })
                }
            }
            "rejected" -> {
                val note = "система не приняла ход: ${event["reason"]!!.jsonPrimitive.content}"
                _state.update { it.copy(feed = it.feed + AdeptNote("rejected", note)) }
            }
            "error" -> {
                val note = event["detail"]!!.jsonPrimitive.content
                _state.update { it.copy(feed = it.feed + AdeptNote("error", note)) }
            }
            "finished" -> {
                // Any status string other than "reached" or "stopped" counts as FAILED.
                val status = when (event["status"]!!.jsonPrimitive.content) {
                    "reached" -> RunStatus.REACHED
                    "stopped" -> RunStatus.STOPPED
                    else -> RunStatus.FAILED
                }
                val moves = event["moves"]!!.jsonPrimitive.int
                _state.update { it.copy(status = status, moves = moves) }
                // The status is set before cancelling so that the onFailure callback, which only
                // overwrites RUNNING, leaves it in place.
                eventSource?.cancel()
                eventSource = null
            }
        }
    }

    override fun onCleared() {
        // Closes a still-open stream when the ViewModel is discarded, because the stream is not
        // tied to viewModelScope.
        eventSource?.cancel()
    }
}
