// Stand-in for the app's backend, the shops' time servers and the Aliyun OSS upload host: one
// loopback HTTP server (JDK HttpServer + Gson) that routes on the path. Run alone with main().
package com.example.backend

import com.google.gson.*
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.*
import java.security.MessageDigest
import java.time.*
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.Executors

class BackendServer(seedFile: File) {
  private val backend = Backend(JsonParser.parseString(seedFile.readText()).asJsonObject)
  private val objects = LinkedHashMap<String, ByteArray>()
  private var server: HttpServer? = null

  /** Binds 127.0.0.1 (port 0 = any free port) and returns the port. */
  fun start(port: Int = 0): Int {
    val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
    s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
    s.start(); server = s
    return s.address.port
  }
  fun stop() { server?.stop(0); server = null }

  // ---- test hooks ----
  /** Makes every access token issued so far expired (refresh tokens stay valid). */
  fun expireTokens() = synchronized(backend) { backend.expireTokens() }
  /** Sets the membership level of the user with this phone (0 = not a member). */
  fun setLevel(phone: String, level: Int) = synchronized(backend) { backend.users.first { it.phone == phone }.level = level }
  /** The verification code last sent to this phone (it is also printed to stdout), or null. */
  fun lastCode(phone: String): String? = synchronized(backend) { backend.codes[phone]?.first }
  /** The bytes of an uploaded OSS object, by "bucket/key" or by key alone. */
  fun storedObject(key: String): ByteArray? = synchronized(objects) { objects.entries.firstOrNull { it.key == key.trimStart('/') || it.key.endsWith("/" + key.trimStart('/')) }?.value }

  private fun handle(ex: HttpExchange) {
    val method = ex.requestMethod.uppercase(); val body = ex.requestBody.readBytes()
    val path = ex.requestURI.path.let { if (it.length > 1) it.trimEnd('/') else it }
    try {
      val route = backend.routes["$method $path"]
      val page = if (route == null) shopTime(path) ?: shopPage(ex, path) else null
      val oss = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').endsWith(".aliyuncs.com")
      when {
        route != null -> send(ex, 200, api(ex, route, body))
        method == "POST" && path == "/dynamics/living_image" -> send(ex, 200, j("data" to livingImage(ex, body)).toString())
        page != null -> send(ex, 200, page.toString(), if (page is JsonObject) "application/json; charset=utf-8" else "text/html; charset=utf-8")
        oss && (method == "PUT" || method == "POST") -> putObject(ex, body)
        oss && method == "GET" -> send(ex, 200, synchronized(objects) { objects[objectKey(ex)] } ?: throw ApiError(404, 404, "NoSuchKey"), "application/octet-stream")
        else -> throw ApiError(404, 404, "no such path: $method $path")
      }
    } catch (e: ApiError) {
      send(ex, e.status, j("error" to e.code, "description" to e.message).toString())
    } catch (e: Exception) {
      e.printStackTrace(); send(ex, 500, j("error" to 500, "description" to e.toString()).toString())
    }
  }

  /** Query, form and JSON body fields merged; a bearer token that is unknown or expired gets 401. */
  private fun api(ex: HttpExchange, route: Route, body: ByteArray): String {
    val params = LinkedHashMap<String, JsonElement>()
    form(ex.requestURI.rawQuery, params)
    val text = String(body, Charsets.UTF_8).trim()
    if (text.startsWith("{")) JsonParser.parseString(text).asJsonObject.entrySet().forEach { params[it.key] = it.value }
    else if (ex.requestHeaders.getFirst("Content-Type")?.contains("multipart") != true) form(text, params)
    val token = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer").trim()
    return synchronized(backend) {
      val user = if (route.auth == Backend.NONE || token.isEmpty() || token == "null") null else backend.userFor(token) ?: fail(401, "token无效或已过期", 401)
      if (route.auth == Backend.REQ && user == null) fail(401, "请先登录", 401)
      gson.toJson(tree(route.fn(Req(params, user))))
    }
  }

  private fun form(q: String?, into: MutableMap<String, JsonElement>) = q?.split('&')?.filter { it.isNotEmpty() }?.forEach {
    into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = JsonPrimitive(URLDecoder.decode(it.substringAfter('=', ""), "UTF-8"))
  }

  /** The shops' clocks: each path answers the current time in the shape its parser reads. */
  private fun shopTime(path: String): Any? {
    val t = System.currentTimeMillis()
    return when (path) {
      "/api/server/_stm" -> j("server_time" to t)
      "/api/ct.do" -> j("code" to "1", "currentTime" to t)
      "/checktime" -> "QZOutputJson={\"s\":\"o\",\"t\":$t,\"ip\":\"127.0.0.1\"};"
      "/client/cold" -> j("status" to 200, "data" to j("timestamp" to "$t"))
      "/im-platform/system/serverTime.json" -> j("code" to 0, "data" to j("time" to t))
      "/getSkuRushbuyInfo.json" -> j("success" to true, "currentTime" to t)
      "/tool/config" -> j("code" to 200, "data" to j("nowTime" to t))
      else -> null
    }
  }

