/*
 * Stand-in for the app's three backends (users and offers, mall info, bonus program), which can't
 * be had here: one small HTTP server on 127.0.0.1 that does their work for real. Seed data comes
 * from seed.json beside this file; the state that requests change (users, passwords sent by SMS,
 * likes, offer uses, cards, card sessions, bonus points) is kept in the file that the setting
 * apiserver.state names, so a restart keeps them. Written from the app's callers only.
 */
package no.dravanor.loyaltyapp.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Collator;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ApiServer {
    public static final int PORT = 8765;
    static final ZoneId OSLO = ZoneId.of("Europe/Oslo");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final JsonObject seed;
    private final JsonObject config;
    private final Path stateFile;
    /** users, sms, likes, usage, cards, sessions, points: everything requests change. */
    public final JsonObject state;
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public ApiServer(Path stateFile) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        config = seed.getAsJsonObject("config");
        this.stateFile = stateFile;
        state = Files.exists(stateFile)
                ? JsonParser.parseString(new String(Files.readAllBytes(stateFile), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        for (String key : new String[] {"users", "likes", "usage", "cards", "sessions", "points", "pending"}) {
            if (!state.has(key)) state.add(key, new JsonObject());
        }
        if (!state.has("sms")) state.add("sms", new JsonArray());
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Paths.get(System.getProperty("apiserver.state", "target/apiserver-state.json")));
        server.start(Integer.getInteger("apiserver.port", PORT));
        System.out.println("API server on http://127.0.0.1:" + server.port() + "/ (state: " + server.stateFile + ")");
    }

    public synchronized ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        http.stop(0);
    }

    /** The texts "sent by SMS", oldest first. */
    public synchronized List<String> outbox() {
        List<String> texts = new ArrayList<>();
        for (JsonElement sms : state.getAsJsonArray("sms")) texts.add(sms.getAsJsonObject().get("text").getAsString());
        return texts;
    }

    /** The user registered with this country code and national number, or null. */
    public synchronized JsonObject user(String countryCode, String mobileNumber) {
        return state.getAsJsonObject("users").getAsJsonObject(countryCode + mobileNumber);
    }

    // ------------------------------------------------------------------ routing

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String[] parts = path.substring(1).split("/");
        if (path.startsWith("/user/") || path.startsWith("/offers/")) {
            JsonObject body = JsonParser.parseString(orEmpty(readBody(ex))).getAsJsonObject();
            json(ex, 200, gatewayA(path, body));
        } else if (path.startsWith("/api/")) {
            json(ex, 200, mallInfo(parts, query(ex)));
        } else if (path.startsWith("/bonusprogram/cardsession/")) {
            cardSessionPage(ex, parts[2], method, parts.length > 3);
        } else if (path.startsWith("/bonusprogram/dsafe/")) {
            bonusProgram(ex, parts, method);
        } else if (path.startsWith("/images/")) {
            String[] size = parts[1].split("x");
            send(ex, 200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1]), parts[2].hashCode()));
        } else if (path.startsWith("/pages/")) {
            page(ex, parts);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String orEmpty(String body) {
        return body.trim().isEmpty() ? "{}" : body;
    }

    // ------------------------------------------------------------------ users and offers

    /** Answers a POST to the users-and-offers gateway with this JSON body, as HTTP requests are answered. */
    public synchronized JsonObject post(String path, JsonObject body) {
        return gatewayA(path, body);
    }

    private JsonObject gatewayA(String path, JsonObject body) {
        if (!config.get("apiKey").getAsString().equals(str(body, "apiKey"))) return error("INVALID_API_KEY");
        String cc = str(body, "countryCode");
        String mobile = str(body, "mobileNumber");
        switch (path) {
            case "/user/isuser":
                if (!validPhone(cc, mobile)) return error("INVALID_MOBILE_NUMBER");
                return yesNo("isUser", user(cc, mobile) != null);
            case "/user/password/create":
                if (!validPhone(cc, mobile)) return error("INVALID_MOBILE_NUMBER");
                String password = user(cc, mobile) != null
                        ? user(cc, mobile).get("password").getAsString() : newPassword(cc + mobile);
                sms(cc + mobile, password);
                return yesNo("sent", true);
            case "/user/password/resend":
                if (!validPhone(cc, mobile)) return error("INVALID_MOBILE_NUMBER");
                if (user(cc, mobile) == null) return error("USER_NOT_FOUND");
                sms(cc + mobile, user(cc, mobile).get("password").getAsString());
                return yesNo("sent", true);
            case "/user/create":
                return createUser(cc, mobile, str(body, "password"), body.get("profile"));
            default:
                break;
        }
        if (!validPhone(cc, mobile)) {
            return error(path.equals("/user/login") ? "INVALID_MOBILE_NUMBER" : "INVALID_LOGIN_CREDENTIALS");
        }
        JsonObject user = user(cc, mobile);
        if (user == null || !user.get("password").getAsString().equals(str(body, "password"))) {
            return error("INVALID_LOGIN_CREDENTIALS");
        }
        String pid = user.get("pid").getAsString();
        switch (path) {
            case "/user/login":
            case "/user/get":
                return userModel(user);
            case "/user/update":
                if (!pid.equals(str(body, "pid"))) return yesNo("updated", false);
                JsonObject profile = validProfile(body.get("profile"));
                if (profile == null) return error("INVALID_PROFILE");
                profile.addProperty(attr("phoneNumber"), cc + mobile);
                user.add("profile", profile);
                save();
                return yesNo("updated", true);
            case "/offers/getactive":
                return activeOffers(pid);
            case "/offers/like":
            case "/offers/unlike":
                return like(pid, body.get("offerId"), path.endsWith("/like"));
            case "/offers/useoffer":
                return useOffer(pid, body.get("offerId"));
            default:
                return error("NOT_FOUND");
        }
    }

    private boolean validPhone(String cc, String mobile) {
        JsonObject codes = config.getAsJsonObject("countryCodes");
        return cc != null && mobile != null && codes.has(cc) && mobile.matches(codes.get(cc).getAsString());
    }

    private String newPassword(String phone) {
        String password = String.format("%04d", random.nextInt(10000));
        state.getAsJsonObject("pending").addProperty(phone, password);
        return password;
    }

    private void sms(String phone, String password) {
        String text = "Your password is " + password;
        System.out.println("SMS to +" + phone + ": " + text);
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("text", text);
        sms.addProperty("password", password);
        state.getAsJsonArray("sms").add(sms);
        save();
    }

    private JsonObject createUser(String cc, String mobile, String password, JsonElement profileJson) {
        if (!validPhone(cc, mobile)) return error("INVALID_MOBILE_NUMBER");
        JsonObject existing = user(cc, mobile);
        if (existing != null) {
            return existing.get("password").getAsString().equals(password) ? userModel(existing) : error("USER_ALREADY_EXISTS");
        }
        JsonElement pending = state.getAsJsonObject("pending").get(cc + mobile);
        if (password == null || password.length() < 4 || (pending != null && !pending.getAsString().equals(password))) {
            return error("INVALID_PASSWORD");
        }
        JsonObject profile = validProfile(profileJson);
        if (profile == null) return error("INVALID_PROFILE");
        profile.addProperty(attr("phoneNumber"), cc + mobile);
        JsonObject user = new JsonObject();
        user.addProperty("pid", "u-" + (1001 + state.getAsJsonObject("users").size()));
        user.addProperty("countryCode", cc);
        user.addProperty("mobileNumber", mobile);
        user.addProperty("password", password);
        user.add("profile", profile);
        state.getAsJsonObject("users").add(cc + mobile, user);
        state.getAsJsonObject("pending").remove(cc + mobile);
        save();
        return userModel(user);
    }

    /** A copy of the profile when names, birthday (yyyyMMdd) and gender (["code"]) are there, else null. */
    private JsonObject validProfile(JsonElement json) {
        if (json == null || !json.isJsonObject()) return null;
        JsonObject profile = json.getAsJsonObject().deepCopy();
        for (String key : new String[] {"firstName", "lastName", "birthday"}) {
            if (str(profile, attr(key)) == null || str(profile, attr(key)).trim().isEmpty()) return null;
        }
        try {
            LocalDate.parse(str(profile, attr("birthday")), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
        JsonElement gender = profile.get(attr("gender"));
        if (gender == null || !gender.isJsonArray() || gender.getAsJsonArray().size() != 1) return null;
        return profile;
    }

    private String attr(String name) {
        return config.getAsJsonObject("attributeNames").get(name).getAsString();
    }

    private static JsonObject userModel(JsonObject user) {
        JsonObject model = new JsonObject();
        model.add("pid", user.get("pid"));
        model.add("profile", user.get("profile"));
        return model;
    }

    private JsonObject activeOffers(String pid) {
        LocalDate today = LocalDate.now(OSLO);
        JsonArray collections = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("collections")) {
            JsonObject collection = new JsonObject();
            collection.add("collectionId", c.getAsJsonObject().get("collectionId"));
            collection.add("name", c.getAsJsonObject().get("name"));
            JsonArray offers = new JsonArray();
            for (JsonElement o : c.getAsJsonObject().getAsJsonArray("offers")) {
                JsonObject src = o.getAsJsonObject();
                int id = src.get("offerId").getAsInt();
                JsonObject offer = new JsonObject();
                offer.addProperty("offerId", id);
                for (String key : new String[] {"storeName", "offerHeader", "offerInfo", "limitedTo"}) {
                    if (src.has(key)) offer.add(key, src.get(key));
                }
                offer.addProperty("limitedUse", src.get("limitedUse").getAsBoolean() ? "YES" : "NO");
                offer.addProperty("startDatetime", today.minusDays(7).atStartOfDay().format(STAMP));
                offer.addProperty("endDatetime", today.plusDays(30).atStartOfDay().format(STAMP));
                JsonObject usage = usage(pid, id);
                offer.addProperty("numberOfTimesUsedByUser", usage.get("timesUsed").getAsInt());
                if (isActive(usage)) offer.add("activatedUntil", usage.get("activatedUntil"));
                offer.addProperty("likedByUser", likes(pid).contains(new JsonPrimitive(id)) ? "YES" : "NO");
                JsonArray size = src.getAsJsonArray("image");
                JsonObject file = new JsonObject();
                String image = "/images/" + size.get(0) + "x" + size.get(1) + "/offer-" + id + ".png";
                file.addProperty("thumbnailUrl", base() + image);
                file.addProperty("originalUrl", base() + image);
                file.add("thumbnailWidth", size.get(0));
                file.add("thumbnailHeight", size.get(1));
                file.add("originalWidth", size.get(0));
                file.add("originalHeight", size.get(1));
                offer.add("offerFile", file);
                offers.add(offer);
            }
            collection.add("offers", offers);
            collections.add(collection);
        }
        JsonObject answer = new JsonObject();
        answer.add("collections", collections);
        return answer;
    }

    private JsonObject findOffer(JsonElement offerId) {
        for (JsonElement c : seed.getAsJsonArray("collections")) {
            for (JsonElement o : c.getAsJsonObject().getAsJsonArray("offers")) {
                if (offerId != null && o.getAsJsonObject().get("offerId").equals(offerId)) return o.getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized JsonArray likes(String pid) {
        return userList("likes", pid);
    }

    /** The user's entries in one table of the state, created empty on first use. */
    private JsonArray userList(String table, String pid) {
        JsonObject entries = state.getAsJsonObject(table);
        if (!entries.has(pid)) entries.add(pid, new JsonArray());
        return entries.getAsJsonArray(pid);
    }

    private JsonObject like(String pid, JsonElement offerId, boolean like) {
        if (findOffer(offerId) == null) return error("OFFER_NOT_FOUND");
        JsonArray liked = likes(pid);
        liked.remove(offerId);
        if (like) liked.add(offerId);
        save();
        return yesNo(like ? "liked" : "unliked", true);
    }

    /** {timesUsed, activatedUntil} of one user's offer. */
    public synchronized JsonObject usage(String pid, int offerId) {
        JsonObject all = state.getAsJsonObject("usage");
        String key = pid + ":" + offerId;
        if (!all.has(key)) {
            JsonObject usage = new JsonObject();
            usage.addProperty("timesUsed", 0);
            all.add(key, usage);
        }
        return all.getAsJsonObject(key);
    }

    private static boolean isActive(JsonObject usage) {
        return usage.has("activatedUntil")
                && LocalDateTime.parse(usage.get("activatedUntil").getAsString(), STAMP).isAfter(LocalDateTime.now(OSLO));
    }

    private JsonObject useOffer(String pid, JsonElement offerId) {
        JsonObject offer = findOffer(offerId);
        if (offer == null) return error("OFFER_NOT_FOUND");
        JsonObject usage = usage(pid, offer.get("offerId").getAsInt());
        JsonObject answer = new JsonObject();
        if (!isActive(usage)) {
            if (offer.get("limitedUse").getAsBoolean() && usage.get("timesUsed").getAsInt() >= offer.get("limitedTo").getAsInt()) {
                return error("OFFER_USAGE_LIMIT_REACHED");
            }
            if (offer.has("requiredLevel")) {
                JsonObject required = level(offer.get("requiredLevel").getAsString());
                if (points(pid) < required.get("required_points").getAsLong()) {
                    JsonObject error = error("MISSING_BONUS_POINTS");
                    error.add("requiredMemberStatus", required.get("member_name"));
                    return error;
                }
            }
            usage.addProperty("timesUsed", usage.get("timesUsed").getAsInt() + 1);
            usage.addProperty("activatedUntil", LocalDateTime.now(OSLO).withNano(0)
                    .plusMinutes(config.get("activationMinutes").getAsInt()).format(STAMP));
            save();
        }
        answer.add("activatedUntil", usage.get("activatedUntil"));
        return answer;
    }

    // ------------------------------------------------------------------ news, shops, the mall

    private JsonObject mallInfo(String[] parts, Map<String, String> query) {
        if (!config.get("apiMallInfoKey").getAsString().equals(query.get("api_key"))) return error("INVALID_API_KEY");
        String what = parts[1];
        if (what.equals("shopping_mall")) return mall();
        List<JsonElement> items = new ArrayList<>();
        seed.getAsJsonArray(what.equals("news") ? "news" : "shops").forEach(items::add);
        // The app puts a letter header wherever the first letter changes, so shops go by name.
        if (!what.equals("news")) items.sort(Comparator.comparing(
                (JsonElement shop) -> shop.getAsJsonObject().get("name").getAsString(), Collator.getInstance(new Locale("nb", "NO"))));
        JsonArray all = new JsonArray();
        for (JsonElement item : items) {
            all.add(what.equals("news") ? news(item.getAsJsonObject()) : shop(item.getAsJsonObject()));
        }
        if (parts.length > 2) {
            for (JsonElement item : all) {
                if (item.getAsJsonObject().get("id").getAsString().equals(parts[2])) return item.getAsJsonObject();
            }
            return error("NOT_FOUND");
        }
        JsonObject answer = new JsonObject();
        answer.add(what.equals("news") ? "news" : "shops", all);
        return answer;
    }

    private JsonObject news(JsonObject src) {
        JsonObject news = new JsonObject();
        int id = src.get("id").getAsInt();
        news.addProperty("id", id);
        news.add("title", src.get("title"));
        news.add("lead", src.get("lead"));
        for (String key : new String[] {"image", "list_image"}) {
            JsonArray size = src.getAsJsonArray(key);
            JsonObject image = new JsonObject();
            image.add("width", size.get(0));
            image.add("height", size.get(1));
            image.addProperty("url", base() + "/images/" + size.get(0) + "x" + size.get(1) + "/news-" + id + ".png");
            news.add(key, image);
        }
        news.addProperty("url", base() + "/pages/news/" + id);
        return news;
    }

    private JsonObject shop(JsonObject src) {
        JsonObject shop = new JsonObject();
        int id = src.get("id").getAsInt();
        shop.addProperty("id", id);
        for (String key : new String[] {"name", "locations", "contact_number", "description"}) shop.add(key, src.get(key));
        shop.addProperty("url", base() + "/pages/shops/" + id);
        shop.addProperty("external_url", base() + "/pages/shops/" + id);
        shop.addProperty("image_url", base() + "/images/200x200/shop-" + id + ".png");
        shop.add("opening_hours", week(src.getAsJsonArray("hours")));
        return shop;
    }

    private JsonArray week(JsonArray hours) {
        JsonArray week = new JsonArray();
        JsonArray names = seed.getAsJsonObject("mall").getAsJsonArray("dayNames");
        for (int day = 0; day < 7; day++) week.add(namedHours(names.get(day).getAsString(), hours.get(day).getAsString()));
        return week;
    }

    private static JsonObject namedHours(String name, String hours) {
        JsonObject day = new JsonObject();
        day.addProperty("name", name);
        day.addProperty("hours", hours);
        return day;
    }

    /** The mall's week, its special days in the coming weeks and the shops whose hours today differ from the mall's. */
    public synchronized JsonObject mall() {
        JsonObject src = seed.getAsJsonObject("mall");
        LocalDate today = LocalDate.now(OSLO);
        JsonObject mall = new JsonObject();
        mall.add("name", src.get("name"));
        mall.add("regular_opening_hours", week(src.getAsJsonArray("hours")));
        JsonArray irregular = new JsonArray();
        String mallToday = src.getAsJsonArray("hours").get(today.getDayOfWeek().getValue() - 1).getAsString();
        for (int ahead = 0; ahead < src.get("specialDaysAhead").getAsInt(); ahead++) {
            LocalDate date = today.plusDays(ahead);
            for (JsonElement special : src.getAsJsonArray("specialDays")) {
                JsonObject s = special.getAsJsonObject();
                if (s.get("date").getAsString().equals(date.format(DateTimeFormatter.ofPattern("MM-dd")))) {
                    String name = s.get("name").getAsString() + " " + date.format(DateTimeFormatter.ofPattern("dd.MM."));
                    irregular.add(namedHours(name, s.get("hours").getAsString()));
                    if (ahead == 0) mallToday = s.get("hours").getAsString();
                }
            }
        }
        mall.add("irregular_days", irregular);
        JsonArray shops = new JsonArray();
        for (JsonElement shop : seed.getAsJsonArray("shops")) {
            String hours = shop.getAsJsonObject().getAsJsonArray("hours").get(today.getDayOfWeek().getValue() - 1).getAsString();
            if (!hours.equals(mallToday)) shops.add(namedHours(shop.getAsJsonObject().get("name").getAsString(), hours));
        }
        mall.add("today_irregular_shops", shops);
        return mall;
    }

    private void page(HttpExchange ex, String[] parts) throws IOException {
        String title = seed.getAsJsonObject("mall").get("name").getAsString();
        String text = "";
        if (parts.length > 2) {
            for (JsonElement item : seed.getAsJsonArray(parts[1])) {
                JsonObject o = item.getAsJsonObject();
                if (o.get("id").getAsString().equals(parts[2])) {
                    title = str(o, o.has("title") ? "title" : "name");
                    text = str(o, o.has("body") ? "body" : "description");
                }
            }
        }
        html(ex, 200, "<h1>" + title + "</h1><p>" + text + "</p><p><a href=\"" + base() + "/pages/mall\">" + title + "</a></p>");
    }

    // ------------------------------------------------------------------ bonus program

    private void bonusProgram(HttpExchange ex, String[] parts, String method) throws IOException {
        // bonusprogram/dsafe/{programId}/user/{pid}[/cards[/session|/{cardId}]]
        String expected = "Basic " + Base64.getEncoder().encodeToString((config.get("bonusProgramUser").getAsString()
                + ":" + config.get("bonusProgramPassword").getAsString()).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"bonusprogram\"");
            send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        readBody(ex);
        String pid = parts.length > 4 ? parts[4] : "";
        JsonObject user = null;
        for (Map.Entry<String, JsonElement> u : state.getAsJsonObject("users").entrySet()) {
            if (u.getValue().getAsJsonObject().get("pid").getAsString().equals(pid)) user = u.getValue().getAsJsonObject();
        }
        if (user == null || !user.get("password").getAsString().equals(ex.getRequestHeaders().getFirst("X-User-Password"))) {
            json(ex, 200, error("INVALID_LOGIN_CREDENTIALS"));
        } else if (!config.get("bonusProgramId").getAsString().equals(parts[2])) {
            json(ex, 200, error("NOT_FOUND"));
        } else if (parts.length == 5 && method.equals("GET")) {
            json(ex, 200, userInfo(pid));
        } else if (parts.length == 6 && method.equals("GET")) {
            json(ex, 200, publicCards(pid));
        } else if (parts.length == 7 && parts[6].equals("session") && method.equals("POST")) {
            String token = UUID.randomUUID().toString();
            JsonObject session = new JsonObject();
            session.addProperty("pid", pid);
            session.addProperty("used", false);
            state.getAsJsonObject("sessions").add(token, session);
            save();
            JsonObject answer = new JsonObject();
            answer.addProperty("url", base() + "/bonusprogram/cardsession/" + token);
            json(ex, 200, answer);
        } else if (parts.length == 7 && method.equals("DELETE")) {
            JsonArray cards = cards(pid);
            for (JsonElement card : cards) {
                if (card.getAsJsonObject().get("id").getAsString().equals(parts[6])) {
                    cards.remove(card);
                    save();
                    json(ex, 200, new JsonObject());
                    return;
                }
            }
            json(ex, 200, error("CARD_NOT_FOUND"));
        } else {
            json(ex, 200, error("NOT_FOUND"));
        }
    }

    /** The user's registered cards (id, card_type, display_number, number). */
    public synchronized JsonArray cards(String pid) {
        return userList("cards", pid);
    }

    private JsonArray ledger(String pid) {
        return userList("points", pid);
    }

    /** The user's points that have not expired. */
    public synchronized long points(String pid) {
        long sum = 0;
        for (JsonElement entry : ledger(pid)) {
            if (!LocalDate.parse(str(entry.getAsJsonObject(), "expiresAt")).isBefore(LocalDate.now(OSLO))) {
                sum += entry.getAsJsonObject().get("points").getAsLong();
            }
        }
        return sum;
    }

    private JsonObject level(String name) {
        for (JsonElement level : seed.getAsJsonObject("bonus").getAsJsonArray("levels")) {
            if (level.getAsJsonObject().get("name").getAsString().equals(name)) return level.getAsJsonObject();
        }
        throw new IllegalArgumentException("no level " + name);
    }

    private JsonObject userInfo(String pid) {
        JsonObject bonus = seed.getAsJsonObject("bonus");
        JsonObject info = new JsonObject();
        info.addProperty("bonus_points", points(pid));
        info.add("bonus_levels", bonus.get("levels"));
        Map<String, Long> expiring = new LinkedHashMap<>();
        LocalDate today = LocalDate.now(OSLO);
        for (JsonElement entry : ledger(pid)) {
            LocalDate expires = LocalDate.parse(str(entry.getAsJsonObject(), "expiresAt"));
            if (!expires.isBefore(today) && expires.isBefore(today.plusDays(bonus.get("expiringWithinDays").getAsInt()))) {
                expiring.merge(expires.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), entry.getAsJsonObject().get("points").getAsLong(), Long::sum);
            }
        }
        JsonArray expiringBonus = new JsonArray();
        for (Map.Entry<String, Long> e : expiring.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("bonus_points", e.getValue());
            item.addProperty("date", e.getKey());
            expiringBonus.add(item);
        }
        info.add("expiring_bonus", expiringBonus);
        JsonArray cards = publicCards(pid);
        info.add("cards", cards);
        info.add("card_limit", bonus.get("cardLimit"));
        info.addProperty("show_intro_page", cards.size() == 0);
        return info;
    }

    /** The cards as the app sees them: without the full number. */
    private JsonArray publicCards(String pid) {
        JsonArray shown = cards(pid).deepCopy();
        for (JsonElement card : shown) card.getAsJsonObject().remove("number");
        return shown;
    }

    private void cardSessionPage(HttpExchange ex, String token, String method, boolean done) throws IOException {
        String url = base() + "/bonusprogram/cardsession/" + token;
        if (done) {
            html(ex, 200, "<p>Done.</p>");
        } else if (method.equals("GET")) {
            html(ex, 200, "<h1>Register a card</h1><form method=\"post\" action=\"" + url + "\">"
                    + "<select name=\"card_type\"><option>Visa</option><option>MasterCard</option></select>"
                    + "<input name=\"card_number\" inputmode=\"numeric\"><button type=\"submit\">Register</button></form>");
        } else {
            ex.getResponseHeaders().add("Location", url + "/done?status=" + registerCard(token, query(readBody(ex))));
            send(ex, 302, "text/html", new byte[0]);
        }
    }

    private String registerCard(String token, Map<String, String> form) {
        JsonObject session = state.getAsJsonObject("sessions").getAsJsonObject(token);
        String type = form.get("card_type");
        String number = form.getOrDefault("card_number", "").replace(" ", "");
        JsonObject bonus = seed.getAsJsonObject("bonus");
        if (session == null || session.get("used").getAsBoolean() || type == null) return "error";
        String pid = session.get("pid").getAsString();
        session.addProperty("used", true);
        save();
        if (cards(pid).size() >= bonus.get("cardLimit").getAsInt()) return "maxlimitexceeded";
        JsonElement prefix = bonus.getAsJsonObject("cardTypes").get(type);
        if (prefix == null || !number.startsWith(prefix.getAsString()) || !luhn(number)) return "notsupported";
        for (Map.Entry<String, JsonElement> owner : state.getAsJsonObject("cards").entrySet()) {
            for (JsonElement card : owner.getValue().getAsJsonArray()) {
                if (card.getAsJsonObject().get("number").getAsString().equals(number)) return "duplicate";
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", "c-" + token.substring(0, 8));
        card.addProperty("card_type", type);
        card.addProperty("display_number", "**** **** **** " + number.substring(number.length() - 4));
        card.addProperty("number", number);
        cards(pid).add(card);
        JsonObject points = new JsonObject();
        points.addProperty("points", bonus.get("pointsPerCard").getAsLong());
        points.addProperty("expiresAt", LocalDate.now(OSLO).plusDays(bonus.get("pointsValidDays").getAsInt()).toString());
        ledger(pid).add(points);
        save();
        return "success";
    }

    private static boolean luhn(String number) {
        if (!number.matches("[0-9]{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    // ------------------------------------------------------------------ helpers

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("errorType", code);
        return error;
    }

    private static JsonObject yesNo(String key, boolean value) {
        JsonObject answer = new JsonObject();
        answer.addProperty(key, value ? "YES" : "NO");
        return answer;
    }

    private void save() {
        try {
            if (stateFile.getParent() != null) Files.createDirectories(stateFile.getParent());
            Files.write(stateFile, GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange ex) {
        return query(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        if (query == null) return values;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain placeholder image: one solid colour, picked from the name, at the size asked for. */
    private static byte[] png(int width, int height, int seed) throws IOException {
        byte[] rgb = {(byte) (0x60 | seed & 0x7f), (byte) (0x60 | seed >> 8 & 0x7f), (byte) (0x60 | seed >> 16 & 0x7f)};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) System.arraycopy(rgb, 0, row, 1 + x * 3, 3);
            for (int y = 0; y < height; y++) z.write(row);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(new byte[] {(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[] {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
