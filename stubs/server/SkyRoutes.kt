// Stand-in for the sky inference server, which can't be reached from here:
// POST /api/sky_inference with a photo (JPEG or PNG) answers its sky mask as a PNG of the photo's
// size, transparent where the sky is and opaque white elsewhere, with the headers X-Task-Id (the
// id under which the server keeps the mask) and X-Task-Processing-Time (milliseconds);
// GET /api/sky_inference?task=<id> answers a kept mask again. A body that is not an image answers
// 400, an unknown task id 404. The sky is what a simple segmentation finds: the bright, bluish or
// grey pixels connected to the photo's top edge.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil

/**
 * The sky inference routes of [LocalServer], on their own context of its HTTP server.
 */
class SkyRoutes {
    private class Inference(val mask: ByteArray, val processingTime: Long)

    private val inferences = ConcurrentHashMap<String, Inference>()
    private val nextId = AtomicInteger(1)

    fun register(server: HttpServer) {
        server.createContext("/api/sky_inference") { exchange ->
            exchange.use { handle(it) }
        }
    }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery ?: ""
        val taskId = query.split("&").firstOrNull { it.startsWith("task=") }
            ?.let { java.net.URLDecoder.decode(it.removePrefix("task="), "UTF-8") }
        when {
            exchange.requestMethod == "POST" && exchange.requestURI.path == "/api/sky_inference" -> {
                val startTime = System.currentTimeMillis()
                val photo = exchange.requestBody.use { ImageIO.read(it) }
                if (photo == null) {
                    respondError(exchange, 400, "not an image")
                    return
                }
                val out = ByteArrayOutputStream()
                ImageIO.write(skyMask(photo), "png", out)
                val id = "sky-${nextId.getAndIncrement()}"
                val inference = Inference(out.toByteArray(), System.currentTimeMillis() - startTime)
                inferences[id] = inference
                respondMask(exchange, id, inference)
            }
            exchange.requestMethod == "GET" && taskId != null -> {
                val inference = inferences[taskId]
                if (inference == null) respondError(exchange, 404, "not found: $taskId") else respondMask(exchange, taskId, inference)
            }
            else -> respondError(exchange, 404, "not found: ${exchange.requestURI.path}")
        }
    }

    /**
     * Transparent over the sky, opaque white elsewhere. The sky grows from the sky-like pixels
     * of the top row through their 4-neighbours that look like sky too.
     */
    private fun skyMask(photo: BufferedImage): BufferedImage {
        val width = photo.width
        val height = photo.height
        val sky = BooleanArray(width * height)
        val queue = IntArray(width * height)
        var tail = 0
        for (x in 0 until width) {
            if (isSkyLike(photo.getRGB(x, 0))) {
                sky[x] = true
                queue[tail++] = x
            }
        }
        var head = 0
        while (head < tail) {
            val i = queue[head++]
            val x = i % width
            val y = i / width
            for ((nx, ny) in arrayOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)) {
                if (nx < 0 || ny < 0 || nx >= width || ny >= height) continue
                val n = ny * width + nx
                if (!sky[n] && isSkyLike(photo.getRGB(nx, ny))) {
                    sky[n] = true
                    queue[tail++] = n
                }
            }
        }
        val mask = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until height) {
            for (x in 0 until width) {
                mask.setRGB(x, y, if (sky[y * width + x]) 0 else 0xFFFFFFFF.toInt())
            }
        }
        return mask
    }

    /**
     * Bright (value 85 % or more), bluish (blue the strongest channel, clearly coloured) or grey
     * (hardly coloured, value 40 % or more).
     */
    private fun isSkyLike(rgb: Int): Boolean {
        val r = rgb shr 16 and 0xFF
        val g = rgb shr 8 and 0xFF
        val b = rgb and 0xFF
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val saturation = if (max == 0) 0f else (max - min) / max.toFloat()
        val bright = max >= 217
        val bluish = b == max && b > r && saturation >= 0.15f
        val grey = saturation < 0.15f && max >= 102
        return bright || bluish || grey
    }

    private fun respondMask(exchange: HttpExchange, id: String, inference: Inference) {
        exchange.responseHeaders.set("Content-Type", "image/png")
        exchange.responseHeaders.set("X-Task-Id", id)
        exchange.responseHeaders.set("X-Task-Processing-Time", inference.processingTime.toString())
        exchange.sendResponseHeaders(200, inference.mask.size.toLong())
        exchange.responseBody.use { it.write(inference.mask) }
    }
}
