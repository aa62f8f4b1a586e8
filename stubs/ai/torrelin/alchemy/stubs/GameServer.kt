// Stand-in for the game server behind https://api.example: every answer is computed from the
// request by plain string rules, and a greedy agent plays ADEPT runs. Runs and tests only.
package ai.torrelin.alchemy.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.Json

/** Starts on 127.0.0.1 at [port] (0 takes a free one); [address] is what `alchemy.api` takes. */
class GameServer(port: Int = 0) {
    private class Op(val symbol: String, val arity: Int, val commutative: Boolean, val instruction: String, val rule: (List<String>) -> List<String>)
    private class Run(val target: String) { @Volatile var stopped = false }

    private val ops = linkedMapOf(
        "sum" to Op("+", 2, true, "соедини два понятия") { (a, b) -> listOf("$a-$b", a + b) },
        "difference" to Op("−", 2, false, "убери из первого второе") { (a, b) -> listOf("$a без $b", "$a, но не $b") },
        "intersection" to Op("∩", 2, true, "найди общее") { (a, b) -> listOf("общее у $a и $b", "$a и $b") },
        "negation" to Op("¬", 1, false, "назови противоположное") { (a) -> listOf("не-$a", "анти$a") },
        "contrast" to Op("↔", 2, true, "столкни два понятия") { (a, b) -> listOf("$a против $b") },
        "generalize" to Op("↑", 1, false, "назови более общее") { (a) -> listOf("сверх$a", "нечто как $a") },
        "specialize" to Op("↓", 1, false, "назови частный случай") { (a) -> listOf("$a-малый", "$a-великий") },
        "associate" to Op("≈", 1, false, "назови похожее") { (a) -> listOf("как $a", "рядом с $a") },
        "attribute" to Op("∴", 1, false, "назови свойство") { (a) -> listOf("свойство $a") },
    )
    private val runs = ConcurrentHashMap<String, Run>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val address = "http://127.0.0.1:${server.address.port}"
    /** When set, the next transmute answers only once it opens: a slow server, for the tests. */
    @Volatile var hold: CountDownLatch? = null

