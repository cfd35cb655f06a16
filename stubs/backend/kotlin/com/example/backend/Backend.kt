// Stand-in for the app's own backend (api.shop.example / api.store.example / api.service.example):
// every path the app calls, answered from in-memory state seeded from stubs/backend/seed.json.
package com.example.backend

import com.google.gson.*
import java.time.*
import java.time.format.DateTimeFormatter
import java.util.UUID

val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
const val MIN = 60_000L
const val HOUR = 60 * MIN
const val DAY = 24 * HOUR
val zone: ZoneId = ZoneId.systemDefault()
fun now() = System.currentTimeMillis()
fun fmt(ms: Long, p: String = "yyyy-MM-dd HH:mm:ss"): String = DateTimeFormatter.ofPattern(p).format(Instant.ofEpochMilli(ms).atZone(zone))
fun at(day: Int, time: String) = LocalDate.now(zone).plusDays(day.toLong()).atTime(LocalTime.parse(time)).atZone(zone).toInstant().toEpochMilli()

fun tree(v: Any?): JsonElement = when (v) {
  null -> JsonNull.INSTANCE
  is JsonElement -> v
  is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> o.add(k.toString(), tree(x)) } }
  is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(tree(it)) } }
  else -> gson.toJsonTree(v)
}
fun j(vararg p: Pair<String, Any?>) = JsonObject().also { o -> p.forEach { (k, v) -> o.add(k, tree(v)) } }
fun JsonElement?.str(): String = when { this == null || isJsonNull -> ""; isJsonPrimitive -> asString; else -> toString() }
fun JsonObject.s(k: String) = get(k).str()
fun JsonObject.int(k: String) = s(k).toDoubleOrNull()?.toInt() ?: 0
fun JsonObject.bool(k: String) = s(k) == "true"
fun JsonObject.t() = get("t").asLong
fun JsonObject.arr(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
fun JsonObject.strs(k: String) = arr(k).map { it.str() }
fun JsonObject.pick(vararg k: String) = JsonObject().also { o -> k.forEach { o.add(it, get(it)?.deepCopy() ?: JsonPrimitive("")) } }
fun JsonObject.with(vararg p: Pair<String, Any?>) = deepCopy().also { o -> p.forEach { (k, v) -> if (v == null) o.remove(k) else o.add(k, tree(v)) } }

class ApiError(val status: Int, val code: Int, msg: String) : RuntimeException(msg)
fun fail(code: Int, msg: String, status: Int = 400): Nothing = throw ApiError(status, code, msg)

/** One request: query, form and JSON body fields merged, plus the user of the bearer token (if any). */
class Req(val params: Map<String, JsonElement>, val user: User?) {
  fun el(k: String) = params[k]?.takeIf { !it.isJsonNull }
  fun s(k: String) = el(k).str()
  fun int(k: String, d: Int) = s(k).toDoubleOrNull()?.toInt() ?: d
  fun bool(k: String) = s(k) == "true" || s(k) == "1"
  fun has(k: String) = params.containsKey(k)
  val me: User get() = user ?: fail(401, "请先登录", 401)
  /** A list given as a JSON array, or as text like "[1, 2]" or "1,2". */
  fun list(k: String): List<String> = el(k)?.let { e ->
    if (e.isJsonArray) e.asJsonArray.map { it.str() } else e.str().trim('[', ']').split(',').map { it.trim().trim('"') }.filter { it.isNotEmpty() }
  } ?: emptyList()
}

class User(val id: String, var phone: String, var phoneCode: String, var name: String, var head: String, var level: Int, var points: Int, val created: Long) {
  var sex = "0"; var beginPush = "08:00"; var endPush = "23:00"; var birthday: String? = null; var exam = false
  var lastLogin = created; var phoneOkAt = 0L; var tickets = 1; var helped = false; var idCard: JsonObject? = null
  var areas: MutableSet<String>? = null
  val radars = linkedSetOf<String>(); val books = linkedSetOf<String>(); val shieldGoods = linkedSetOf<String>()
  val shieldDyn = mutableSetOf<String>(); val brands = linkedSetOf<String>(); val signs = sortedMapOf<String, Int>(); val music = sortedMapOf<String, String>()
  val history = mutableListOf<JsonObject>()
}

class Route(val auth: Int, val fn: (Req) -> Any?)

class Backend(private val seed: JsonObject) {
  companion object { const val NONE = 0; const val OPT = 1; const val REQ = 2; const val TTL = 7200 }
  val routes = HashMap<String, Route>()
  val users = mutableListOf<User>()
  val codes = HashMap<String, Pair<String, Long>>()
  val reports = mutableListOf<JsonObject>()
  val orders = mutableListOf<JsonObject>()
  val access = HashMap<String, Pair<String, Long>>()
  val refresh = HashMap<String, String>()
  var seq = 20000
  val base = now() / HOUR * HOUR
  val reward = intArrayOf(5, 5, 10, 10, 15, 15, 20)
  fun objs(k: String) = seed.arr(k).map { it.asJsonObject.deepCopy() }.toMutableList()
  val goods = objs("goods"); val channels = objs("channels"); val radarChannels = objs("radar_channels")
  val radarItems = objs("radar_items"); val spikes = objs("spikes"); val notes = objs("notes")
  val deals = objs("deals"); val tasks = objs("tasks"); val brands = objs("brands")
  val cfg = objs("filter_cfg"); val bunnies = objs("bunnies"); val shopItems = objs("shop_items")
  val cities = seed.arr("areas").flatMap { g -> g.asJsonObject.arr("cities").map { it.asJsonObject } }

  init {
    seed.arr("users").map { it.asJsonObject }.forEach { o ->
      users += User(o.s("id"), o.s("phone"), o.s("phone_code").ifEmpty { "86" }, o.s("name"), o.s("head_image"), o.int("level"), o.int("points"), now() - o.int("created_days_ago") * DAY).apply {
        radars += o.strs("radars"); books += o.strs("books"); brands += o.strs("brands")
      }
    }
    (notes + deals + tasks).forEach { it.addProperty("t", now() - (it.get("days_ago")?.asDouble ?: 0.0).times(DAY).toLong()) }
    radarItems.forEach { it.addProperty("t", now() - it.int("minutes_ago") * MIN) }
    routes()
  }

  // ---- tokens, codes, test hooks ----
  fun userFor(token: String): User? = access[token]?.takeIf { it.second > now() }?.let { a -> users.find { it.id == a.first } }
  fun expireTokens() = access.entries.forEach { it.setValue(it.value.first to 0L) }
  fun issue(u: User): JsonObject {
    val a = UUID.randomUUID().toString().replace("-", ""); val r = UUID.randomUUID().toString().replace("-", "")
    access[a] = u.id to now() + TTL * 1000L; refresh[r] = u.id
    return j("access_token" to a, "refresh_token" to r, "expires_in" to TTL, "token_type" to "Bearer", "user_id" to u.id, "status" to true, "level" to u.level)
  }
  fun sendCode(phone: String, pc: String) {
    if (!Regex("\\d{5,15}").matches(phone)) fail(10001, "手机号格式不正确")
    val code = (1000..9999).random().toString()
    codes[phone] = code to now() + 5 * MIN
    println("[backend] SMS to +${pc.ifEmpty { "86" }} $phone: 验证码 $code")
  }
  fun checkCode(phone: String, given: String) {
    val c = codes[phone]
    if (c == null || c.second < now() || given != c.first) fail(11001, "验证码无效")
    codes.remove(phone)
  }
  fun on(spec: String, auth: Int = REQ, fn: (Req) -> Any?) {
    val (m, p) = spec.split(" "); m.split("|").forEach { routes["$it $p"] = Route(auth, fn) }
  }
  fun <T> page(l: List<T>, r: Req, size: Int = r.int("page_size", 20).coerceAtLeast(1)) =
    l.drop((r.int("page_num", r.int("page", 1)).coerceAtLeast(1) - 1) * size).take(size)

  // ---- lookups and answer shapes ----
  fun find(l: List<JsonObject>, k: String, v: String, what: String = "内容") = l.find { it.s(k) == v } ?: fail(10404, "${what}不存在")
  fun brand(id: String) = brands.find { it.s("base_brand_id") == id }
  fun good(id: String) = goods.find { it.s("id") == id }
  fun time(o: JsonObject) = at(o.int("day"), o.s("at").ifEmpty { "10:00" })
  fun chans(g: JsonObject) = channels.filter { it.s("goods_id") == g.s("id") }.sortedBy { time(it) }
  fun radarChannel(id: String) = radarChannels.find { it.s("radar_id") == id }
  fun canSee(u: User?, c: JsonObject) = !c.bool("member_only") || (u?.level ?: 0) > 0
  fun img(o: JsonObject?) = o?.strs("img_urls")?.firstOrNull().orEmpty()
  fun cur(o: JsonObject) = o.s("currency_unit").ifEmpty { "CNY" }
  fun classOf(id: String) = cfg.find { it.s("classification_id") == id }
  fun areasOf(u: User?): Set<String> = u?.areas ?: cities.filter { it.bool("focus") }.map { it.s("area_id") }.toSet()
  fun sub(o: JsonObject?, k: String, idKey: String, id: String, name: String) = o?.arr(k)?.map { it.asJsonObject }?.find { it.s(idKey) == id }?.s(name)

  fun info(u: User) = j("id" to u.id, "name" to u.name, "head_image" to u.head, "phone" to u.phone, "phone_code" to u.phoneCode, "level" to u.level,
    "sex" to u.sex, "begin_push" to u.beginPush, "end_push" to u.endPush, "create_time" to fmt(u.created), "last_login" to fmt(u.lastLogin),
    "expire_time" to if (u.level > 0) fmt(now() + 365 * DAY) else "", "device_id" to "", "music" to u.music,
    "shield_num" to u.shieldGoods.size.toString(), "sleep_time" to "", "source" to 1, "birthday" to u.birthday, "remark" to null, "exam" to u.exam,
    "transaction_ban_time" to fmt(u.created), "note_ban_time" to fmt(u.created), "points" to u.points)

  fun cal(g: JsonObject) = j("product_id" to g.s("id"), "brand_id" to g.s("brand_id"), "brand_name" to brand(g.s("brand_id"))?.s("name"),
    "goods_code" to g.s("goods_code"), "goods_name" to g.s("name"), "img_url" to img(g), "price" to g.int("price"), "currency_unit" to cur(g),
    "public_time" to fmt(time(g), "yyyy-MM-dd"), "num" to chans(g).size.toString(), "is_hot" to if (g.bool("is_hot")) "1" else "0")

  fun prod(g: JsonObject) = g.pick("id", "name", "goods_code", "img_urls", "price")

  fun chanOut(c: JsonObject, u: User?): JsonObject {
    val t = time(c); val g = good(c.s("goods_id"))!!
    return j("radar_product_id" to c.s("id"), "channel_map_id" to c.s("id"), "radar_name" to c.s("name"), "channel_name" to c.s("name"),
      "radar_img_url" to c.s("img_url"), "channel_img_url" to c.s("img_url"), "area" to c.s("area"), "area_id" to c.s("area_id"),
      "sale_type" to c.s("sale_type"), "price" to g.int("price"), "currency_unit" to cur(g), "public_time" to fmt(t, "yyyy-MM-dd'T'HH:mm:ss"),
      "book_time" to fmt(t - 10 * MIN, "yyyy-MM-dd'T'HH:mm:ss"), "public_str" to fmt(t, "MM-dd HH:mm") + " 发售",
      "is_book" to (u?.books?.contains(c.s("id")) == true), "skip_class" to c.s("skip_class").ifEmpty { "5" }.toInt(), "link_urls" to c.arr("link_urls"))
  }

  fun chInfo(c: JsonObject, u: User?) = c.pick("radar_id", "name", "img_url", "introduction").with("area_id" to c.int("area"),
    "is_book" to (u?.radars?.contains(c.s("radar_id")) == true), "is_click" to true, "is_show" to canSee(u, c))

  fun radarGood(o: JsonObject) = j("product_id" to o.s("product_id"), "goods_code" to good(o.s("product_id"))?.s("goods_code"),
    "goods_name" to good(o.s("product_id"))?.s("name"), "img_url" to img(good(o.s("product_id"))))

  fun radarOut(o: JsonObject): JsonObject {
    val t = o.t(); val prices = o.arr("prices"); val c = radarChannel(o.s("radar_id")); val g = good(o.s("product_id"))
    return radarGood(o).with("rp_id" to o.s("rp_id"), "radar_id" to o.s("radar_id"), "radar_name" to c?.s("name"), "area" to c?.s("group"),
      "title" to o.s("title"), "type_name" to o.s("type_name"), "sale_price" to o.s("sale_price"), "sale_price_str" to JsonNull.INSTANCE,
      "currency_unit" to cur(o), "goods_size" to o.arr("sizes"), "remark" to (o.get("remark")?.toString() ?: JsonNull.INSTANCE),
      "remark_more" to JsonNull.INSTANCE, "link_urls" to o.arr("link_urls"), "link_url" to o.strs("link_urls").firstOrNull().orEmpty(),
      "skip_class" to o.s("skip_class").ifEmpty { "5" }, "skip_type" to 1, "monitoring_type" to 1, "detail" to (g != null),
      "public_time" to (g?.let { fmt(time(it), "yyyy-MM-dd") } ?: JsonNull.INSTANCE), "search_time" to fmt(t, "yyyy-MM-dd'T'HH:mm:ss.SSS"),
      "chart_data" to if (prices.size() == 0) JsonNull.INSTANCE else prices.mapIndexed { i, p ->
        j("price" to p.asDouble, "time" to fmt(t - (prices.size() - 1 - i) * DAY, "yyyy-MM-dd HH:mm")) })
  }

  fun dyn(o: JsonObject): JsonObject {
    val a = users.find { it.id == o.s("user_id") }
    val imgs = o.arr("imgs").mapIndexed { i, e -> (if (e.isJsonObject) e.asJsonObject else j("img_url" to e.str())).with("img_id" to "${o.s("dynamic_id")}_$i") }
    return o.with("t" to null, "days_ago" to null, "name" to a?.name.orEmpty(), "head_image" to a?.head.orEmpty(), "update_time" to fmt(o.t()),
      "imgs" to imgs, "img_urls" to imgs.map { it.s("img_url") })
  }

  fun dealOut(d: JsonObject): JsonObject {
    val cls = classOf(d.s("classification_id"))
    val wh = Regex("w=(\\d+)&h=(\\d+)").find(d.arr("imgs").firstOrNull()?.let { if (it.isJsonObject) it.asJsonObject.s("img_url") else it.str() }.orEmpty())?.groupValues
    return dyn(d).with("base_brand_name" to brand(d.s("base_brand_id"))?.s("name").orEmpty(), "currency_unit" to cur(d),
      "classification_name" to cls?.s("classification_name").orEmpty(), "category_name" to sub(cls, "categories", "category_id", d.s("category_id"), "category_name").orEmpty(),
      "size_list" to d.strs("size_list").map { id -> j("id" to id, "size" to (sub(cls, "size", "id", id, "size") ?: id)) }, "want_num" to d.int("want_num"),
      "ratio" to if (wh != null && wh[1].toDouble() > 0) Math.round(wh[2].toDouble() / wh[1].toDouble() * 100) / 100.0 else 1.0)
  }

  fun own(l: List<JsonObject>, r: Req) = find(l, "dynamic_id", r.s("dynamic_id")).also { if (it.s("user_id") != r.me.id) fail(10403, "无权操作") }
  fun imgs(r: Req): JsonArray = r.el("imgs")?.takeIf { it.isJsonArray }?.asJsonArray?.deepCopy() ?: JsonArray()
  fun visible(o: JsonObject, r: Req) = r.user?.shieldDyn?.contains(o.s("dynamic_id")) != true && (r.s("user_id").isEmpty() || o.s("user_id") == r.s("user_id"))
  fun newest(l: List<JsonObject>, r: Req) = l.filter { visible(it, r) }.sortedByDescending { it.t() }

  fun dealFields(d: JsonObject, r: Req) {
    if (r.s("text").isBlank()) fail(10060, "请填写描述")
    if (r.s("price").toDoubleOrNull() == null) fail(10061, "请填写价格")
    classOf(r.s("classification_id")) ?: fail(10062, "请选择分类")
    brand(r.s("base_brand_id")) ?: fail(10063, "请选择品牌")
    listOf("text", "price", "base_brand_id", "classification_id", "category_id", "currency_unit").forEach { d.addProperty(it, r.s(it)) }
    d.add("goods_code", r.el("goods_code")?.deepCopy() ?: JsonNull.INSTANCE); d.addProperty("free_shipping", r.bool("free_shipping"))
    d.add("size_list", tree(r.list("size_list"))); d.add("imgs", imgs(r)); d.addProperty("t", now())
  }

  fun areaList(u: User?) = areasOf(u).let { f ->
    seed.arr("areas").map { g -> j(g.asJsonObject.s("group") to g.asJsonObject.arr("cities").map { it.asJsonObject.with("focus" to (it.asJsonObject.s("area_id") in f)) }) }
  }

  fun remind(c: JsonObject): JsonObject {
    val g = good(c.s("goods_id"))!!; val t = time(c)
    return j("area" to c.s("area"), "channel_id" to c.s("id"), "channel_map_id" to c.s("id"), "channel_name" to c.s("name"), "currency_unit" to cur(g),
      "goods_code" to g.s("goods_code"), "goods_detail_url" to "", "goods_name" to g.s("name"), "img_url" to img(g), "is_book" to true, "product_id" to g.s("id"),
      "public_time" to if (fmt(t, "yyyy-MM-dd") == fmt(now(), "yyyy-MM-dd")) "今天" else fmt(t, "MM-dd HH:mm"), "sale_price" to g.s("price"),
      "sale_type" to c.s("sale_type"), "sale_type_id" to c.s("sale_type"))
  }

  fun order(r: Req, via: String): String {
    if (r.s("card_type").isEmpty()) fail(10040, "请选择会员卡")
    val id = "T${now()}${orders.size + 1}"
    orders += j("order_id" to id, "user_id" to r.me.id, "card_type" to r.s("card_type"), "price" to seed.getAsJsonObject("cards")?.get(r.s("card_type")),
      "pay" to via, "status" to "unpaid")
    return id
  }

  fun task(t: JsonObject) = bunnies.find { it.s("bunny_id") == t.s("bunny_id") }.let { b ->
    t.with("user_id" to null, "t" to null, "days_ago" to null, "goods_name" to b?.s("goods_name"), "goods_code" to b?.s("goods_code"), "img_url" to img(b), "create_time" to fmt(t.t()))
  }

  fun routes() {
    // auth
    on("GET /auth/ver_code", NONE) { r -> sendCode(r.s("phone"), r.s("phone_code")); j("message" to "验证码已发送", "phone" to r.s("phone")) }
    on("POST /auth/token", NONE) { r ->
      val phone = r.s("phone")
      checkCode(phone, r.s("code"))
      val u = users.find { it.phone == phone } ?: User((++seq).toString(), phone, r.s("phone_code").takeIf { it.length in 1..4 } ?: "86",
        "用户" + phone.takeLast(4), "", 0, 0, now()).also { users += it }
      u.lastLogin = now(); issue(u)
    }
    on("POST /auth/refresh_token", NONE) { r -> val id = refresh.remove(r.s("refresh_token")) ?: fail(401, "refresh_token无效", 401); issue(users.first { it.id == id }) }
    on("GET /auth/ver_code/change/phone") { r ->
      if (r.s("phone") != r.me.phone && users.any { it.phone == r.s("phone") }) fail(10012, "该手机号已注册")
      sendCode(r.s("phone"), r.s("phone_code")); j("message" to "验证码已发送")
    }
    on("POST /auth/ver_code/change/phone") { r ->
      if (r.s("phone") != r.me.phone) fail(10014, "手机号与当前账号不符")
      checkCode(r.me.phone, r.s("secret")); r.me.phoneOkAt = now(); j("status" to true)
    }
    on("PUT /auth/ver_code/change/phone") { r ->
      val me = r.me; val p = r.s("phone")
      if (now() - me.phoneOkAt > 10 * MIN) fail(10013, "请先验证原手机号")
      if (users.any { it.phone == p && it !== me }) fail(10012, "该手机号已注册")
      checkCode(p, r.s("secret")); me.phone = p; me.phoneCode = r.s("phone_code").ifEmpty { me.phoneCode }; me.phoneOkAt = 0; info(me)
    }
    // user
    on("GET /user") { r ->
      val id = r.s("user_id")
      if (id.isEmpty() || id == r.me.id) info(r.me) else users.find { it.id == id }?.let { j("id" to it.id, "name" to it.name, "head_image" to it.head) } ?: fail(10404, "用户不存在")
    }
    on("PUT|POST /user") { r ->
      val me = r.me
      if (r.has("name")) {
        val n = r.s("name").trim()
        if (n.isEmpty() || n.length > 14) fail(10010, "昵称长度需为1-14个字")
        if (users.any { it !== me && it.name == n }) fail(10011, "该昵称已被使用")
        me.name = n
      }
      if (r.has("sex")) me.sex = r.s("sex"); if (r.has("head_image")) me.head = r.s("head_image")
      if (r.has("begin_push")) me.beginPush = r.s("begin_push"); if (r.has("end_push")) me.endPush = r.s("end_push")
      if (r.has("birthday")) me.birthday = r.s("birthday"); if (r.has("exam")) me.exam = r.bool("exam")
      r.el("music")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.forEach { (k, v) -> me.music[k] = v.asString }
      info(me)
    }
    on("GET /user/customize", OPT) { r ->
      val c = seed.getAsJsonObject("customize"); var n = 0
      (if (r.s("key").isEmpty()) c.keySet().toList() else listOf(r.s("key"))).flatMap { k -> c.arr(k).map { v -> j("id" to "${++n}", "key" to k, "value" to v.toString()) } }
    }
    on("GET /user/quick_skip", OPT) { r -> seed.arr("quick_skip").map { it.asJsonObject }.filter { r.s("show_place").isEmpty() || r.s("show_place") in it.strs("show_place") }.map { it.with("icon" to it.s("icon")) } }
    on("GET /user/draw_sms", OPT) {
      seed.arr("draw_sms").map { it.asJsonObject }.map { o ->
        val t0 = base + o.int("start") * HOUR; val t1 = base + o.int("end") * HOUR
        o.with("start" to null, "end" to null, "begin_time" to fmt(t0), "end_time" to fmt(t1), "status" to if (now() < t0) 0 else if (now() < t1) 1 else 2)
      }
    }
    on("GET /user/area", OPT) { r -> areaList(r.user) }
    on("POST|PUT /user/area") { r ->
      val ids = cities.map { it.s("area_id") }; val set = areasOf(r.me).toMutableSet(); val id = r.s("area_id")
      if (r.has("area_ids")) { set.clear(); set += r.list("area_ids") }
      else if (id !in ids) fail(10404, "城市不存在")
      else if (if (r.has("focus")) !r.bool("focus") else id in set) set -= id else set += id
      r.me.areas = set.filter { it in ids }.toMutableSet(); areaList(r.me)
    }
    on("GET /user/brand") { r -> r.me.brands.mapNotNull { brand(it) } }
    on("POST /user/brand") { r -> find(brands, "base_brand_id", r.s("base_brand_id"), "品牌"); r.me.brands += r.s("base_brand_id"); r.me.brands.mapNotNull { brand(it) } }
    on("DELETE /user/brand") { r -> r.me.brands -= r.s("base_brand_id"); r.me.brands.mapNotNull { brand(it) } }
    on("GET /brand/list", OPT) { r -> brands.map { it.with("groupName" to it.s("group"), "is_like" to (r.user?.brands?.contains(it.s("base_brand_id")) == true)) } }
    on("GET /user/ecom_his") { r -> val pc = r.s("platform_class"); r.me.history.filter { pc.isEmpty() || it.s("platform_class") == pc || (pc == "1" && it.s("platform_class") == "2") } }
    on("PUT|POST /user/ecom_his") { r ->
      if (r.s("item_id").isEmpty()) fail(10064, "缺少商品")
      val h = j(*listOf("name", "img_url", "price", "currency_unit", "item_id", "platform_class").map { it to r.s(it) }.toTypedArray())
      r.me.history.removeIf { it.s("item_id") == h.s("item_id") }; r.me.history.add(0, h)
      r.me.history.apply { while (size > 30) removeAt(30) }
    }
    on("GET /user/ticket") { r -> listOf(j("ticket_id" to r.s("ticket_id").ifEmpty { "1" }, "name" to "抢购券", "valid_num" to r.me.tickets)) }
    on("POST /user/invite") { r ->
      val me = r.me; val p = users.find { it.id == r.s("p_user_id") } ?: fail(10404, "邀请人不存在")
      if (p === me) fail(10030, "不能为自己助力")
      if (me.helped) fail(10031, "每位用户仅有一次助力机会")
      if (now() - me.created > 30 * DAY) fail(10032, "新用户才可以助力")
      me.helped = true; p.tickets++; j("status" to true, "valid_num" to p.tickets)
    }
    on("GET /user/weixinbuy") { r ->
      val o = order(r, "weixin")
      j("order_id" to o, "status" to "unpaid", "order_string" to j("mch_id" to "1900000109", "prepay_id" to "wx$o", "nonce_str" to o.takeLast(12), "timestamp" to now() / 1000, "my_sign" to "UNPAID"))
    }
    on("GET /user/alibuy") { r -> val o = order(r, "alipay"); j("order_id" to o, "status" to "unpaid", "order_string" to "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=$o") }
    // points
    on("GET /points_mall/points_num") { r -> val u = users.find { it.id == r.s("user_id") } ?: r.me; j("points" to u.points, "rank" to users.count { it.points > u.points } + 1) }
    on("GET /points_mall/points_sign_in") { r ->
      val today = LocalDate.now(zone); val mon = today.with(DayOfWeek.MONDAY)
      j("is_sign" to r.me.signs.containsKey(today.toString()), "points" to r.me.points, "sign_in" to (0..6).associate { i ->
        val d = mon.plusDays(i.toLong()); i.toString() to (r.me.signs[d.toString()] ?: if (d < today) 0 else -reward[i]) })
    }
    on("POST /points_mall/points_sign_in") { r ->
      val me = r.me; val today = LocalDate.now(zone).toString()
      if (today in me.signs) fail(10050, "今天已经签到过了")
      val p = reward[LocalDate.now(zone).dayOfWeek.value - 1]; me.signs[today] = p; me.points += p
      j("points" to p, "total" to me.points)
    }
    // calendar
    on("GET /calendar/list", OPT) { r ->
      val ym = YearMonth.now(zone); val y = r.int("year", ym.year); val m = r.int("month", ym.monthValue)
      goods.map { it to Instant.ofEpochMilli(time(it)).atZone(zone).toLocalDate() }.filter { it.second.year == y && it.second.monthValue == m }
        .sortedBy { it.second }.groupBy({ it.second.toString() }, { cal(it.first) }).map { (k, v) -> j(k to v) }
    }
    on("GET /calendar/cityChannels", OPT) { r ->
      goods.mapNotNull { g -> chans(g).filter { it.s("area_id") == r.s("area_id") }.takeIf { it.isNotEmpty() }?.let { cs -> prod(g).with("channel_infos" to cs.map { chanOut(it, r.user) }) } }
    }
    on("GET /calendar/detail", OPT) { r ->
      val g = goods.find { it.s("goods_code") == r.s("goods_code") || it.s("id") == r.s("product_id") } ?: fail(10404, "商品不存在")
      val cs = chans(g); val areas = cs.map { it.s("area") }.distinct()
      j("info" to j("product_id" to g.s("id"), "goods_name" to g.s("name"), "goods_code" to g.s("goods_code"), "img_urls" to g.arr("img_urls"),
        "sale_price" to g.int("price"), "currency_unit" to cur(g), "public_time" to fmt(time(g), "yyyy-MM-dd"),
        "trans_num" to deals.count { it.s("goods_code") == g.s("goods_code") }),
        "area_list" to areas.map { j("area" to it) },
        "list" to areas.flatMap { a -> listOf(j("area" to a)) + cs.filter { it.s("area") == a }.map { chanOut(it, r.user) } })
    }
    on("POST /calendar/focus") { r ->
      val me = r.me; val id = find(channels, "id", r.s("channel_map_id"), "渠道").s("id")
      if (!me.books.remove(id)) { if (me.level <= 0) fail(10403, "开通TAN会员，开启更多专属特权！"); me.books += id }
      j("channel_map_id" to id, "is_book" to (id in me.books))
    }
    on("GET /calendar/focus") { r ->
      val booked = r.me.books.mapNotNull { id -> channels.find { it.s("id") == id } }
      fun grp(online: Boolean, done: Boolean) = booked.filter { (it.s("area_id") == "0") == online && (time(it) < now()) == done }.map { remind(it) }
      j("offline" to j("finished" to grp(false, true), "unfinished" to grp(false, false)), "onlie" to j("finished" to grp(true, true), "unfinished" to grp(true, false)))
    }
    on("GET /calendar/bp_list", OPT) { r ->
      seed.arr("bp_items").map { it.asJsonObject }.filter { (r.s("radar_id").isEmpty() || it.s("radar_id") == r.s("radar_id")) && (r.s("platform_class").isEmpty() || it.s("platform_class") == r.s("platform_class")) }
    }
    on("GET /calendar/bp_list/radar", OPT) { r ->
      seed.arr("bp_items").map { it.asJsonObject }.filter { r.s("platform_class").isEmpty() || it.s("platform_class") == r.s("platform_class") }
        .map { it.s("radar_id") }.distinct().mapNotNull { radarChannel(it)?.pick("radar_id", "name", "img_url") }
    }
    on("GET /calendar/v2/bp_list", OPT) { r ->
      val type = r.int("bp_type", 0); val t = now()
      fun t0(o: JsonObject) = base + o.int("start") * HOUR
      fun out(o: JsonObject) = o.with("start" to null, "end" to null, "public_time" to fmt(t0(o)), "expire_time" to fmt(base + o.int("end") * HOUR))
      val items = spikes.filter { it.int("bp_type") == type }.sortedBy { t0(it) }
      val selling = if (type == 0) items.filter { t0(it) <= t && t < base + it.int("end") * HOUR } else listOf()
      j("selling_dates" to selling.map { out(it) },
        "sell_datas" to items.filter { type != 0 || t0(it) > t }.groupBy { fmt(t0(it), "yyyy-MM-dd'T'HH:00:00") }.map { (k, v) -> j("class_time" to k, "items" to v.map { out(it) }) },
        "product_types" to seed.arr("product_types").map { it.asJsonObject }.filter { p -> items.any { it.s("product_type_id") == p.s("product_type_id") } })
    }
    // brand weeks and the sale rank (home tools 18 and 17)
    fun brandWeeks(b: JsonObject) = goods.filter { it.s("brand_id") == b.s("base_brand_id") }.sortedBy { time(it) }
      .groupBy { Instant.ofEpochMilli(time(it)).atZone(zone).toLocalDate().with(DayOfWeek.MONDAY) }
      .map { (mon, gs) -> j("week" to "第${mon.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR)}周",
        "public_time" to DateTimeFormatter.ofPattern("MM.dd").let { f -> mon.format(f) + "-" + mon.plusDays(6).format(f) },
        "goods" to gs.map { g -> j("goods_code" to g.s("goods_code"), "name" to g.s("name"), "img_url" to img(g), "price" to g.int("price"), "currency_unit" to cur(g)) }) }
    on("GET /calendar/brand_week", OPT) {
      listOf(j("title" to "近期品牌周", "brands" to brands.mapNotNull { b -> brandWeeks(b).firstOrNull()?.let { w ->
        b.pick("base_brand_id", "name", "img_url").with("week" to w.s("week"), "public_time" to w.s("public_time")) } }))
    }
    on("GET /calendar/brand_week/detail", OPT) { r -> brandWeeks(find(brands, "base_brand_id", r.s("base_brand_id"), "品牌")) }
    on("GET /calendar/sale_rank", OPT) { r ->
      page(goods.sortedWith(compareByDescending<JsonObject> { chans(it).size }.thenBy { it.int("id") }), r).map { g ->
        j("goods_code" to g.s("goods_code"), "name" to g.s("name"), "img_url" to img(g), "today_num" to chans(g).size * 10, "label" to 0) }
    }
    // radar
    on("GET /radar/class_list", OPT) { seed.arr("radar_classes") }
    on("GET /radar/list", OPT) { r ->
      radarChannels.filter { (!r.bool("is_book") || r.user?.radars?.contains(it.s("radar_id")) == true) && (r.s("area").isEmpty() || it.s("area") == r.s("area")) && (r.s("type").isEmpty() || it.s("type") == r.s("type")) }
        .groupBy { it.s("group") }.map { (g, cs) -> j("channel_name" to g, "img_url" to cs.first().s("img_url"), "infos" to cs.map { chInfo(it, r.user) }) }
    }
    on("POST /radar/focus") { r ->
      val c = find(radarChannels, "radar_id", r.s("radar_id"), "频道")
      if (!canSee(r.me, c)) fail(10403, "限TAN会员订阅"); r.me.radars += c.s("radar_id"); chInfo(c, r.me)
    }
    on("POST /radar/nofocus") { r -> val c = find(radarChannels, "radar_id", r.s("radar_id"), "频道"); r.me.radars -= c.s("radar_id"); chInfo(c, r.me) }
    on("GET /radar/monitoring") { r ->
      val me = r.me; val preview = r.s("preview") == "1"
      val ids = r.list("radar_id").let { if (it.isEmpty() || "-1" in it) me.radars.toList() else it }.filter { id -> radarChannel(id)?.let { preview || canSee(me, it) } == true }
      val l = radarItems.filter { it.s("radar_id") in ids && (preview || it.s("product_id") !in me.shieldGoods) }.sortedByDescending { it.t() }
      page(l, r, if (preview) 5 else 10).map { radarOut(it) }
    }
    on("POST /radar/shield") { r -> val x = find(radarItems, "rp_id", r.s("rp_id"), "商品"); r.me.shieldGoods += x.s("product_id"); j("product_id" to x.s("product_id"), "status" to true) }
    on("DELETE /radar/shield") { r -> r.me.shieldGoods -= r.s("product_id"); j("product_id" to r.s("product_id"), "status" to true) }
    on("GET /radar/shield") { r -> j("result" to r.me.shieldGoods.map { radarGood(j("product_id" to it)) }) }
    on("GET /radar/share", OPT) { r ->
      val c = channels.find { it.s("id") == r.s("rp_id") }
      if (c != null) j("name" to good(c.s("goods_id"))?.s("name"), "channel" to c.s("name"), "sale_type" to c.s("sale_type"),
        "public_time" to fmt(time(c), "yyyy-MM-dd HH:mm"), "link_url" to c.strs("link_urls").firstOrNull().orEmpty(), "img_url" to img(good(c.s("goods_id"))))
      else find(radarItems, "rp_id", r.s("rp_id")).let { x -> j("name" to x.s("title"), "channel" to radarChannel(x.s("radar_id"))?.s("name"), "sale_type" to x.s("type_name"),
        "public_time" to fmt(x.t(), "yyyy-MM-dd HH:mm"), "link_url" to x.strs("link_urls").firstOrNull().orEmpty(), "img_url" to img(good(x.s("product_id")))) }
    }
    // dynamics
    on("POST|GET /dynamics/list/transaction", OPT) { r ->
      val cf = r.el("class_filter")?.takeIf { it.isJsonObject }?.asJsonObject
      val cls = cf?.s("classification_id").orEmpty(); val cats = cf?.strs("categories").orEmpty(); val sizes = cf?.strs("sizes").orEmpty()
      val min = r.s("min_price").toDoubleOrNull(); val max = r.s("max_price").toDoubleOrNull(); val bs = r.list("base_brand_id") + r.list("brand_ids")
      val kw = r.s("title").ifEmpty { r.s("keyword") }
      val l = newest(deals, r).filter { d -> val p = d.s("price").toDoubleOrNull() ?: 0.0
        (cls.isEmpty() || d.s("classification_id") == cls) && (cats.isEmpty() || d.s("category_id") in cats) && (sizes.isEmpty() || d.strs("size_list").any { it in sizes }) &&
          (min == null || p >= min) && (max == null || p <= max) && (bs.isEmpty() || d.s("base_brand_id") in bs) &&
          (kw.isEmpty() || d.s("text").contains(kw, true) || d.s("goods_code").contains(kw, true))
      }
      page(when (r.s("sort_key")) { "price" -> l.sortedBy { it.s("price").toDoubleOrNull() }; "-price" -> l.sortedByDescending { it.s("price").toDoubleOrNull() }; else -> l }, r).map { dealOut(it) }
    }
    on("GET /dynamics/trans/filter_cfg", OPT) { cfg.map { c -> c.with("all" to false, "expand" to false).apply { (arr("categories") + arr("size")).forEach { it.asJsonObject.addProperty("selected", false) } } } }
    on("GET /dynamics/hot_products", OPT) { goods.filter { it.bool("is_hot") }.map { prod(it) } }
    on("GET /dynamics/recent", OPT) { (notes + deals).sortedByDescending { it.t() }.take(10).map { dyn(it).pick("dynamic_id", "text", "head_image", "name", "user_id", "update_time") } }
    on("GET /dynamics/notes", OPT) { r -> if (r.has("dynamic_id")) j("result" to dyn(find(notes, "dynamic_id", r.s("dynamic_id"), "笔记"))) else page(newest(notes, r), r).map { dyn(it) } }
    on("POST /dynamics/notes") { r ->
      if (r.s("text").isBlank()) fail(10060, "请填写内容")
      j("dynamic_id" to "n${++seq}", "user_id" to r.me.id, "text" to r.s("text"), "imgs" to imgs(r), "t" to now()).also { notes += it }.pick("dynamic_id")
    }
    on("PUT /dynamics/notes") { r -> own(notes, r).apply { addProperty("text", r.s("text")); add("imgs", imgs(r)); addProperty("t", now()) }.pick("dynamic_id") }
    on("DELETE /dynamics/notes") { r -> notes.remove(own(notes, r)); j("status" to true) }
    on("GET /dynamics/release_trans", OPT) { r -> if (r.has("dynamic_id")) dealOut(find(deals, "dynamic_id", r.s("dynamic_id"), "商品")) else page(newest(deals, r), r).map { dealOut(it) } }
    on("POST /dynamics/release_trans") { r -> j("dynamic_id" to "d${++seq}", "user_id" to r.me.id, "want_num" to 0).also { dealFields(it, r); deals += it }.pick("dynamic_id") }
    on("PUT /dynamics/release_trans") { r -> own(deals, r).also { dealFields(it, r) }.pick("dynamic_id") }
    on("DELETE /dynamics/release_trans") { r -> deals.remove(own(deals, r)); j("status" to true) }
    on("POST /dynamics/shield") { r ->
      val o = find(notes + deals, "dynamic_id", r.s("dynamic_id")); if (o.s("user_id") == r.me.id) fail(10071, "不能屏蔽自己哦")
      r.me.shieldDyn += o.s("dynamic_id"); j("status" to true)
    }
    on("POST /dynamics/inform") { r ->
      val o = find(notes + deals, "dynamic_id", r.s("dynamic_id")); if (o.s("user_id") == r.me.id) fail(10072, "不能举报自己哦")
      reports += j("dynamic_id" to o.s("dynamic_id"), "user_id" to r.me.id, "reason" to r.s("resson").ifEmpty { r.s("reason") }, "time" to fmt(now())); j("status" to true)
    }
    on("GET /dynamics/is_id_verification") { r ->
      val c = r.me.idCard; val code = c?.s("code").orEmpty()
      if (c == null) j("status" to "1", "data" to JsonObject())
      else j("status" to "0", "data" to j("name" to c.s("name"), "code" to if (code.length > 8) code.take(4) + "*".repeat(code.length - 8) + code.takeLast(4) else code))
    }
    fun idUsed(r: Req) = users.any { it !== r.me && it.idCard?.s("code") == r.s("code") }
    on("GET /dynamics/check_verification_info") { r -> if (idUsed(r)) j("status" to true, "msg" to "该身份证已被其他账号认证") else j("status" to false, "msg" to "") }
    on("POST /dynamics/check_verification_info") { r ->
      if (!r.bool("is_success")) fail(10020, "身份认证未通过")
      if (r.s("name").isEmpty() || r.s("code").isEmpty()) fail(10021, "请填写姓名和身份证号")
      if (idUsed(r)) fail(10022, "该身份证已被其他账号认证")
      r.me.idCard = j("name" to r.s("name"), "code" to r.s("code")); j("status" to true)
    }
    // search and prices
    on("GET /search/product_search", OPT) { r ->
      val kw = r.s("title").ifEmpty { r.s("keyword") }; val min = r.s("min_id").toIntOrNull() ?: 0
      goods.filter { g -> g.int("id") > min && listOf(g.s("name"), g.s("goods_code"), brand(g.s("brand_id"))?.s("name").orEmpty()).any { it.contains(kw, true) } }
        .sortedBy { it.int("id") }.take(r.int("page_size", 10)).map { prod(it) }
    }
    on("GET /products/sd_price_query", OPT) { r ->
      val g = goods.find { it.s("goods_code") == r.s("goods_code") && it.arr("market").size() > 0 }
      if (g == null) j("status" to false, "msg" to "暂无该货号的价格", "data" to null)
      else j("status" to true, "msg" to "ok", "data" to j("goods_code" to g.s("goods_code"), "datas" to g.arr("market"),
        "update_time" to fmt(now()), "dewu_id" to "dw${g.s("id")}", "nice_id" to "nc${g.s("id")}"))
    }
    // bunny
    on("GET /bunny/series_list", OPT) { r -> j("data" to seed.arr("bunny_series").map { it.asJsonObject }.filter { r.s("classify_id").isEmpty() || it.s("classify_id") == r.s("classify_id") }) }
    on("GET /bunny/series_bunny_list", OPT) { r -> j("data" to bunnies.filter { it.s("series_id") == r.s("series_id") }) }
    on("GET /bunny/task_list") { r -> j("data" to tasks.filter { it.s("user_id") == r.me.id }.sortedByDescending { it.t() }.map { task(it) }) }
    on("POST /bunny/task_list") { r ->
      val b = find(bunnies, "bunny_id", r.s("bunny_id"), "商品")
      if (r.me.tickets <= 0) fail(10080, "当前抢购券不足")
      r.me.tickets--
      task(j("task_id" to "t${++seq}", "user_id" to r.me.id, "bunny_id" to b.s("bunny_id"), "size" to r.s("size"), "status" to 1, "t" to now()).also { tasks += it })
    }
    on("DELETE /bunny/task_list") { r -> if (!tasks.removeIf { it.s("task_id") == r.s("task_id") && it.s("user_id") == r.me.id }) fail(10404, "任务不存在"); j("status" to true) }
  }
}
