// Stand-in for the landscapes' comments server, which can't be reached from here. A thread is a
// landscape's comments, by landscape id:
// GET /api/comments/list?landscapeId=..&commenterId=..&limit=..[&after=<comment id>]: the thread
// newest first, a page of at most limit after that comment, without the authors the commenter
// blocked; GET /api/comments/commenter?id=..: the commenter's id and name ("anonymous" for one
// without a name, or not known yet); POST /api/comments/new (JSON landscapeId, commenterId, name,
// text[, parentId]): the new comment, under the commenter's name, or the name given while they
// have none (which becomes theirs); POST /api/comments/block (JSON commenterId, authorId,
// commentId): {"success": true}; GET /api/comments/blocked?commenterId=..: the authors that
// commenter blocked, GET /api/comments/banned: the commenters the data file bans, each as
// {"commenters": [id and name, ...]}. It starts from its data file server/comments.json and keeps
// what is posted while it runs. Unknown comment ids answer 404, incomplete requests 400.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil

/**
 * Joined to the local server by [register].
 */
class CommentsRoutes {
    /**
     * Names by commenter id.
     */
    private val commenters = LinkedHashMap<String, String>()

    /**
     * Every thread's comments, oldest first, as the data file writes them.
     */
    private val comments = ArrayList<JsonElement>()

    /**
     * The authors each commenter blocked.
     */
    private val blocked = HashMap<String, MutableSet<String>>()

    /**
     * The commenters banned from commenting, as the data file lists them.
     */
    private val banned = ArrayList<String>()

    init {
        val data = JsonUtil.parse(checkNotNull(CommentsRoutes::class.java.getResourceAsStream("/server/comments.json")) {
            "server/comments.json missing"
        }.bufferedReader().use { it.readText() })
        JsonUtil.getArray(data, "commenters")?.forEach {
            commenters[JsonUtil.getString(it, "id", "")!!] = JsonUtil.getString(it, "name", ANONYMOUS)!!
        }
        JsonUtil.getArray(data, "comments")?.let { comments.addAll(it) }
        JsonUtil.getArray(data, "banned")?.forEach { banned.add((it as JsonPrimitive).content) }
    }

    fun register(server: HttpServer) {
        server.createContext("/api/comments") { exchange ->
            exchange.use { handle(it) }
        }
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val params = parseQuery(exchange.requestURI.rawQuery)
        val post = exchange.requestMethod == "POST"
        val body = if (post) JsonUtil.parse(exchange.requestBody.bufferedReader().use { it.readText() }) else null
        when {
            !post && path == "/api/comments/list" -> list(exchange, params)
            !post && path == "/api/comments/commenter" -> {
                val id = params["id"]
                if (id.isNullOrEmpty()) respondError(exchange, 400, "no id") else respond(exchange, 200, commenter(id))
            }
            !post && path == "/api/comments/blocked" -> {
                val id = params["commenterId"]
                if (id.isNullOrEmpty()) respondError(exchange, 400, "no commenterId") else listCommenters(exchange, blocked[id] ?: emptySet())
            }
            !post && path == "/api/comments/banned" -> listCommenters(exchange, banned)
            post && path == "/api/comments/new" -> add(exchange, body)
            post && path == "/api/comments/block" -> block(exchange, body)
            else -> respondError(exchange, 404, "not found: $path")
        }
    }

    private fun list(exchange: HttpExchange, params: Map<String, String>) {
        val landscapeId = params["landscapeId"]
        if (landscapeId.isNullOrEmpty()) return respondError(exchange, 400, "no landscapeId")
        val hidden = blocked[params["commenterId"]] ?: emptySet<String>()
        var thread = comments.reversed().filter {
            JsonUtil.getString(it, "landscapeId") == landscapeId && JsonUtil.getString(it, "authorId") !in hidden
        }
        val after = params["after"]
        if (after != null) {
            val index = thread.indexOfFirst { JsonUtil.getString(it, "id") == after }
            if (index == -1) return respondError(exchange, 404, "no comment $after")
            thread = thread.subList(index + 1, thread.size)
        }
        val limit = params["limit"]?.toIntOrNull() ?: thread.size
        respond(exchange, 200, JsonObject(mapOf("comments" to JsonArray(thread.take(limit).map { answer(it) }))))
    }

    private fun add(exchange: HttpExchange, body: JsonElement?) {
        val landscapeId = JsonUtil.getString(body, "landscapeId")
        val commenterId = JsonUtil.getString(body, "commenterId")
        val text = JsonUtil.getString(body, "text")
        if (landscapeId.isNullOrEmpty() || commenterId.isNullOrEmpty() || text.isNullOrBlank()) {
            return respondError(exchange, 400, "landscapeId, commenterId and text needed")
        }
        val parentId = JsonUtil.getString(body, "parentId")
        if (parentId != null && comments.none {
                JsonUtil.getString(it, "id") == parentId && JsonUtil.getString(it, "landscapeId") == landscapeId
            }) {
            return respondError(exchange, 404, "no comment $parentId")
        }
        val name = JsonUtil.getString(body, "name")
        if (!hasName(commenters[commenterId]) && !name.isNullOrBlank()) commenters[commenterId] = name
        val comment = LinkedHashMap<String, JsonElement>()
        comment["id"] = JsonPrimitive("c${comments.size + 1}")
        comment["landscapeId"] = JsonPrimitive(landscapeId)
        comment["authorId"] = JsonPrimitive(commenterId)
        comment["text"] = JsonPrimitive(text)
        JsonUtil.putString(comment, "parentId", parentId)
        comments.add(JsonObject(comment))
        respond(exchange, 200, answer(JsonObject(comment)))
    }

    private fun block(exchange: HttpExchange, body: JsonElement?) {
        val commenterId = JsonUtil.getString(body, "commenterId")
        val authorId = JsonUtil.getString(body, "authorId")
        val commentId = JsonUtil.getString(body, "commentId")
        if (commenterId.isNullOrEmpty() || authorId.isNullOrEmpty()) return respondError(exchange, 400, "commenterId and authorId needed")
        if (comments.none { JsonUtil.getString(it, "id") == commentId && JsonUtil.getString(it, "authorId") == authorId }) {
            return respondError(exchange, 404, "no comment $commentId by $authorId")
        }
        blocked.getOrPut(commenterId) { LinkedHashSet() }.add(authorId)
        respond(exchange, 200, JsonObject(mapOf("success" to JsonPrimitive(true))))
    }

    private fun listCommenters(exchange: HttpExchange, ids: Collection<String>) {
        respond(exchange, 200, JsonObject(mapOf("commenters" to JsonArray(ids.map { commenter(it) }))))
    }

    private fun commenter(id: String): JsonObject = JsonObject(mapOf(
        "id" to JsonPrimitive(id),
        "name" to JsonPrimitive(commenters[id] ?: ANONYMOUS)
    ))

    /**
     * A stored comment as the server answers it: its author with their current name.
     */
    private fun answer(comment: JsonElement): JsonObject {
        val map = LinkedHashMap<String, JsonElement>()
        map["id"] = JsonPrimitive(JsonUtil.getString(comment, "id"))
        JsonUtil.putString(map, "parentId", JsonUtil.getString(comment, "parentId"))
        map["author"] = commenter(JsonUtil.getString(comment, "authorId", "")!!)
        map["text"] = JsonPrimitive(JsonUtil.getString(comment, "text"))
        return JsonObject(map)
    }

    private fun hasName(name: String?): Boolean = !name.isNullOrEmpty() && name != ANONYMOUS

    private companion object {
        const val ANONYMOUS = "anonymous"
    }
}
