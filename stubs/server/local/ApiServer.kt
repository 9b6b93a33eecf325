// Stand-in for the app's servers (not available), served on this machine at the api_base_url / aip_base_url settings:
// the app's API (agreement list, feedback: stored in feedback.json under its directory) and the recognition API
// (tokens and recognition answers computed from the posted image; text by the tesseract OCR engine). Run: ApiServer.start() or main [port].
package server.local

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import javax.imageio.ImageIO

object ApiServer {
    private val gson = Gson()
    private val tokens = HashSet<String>()

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: 8765)
    }

    @JvmStatic
    fun start(port: Int = 8765, dir: File = File(System.getProperty("java.io.tmpdir"), "scan-api")): HttpServer {
        dir.mkdirs()
        val feedbackFile = File(dir, "feedback.json")
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val base = "http://127.0.0.1:$port/"
        server.createContext("/api/agreement/list") { ex ->
            val data = listOf(1, 2, 7, 8).map { mapOf("protocolType" to it, "protocolUrl" to "${base}agreement/$it.html") }
            reply(ex, 200, mapOf("code" to 200, "msg" to "ok", "data" to data))
        }
        server.createContext("/agreement/") { ex ->
            val bytes = "<html><body><h1>${ex.requestURI.path.substringAfterLast('/')}</h1></body></html>".toByteArray()
            ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
        }
        server.createContext("/api/feedback") { ex ->
            synchronized(this) {
                val stored = if (feedbackFile.exists()) gson.fromJson(feedbackFile.readText(), List::class.java) else emptyList<Any>()
                if (ex.requestMethod == "GET") return@createContext reply(ex, 200, mapOf("code" to 200, "msg" to "ok", "data" to stored))
                val item = gson.fromJson(ex.requestBody.reader().readText(), Map::class.java)
                if ((item?.get("content") as? String).isNullOrBlank()) return@createContext reply(ex, 200, mapOf("code" to 400, "msg" to "反馈内容不能为空"))
                feedbackFile.writeText(gson.toJson(stored + listOf(item)))
                reply(ex, 200, mapOf("code" to 200, "msg" to "提交成功"))
            }
        }
        server.createContext("/aip/oauth/2.0/token") { ex ->
            val q = params(ex.requestURI.rawQuery)
            val id = q["client_id"]
            if (id.isNullOrEmpty() || q["client_secret"].isNullOrEmpty()) return@createContext reply(ex, 401, mapOf("error" to "invalid_client"))
            // Any non-empty client_id and client_secret get a token here, and the reply holds only
            // access_token, unlike Baidu's token service, which checks the pair against registered
            // applications and also returns expires_in.
            val token = "24." + MessageDigest.getInstance("SHA-1").digest("$id:${q["client_secret"]}".toByteArray())
                .joinToString("") { "%02x".format(it) }
            synchronized(tokens) { tokens.add(token) }
            reply(ex, 200, mapOf("access_token" to token))
        }
        server.createContext("/aip/rest/2.0/") { ex ->
            val token = params(ex.requestURI.rawQuery)["access_token"]
            if (synchronized(tokens) { token !in tokens }) return@createContext reply(ex, 401, mapOf("error_code" to 110, "error_msg" to "Access token invalid"))
            val image = params(ex.requestBody.reader().readText())["image"]
                ?.let { runCatching { ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(it))) }.getOrNull() }
                ?: return@createContext reply(ex, 400, mapOf("error_code" to 216201, "error_msg" to "image format error"))
            val service = ex.requestURI.path.substringAfterLast('/')
            if (service == "general_basic") return@createContext ocr(image)?.let { reply(ex, 200, it) }
                ?: reply(ex, 500, mapOf("error_code" to 282000, "error_msg" to "OCR engine (tesseract) not installed"))
            // The answer comes from the sampled average colour and the image size, not from what
            // the image shows, as it would with Baidu's recognition services.
            reply(ex, 200, recognise(service, image))
        }
        server.start()
        return server
    }

    /** The answer of one recognition service, from the image's size and main colour. */
    private fun recognise(service: String, image: java.awt.image.BufferedImage): Map<String, Any> {
        val w = image.width
        val h = image.height
        var r = 0L; var g = 0L; var b = 0L; var n = 0
        for (y in 0 until h step maxOf(1, h / 50)) for (x in 0 until w step maxOf(1, w / 50)) {
            val p = image.getRGB(x, y); r += (p shr 16) and 255; g += (p shr 8) and 255; b += p and 255; n++
        }
        val avg = intArrayOf((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
        val colours = mapOf("红" to intArrayOf(200, 40, 40), "绿" to intArrayOf(40, 160, 60), "蓝" to intArrayOf(40, 60, 200),
            "黄" to intArrayOf(220, 200, 40), "白" to intArrayOf(240, 240, 240), "黑" to intArrayOf(20, 20, 20), "灰" to intArrayOf(128, 128, 128))
        val colour = colours.minByOrNull { (_, c) -> (0..2).sumOf { (c[it] - avg[it]) * (c[it] - avg[it]) } }!!.key
        return when (service) {
            "redwine" -> mapOf("result" to mapOf("wineNameCn" to "${colour}葡萄酒", "color" to colour))
            "vehicle_certificate" -> mapOf("words_result" to mapOf("CarColor" to mapOf("words" to colour), "ImageSize" to mapOf("words" to "${w}x$h")))
            "landmark" -> mapOf("result" to mapOf("landmark" to "${colour}色建筑 ${w}x$h"))
            "car" -> mapOf("result" to listOf(mapOf("name" to "${colour}色" + if (w >= h) "轿车" else "越野车", "year" to "${1990 + (w + h) % 35}")))
            else -> mapOf("result" to listOf(mapOf("major" to mapOf("words" to "${colour}色印章"))))
        }
    }

    /** General OCR by Debian's tesseract (chi_sim+eng when installed, else eng): one words_result per text line; null without it. */
    private fun ocr(image: java.awt.image.BufferedImage): Map<String, Any>? {
        val png = File.createTempFile("ocr", ".png")
        try {
            ImageIO.write(image, "png", png)
            val langs = runCatching { ProcessBuilder("tesseract", "--list-langs").redirectErrorStream(true).start().inputStream.reader().readText() }
                .getOrNull() ?: return null
            val process = ProcessBuilder("tesseract", png.path, "stdout", "-l", if ("chi_sim" in langs) "chi_sim+eng" else "eng")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val lines = process.inputStream.reader().readLines().map { it.trim() }.filter { it.isNotEmpty() }
            if (process.waitFor() != 0) return null
            return mapOf("words_result" to lines.map { mapOf("words" to it) })
        } finally {
            png.delete()
        }
    }

    private fun params(s: String?): Map<String, String> = s.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun reply(ex: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