  /**
   * The shops' pages the app reads, made from the seeded shop items: a JD product page
   * (/product/<sku>.html), an m.tb.cn short link's page (it names the item, its price and picture)
   * and the Taobao item detail with its props and the stock of each sku.
   */
  private fun shopPage(ex: HttpExchange, path: String): Any? {
    val items = backend.shopItems
    val jd = Regex("/product/(\\d+)\\.html").matchEntire(path)?.groupValues?.get(1)
    return when {
      jd != null -> items.find { it.s("id") == jd || it.arr("skus").any { s -> s.asJsonObject.s("skuId") == jd } }?.let {
        "<html><head><title>${it.s("title")}</title></head><body><script>var item = {\"image\":[\"${it.s("image")}\"]," +
          "\"price\":{\"p\":\"${it.s("price")}\"},\"newColorSize\":${it.arr("skus")}};</script></body></html>"
      }
      path == "/h5/mtop.taobao.detail.getdetail/6.0" -> {
        val q = LinkedHashMap<String, JsonElement>().also { form(ex.requestURI.rawQuery, it) }
        val id = JsonParser.parseString(q["data"].str().ifEmpty { "{}" }).asJsonObject.s("itemNumId")
        items.find { it.s("id") == id && it.s("shop") != "jd" }?.let { o ->
          val skus = o.arr("skus").map { it.asJsonObject }
          val stock = j("0" to j("quantity" to skus.sumOf { it.int("quantity") })).apply { skus.forEach { add(it.s("skuId"), j("quantity" to it.int("quantity"))) } }
          j("data" to j("item" to j("itemId" to id, "title" to o.s("title"), "images" to listOf(o.s("image")), "price" to o.s("price")),
            "skuBase" to j("props" to o.arr("props"), "skus" to skus.map { it.pick("skuId", "propPath") }), "skuCore" to j("sku2info" to stock)))
        }
      }
      else -> items.find { it.s("short").isNotEmpty() && path == "/" + it.s("short") }?.let {
        "<html><head><title>${it.s("title")}</title></head><body><a href=\"https://item.taobao.com/item.htm?id=${it.s("id")}" +
          "&price=${it.s("price")}&pic=${URLEncoder.encode(it.s("image"), "UTF-8")}\">${it.s("title")}</a></body></html>"
      }
    }
  }

  /** Keeps the file part of the live photo's multipart upload; its key is the answer. */
  private fun livingImage(ex: HttpExchange, body: ByteArray): String {
    val boundary = ex.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
    val part = String(body, Charsets.ISO_8859_1).split("--$boundary").firstOrNull { it.contains("filename=") } ?: fail(10090, "缺少图片")
    val name = Regex("filename=\"([^\"]*)\"").find(part)!!.groupValues[1]
    val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    return synchronized(objects) { "living/${objects.size}/$name".also { objects[it] = bytes } }
  }

  /** "bucket/key" from a path-style request; from "bucket.host" the bucket comes from the Host and the path is the key. */
  private fun objectKey(ex: HttpExchange): String {
    val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':'); val path = ex.requestURI.path.trimStart('/')
    return if (host == "localhost" || !host.contains('.') || host.all { it.isDigit() || it == '.' }) path else host.substringBefore('.') + "/" + path
  }

  private fun putObject(ex: HttpExchange, body: ByteArray) {
    synchronized(objects) { objects[objectKey(ex)] = body }
    val md5 = MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02X".format(it) }
    var c = -1L // CRC-64/ECMA as OSS reports it
    for (x in body) { c = c xor (x.toLong() and 0xff); repeat(8) { c = if (c and 1L != 0L) (c ushr 1) xor -0x3693A86A2878F0BEL else c ushr 1 } }
    ex.responseHeaders.apply { set("ETag", "\"$md5\""); set("x-oss-request-id", md5.take(24)); set("x-oss-hash-crc64ecma", java.lang.Long.toUnsignedString(c.inv())) }
    send(ex, 200, "")
  }

  private fun send(ex: HttpExchange, status: Int, text: String, type: String = "application/json; charset=utf-8") = send(ex, status, text.toByteArray(), type)
  private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
    ex.responseHeaders.set("Date", DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).format(ZonedDateTime.now(ZoneOffset.UTC)))
    if (bytes.isNotEmpty()) ex.responseHeaders.set("Content-Type", type)
    ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
  }

  companion object {
    /** Args: [port (default 8080)] [seed file (default stubs/backend/seed.json)]. */
    @JvmStatic fun main(args: Array<String>) {
      val seed = File(args.getOrNull(1) ?: "stubs/backend/seed.json")
      val port = BackendServer(seed).start(args.getOrNull(0)?.toIntOrNull() ?: 8080)
      println("Backend stand-in listening on http://127.0.0.1:$port (seed ${seed.path})")
      Thread.currentThread().join()
    }
  }
}

fun main(args: Array<String>) = BackendServer.main(args)
