/*
 * Stands in for the app's backend: the API under ApiModule.baseUrl and the images under Api.apiBaseUrl.
 * Also stands in for Google's Directions web service under AcDiscountNear.directionsBaseUrl: a straight
 * route from the origin to the destination asked for.
 * A small in-memory HTTP server for the ApiInterface endpoints the app calls, seeded at start from
 * stubs/server/seed.json (or -Dstubserver.seed=FILE). Run from the project root:
 * java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar stubs/server/java/stubserver/StubServer.java PORT
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubServer {

    private static final String P = "/api/v1/public";
    private static final double INVITE_PCOIN = 50;
    private static final double RATING_PCOIN = 5;
    private static final double RECEIPT_PERCENT = 1;
    private static final DateTimeFormatter RFC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 1000;
    private long timestamp = System.currentTimeMillis();

    private StubServer(int port, JsonObject seed) throws IOException {
        db = seed;
        for (JsonObject u : rows("users")) if (!u.has("created_at")) u.addProperty("created_at", timestamp);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("listening on http://127.0.0.1:" + port());
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static StubServer start(int port) throws IOException {
        String file = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new StubServer(port, new JsonParser().parse(in).getAsJsonObject());
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static class Req {
        String method;
        String path;
        Map<String, String> q = new HashMap<>();
        JsonObject body;
        JsonObject user;
    }

    private static class Fail extends RuntimeException {
        final int code;
        final JsonObject body;

        Fail(int code, JsonObject body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/uploads/")) {
                out = uploads.containsKey(path) ? uploads.get(path) : png(path);
                type = "image/png";
            } else {
                Req r = new Req();
                r.method = ex.getRequestMethod();
                r.path = path;
                String query = ex.getRequestURI().getRawQuery();
                if (query != null) {
                    for (String kv : query.split("&")) {
                        int i = kv.indexOf('=');
                        if (i > 0) r.q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                    }
                }
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                r.body = text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null) r.user = sessions.get(auth.substring(auth.indexOf(' ') + 1).trim());
                out = route(r).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = f.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            out = obj("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonElement route(Req r) {
        String p = r.path.startsWith(P) ? r.path.substring(P.length()) : r.path;
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        JsonObject b = r.body;
        switch (r.method + " " + p) {
            case "POST /mobsessions/smsreg": return smsRegistration(b);
            case "POST /mobsessions/regcode": return registrationCode(b);
            case "POST /mobsessions": return signIn(b);
            case "POST /mobsessions/getnewpass": return restorePassword(b);
            case "POST /mobsessions/oauth": return socialSignIn(b);
            case "POST /mobusers/update": return updateUser(r);
            case "POST /mobusers/avatar": return avatar(r);
            case "POST /mobusers/newphone": return newPhone(r);
            case "POST /mobusers/verifyphone": return verifyPhone(r);
            case "POST /mobusers/promo": return promoCode(r);
            case "POST /mobusers/city-by-name": return cityByName(b);
            case "POST /mobusers/contact_list": return contacts(r);
            case "GET /categories": return categories(r);
            case "GET /companies": return companies(r);
            case "GET /companies/timestamp": return obj("timestamp", timestamp);
            case "GET /companies/new": return newCompanies(r);
            case "GET /new-companies": return proposedCompanies(r);
            case "POST /new-company": return proposeCompany(r);
            case "POST /new-like": return likeProposed(r);
            case "GET /favorite_companies": return favorites(r);
            case "POST /favorite_companies": return favorite(r);
            case "GET /discounts": return discounts(r);
            case "GET /offers": return offers();
            case "GET /ratings": return ratings(r);
            case "POST /ratings": return rate(r);
            case "POST /companies/feedback": return feedback(r);
            case "POST /stat": return stat(b);
            case "POST /coupons": return coupon(r, false);
            case "POST /coupons/pin": return coupon(r, true);
            case "GET /coupons/partner/promo": return partnerPromo(r);
            case "GET /api/v1/client/coupons": return operations(r);
            case "GET /api/v1/manager/pin": return obj("pin", str(manager(r), "pin"));
            case "GET /api/v1/manager/newpin": return newPin(r);
            case "GET /companyBonuses": return companyBonuses(r);
            case "GET /bonuses/history": return bonusHistory(r);
            case "POST /location-bonus": return locationBonus(r);
            case "GET /maps/api/directions/json": return directions(r);
            case "POST /coins/send": return sendCoins(r);
            case "POST /reg-check": return receiptCheck(r);
            case "GET /draws": return draws(r);
            case "GET /tickets": return tickets(r);
            case "POST /tickets": return buyTicket(r);
            case "GET /faq": return faq();
            case "GET /user-questions": return questions(r);
            case "POST /user-questions": return askQuestion(r);
            case "GET /getMessages": return messages(r);
            case "POST /sendMessage": return sendMessage(r);
            case "POST /push_tokens": return pushToken(b);
            default:
        }
        String[] s = p.split("/");
        if ("GET".equals(r.method) && s.length == 3) {
            switch (s[1]) {
                case "mobsessions": me(r); return obj("mob_user", userJson(get("users", s[2])));
                case "companies": return obj("company", companyJson(get("companies", s[2]), r.user));
                case "discounts": return obj("discount", discountJson(get("discounts", s[2])));
                case "offers": return obj("offer", offerJson(get("offers", s[2])));
                case "draws": return obj("draw", drawJson(get("draws", s[2])));
                default:
            }
        }
        throw fail(404, "Not found: " + r.method + " " + r.path);
    }

    // accounts

    private JsonElement smsRegistration(JsonObject b) {
        JsonObject u = b.getAsJsonObject("user");
        String phone = str(u, "phone");
        if (digits(phone).length() < 5 || str(u, "password").isEmpty()) throw fail(422, "Phone and password are required");
        if (!str(u, "password").equals(str(u, "confirm_password"))) throw fail(422, "Passwords do not match");
        if (byPhone(phone) != null) return obj("result", "exists");
        String code = code();
        codes.put("reg:" + digits(phone), obj("code", code, "password", str(u, "password"), "promo", str(b, "promo")));
        log("SMS to " + phone + ": registration code " + code);
        return obj("result", "success");
    }

    private JsonElement registrationCode(JsonObject b) {
        JsonObject u = b.getAsJsonObject("user");
        String key = "reg:" + digits(str(u, "phone"));
        JsonObject pending = codes.get(key);
        if (pending == null || !str(pending, "code").equals(str(u, "password"))) return obj("errors", obj("code", "Wrong code"));
        codes.remove(key);
        JsonObject user = newUser(str(u, "phone"), str(pending, "password"));
        JsonObject referrer = byPromo(str(pending, "promo"));
        return session(user, referrer == null ? 0 : invite(user, referrer));
    }

    private JsonElement signIn(JsonObject b) {
        JsonObject u = b.getAsJsonObject("user");
        JsonObject user = byPhone(str(u, "phone"));
        if (user == null || !str(user, "password").equals(str(u, "password"))) {
            throw new Fail(422, obj("errors", obj("auth_token", "Wrong phone number or password")));
        }
        return session(user, 0);
    }

    private JsonElement restorePassword(JsonObject b) {
        String phone = str(b.getAsJsonObject("user"), "phone");
        JsonObject user = byPhone(phone);
        if (user == null) throw new Fail(422, obj("status", "error", "text", "There is no account with this phone number"));
        String password = code() + code();
        user.addProperty("password", password);
        log("SMS to " + phone + ": new password " + password);
        return obj("status", "success", "text", "A new password has been sent by SMS");
    }

    private JsonElement socialSignIn(JsonObject b) {
        if (str(b, "token").isEmpty()) throw new Fail(422, obj("errors", obj("auth_token", "No token")));
        String social = str(b, "source") + ":" + str(b, "token");
        JsonObject user = null;
        for (JsonObject u : rows("users")) if (social.equals(str(u, "social"))) user = u;
        if (user == null) {
            user = newUser("", "");
            user.addProperty("social", social);
            user.addProperty("name", str(b, "source") + " user " + id(user));
        }
        return session(user, 0);
    }

    private JsonObject newUser(String phone, String password) {
        JsonObject u = insert("users", obj("phone", phone, "password", password, "access", "client", "company_id", 0,
                "name", "", "pcoin", 0, "created_at", System.currentTimeMillis()));
        u.addProperty("promo", "P" + id(u));
        return u;
    }

    private double invite(JsonObject user, JsonObject referrer) {
        user.addProperty("referrer_id", id(referrer));
        credit(user, INVITE_PCOIN, "Promo code " + str(referrer, "promo"), null, 0, 2);
        credit(referrer, INVITE_PCOIN, "Invited " + label(user), null, 0, 2);
        return INVITE_PCOIN;
    }

    private JsonObject session(JsonObject u, double incoming) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, u);
        JsonArray referrals = new JsonArray();
        for (JsonObject f : where("users", "referrer_id", id(u))) referrals.add(label(f));
        JsonObject company = find("companies", num(u, "company_id"));
        return obj("token", token, "access", str(u, "access"), "user_id", id(u), "company_id", (long) num(u, "company_id"),
                "pcoin", fmt(num(u, "pcoin")), "promo", str(u, "promo"), "phone", str(u, "phone"), "referrals", referrals,
                "global_discount", company == null ? 0 : (long) num(company, "global_discount"),
                "meta", obj("incoming_pcoin", fmt(incoming)));
    }

    private JsonObject userJson(JsonObject u) {
        double free = 0;
        for (Map.Entry<String, JsonElement> e : bonuses(u).entrySet()) free += e.getValue().getAsDouble();
        double cashback = 0;
        for (JsonObject h : where("bonus_history", "mob_user_id", id(u))) if (num(h, "type_id") == 1) cashback += num(h, "value");
        String avatar = str(u, "avatar");
        return obj("id", id(u), "phone", str(u, "phone"), "name", str(u, "name"), "access", str(u, "access"),
                "company_id", (long) num(u, "company_id"), "avatar", avatar.isEmpty() ? "/uploads/avatars/missing.png" : avatar,
                "pcoin", num(u, "pcoin"), "promo", str(u, "promo"), "free_bonuses", round(free), "exchange_rate", 1,
                "exchange_date", LocalDate.now().plusMonths(1).withDayOfMonth(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC),
                "pcoin_invite", INVITE_PCOIN * where("users", "referrer_id", id(u)).size(), "pcoin_cashback", round(cashback),
                "created_at", num(u, "created_at"), "updated_at", num(u, "updated_at"));
    }

    private JsonElement updateUser(Req r) {
        JsonObject me = me(r);
        JsonObject u = r.body.getAsJsonObject("user");
        if (u.has("name")) me.addProperty("name", str(u, "name"));
        me.addProperty("updated_at", System.currentTimeMillis());
        return obj("mob_user", userJson(me));
    }

    private JsonElement avatar(Req r) {
        JsonObject me = me(r);
        String data = str(r.body.getAsJsonObject("user"), "avatar");
        String path = "/uploads/avatars/" + id(me) + "-" + (++nextId) + ".png";
        uploads.put(path, Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1)));
        me.addProperty("avatar", path);
        return obj("mob_user", userJson(me));
    }

    private JsonElement newPhone(Req r) {
        JsonObject me = me(r);
        String phone = str(r.body, "phone");
        if (byPhone(phone) != null) return obj("result", "This phone number is already in use", "status", "exists");
        if (digits(phone).length() < 5) throw fail(422, "Wrong phone number");
        String code = code();
        codes.put("phone:" + id(me), obj("phone", phone, "code", code));
        log("SMS to " + phone + ": phone change code " + code);
        return obj("result", "A confirmation code has been sent to " + phone, "status", "sent");
    }

    private JsonElement verifyPhone(Req r) {
        JsonObject me = me(r);
        JsonObject pending = codes.get("phone:" + id(me));
        if (pending == null || !str(pending, "code").equals(str(r.body, "code"))) return obj("result", "Wrong code");
        codes.remove("phone:" + id(me));
        me.addProperty("phone", str(pending, "phone"));
        return obj("result", "Your phone number has been changed");
    }

    private JsonElement promoCode(Req r) {
        JsonObject me = me(r);
        JsonObject referrer = byPromo(str(r.body, "promo"));
        if (me.has("referrer_id")) return obj("result", "You have already used a promo code");
        if (referrer == null || referrer == me) return obj("result", "Unknown promo code");
        return obj("result", "Promo code accepted: +" + fmt(invite(me, referrer)) + " P-coins");
    }

    private JsonElement contacts(Req r) {
        me(r);
        JsonArray found = new JsonArray();
        for (JsonElement e : array(r.body, "phones")) if (byPhone(e.getAsString()) != null) found.add(e.getAsString());
        return obj("mobusers", found);
    }

    // catalogue

    private JsonElement cityByName(JsonObject b) {
        String name = str(b, "city_name");
        JsonObject city = null;
        for (JsonObject c : rows("cities")) {
            for (String n : new String[]{name, str(b, "secondary_name")}) {
                if (city == null && !n.isEmpty() && (n.equalsIgnoreCase(str(c, "name")) || n.equalsIgnoreCase(str(c, "secondary_name")))) city = c;
            }
        }
        String result = "found";
        if (city == null) {
            if (name.isEmpty()) throw fail(422, "city_name is required");
            city = insert("cities", obj("name", name, "secondary_name", str(b, "secondary_name"), "google_place_id", str(b, "google_place_id")));
            result = "created";
        }
        JsonArray places = new JsonArray();
        for (JsonObject c : where("companies", "city_id", id(city))) places.addAll(placesJson(c));
        JsonObject out = city.deepCopy();
        out.add("places", places);
        return obj("result", result, "city_id", id(city), "city", out);
    }

    private JsonElement categories(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : rows("categories")) {
            int count = 0;
            for (JsonObject company : where("companies", "category_id", id(c))) if (matches(r, "city_id", num(company, "city_id"))) count++;
            String img = "/uploads/categories/" + id(c);
            list.add(obj("id", id(c), "name", str(c, "name"), "key", str(c, "key"), "companies_count", count,
                    "title_image_url", img + "/title.png", "circle_image_url", img + "/circle.png"));
        }
        if ("name".equals(r.q.get("sort"))) list.sort(Comparator.comparing(c -> str(c, "name")));
        if ("true".equals(r.q.get("show_nclink"))) {
            // the home list: an "Акции" row first (companies of the city with discounts), the new-companies link last
            List<Long> withDiscounts = new ArrayList<>();
            for (JsonObject d : rows("discounts")) {
                JsonObject company = find("companies", num(d, "company_id"));
                if (company != null && matches(r, "city_id", num(company, "city_id")) && !withDiscounts.contains(id(company))) withDiscounts.add(id(company));
            }
            int proposed = 0;
            for (JsonObject n : rows("new_companies")) if (matches(r, "city_id", num(n, "city_id"))) proposed++;
            list.add(0, obj("id", 0, "name", "Акции", "key", "DISCOUNTS", "companies_count", withDiscounts.size(),
                    "title_image_url", "/uploads/categories/discounts/title.png", "circle_image_url", "/uploads/categories/discounts/circle.png"));
            list.add(obj("id", 0, "name", "Предложить компанию", "key", "NEW_COMPANIES", "companies_count", proposed,
                    "title_image_url", "/uploads/categories/new/title.png", "circle_image_url", "/uploads/categories/new/circle.png"));
        }
        return obj("categories", array(list), "meta", obj("total", list.size()));
    }

    private JsonElement companies(Req r) {
        String name = r.q.getOrDefault("name", "").toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : rows("companies")) {
            if (matches(r, "city_id", num(c, "city_id")) && matches(r, "category_id", num(c, "category_id")) && str(c, "name").toLowerCase().contains(name)) list.add(c);
        }
        String sort = r.q.containsKey("sort") ? r.q.get("sort") : r.q.getOrDefault("order", "");
        if ("name".equals(sort)) list.sort(Comparator.comparing(c -> str(c, "name")));
        if ("rating".equals(sort)) list.sort(Comparator.comparing(c -> -rating(c)));
        if ("discount".equals(sort)) list.sort(Comparator.comparing(c -> -num(c, "global_discount")));
        return page("companies", list, r, 20);
    }

    private JsonElement newCompanies(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : rows("companies")) if (matches(r, "city_id", num(c, "city_id"))) list.add(c);
        list.sort(Comparator.comparing(c -> str(c, "created_at"), Comparator.reverseOrder()));
        return page("companies", list.subList(0, Math.min(10, list.size())), r, 10);
    }

    private JsonObject page(String key, List<JsonObject> list, Req r, int size) {
        int count = (int) q(r, "count", size);
        int from = Math.min(list.size(), ((int) Math.max(1, q(r, "page", 1)) - 1) * count);
        JsonArray out = new JsonArray();
        for (JsonObject o : list.subList(from, Math.min(list.size(), from + count))) {
            out.add("companies".equals(key) ? companyJson(o, r.user) : o);
        }
        return obj(key, out, "meta", obj("on_page_count", count, "total", list.size()));
    }

    private JsonObject companyJson(JsonObject c, JsonObject me) {
        JsonObject o = c.deepCopy();
        o.remove("partner_promo");
        o.remove("photos");
        long id = id(c);
        String img = "/uploads/companies/" + id;
        JsonObject category = find("categories", num(c, "category_id"));
        o.addProperty("category", category == null ? "" : str(category, "name"));
        o.addProperty("category_circle_image_url", "/uploads/categories/" + (long) num(c, "category_id") + "/circle.png");
        o.addProperty("image_url", img + "/logo.png");
        o.addProperty("background_image_url", img + "/background.png");
        o.addProperty("discount_image_url", img + "/discount.png");
        o.addProperty("barcode_image_url", img + "/barcode.png");
        for (String link : new String[]{"vk", "facebook", "instagramm", "promo_url"}) if (!o.has(link)) o.addProperty(link, "");
        if (!o.has("promo_image_url")) o.addProperty("promo_image_url", "/images/medium/missing.png");
        JsonArray images = new JsonArray();
        for (int i = 1; i <= num(c, "photos"); i++) {
            images.add(obj("id", id * 100 + i, "image_url", img + "/photo" + i + ".png", "image_url_high", img + "/photo" + i + "-high.png"));
        }
        o.add("company_images", images);
        o.addProperty("company_images_count", images.size());
        JsonArray places = placesJson(c);
        o.add("places", places);
        o.addProperty("places_count", places.size());
        JsonArray beacons = new JsonArray();
        JsonArray uuids = new JsonArray();
        for (JsonElement e : array(c, "beacons")) {
            JsonObject beacon = e.getAsJsonObject().deepCopy();
            beacon.addProperty("company_id", id);
            beacons.add(beacon);
            if (!uuids.contains(beacon.get("uuid"))) uuids.add(beacon.get("uuid"));
        }
        o.add("beacons", beacons);
        o.add("beacon_uuid", uuids);
        JsonArray discounts = new JsonArray();
        for (JsonObject d : where("discounts", "company_id", id)) discounts.add(discountJson(d));
        o.add("discounts", discounts);
        o.addProperty("discounts_count", discounts.size());
        List<JsonObject> ratings = where("ratings", "company_id", id);
        o.addProperty("rating_value", rating(c));
        o.addProperty("rating_count", ratings.size());
        JsonElement mine = JsonNull.INSTANCE;
        boolean favorite = false;
        boolean pushes = false;
        if (me != null) {
            for (JsonObject x : ratings) if (num(x, "user_id") == id(me)) mine = x.get("value");
            for (JsonObject f : where("favorites", "user_id", id(me))) {
                if (num(f, "company_id") == id) {
                    favorite = true;
                    pushes = f.get("send_pushes").getAsBoolean();
                }
            }
            JsonElement balance = bonuses(me).get(String.valueOf(id));
            o.addProperty("user_balance", balance == null ? 0 : balance.getAsDouble());
        }
        o.add("user_rating", mine);
        o.addProperty("user_favorite", favorite);
        o.addProperty("user_send_pushes", pushes);
        o.addProperty("activated", true);
        o.addProperty("can_publish", true);
        return o;
    }

    private JsonArray placesJson(JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(c, "places")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("company_id", id(c));
            p.addProperty("company_name", str(c, "name"));
            p.addProperty("category_id", (long) num(c, "category_id"));
            out.add(p);
        }
        return out;
    }

    private double rating(JsonObject c) {
        double sum = 0;
        List<JsonObject> ratings = where("ratings", "company_id", id(c));
        for (JsonObject x : ratings) sum += num(x, "value");
        return ratings.isEmpty() ? 0 : round(sum / ratings.size());
    }

    private JsonObject discountJson(JsonObject d) {
        JsonObject o = d.deepCopy();
        JsonObject c = find("companies", num(d, "company_id"));
        JsonObject category = c == null ? null : find("categories", num(c, "category_id"));
        o.addProperty("company_name", c == null ? "" : str(c, "name"));
        o.addProperty("company_category", category == null ? "" : str(category, "name"));
        o.addProperty("image_url", "/uploads/discounts/" + id(d) + ".png");
        o.addProperty("barcode_image_url", "/uploads/discounts/" + id(d) + "-barcode.png");
        if (str(d, "begin").length() == 10) o.addProperty("begin", str(d, "begin") + "T00:00:00.000+0000");
        if (str(d, "end").length() == 10) o.addProperty("end", str(d, "end") + "T23:59:59.000+0000");
        return o;
    }

    private JsonElement discounts(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : rows("discounts")) {
            JsonObject c = find("companies", num(d, "company_id"));
            if (c != null && matches(r, "company_id", num(d, "company_id")) && matches(r, "city_id", num(c, "city_id"))) list.add(discountJson(d));
        }
        JsonObject out = page("discounts", list, r, 1000);
        JsonObject company = find("companies", q(r, "company_id", 0));
        if (company != null) {
            out.addProperty("company_id", id(company));
            out.addProperty("companyName", str(company, "name"));
        }
        return out;
    }

    private JsonObject offerJson(JsonObject offer) {
        JsonObject o = offer.deepCopy();
        JsonObject c = find("companies", num(offer, "company_id"));
        o.add("users", array(offer, "users"));
        o.addProperty("users_count", array(offer, "users").size());
        o.addProperty("company_name", c == null ? "" : str(c, "name"));
        o.addProperty("company_description", c == null ? "" : str(c, "description"));
        o.addProperty("company_image_url", "/uploads/companies/" + (long) num(offer, "company_id") + "/logo.png");
        return o;
    }

    private JsonElement offers() {
        JsonArray out = new JsonArray();
        for (JsonObject o : rows("offers")) out.add(offerJson(o));
        return obj("offers", out);
    }

    private JsonElement favorites(Req r) {
        JsonObject me = me(r);
        JsonArray out = new JsonArray();
        for (JsonObject f : where("favorites", "user_id", id(me))) {
            JsonObject c = find("companies", num(f, "company_id"));
            if (c != null) out.add(companyJson(c, me));
        }
        return obj("favorite_companies", out, "meta", obj("on_page_count", out.size(), "total", out.size()));
    }

    private JsonElement favorite(Req r) {
        JsonObject me = me(r);
        JsonObject f = r.body.getAsJsonObject("favorite_company");
        long companyId = id(get("companies", str(f, "company_id")));
        boolean pushes = !f.has("send_pushes") || f.get("send_pushes").getAsBoolean();
        boolean value = f.has("value") && f.get("value").getAsBoolean();
        for (JsonObject x : where("favorites", "user_id", id(me))) if (num(x, "company_id") == companyId) table("favorites").remove(x);
        if (value) insert("favorites", obj("user_id", id(me), "company_id", companyId, "send_pushes", pushes));
        return obj("favorite_company", obj("company_id", companyId, "send_pushes", pushes, "value", value));
    }

    private JsonElement ratings(Req r) {
        JsonArray out = new JsonArray();
        JsonObject meta = new JsonObject();
        for (JsonObject x : where("ratings", "company_id", q(r, "company_id", 0))) {
            JsonObject u = find("users", num(x, "user_id"));
            JsonObject rating = obj("company_id", (long) num(x, "company_id"), "value", num(x, "value"), "review", str(x, "review"),
                    "user_name", u == null ? "" : label(u), "user_avatar", u == null ? "" : str(userJson(u), "avatar"));
            out.add(rating);
            if (r.user != null && num(x, "user_id") == id(r.user)) meta.add("user_rating", rating);
        }
        return obj("ratings", out, "meta", meta);
    }

    private JsonElement rate(Req r) {
        JsonObject me = me(r);
        long companyId = id(get("companies", str(r.body, "company_id")));
        double value = num(r.body, "value");
        if (value < 1 || value > 5) throw fail(422, "Rating must be from 1 to 5");
        JsonObject mine = null;
        for (JsonObject x : where("ratings", "company_id", companyId)) if (num(x, "user_id") == id(me)) mine = x;
        double incoming = 0;
        if (mine == null) {
            mine = insert("ratings", obj("company_id", companyId, "user_id", id(me)));
            incoming = RATING_PCOIN;
            credit(me, incoming, "Review", find("companies", companyId), 0, 2);
        }
        mine.addProperty("value", value);
        mine.addProperty("review", str(r.body, "review"));
        timestamp = System.currentTimeMillis();
        return obj("message", "Thank you for your review", "meta", obj("incoming_pcoin", fmt(incoming), "message", "Thank you for your review"));
    }

    private JsonElement feedback(Req r) {
        JsonObject me = me(r);
        JsonObject c = get("companies", str(r.body, "company_id"));
        insert("feedback", obj("mob_user_id", id(me), "company_id", id(c), "message", str(r.body, "message"), "created_at", System.currentTimeMillis()));
        log("feedback on " + str(c, "name") + " from " + label(me) + ": " + str(r.body, "message"));
        return obj("result", "success", "message", "Thank you, your feedback has been sent to the company");
    }

    private JsonElement stat(JsonObject b) {
        JsonObject s = b.getAsJsonObject("stat");
        log("stat " + str(s, "name") + " flag " + str(s, "flag") + " of user " + str(s, "iser_id") + " on " + str(s, "device_type"));
        insert("stats", s.deepCopy());
        return obj("status", "success");
    }

    private JsonElement proposedCompanies(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject n : rows("new_companies")) {
            if (!matches(r, "city_id", num(n, "city_id"))) continue;
            JsonObject category = find("categories", num(n, "category_id"));
            out.add(obj("id", id(n), "name", str(n, "name"), "city_id", (long) num(n, "city_id"), "category_id", (long) num(n, "category_id"),
                    "category", category == null ? "" : str(category, "name"), "likes_count", array(n, "likes").size(),
                    "user_favorite", r.user != null && array(n, "likes").contains(new JsonPrimitive(id(r.user)))));
        }
        return obj("companies", out, "meta", obj("on_page_count", out.size(), "total", out.size()));
    }

    private JsonElement proposeCompany(Req r) {
        JsonObject me = me(r);
        if (str(r.body, "name").trim().isEmpty()) return obj("message", "Please enter the company name");
        JsonArray likes = new JsonArray();
        likes.add(id(me));
        insert("new_companies", obj("name", str(r.body, "name").trim(), "category_id", categoryId(str(r.body, "category")),
                "city_id", (long) num(r.body, "city_id"), "likes", likes, "proposed_by", id(me)));
        return obj("message", "Thank you! " + str(r.body, "name").trim() + " has been proposed");
    }

    /** A category given by its id or, as the wallet's offer dialog sends it, by its name. */
    private long categoryId(String category) {
        for (JsonObject c : rows("categories")) if (category.trim().equalsIgnoreCase(str(c, "name"))) return id(c);
        return category.trim().matches("\\d+(\\.0)?") ? (long) Double.parseDouble(category) : 0;
    }

    private JsonElement likeProposed(Req r) {
        JsonObject me = me(r);
        JsonArray likes = array(get("new_companies", str(r.body, "new_company_id")), "likes");
        if (likes.contains(new JsonPrimitive(id(me)))) return obj("message", "You have already supported this company");
        likes.add(id(me));
        return obj("message", "Thank you for your vote");
    }

    // money

    private JsonElement coupon(Req r, boolean withPin) {
        JsonObject me = me(r);
        JsonObject t = r.body;
        JsonObject company = find("companies", num(t, "company_id"));
        if (company == null) return obj("error", "Unknown company");
        JsonObject client = me;
        JsonObject seller = null;
        if ("manager".equals(str(me, "access"))) {
            if (num(me, "company_id") != id(company)) return obj("error", "This coupon belongs to another company");
            seller = me;
            client = find("users", num(t, "client_id"));
            if (client == null) return obj("error", "Unknown client");
        } else {
            String code = str(t, "code");
            boolean known = false;
            for (JsonObject m : where("users", "company_id", id(company))) {
                if (withPin ? str(m, "pin").equals(str(t, "pin")) : code.equals(id(m) + ":" + str(m, "pin"))) {
                    seller = m;
                    known = true;
                }
            }
            for (JsonElement e : array(company, "beacons")) {
                JsonObject beacon = e.getAsJsonObject();
                if (!withPin && (code.equals(str(beacon, "major") + ":" + str(beacon, "minor"))
                        || code.equalsIgnoreCase(str(beacon, "id") + ":" + str(beacon, "uuid")))) known = true;
            }
            if (!known) return obj("error", withPin ? "Wrong PIN" : "Unknown code");
        }
        double summ = num(t, "summ");
        // A zero-sum coupon is a visit (a showroom check-in by beacon): its "bonus" is not paid with.
        double bonus = summ > 0 ? num(t, "bonus") : 0;
        String key = String.valueOf(id(company));
        JsonObject bonuses = bonuses(client);
        double balance = bonuses.has(key) ? bonuses.get(key).getAsDouble() : 0;
        if (summ < 0 || bonus < 0) return obj("error", "Wrong amount");
        if (bonus > balance || bonus > summ) return obj("error", "Not enough bonus points");
        double paid = summ - bonus;
        double incoming = summ > 0 ? round(paid * num(company, "pcoin_proc") / 100) : num(company, "pcoin_val");
        bonuses.addProperty(key, round(balance - bonus + paid * num(company, "bonus_val") / 100));
        long number = 1000001 + table("coupons").size();
        insert("coupons", obj("coupon", number, "company_id", id(company), "client_id", id(client), "manager_id", seller == null ? 0 : id(seller),
                "summ", Math.round(summ), "bonus_val", Math.round(bonus), "discount_val", (long) num(t, "discount_val"),
                "code", str(t, "code"), "device", str(t, "device"), "created_at", System.currentTimeMillis()));
        credit(client, incoming, "Purchase", company, summ, 1);
        String message = "Purchase at " + str(company, "name") + " registered: +" + fmt(incoming) + " P-coins";
        return obj("coupon", obj("coupon", number), "meta", obj("message", message, "incoming_pcoin", fmt(incoming)));
    }

    private JsonElement operations(Req r) {
        JsonObject me = manager(r);
        if (q(r, "company_id", num(me, "company_id")) != num(me, "company_id")) throw fail(403, "Not your company");
        List<JsonObject> list = where("coupons", "company_id", num(me, "company_id"));
        list.sort(Comparator.comparing(c -> -num(c, "created_at")));
        return obj("coupons", array(list));
    }

    private JsonElement newPin(Req r) {
        JsonObject me = manager(r);
        String pin;
        do {
            pin = code();
        } while (pin.equals(str(me, "pin")));
        me.addProperty("pin", pin);
        return obj("newpin", pin);
    }

    private JsonElement partnerPromo(Req r) {
        JsonObject me = me(r);
        JsonObject c = get("companies", r.q.getOrDefault("company_id", "0"));
        if (str(c, "partner_promo").isEmpty()) return obj("status", "none", "result", str(c, "name") + " has no partner promo code");
        return obj("status", "success", "result", str(c, "partner_promo") + "-" + id(me));
    }

    private JsonElement companyBonuses(Req r) {
        JsonObject me = me(r);
        JsonObject client = r.q.containsKey("client_id") ? get("users", r.q.get("client_id")) : me;
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : bonuses(client).entrySet()) {
            JsonObject c = find("companies", Double.parseDouble(e.getKey()));
            if (c == null || !matches(r, "company_id", id(c))) continue;
            JsonObject category = find("categories", num(c, "category_id"));
            out.add(obj("id", id(c), "company_id", id(c), "company_name", str(c, "name"), "bonus", fmt(e.getValue().getAsDouble()),
                    "image_url", "/uploads/companies/" + id(c) + "/logo.png", "category", category == null ? "" : str(category, "name")));
        }
        // Asked for one company, a client with no balance there gets that company's row with 0 (the coupon screens read the first row).
        JsonObject asked = r.q.containsKey("company_id") ? find("companies", q(r, "company_id", 0)) : null;
        if (out.size() == 0 && asked != null) {
            out.add(obj("id", id(asked), "company_id", id(asked), "company_name", str(asked, "name"), "bonus", "0",
                    "image_url", "/uploads/companies/" + id(asked) + "/logo.png"));
        }
        return obj("companyBonuses", out);
    }

    private JsonElement bonusHistory(Req r) {
        List<JsonObject> list = where("bonus_history", "mob_user_id", id(me(r)));
        list.sort(Comparator.comparing(h -> -num(h, "id")));
        return page("bonuses", list, r, 20);
    }

    private void credit(JsonObject u, double value, String operation, JsonObject company, double summ, int type) {
        u.addProperty("pcoin", round(num(u, "pcoin") + value));
        long now = System.currentTimeMillis();
        insert("bonus_history", obj("mob_user_id", id(u), "value", Math.abs(value), "incoming", value >= 0, "summ", summ,
                "operation", operation, "type_id", type, "type", type == 1 ? "cashback" : type == 2 ? "bonus" : "transfer",
                "source", company == null ? operation : str(company, "name"), "source_id", company == null ? 0 : id(company),
                "company_name", company == null ? operation : str(company, "name"),
                "image_url", company == null ? "/uploads/pcoin.png" : "/uploads/companies/" + id(company) + "/logo.png",
                "percent", company == null ? 0 : num(company, "pcoin_proc"), "status_id", 1, "flag", 0, "created_at", now, "updated_at", now));
    }

    private JsonElement locationBonus(Req r) {
        JsonObject me = me(r);
        double lat = num(r.body, "lat");
        double lon = num(r.body, "lon");
        JsonObject near = null;
        for (JsonObject c : rows("companies")) {
            if (num(r.body, "company_id") != 0 && num(r.body, "company_id") != id(c)) continue;
            for (JsonElement e : array(c, "places")) {
                JsonObject p = e.getAsJsonObject();
                double dy = (num(p, "lat") - lat) * 111320;
                double dx = (num(p, "lon") - lon) * 111320 * Math.cos(Math.toRadians(lat));
                if (near == null && Math.sqrt(dx * dx + dy * dy) <= Math.max(50, num(p, "radius"))) near = c;
            }
        }
        if (near == null) return obj("status", "ok", "incoming_pcoin", "0", "message", "There is no partner place nearby");
        String day = LocalDate.now().toString();
        for (JsonObject v : where("visits", "user_id", id(me))) {
            if (num(v, "company_id") == id(near) && day.equals(str(v, "day"))) {
                return obj("status", "exists", "incoming_pcoin", "0", "message", "You have already got today's bonus at " + str(near, "name"));
            }
        }
        insert("visits", obj("user_id", id(me), "company_id", id(near), "day", day, "device_id", str(r.body, "device_id")));
        double incoming = num(near, "pcoin_val");
        credit(me, incoming, "Visit", near, 0, 2);
        return obj("status", "ok", "incoming_pcoin", fmt(incoming), "message", "+" + fmt(incoming) + " P-coins for visiting " + str(near, "name"));
    }

    private JsonElement sendCoins(Req r) {
        JsonObject me = me(r);
        String to = str(r.body, "recipient_id");
        JsonObject recipient = byPhone(to) != null ? byPhone(to) : byPromo(to);
        double summ = num(r.body, "summ");
        if (recipient == null) return obj("result", "There is no user with this phone number or promo code");
        if (recipient == me) return obj("result", "You cannot send P-coins to yourself");
        if (summ <= 0 || summ > num(me, "pcoin")) return obj("result", "Not enough P-coins");
        credit(me, -summ, "Sent to " + label(recipient), null, 0, 3);
        credit(recipient, summ, "Received from " + label(me), null, 0, 3);
        return obj("result", "Sent " + fmt(summ) + " P-coins to " + label(recipient));
    }

    private JsonElement receiptCheck(Req r) {
        JsonObject me = me(r);
        String check = str(r.body, "check").trim();
        Map<String, String> fields = new HashMap<>();
        for (String kv : check.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) fields.put(kv.substring(0, i), kv.substring(i + 1));
        }
        if (!fields.containsKey("s") || !fields.containsKey("fn")) return obj("result", "The receipt was not recognised");
        String key = fields.get("fn") + "/" + fields.get("i") + "/" + fields.get("fp");
        for (JsonObject x : rows("receipts")) if (key.equals(str(x, "key"))) return obj("result", "This receipt has already been registered");
        double summ = Double.parseDouble(fields.get("s"));
        insert("receipts", obj("key", key, "check", check, "user_id", id(me)));
        double incoming = round(summ * RECEIPT_PERCENT / 100);
        credit(me, incoming, "Receipt", null, summ, 1);
        return obj("result", "Receipt accepted: +" + fmt(incoming) + " P-coins");
    }

    // directions

    private JsonElement directions(Req r) {
        // Google's Directions service plans a route along roads and accepts addresses or place
        // names; here origin and destination must each be "lat,lng", and the answer is always one
        // straight segment between them, with no key checked and any travel mode ignored.
        String[] from = r.q.getOrDefault("origin", "").split(",");
        String[] to = r.q.getOrDefault("destination", "").split(",");
        // A value that is not a number, or a missing comma, throws here and the request gets HTTP
        // 400 with an error body, where Google's service answers 200 and names the failure in its
        // status field, such as NOT_FOUND.
        double[] origin = {Double.parseDouble(from[0]), Double.parseDouble(from[1])};
        double[] destination = {Double.parseDouble(to[0]), Double.parseDouble(to[1])};
        JsonArray steps = new JsonArray();
        steps.add(obj("polyline", obj("points", polyline(origin, destination))));
        JsonArray legs = new JsonArray();
        legs.add(obj("steps", steps));
        JsonArray routes = new JsonArray();
        routes.add(obj("legs", legs));
        // Only status, routes, legs, steps and each step's polyline are sent; Google's answer also
        // carries distances, durations, addresses, bounds, overview_polyline and
        // geocoded_waypoints.
        return obj("status", "OK", "routes", routes);
    }

    /** Google's encoded polyline: each coordinate in 1e-5 degrees as a zig-zag delta from the previous point, in 5-bit chunks plus 63. */
    private static String polyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long[] last = new long[2];
        for (double[] point : points) {
            for (int i = 0; i < 2; i++) {
                long value = Math.round(point[i] * 1e5);
                long delta = value - last[i];
                last[i] = value;
                long bits = delta < 0 ? ~(delta << 1) : delta << 1;
                while (bits >= 0x20) {
                    out.append((char) ((0x20 | (bits & 0x1f)) + 63));
                    bits >>= 5;
                }
                out.append((char) (bits + 63));
            }
        }
        return out.toString();
    }

    // draws

    private JsonObject drawJson(JsonObject d) {
        JsonObject o = d.deepCopy();
        int sold = where("tickets", "draw_id", id(d)).size();
        String today = LocalDate.now().toString();
        boolean open = today.compareTo(str(d, "begin")) >= 0 && today.compareTo(str(d, "end")) <= 0 && sold < num(d, "max_tickets");
        o.addProperty("image_url", "/uploads/draws/" + id(d) + ".png");
        o.addProperty("tickets_count", sold);
        o.addProperty("status", open ? 1 : 0);
        return o;
    }

    private JsonElement draws(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject d : rows("draws")) if (matches(r, "city_id", num(d, "city_id"))) out.add(drawJson(d));
        return obj("draws", out);
    }

    private JsonElement tickets(Req r) {
        JsonObject me = me(r);
        JsonArray out = new JsonArray();
        for (JsonObject t : where("tickets", "mob_user_id", q(r, "user_id", id(me)))) {
            if (!matches(r, "draw_id", num(t, "draw_id"))) continue;
            JsonObject d = find("draws", num(t, "draw_id"));
            JsonObject o = t.deepCopy();
            o.addProperty("title", str(d, "title"));
            o.addProperty("image_url", "/uploads/draws/" + id(d) + ".png");
            out.add(o);
        }
        return obj("tickets", out);
    }

    private JsonElement buyTicket(Req r) {
        JsonObject me = me(r);
        JsonObject d = drawJson(get("draws", str(r.body.getAsJsonObject("ticket"), "draw_id")));
        double cost = num(d, "summ");
        int mine = 0;
        for (JsonObject t : where("tickets", "draw_id", id(d))) if (num(t, "mob_user_id") == id(me)) mine++;
        if (num(d, "status") != 1) throw fail(422, "The draw is closed");
        if (mine >= num(d, "max_ticket_per_user")) throw fail(422, "You already have the most tickets allowed");
        if (cost > num(me, "pcoin")) throw fail(422, "Not enough P-coins");
        credit(me, -cost, "Ticket: " + str(d, "title"), null, 0, 3);
        JsonObject t = insert("tickets", obj("draw_id", id(d), "mob_user_id", id(me), "cost", (long) cost));
        return obj("ticket", t);
    }

    // support

    private JsonElement faq() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : rows("faq")) {
            JsonObject o = f.deepCopy();
            JsonArray images = new JsonArray();
            for (int i = 1; i <= num(f, "images"); i++) {
                String img = "/uploads/faq/" + id(f) + "/" + i;
                images.add(obj("id", id(f) * 100 + i, "image_url", img + ".png", "image_url_high", img + "-high.png",
                        "created_at", timestamp, "updated_at", timestamp));
            }
            o.remove("images");
            o.add("faq_images", images);
            o.addProperty("flag", 0);
            o.addProperty("created_at", timestamp);
            o.addProperty("updated_at", timestamp);
            list.add(o);
        }
        list.sort(Comparator.comparing(f -> num(f, "sort_order")));
        return obj("faq", array(list));
    }

    private JsonElement questions(Req r) {
        return obj("faq", array(where("questions", "mob_user_id", id(me(r)))));
    }

    private JsonElement askQuestion(Req r) {
        JsonObject me = me(r);
        if (str(r.body, "question_text").trim().isEmpty()) throw fail(422, "The question is empty");
        long now = System.currentTimeMillis();
        insert("questions", obj("mob_user_id", id(me), "category_id", 0, "question_text", str(r.body, "question_text"), "response", "",
                "status", 0, "status_text", "New", "flag", 0, "phone", str(r.body, "contacts"), "created_at", now, "updated_at", now));
        log("question from " + label(me) + ": " + str(r.body, "question_text"));
        return obj("meta", obj("message", "Your question has been sent"));
    }

    private JsonElement messages(Req r) {
        JsonObject me = me(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : rows("messages")) {
            if (str(m, "sender_id").equals(String.valueOf(id(me))) || num(m, "recipient_id") == id(me)) list.add(m);
        }
        return obj("messages", array(list));
    }

    private JsonElement sendMessage(Req r) {
        JsonObject me = me(r);
        if (str(r.body, "text").trim().isEmpty()) throw fail(422, "The message is empty");
        String now = RFC.format(Instant.now());
        log("support message from " + label(me) + ": " + str(r.body, "text"));
        return insert("messages", obj("sender_id", String.valueOf(id(me)), "sender_name", label(me), "recipient_id", 0,
                "text", str(r.body, "text"), "flag", 0, "created_at", now, "updated_at", now));
    }

    private JsonElement pushToken(JsonObject b) {
        for (JsonObject t : rows("push_tokens")) if (str(t, "device_id").equals(str(b, "device_id"))) table("push_tokens").remove(t);
        log("push token " + str(b, "token") + " of user " + str(b, "mob_user_id") + " on " + str(b, "device") + " device " + str(b, "device_id"));
        return obj("push_token", insert("push_tokens", b.deepCopy()));
    }

    // data helpers

    private JsonObject me(Req r) {
        if (r.user == null) throw new Fail(401, obj("error", "Unauthorized"));
        return r.user;
    }

    private JsonObject manager(Req r) {
        if (!"manager".equals(str(me(r), "access"))) throw fail(403, "Only a seller can do this");
        return r.user;
    }

    private JsonObject byPhone(String phone) {
        String d = digits(phone);
        for (JsonObject u : rows("users")) if (!d.isEmpty() && d.equals(digits(str(u, "phone")))) return u;
        return null;
    }

    private JsonObject byPromo(String promo) {
        for (JsonObject u : rows("users")) if (!promo.trim().isEmpty() && promo.trim().equalsIgnoreCase(str(u, "promo"))) return u;
        return null;
    }

    private JsonObject bonuses(JsonObject u) {
        if (!u.has("bonuses")) u.add("bonuses", new JsonObject());
        return u.getAsJsonObject("bonuses");
    }

    private static String label(JsonObject u) {
        return str(u, "name").isEmpty() ? str(u, "phone") : str(u, "name");
    }

    private JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> rows(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(name)) list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> where(String name, String key, double value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : rows(name)) if (o.has(key) && num(o, key) == value) list.add(o);
        return list;
    }

    private JsonObject find(String name, double id) {
        List<JsonObject> list = where(name, "id", id);
        return list.isEmpty() ? null : list.get(0);
    }

    private JsonObject get(String name, String id) {
        JsonObject o = id.matches("\\d+") ? find(name, Double.parseDouble(id)) : null;
        if (o == null) throw fail(404, "No " + name + " with id " + id);
        return o;
    }

    private JsonObject insert(String name, JsonObject o) {
        o.addProperty("id", ++nextId);
        table(name).add(o);
        return o;
    }

    private static boolean matches(Req r, String key, double value) {
        return q(r, key, 0) == 0 || q(r, key, 0) == value;
    }

    private static double q(Req r, String key, double otherwise) {
        String v = r.q.getOrDefault(key, "");
        return v.matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(v) : otherwise;
    }

    // json helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    static JsonArray array(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonArray)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        String s = str(o, key).trim();
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static long id(JsonObject o) {
        return (long) num(o, "id");
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String fmt(double v) {
        return BigDecimal.valueOf(round(v)).stripTrailingZeros().toPlainString();
    }

    static Fail fail(int code, String message) {
        return new Fail(code, obj("error", message));
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private String code() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, path.hashCode() & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void log(String line) {
        System.out.println("[stub-server] " + line);
    }
}
