package data

import app.AppSettings
import http.HttpClients
import java.io.IOException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import model.CommenterInfo
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import rs.lib.mp.json.JsonUtil
import ui.comments.viewmodel.Comment
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.server.YoServer

/**
 * The comments server, for the comments view model: a thread is a landscape's comments, newest
 * first, read a page at a time. This install is the commenter (by its client id). Requests block
 * the calling thread; a failed one throws.
 */
class CommentsRepository {
    /**
     * The commenter as the server last gave it; null until loaded and after [reset].
     */
    var commenterInfo: CommenterInfo? = null
        /**
         * Written only by loadCommenterInfo and reset.
         */
        private set

    /**
     * The name the user signs with while the server knows them by none, kept in the app settings.
     */
    var commenterName: String?
        get() = AppSettings.getString(COMMENTER_NAME)
        set(value) {
            // Null removes the setting instead of storing a value.
            if (value == null) AppSettings.remove(COMMENTER_NAME) else AppSettings.setString(COMMENTER_NAME, value)
        }

    /**
     * Forgets the commenter, so that the next post loads them again.
     */
    fun reset() {
        commenterInfo = null
    }

    fun loadComments(threadId: String): List<Comment> = loadPage(threadId, null)

    /**
     * The page of the thread that follows [parent], the last comment loaded.
     */
    fun loadMore(threadId: String, parent: Comment): List<Comment> = loadPage(threadId, parent.id)

    fun loadCommenterInfo(): CommenterInfo? {
        // The commenter is looked up by this install's client id.
        val url = url("commenter").newBuilder()
            .addQueryParameter("id", GeneralSettings.clientId)
            .build()
        // An answer without an id gives null, and that null also replaces the kept commenter.
        val info = parseCommenter(request(url, null))
        commenterInfo = info
        return info
    }

    /**
     * Posts a comment, or with [parentId] a reply to that comment; the server names its author.
     */
    fun sendReply(threadId: String, text: String, parentId: String? = null): Comment {
        val body = LinkedHashMap<String, JsonElement>()
        JsonUtil.putString(body, "landscapeId", threadId)
        JsonUtil.putString(body, "commenterId", GeneralSettings.clientId)
        // name and parentId are handed on even when null.
        JsonUtil.putString(body, "name", commenterName)
        JsonUtil.putString(body, "text", text)
        JsonUtil.putString(body, "parentId", parentId)
        // An answer that lacks a comment id or an author throws IllegalStateException.
        return checkNotNull(parseComment(request(url("new"), JsonObject(body)))) { "no comment in the answer" }
    }

    /**
     * Hides the comments of [authorId] from this commenter; [commentId] is the comment blocked for.
     * True when the server took it.
     */
    fun blockUser(authorId: String, commentId: String): Boolean {
        val body = JsonObject(mapOf(
            "commenterId" to JsonPrimitive(GeneralSettings.clientId),
            "authorId" to JsonPrimitive(authorId),
            "commentId" to JsonPrimitive(commentId)
        ))
        // An answer without a success field reads false.
        return JsonUtil.getBoolean(request(url("block"), body), "success", false)
    }

    /**
     * The authors this commenter blocked, or with [banned] the commenters banned from commenting.
     */
    fun loadCommenters(banned: Boolean): List<CommenterInfo> {
        // Only the blocked list carries commenterId; the banned url is built without any query.
        val url = if (banned) url("banned") else url("blocked").newBuilder()
            .addQueryParameter("commenterId", GeneralSettings.clientId)
            .build()
        // Entries without an id are dropped. If there is no commenters array, the result is an
        // empty list.
        return JsonUtil.getArray(request(url, null), "commenters")?.mapNotNull { parseCommenter(it) } ?: emptyList()
    }

    private fun loadPage(threadId: String, after: String?): List<Comment> {
        val builder = url("list").newBuilder()
            .addQueryParameter("landscapeId", threadId)
            .addQueryParameter("commenterId", GeneralSettings.clientId)
            .addQueryParameter("limit", PAGE_SIZE.toString())
        // Without after, this is the first page: up to PAGE_SIZE (10) comments.
        if (after != null) builder.addQueryParameter("after", after)
        val json = request(builder.build(), null)
        // Comments that lack an id or an author are skipped, so a page can hold fewer than 10.
        return JsonUtil.getArray(json, "comments")?.mapNotNull { parseComment(it) } ?: emptyList()
    }

    /**
     * For example, route "list" gives <commentsServerUrl>/api/comments/list. toHttpUrl throws on a
     * malformed base.
     */
    private fun url(route: String): HttpUrl = "${YoServer.commentsServerUrl}/api/comments/$route".toHttpUrl()

    /**
     * A GET, or a POST of [body]; an HTTP error throws.
     */
    private fun request(url: HttpUrl, body: JsonElement?): JsonElement {
        val builder = Request.Builder().url(url)
        // With a body the request is a POST of its JSON; without one it stays the builder's
        // default GET.
        if (body != null) builder.post(JsonUtil.stringify(body).toRequestBody("application/json".toMediaType()))
        // execute blocks the calling thread. use closes the response on every path, the throw
        // included.
        HttpClients.get().newCall(builder.build()).execute().use {
            // Any code outside 200..299 throws before the body is read.
            if (!it.isSuccessful) throw IOException("HTTP ${it.code} for $url")
            return JsonUtil.parse(it.body?.string() ?: "")
        }
    }

    private fun parseCommenter(json: JsonElement?): CommenterInfo? {
        val id = JsonUtil.getString(json, "id") ?: return null
        // A missing name becomes an empty name, never null.
        return CommenterInfo(id, JsonUtil.getString(json, "name", "") ?: "")
    }

    private fun parseComment(json: JsonElement?): Comment? {
        val id = JsonUtil.getString(json, "id") ?: return null
        val author = parseCommenter(JsonUtil.getElement(json, "author")) ?: return null
        // parentId may be null; a missing text reads as empty.
        return Comment(id, JsonUtil.getString(json, "parentId"), author, JsonUtil.getString(json, "text", "") ?: "")
    }

    private companion object {
        const val PAGE_SIZE = 10
        const val COMMENTER_NAME = "commenterName"
    }
}