    init {
        // An ADEPT stream holds its thread while a stop comes in on another.
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The variants of [key] on [operands]: blank and repeated ones left out. */
    private fun transmute(key: String, operands: List<String>) =
        ops.getValue(key).rule(operands).filter { it.isNotBlank() }.distinct()

    private fun handle(ex: HttpExchange) {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        if (token.isNullOrEmpty()) return fail(ex, 401, "нужен ID-токен Google")
        val path = ex.requestURI.path.trimEnd('/').split('/').drop(1)
        val body = if (ex.requestMethod == "POST") ex.requestBody.readBytes().decodeToString() else ""
        fun field(name: String) = Json.parseToJsonElement(body).jsonObject[name]
        when {
            path == listOf("mapi", "operations") -> reply(ex, 200, JsonArray(ops.map { (key, op) ->
                buildJsonObject {
                    put("key", key); put("symbol", op.symbol); put("arity", op.arity)
                    put("commutative", op.commutative); put("instruction", op.instruction)
                }
            }).toString())
            path == listOf("mapi", "transmute") -> {
                val key = field("operation")!!.jsonPrimitive.content
                val operands = field("operands")!!.jsonArray.map { it.jsonPrimitive.content }
                val op = ops[key] ?: return fail(ex, 400, "неизвестная операция: $key")
                if (operands.size != op.arity) return fail(ex, 400, "операции $key нужно операндов: ${op.arity}")
                hold?.also { hold = null }?.await()
                reply(ex, 200, buildJsonObject { put("variants", strings(transmute(key, operands))) }.toString())
            }
            path == listOf("mapi", "illustrate") -> {
                val word = field("word")!!.jsonPrimitive.content
                reply(ex, 200, buildJsonObject { put("image_b64", illustration(word)) }.toString())
            }
            path == listOf("adept", "mapi", "runs") -> {
                val target = field("target")?.jsonPrimitive?.content.orEmpty().trim()
                if (target.isEmpty()) return fail(ex, 400, "пустая цель")
                val id = UUID.randomUUID().toString()
                runs[id] = Run(target)
                reply(ex, 200, buildJsonObject { put("run_id", id) }.toString())
            }
            path.size == 5 && path.take(3) == listOf("adept", "mapi", "runs") && path[4] == "stop" -> {
                val run = runs[path[3]] ?: return fail(ex, 404, "нет такого прогона")
                run.stopped = true
                reply(ex, 200, "{}")
            }
            path.size == 5 && path.take(3) == listOf("adept", "mapi", "runs") && path[4] == "events" -> {
                val run = runs[path[3]] ?: return fail(ex, 404, "нет такого прогона")
                ex.responseHeaders.add("Content-Type", "text/event-stream")
                ex.sendResponseHeaders(200, 0)
                play(run) { event ->
                    ex.responseBody.write("data: $event\n\n".toByteArray())
                    ex.responseBody.flush()
                }
            }
            else -> fail(ex, 404, "нет такого пути: ${ex.requestURI.path}")
        }
    }

    /**
     * A greedy agent: each move is the one, among every operation over the words found so far,
     * whose variants come nearest to the target (most of its letters, then least else), until a
     * variant is the target, a stop lands, or the moves run out.
     */
    private fun play(run: Run, send: (JsonObject) -> Unit) {
        val words = linkedSetOf("земля", "вода", "огонь", "воздух")
        val tried = HashSet<Pair<String, List<String>>>()
        fun score(w: String) = run.target.count { it in w } * 100 - (w.length - run.target.length).let { it * it }
        send(buildJsonObject { put("type", "started") })
        for (n in 1..MOVES) {
            Thread.sleep(PAUSE_MS)
            if (run.stopped) return send(finished("stopped", n - 1))
            val moves = ops.flatMap { (key, op) ->
                if (op.arity == 1) words.map { key to listOf(it) }
                else words.flatMap { a -> words.filter { it != a }.map { b -> key to listOf(a, b) } }
            } - tried
            val move = moves.maxByOrNull { (key, operands) -> transmute(key, operands).maxOf { score(it) } }
                ?: return send(finished("failed", n - 1))
            tried += move
            val (key, operands) = move
            val symbol = ops.getValue(key).symbol
            val expression = if (operands.size == 1) "$symbol ${operands[0]}" else operands.joinToString(" $symbol ")
            send(buildJsonObject { put("type", "move"); put("n", n); put("reason", "ближе всего к «${run.target}»"); put("expression", expression) })
            Thread.sleep(PAUSE_MS)
            val variants = transmute(key, operands)
            val fresh = variants.filter { it !in words }
            words += variants
            val reached = run.target in variants
            send(buildJsonObject {
                put("type", "result"); put("n", n); put("variants", strings(variants))
                put("new_words", strings(fresh)); put("reached", reached)
            })
            if (reached) return send(finished("reached", n))
        }
        send(buildJsonObject { put("type", "error"); put("detail", "за $MOVES ходов цель не найдена") })
        send(finished("failed", MOVES))
    }

    private fun finished(status: String, moves: Int) =
        buildJsonObject { put("type", "finished"); put("status", status); put("moves", moves) }

    /** A square PNG in a colour taken from the word. */
    private fun illustration(word: String): String {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val rgb = word.hashCode() and 0xFFFFFF
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, rgb)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return Base64.getEncoder().encodeToString(png)
    }

    private fun strings(list: List<String>) = JsonArray(list.map(::JsonPrimitive))

    /** The app shows an error's body as it comes, so it is plain text. */
    private fun fail(ex: HttpExchange, code: Int, text: String) = reply(ex, code, text, "text/plain")

    private fun reply(ex: HttpExchange, code: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /** Moves an ADEPT run may make before it gives up. */
        const val MOVES = 6
        /** The pause before each event, so that a stop can land during a run. */
        const val PAUSE_MS = 200L

        /** `GameServer PORT`: serves until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            println(GameServer(args.firstOrNull()?.toInt() ?: 8080).address)
            Thread.currentThread().join()
        }
    }
}
