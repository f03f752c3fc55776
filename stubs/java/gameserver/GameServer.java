/*
 * Each request goes through handle, which gathers params from the query string and then from a
 * urlencoded or multipart body, logs them in asked, and runs answer under the server's lock, so
 * the shared lists change one request at a time. answer first calls settle, then checks email and
 * password unless the operation is in OPEN, and dispatches on the path. Joining a tournament adds
 * a bet and, through pay, a payment of minus the buy-in with its fee that changes ob_price. Ranks
 * and prizes come from each bet's stakes times odds on matches with results, and settled keeps a
 * tournament from paying twice.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game server the app talks to (com.jaldera.webservices.APIs, paths under /v2/),
 * which is out of reach here. A plain com.sun.net.httpserver server on 127.0.0.1: state lives in
 * memory, seeded at start from stubs/gameserver-data.json (or the file named by the system
 * property "gameserver.data"), and every answer is worked out from that state and the request.
 * Params come from the query string, a form body or multipart/form-data (uploads); uploaded
 * avatars are served back under /v2/img/.
 */
public class GameServer {

    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("user/login", "user/add",
            "user/forgotpassword", "termsandcondition", "policy", "get/share/tournament"));
    private static final String[] STAKES = {"short", "low", "normal", "big", "high", "super"};
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    private final JSONObject cfg;
    private final long t0 = System.currentTimeMillis();
    /** The state, readable by tests. */
    public final List<JSONObject> users, tournaments, seasons, enrollments, bets = new ArrayList<>(),
            payments = new ArrayList<>(), invites, shares = new ArrayList<>(), purchases = new ArrayList<>();
    /** Each request's path and params, in the order they came. */
    public final List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** Ids of the finished tournaments whose pools are paid. */
    private final Set<Integer> settled = new HashSet<>();
    private final HttpServer server;
    private final String base;

    public static GameServer start(int port) throws IOException {
        return new GameServer(port, Paths.get(System.getProperty("gameserver.data", "stubs/gameserver-data.json")));
    }

    public static void main(String[] args) throws IOException {
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("game server at " + s.url());
    }

    private GameServer(int port, Path data) throws IOException {
        cfg = parse(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        users = list(cfg, "users");
        tournaments = list(cfg, "tournaments");
        seasons = list(cfg, "seasons");
        enrollments = list(cfg, "enrollments");
        invites = list(cfg, "invites");
        seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/v2/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + port() + "/v2/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The app's base URL, "http://127.0.0.1:PORT/v2/". */
    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        for (JSONObject t : tournaments)
            for (JSONObject m : list(t, "matches")) set(m, "at", t0 + (long) (m.optDouble("start") * HOUR));
        for (JSONObject e : enrollments) {
            set(e, "id", enrollments.indexOf(e) + 1);
        }
        for (JSONObject b : list(cfg, "bets")) {
            JSONObject t = byId(tournaments, b.optInt("tournament"));
            JSONArray stakes = new JSONArray();
            JSONArray given = b.optJSONArray("stakes");
            for (int i = 0; i < given.length(); i++) {
                JSONArray s = given.optJSONArray(i);
                stakes.put(stake(t, s.optString(0), s.optInt(1), s.optDouble(2)));
            }
            addBet(byId(users, b.optInt("user")), t, b.optInt("season"), b.optString("private_id"), stakes,
                    t0 + (long) (b.optDouble("created") * HOUR));
        }
        settle();
        // seeded payments in time order, each with the balance it left
        payments.sort(Comparator.comparingLong(x -> x.optLong("created")));
        for (JSONObject u : users) {
            double balance = u.optDouble("ob_price");
            for (JSONObject x : payments)
                if (x.optInt("user_id") == u.optInt("id")) balance -= x.optDouble("payment");
            for (JSONObject x : payments)
                if (x.optInt("user_id") == u.optInt("id")) set(x, "ob_gain", round(balance += x.optDouble("payment")));
        }
    }

    /**
     * Works out the winner of each result that came in and pays each pool of a finished tournament
     * its prizes once: at start for the tournaments already over, then whenever the state is asked for.
     */
    private void settle() {
        for (JSONObject t : tournaments) {
            for (JSONObject m : list(t, "matches")) {
                JSONObject r = m.optJSONObject("result");
                if (r != null) {
                    int home = r.optInt("local_team_goals"), away = r.optInt("visitor_team_goals");
                    set(r, "win_type", home > away ? 1 : home == away ? 2 : 3);
                }
            }
            if (!done(t) || !settled.add(t.optInt("id"))) continue;
            Set<String> pools = new HashSet<>();
            for (JSONObject b : bets)
                if (b.optInt("tournament_id") == t.optInt("id")) pools.add(b.optInt("season_id") + "|" + b.optString("private_id"));
            for (String pool : pools) {
                String[] k = pool.split("\\|", -1);
                List<JSONObject> ranked = ranked(poolBets(t, Integer.parseInt(k[0]), k[1]), Long.MAX_VALUE);
                JSONArray payOuts = payOuts(t, ranked.size());
                for (int i = 0; i < ranked.size() && i < payOuts.length(); i++) {
                    double prize = payOuts.optJSONObject(i).optDouble("total");
                    set(ranked.get(i), "ob_gain", prize);
                    pay(byId(users, ranked.get(i).optInt("user_id")), prize, finish(t), ranked.get(i));
                }
            }
        }
    }

    // ---------------------------------------------------------------- http

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        String path = ex.getRequestURI().getPath().substring("/v2/".length());
        if (path.startsWith("img/")) {
            out = images.get(path.substring(4));
            type = URLConnection.guessContentTypeFromName(path);
            if (out == null) {
                out = new byte[0];
                status = 404;
            }
        } else {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            query(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/form-data")) {
                multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
            } else if (ct.startsWith("application/x-www-form-urlencoded")) {
                query(new String(body, StandardCharsets.UTF_8), p);
            }
            asked.add(path + " " + p);
            JSONObject answer;
            try {
                synchronized (this) {
                    answer = answer(path.replaceFirst("^api/mobile/", ""), p, files);
                }
            } catch (RuntimeException e) {
                answer = fail("Server error: " + e);
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String op, Map<String, String> p, Map<String, byte[]> files) {
        settle();
        JSONObject u = null;
        if (!OPEN.contains(op) && (u = auth(p.get("email"), p.get("password"))) == null)
            return fail("Wrong email or password");
        switch (op) {
            case "user/login": return login(p);
            case "user/add": return addUser(p, files);
            case "user/forgotpassword": {
                JSONObject known = byEmail(p.get("email"));
                return known == null ? fail("No account uses " + p.get("email"))
                        : ok("message", "A link to reset your password was sent to " + known.optString("email"));
            }
            case "user/get": return loggedIn(u, p);
            case "user/edit": return editUser(u, p, files);
            case "user/logout":
                if (u.optString("android_token").equals(p.get("android_token"))) u.remove("android_token");
                return ok("message", "Logged out");
            case "user/delete":
                users.remove(u);
                return ok("message", "Account deleted");
            case "termsandcondition": return ok("detail", cfg.optString("terms"));
            case "policy": return ok("detail", cfg.optString("policy"));
            case "tournament/list": return tournamentList(u, p);
            case "tournament/invited": return invited(u, p);
            case "tournament/detail": return detail(p);
            case "bet/register": return register(u, p);
            case "share/tournament": return share(p);
            case "get/share/tournament": {
                for (JSONObject s : shares)
                    if (s.optString("share_id").equals(p.get("code"))) return ok("share", s);
                return fail("This link is not valid");
            }
            case "tournament/main/user": return myTournaments(u, p);
            case "tournament/status": return status(u, p);
            case "tournament/status/user": return status(byId(users, num(p.get("user_id"))), p);
            case "user/history": return history(u);
            case "leaderboard/list": return leaderboard(p);
            case "leaderboard/rounds": return rounds(p);
            case "seasons/list": return seasonList(u, p);
            case "seasons/enroll": return enroll(u, p);
            case "season/detail": return seasonDetail(u, p);
            case "reportPurchase": return reportPurchase(u, p);
            default: return fail("Unknown request " + op);
        }
    }

    // ---------------------------------------------------------------- account

    private JSONObject auth(String email, String password) {
        if (email == null || password == null || password.isEmpty()) return null;
        for (JSONObject u : users)
            if (u.optString("email").equalsIgnoreCase(email.trim()) && (u.optString("password").equals(password)
                    || !u.optString("fb_id").isEmpty() && u.optString("fb_id").equals(password))) return u;
        return null;
    }

    private JSONObject login(Map<String, String> p) {
        if ("1".equals(p.get("check_fb"))) {
            JSONObject u = byField(users, "fb_id", p.get("fb_id"));
            if (u != null) return loggedIn(u, p);
            boolean taken = byField(users, "name", p.get("username")) != null;
            return obj("code", taken ? 2 : 3, "message", taken ? "That name is taken, please choose another" : "Please complete your sign up");
        }
        JSONObject u = auth(p.get("email"), p.get("password"));
        return u == null ? fail("Wrong email or password") : loggedIn(u, p);
    }

    /** A login, or a fetch of the user, keeps the device's push token the app sends, for the server's notifications. */
    private JSONObject loggedIn(JSONObject u, Map<String, String> p) {
        if (p.containsKey("android_token")) set(u, "android_token", p.get("android_token"));
        return ok("data", userData(u));
    }

    private JSONObject addUser(Map<String, String> p, Map<String, byte[]> files) {
        String email = p.getOrDefault("email", "").trim(), fb = p.getOrDefault("fb_id", "");
        if (!email.isEmpty() && byEmail(email) != null) return fail("This email is already registered");
        if (!fb.isEmpty() && byField(users, "fb_id", fb) != null) return fail("This Facebook account is already registered");
        if (byField(users, "name", p.get("username")) != null) return fail("That name is taken, please choose another");
        if (email.isEmpty() && !fb.isEmpty()) email = fb + "@facebook.com";
        JSONObject u = obj("id", nextId(users), "name", p.getOrDefault("username", ""), "email", email,
                "password", p.getOrDefault("password", ""), "ob_price", cfg.optDouble("signup_balance"), "fb_id", fb, "image", "");
        saveImage(u, p, files);
        users.add(u);
        return ok("data", userData(u), "message", "Welcome " + u.optString("name"));
    }

    private JSONObject editUser(JSONObject u, Map<String, String> p, Map<String, byte[]> files) {
        JSONObject other = p.containsKey("change_email") ? byEmail(p.get("change_email")) : null;
        if (other != null && other != u) return fail("This email is already registered");
        other = p.containsKey("username") ? byField(users, "name", p.get("username")) : null;
        if (other != null && other != u) return fail("That name is taken, please choose another");
        if (p.containsKey("change_email")) set(u, "email", p.get("change_email").trim());
        if (p.containsKey("change_password")) set(u, "password", p.get("change_password"));
        if (p.containsKey("username")) set(u, "name", p.get("username"));
        if (p.containsKey("fb_id")) set(u, "fb_id", p.get("fb_id"));
        saveImage(u, p, files);
        return ok("data", userData(u));
    }

    private void saveImage(JSONObject u, Map<String, String> p, Map<String, byte[]> files) {
        byte[] image = files.get("image");
        if (image == null || image.length == 0) return;
        String name = p.getOrDefault("image", "");
        name = "user" + u.optInt("id") + "-" + (images.size() + 1) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        images.put(name, image);
        set(u, "image", name);
    }

    private JSONObject userData(JSONObject u) {
        return obj("id", u.optInt("id"), "name", u.optString("name"), "email", u.optString("email"), "image", image(u),
                "ob_price", u.optDouble("ob_price"), "fb_id", u.optString("fb_id"));
    }

    private String image(JSONObject u) {
        return u.optString("image").isEmpty() ? "" : base + "img/" + u.optString("image");
    }

    private JSONObject byEmail(String email) {
        for (JSONObject u : users)
            if (email != null && !email.trim().isEmpty() && u.optString("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    // ---------------------------------------------------------------- tournaments

    private JSONObject tournamentList(JSONObject u, Map<String, String> p) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject t : tournaments)
            if (open(t) && t.optString("type").equals(p.get("type"))) items.add(item(t, u, ""));
        return ok("tournaments", group(filter(items, p)));
    }

    private JSONObject invited(JSONObject u, Map<String, String> p) {
        List<JSONObject> items = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JSONObject i : invites) {
            JSONObject t = byId(tournaments, i.optInt("tournament"));
            if (t != null && open(t) && invitedUser(i.optString("email")) == u && seen.add(t.optInt("id") + "|" + i.optString("private_id")))
                items.add(item(t, u, i.optString("private_id")));
        }
        return ok("tournaments", group(filter(items, p)));
    }

    private JSONObject invitedUser(String email) {
        for (JSONObject u : users)
            if (email.equalsIgnoreCase(u.optString("email")) && !u.optString("email").isEmpty()
                    || email.equalsIgnoreCase(u.optString("fb_id") + "@facebook.com") && !u.optString("fb_id").isEmpty()) return u;
        return null;
    }

    /** A row of the tournament lists. */
    private JSONObject item(JSONObject t, JSONObject u, String privateId) {
        return obj("id", t.optInt("id"), "name_en", t.optString("name_en"), "type", t.optInt("type"), "sports", t.optString("sports"),
                "buy_in_points", t.optDouble("buy_in_points"), "prize_pool", t.optDouble("prize_pool"), "payout", t.optInt("payout"),
                "enrolled_count", poolBets(t, 0, privateId).size(), "maximum_participants", t.optInt("maximum_participants"),
                "public_joined", betOf(u, t, 0, "") != null, "private_id", privateId, "start_time", time(start(t)),
                "finish_date", time(finish(t)));
    }

    private JSONObject detail(Map<String, String> p) {
        JSONObject t = byId(tournaments, num(p.get("tournament_id")));
        if (t == null) return fail("No such tournament");
        List<JSONObject> pool = poolBets(t, num(p.get("season_id")), pid(p.get("private_id")));
        JSONArray registered = new JSONArray(), matches = new JSONArray();
        for (JSONObject b : pool) {
            JSONObject u = byId(users, b.optInt("user_id"));
            registered.put(obj("id", u.optInt("id"), "name", u.optString("name"), "image", image(u)));
        }
        for (JSONObject m : list(t, "matches"))
            if (m.optLong("at") > now())
                matches.put(obj("match_id", m.optInt("id"), "original_match_id", m.optInt("original_id"), "start_time", time(m.optLong("at")),
                        "local_team_name", m.optString("home"), "visitor_team_name", m.optString("away"), "odds", m.optJSONObject("odds")));
        return ok("tournament", obj("id", t.optInt("id"), "name_en", t.optString("name_en"), "type", t.optInt("type"),
                "sports", t.optString("sports"), "initial_points", t.optDouble("initial_points"), "buy_in_points", t.optDouble("buy_in_points"),
                "prize_pool", t.optDouble("prize_pool"), "maximum_participants", t.optInt("maximum_participants"),
                "start_time", time(start(t)), "register_users", registered, "pay_outs", payOuts(t, pool.size()), "matches", matches));
    }

    private JSONObject register(JSONObject u, Map<String, String> p) {
        JSONObject t = byId(tournaments, num(p.get("tournament_id")));
        if (t == null) return fail("No such tournament");
        if (start(t) <= now()) return fail("This tournament has already started");
        int season = num(p.get("season_id"));
        String privateId;
        if (season > 0) {
            JSONObject e = byId(enrollments, num(p.get("enroll_id")));
            if (e == null || e.optInt("user") != u.optInt("id") || e.optInt("season") != season) e = null;
            for (JSONObject x : enrollments)
                if (e == null && x.optInt("user") == u.optInt("id") && x.optInt("season") == season) e = x;
            if (e == null) return fail("Please enroll in this season first");
            privateId = pid(e.optString("private_id"));
        } else if ("1".equals(p.get("is_public"))) {
            privateId = "";
        } else {
            privateId = pid(p.get("private_id")).isEmpty() ? String.valueOf(newPrivateId()) : pid(p.get("private_id"));
        }
        if (betOf(u, t, season, privateId) != null) return fail("You have already joined this tournament");
        int max = t.optInt("maximum_participants");
        if (max > 0 && poolBets(t, season, privateId).size() >= max) return fail("This tournament is full");
        if (u.optDouble("ob_price") < cost(t)) return fail("You do not have enough points for this buy-in");
        JSONArray stakes = new JSONArray(), amounts = array(p.get("bet")), types = array(p.get("type")), ids = array(p.get("match_id"));
        for (int i = 0; i < ids.length(); i++)
            if (match(t, ids.optString(i)) != null) stakes.put(stake(t, ids.optString(i), types.optInt(i), amounts.optDouble(i, 0)));
        addBet(u, t, season, privateId, stakes, now());
        JSONArray byEmail = new JSONArray(), byPush = new JSONArray(), emails = array(p.get("inviteemail"));
        for (int i = 0; i < emails.length(); i++) {
            String email = emails.optString(i);
            (invitedUser(email) != null ? byPush : byEmail).put(email);
            invites.add(obj("tournament", t.optInt("id"), "private_id", privateId, "email", email));
        }
        return ok("message", "You are registered", "share_link", obj("tournament_id", t.optInt("id"), "private_id", privateId),
                "byemail", byEmail, "bypush", byPush);
    }

    private JSONObject share(Map<String, String> p) {
        String code = UUID.randomUUID().toString().substring(0, 8);
        boolean season = num(p.get("season_id")) > 0;
        shares.add(obj("share_id", code, "tournament_id", season ? 0 : num(p.get("tournament_id")), "private_id", season ? "" : pid(p.get("private_id")),
                "season_id", season ? num(p.get("season_id")) : 0, "season_private_id", season ? num(p.get("season_private_id")) : 0));
        return ok("share", obj("share_id", code));
    }

    private JSONObject myTournaments(JSONObject u, Map<String, String> p) {
        boolean active = !"0".equals(p.get("active"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject b : bets) {
            JSONObject t = byId(tournaments, b.optInt("tournament_id"));
            if (b.optInt("user_id") != u.optInt("id") || done(t) == active
                    || !active && !inWindow(finish(t), p.getOrDefault("from_day", ""))) continue;
            JSONObject item = item(t, u, b.optString("private_id"));
            set(item, "tournament_id", t.optInt("id"));
            set(item, "status", done(t) ? "FINISH" : start(t) > now() ? "NS" : "LIVE");
            set(item, "my_bet", obj("id", b.optInt("id"), "private_id", b.optString("private_id"),
                    "current_rank", rank(b, Long.MAX_VALUE)));
            items.add(item);
        }
        JSONObject grouped = group(filter(items, p)), out = new JSONObject();
        int page = Math.max(1, num(p.get("page")));
        for (String sport : keys(grouped)) {
            JSONArray all = grouped.optJSONArray(sport), data = new JSONArray();
            for (int i = (page - 1) * 5; i < all.length() && i < page * 5; i++) data.put(all.opt(i));
            set(out, sport, obj("total", all.length(), "data", data));
        }
        return ok("tournaments", out);
    }

    private JSONObject status(JSONObject u, Map<String, String> p) {
        JSONObject t = byId(tournaments, num(p.get("tournament_id")));
        if (t == null || u == null) return fail("No such tournament");
        JSONObject b = byId(bets, num(p.get("bet_id")));
        if (b == null || b.optInt("user_id") != u.optInt("id") || b.optInt("tournament_id") != t.optInt("id")) {
            b = betOf(u, t, num(p.get("season_id")), pid(p.get("private_id")));
        }
        if (b == null && !p.containsKey("season_id"))
            for (JSONObject x : bets)
                if (b == null && x.optInt("user_id") == u.optInt("id") && x.optInt("tournament_id") == t.optInt("id")) b = x;
        int season = b != null ? b.optInt("season_id") : num(p.get("season_id"));
        String privateId = b != null ? b.optString("private_id") : pid(p.get("private_id"));
        List<JSONObject> ranked = ranked(poolBets(t, season, privateId), Long.MAX_VALUE);
        long lastEnd = 0;
        for (JSONObject m : list(t, "matches"))
            if (m.has("result")) lastEnd = Math.max(lastEnd, m.optLong("at") + matchTime());
        JSONArray betRows = new JSONArray(), userRows = new JSONArray();
        for (JSONObject s : b == null ? new ArrayList<JSONObject>() : list(b, "stakes")) {
            JSONObject m = match(t, s.optString("match_id"));
            JSONObject r = m.optJSONObject("result") != null ? m.optJSONObject("result") : new JSONObject();
            JSONObject odds = m.optJSONObject("odds");
            betRows.put(obj("bet", s.optDouble("bet"), "points", s.optDouble("points"), "points_gain", gain(t, s, Long.MAX_VALUE),
                    "status", m.has("result") ? "FINISH" : "NS", "start_time", time(m.optLong("at")), "type", s.optInt("type"),
                    "match_id", m.optInt("id"), "name", m.optString("home") + " vs " + m.optString("away"),
                    "odds", obj("name", odds.optString("name"), "type", odds.optString("type")),
                    "original_match", obj("id", m.optInt("original_id"), "start_time", time(m.optLong("at")),
                            "local_ht_goals", r.optString("local_ht_goals"), "visitor_ht_goals", r.optString("visitor_ht_goals"),
                            "local_team_goals", r.optString("local_team_goals"), "visitor_team_goals", r.optString("visitor_team_goals"),
                            "win_type", r.optInt("win_type"), "status", m.has("result") ? "FT" : "NS")));
        }
        for (int i = 0; i < ranked.size(); i++) {
            JSONObject x = ranked.get(i), xu = byId(users, x.optInt("user_id"));
            userRows.put(obj("user", obj("id", xu.optInt("id"), "name", xu.optString("name"), "image", image(xu)),
                    "userBet", obj("current_rank", i + 1, "ob_gain", x.optDouble("ob_gain", 0)),
                    "points", points(t, x, Long.MAX_VALUE), "tournament_id", t.optInt("id"), "bet_id", x.optInt("id"),
                    "start_time", time(start(t))));
        }
        return ok("tournament", obj("id", t.optInt("id"), "name_en", t.optString("name_en"), "type", t.optInt("type"),
                "sports", t.optString("sports"), "prize_pool", t.optDouble("prize_pool"), "buy_in_points", t.optDouble("buy_in_points"),
                "status", done(t) ? "FINISH" : "NS",
                "my_bet", b == null ? new JSONObject() : obj("id", b.optInt("id"), "private_id", privateId,
                        "current_rank", rank(b, Long.MAX_VALUE), "old_rank", lastEnd == 0 ? 0 : rank(b, lastEnd - 1)),
                "bets", betRows, "users", userRows, "pay_outs", payOuts(t, ranked.size())));
    }

    private JSONObject history(JSONObject u) {
        JSONArray rows = new JSONArray();
        for (int i = payments.size() - 1; i >= 0; i--) {
            JSONObject pay = payments.get(i), b = byId(bets, pay.optInt("bet_id"));
            if (pay.optInt("user_id") != u.optInt("id")) continue;
            JSONObject t = b == null ? null : byId(tournaments, b.optInt("tournament_id"));
            rows.put(obj("payment", pay.optDouble("payment"), "ob_gain", pay.optDouble("ob_gain"), "created_at", time(pay.optLong("created")),
                    "tournament", t == null ? JSONObject.NULL : obj("id", t.optInt("id"), "name_en", t.optString("name_en"),
                            "status", done(t) ? "FINISH" : "NS", "my_bet", obj("id", b.optInt("id"), "private_id", b.optString("private_id")))));
        }
        return ok("payments", rows);
    }

    // ---------------------------------------------------------------- leaderboards and seasons

    private JSONObject leaderboard(Map<String, String> p) {
        Set<String> sports = csv(p.get("sport_type"));
        String stake = p.getOrDefault("stake", ""), from = p.getOrDefault("from_day", "");
        int season = num(p.get("season_id"));
        // sport -> stake level -> user id -> points
        Map<String, Map<String, Map<Integer, Double>>> sums = new LinkedHashMap<>();
        for (JSONObject b : bets) {
            JSONObject t = byId(tournaments, b.optInt("tournament_id"));
            String level = season > 0 ? (stake.isEmpty() ? "super" : stake) : level(t.optDouble("buy_in_points"));
            if (season > 0 ? b.optInt("season_id") != season || !b.optString("private_id").equals(pid(p.get("private_id")))
                    : !sports.isEmpty() && !sports.contains(t.optString("sports")) || !stake.isEmpty() && !stake.equals(level)) continue;
            double points = 0;
            boolean counted = false;
            for (JSONObject s : list(b, "stakes")) {
                JSONObject m = match(t, s.optString("match_id"));
                if (m.has("result") && (season > 0 || inWindow(m.optLong("at") + matchTime(), from))) {
                    counted = true;
                    points += gain(t, s, Long.MAX_VALUE);
                }
            }
            if (!counted || byId(users, b.optInt("user_id")) == null) continue;
            String sport = season > 0 && !sports.isEmpty() ? sports.iterator().next() : t.optString("sports");
            sums.computeIfAbsent(sport, k -> new LinkedHashMap<>()).computeIfAbsent(level, k -> new HashMap<>())
                    .merge(b.optInt("user_id"), points, Double::sum);
        }
        JSONObject data = new JSONObject();
        for (String sport : sums.keySet()) {
            JSONObject results = new JSONObject();
            for (Map.Entry<String, Map<Integer, Double>> e : sums.get(sport).entrySet()) {
                List<Map.Entry<Integer, Double>> rows = new ArrayList<>(e.getValue().entrySet());
                rows.sort(Map.Entry.<Integer, Double>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
                JSONArray list = new JSONArray();
                for (int i = 0; i < rows.size() && (i < 5 || !stake.isEmpty() || season > 0); i++) {
                    JSONObject u = byId(users, rows.get(i).getKey());
                    list.put(obj("id", u.optInt("id"), "image", image(u), "name", u.optString("name"),
                            "points", round(rows.get(i).getValue()), "rank", i + 1));
                }
                set(results, e.getKey(), list);
            }
            set(data, sport, obj("results", results));
        }
        return ok("data", data);
    }

    private JSONObject rounds(Map<String, String> p) {
        int season = num(p.get("season_id"));
        JSONArray ranks = new JSONArray();
        for (JSONObject t : rounds(season)) {
            List<JSONObject> ranked = ranked(poolBets(t, season, pid(p.get("private_id"))), Long.MAX_VALUE);
            JSONObject top = ranked.isEmpty() ? null : byId(users, ranked.get(0).optInt("user_id"));
            ranks.put(obj("index", ranks.length() + 1, "id", t.optInt("id"), "top_user", top == null ? JSONObject.NULL
                    : obj("id", top.optInt("id"), "image", image(top), "name", top.optString("name"),
                    "points", points(t, ranked.get(0), Long.MAX_VALUE))));
        }
        return ok("ranks", ranks);
    }

    private JSONObject seasonList(JSONObject u, Map<String, String> p) {
        List<JSONObject> items = new ArrayList<>();
        if ("1".equals(p.get("enrolled"))) {
            for (JSONObject e : enrollments)
                if (e.optInt("user") == u.optInt("id"))
                    items.add(seasonItem(byId(seasons, e.optInt("season")), u, e.optInt("private_id"), e.optInt("id")));
        } else {
            for (JSONObject s : seasons) {
                boolean open = false;
                for (JSONObject t : rounds(s.optInt("id"))) open |= !done(t);
                if (open) items.add(seasonItem(s, u, s.optInt("id") == num(p.get("season_id")) ? num(p.get("enroll_id")) : 0, 0));
            }
        }
        return ok("seasons", group(items));
    }

    private JSONObject seasonItem(JSONObject s, JSONObject u, int privateId, int enrollId) {
        int count = 0, me = 0;
        for (JSONObject e : enrollments)
            if (e.optInt("season") == s.optInt("id")) {
                count++;
                if (e.optInt("user") == u.optInt("id") && e.optInt("private_id") == privateId) me = 1;
            }
        return obj("id", s.optInt("id"), "season_name", s.optString("season_name"), "sports", s.optString("sports"),
                "price", s.optString("price"), "enrolled", count, "rounds", rounds(s.optInt("id")).size(),
                "private_id", privateId, "me_enrolled", me, "enroll_id", enrollId);
    }

    private JSONObject enroll(JSONObject u, Map<String, String> p) {
        JSONObject s = byId(seasons, num(p.get("season_id")));
        if (s == null) return fail("No such season");
        String given = p.get("private_id");
        int privateId = given == null ? 0 : "0".equals(given) ? newPrivateId() : num(given);
        for (JSONObject e : enrollments)
            if (e.optInt("user") == u.optInt("id") && e.optInt("season") == s.optInt("id") && e.optInt("private_id") == privateId)
                return fail("You are already enrolled in " + s.optString("season_name"));
        if (Double.parseDouble(s.optString("price", "0")) > 0) {
            JSONObject paid = null;
            for (JSONObject x : purchases)
                if (paid == null && x.optInt("user_id") == u.optInt("id") && x.optInt("season_id") == s.optInt("id") && !x.optBoolean("used"))
                    paid = x;
            if (paid == null) return fail("Please buy " + s.optString("season_name") + " first");
            set(paid, "used", true);
        }
        JSONObject e = obj("id", nextId(enrollments), "user", u.optInt("id"), "season", s.optInt("id"), "private_id", privateId);
        enrollments.add(e);
        return ok("message", "You are enrolled in " + s.optString("season_name"), "enroll_id", e.optInt("id"), "private_id", privateId);
    }

    private JSONObject seasonDetail(JSONObject u, Map<String, String> p) {
        int season = num(p.get("season_id"));
        if (byId(seasons, season) == null) return fail("No such season");
        boolean active = !"0".equals(p.get("active"));
        JSONArray rows = new JSONArray();
        for (JSONObject t : rounds(season))
            if (done(t) != active)
                rows.put(obj("id", t.optInt("id"), "name_en", t.optString("name_en"), "season_id", season,
                        "already_bet", betOf(u, t, season, pid(p.get("private_id"))) != null ? 1 : 0,
                        "start_time", time(start(t)), "status", done(t) ? "FINISH" : "NS"));
        return ok("tournaments", rows);
    }

    private JSONObject reportPurchase(JSONObject u, Map<String, String> p) {
        String tx = p.getOrDefault("transaction_id", "");
        if (byField(purchases, "transaction_id", tx) != null) return fail("This purchase was already reported");
        JSONObject s = byId(seasons, num(p.get("season_id")));
        purchases.add(obj("transaction_id", tx, "user_id", u.optInt("id"), "season_id", s == null ? 0 : s.optInt("id"),
                "product_id", p.getOrDefault("product_id", ""), "used", false));
        if (s != null) return ok("message", "Purchase of " + s.optString("season_name") + " confirmed");
        double points = num(p.get("product_points"), 0);
        pay(u, points, now(), null);
        return ok("message", new java.text.DecimalFormat("0.##").format(points) + " points added to your balance");
    }

    // ---------------------------------------------------------------- game rules

    private boolean done(JSONObject t) {
        for (JSONObject m : list(t, "matches"))
            if (!m.has("result")) return false;
        return true;
    }

    private boolean open(JSONObject t) {
        int max = t.optInt("maximum_participants");
        return t.optInt("season_id") == 0 && start(t) > now() && (max == 0 || poolBets(t, 0, "").size() < max);
    }

    private long start(JSONObject t) {
        long start = Long.MAX_VALUE;
        for (JSONObject m : list(t, "matches")) start = Math.min(start, m.optLong("at"));
        return start;
    }

    private long finish(JSONObject t) {
        long end = 0;
        for (JSONObject m : list(t, "matches")) end = Math.max(end, m.optLong("at") + matchTime());
        return end;
    }

    private long matchTime() {
        return (long) (cfg.optDouble("match_hours", 2) * HOUR);
    }

    private double cost(JSONObject t) {
        return round(t.optDouble("buy_in_points") * (1 + cfg.optDouble("fee_rate", 0.1)));
    }

    private List<JSONObject> rounds(int season) {
        List<JSONObject> rounds = new ArrayList<>();
        for (JSONObject t : tournaments)
            if (season > 0 && t.optInt("season_id") == season) rounds.add(t);
        rounds.sort(Comparator.comparingLong(this::start));
        return rounds;
    }

    private JSONObject match(JSONObject t, String id) {
        return byField(list(t, "matches"), "id", id);
    }

    private JSONObject stake(JSONObject t, String matchId, int type, double amount) {
        JSONObject odds = match(t, matchId).optJSONObject("odds");
        return obj("match_id", matchId, "type", type, "bet", amount,
                "points", odds.optDouble(type == 1 ? "home_win" : type == 2 ? "draw_win" : "away_win"));
    }

    /** stake x odds when the pick is the result of a match over by the time upTo, else 0. */
    private double gain(JSONObject t, JSONObject stake, long upTo) {
        JSONObject m = match(t, stake.optString("match_id"));
        JSONObject r = m.optJSONObject("result");
        return r != null && m.optLong("at") + matchTime() <= upTo && r.optInt("win_type") == stake.optInt("type")
                ? round(stake.optDouble("bet") * stake.optDouble("points")) : 0;
    }

    private double points(JSONObject t, JSONObject bet, long upTo) {
        double sum = 0;
        for (JSONObject s : list(bet, "stakes")) sum += gain(t, s, upTo);
        return round(sum);
    }

    private List<JSONObject> ranked(List<JSONObject> pool, long upTo) {
        List<JSONObject> ranked = new ArrayList<>(pool);
        ranked.sort(Comparator.<JSONObject>comparingDouble(b -> -points(byId(tournaments, b.optInt("tournament_id")), b, upTo))
                .thenComparingInt(b -> b.optInt("id")));
        return ranked;
    }

    private int rank(JSONObject b, long upTo) {
        JSONObject t = byId(tournaments, b.optInt("tournament_id"));
        return ranked(poolBets(t, b.optInt("season_id"), b.optString("private_id")), upTo).indexOf(b) + 1;
    }

    private List<JSONObject> poolBets(JSONObject t, int season, String privateId) {
        List<JSONObject> pool = new ArrayList<>();
        for (JSONObject b : bets)
            if (b.optInt("tournament_id") == t.optInt("id") && b.optInt("season_id") == season
                    && b.optString("private_id").equals(privateId) && byId(users, b.optInt("user_id")) != null) pool.add(b);
        return pool;
    }

    private JSONObject betOf(JSONObject u, JSONObject t, int season, String privateId) {
        for (JSONObject b : poolBets(t, season, privateId))
            if (b.optInt("user_id") == u.optInt("id")) return b;
        return null;
    }

    private JSONArray payOuts(JSONObject t, int players) {
        double pool = t.optDouble("prize_pool") > 0 ? t.optDouble("prize_pool") : t.optDouble("buy_in_points") * players;
        JSONArray table = cfg.optJSONObject("payout_tables").optJSONArray(t.optString("payout")), out = new JSONArray();
        for (int i = 0; table != null && i < table.length(); i++)
            out.put(obj("rank", i + 1, "percent", table.optDouble(i), "total", round(pool * table.optDouble(i) / 100)));
        return out;
    }

    private String level(double buyIn) {
        String level = STAKES[0];
        for (String s : STAKES)
            if (buyIn >= cfg.optJSONObject("stakes").optDouble(s)) level = s;
        return level;
    }

    private void addBet(JSONObject u, JSONObject t, int season, String privateId, JSONArray stakes, long created) {
        JSONObject b = obj("id", nextId(bets), "user_id", u.optInt("id"), "tournament_id", t.optInt("id"), "season_id", season,
                "private_id", privateId, "created", created, "stakes", stakes);
        bets.add(b);
        pay(u, -cost(t), created, b);
    }

    private void pay(JSONObject u, double amount, long at, JSONObject bet) {
        if (amount == 0) return;
        set(u, "ob_price", round(u.optDouble("ob_price") + amount));
        payments.add(obj("user_id", u.optInt("id"), "payment", round(amount), "ob_gain", u.optDouble("ob_price"), "created", at,
                "bet_id", bet == null ? 0 : bet.optInt("id")));
    }

    private int newPrivateId() {
        int max = 9000;
        for (JSONObject b : bets) max = Math.max(max, num(b.optString("private_id")));
        for (JSONObject e : enrollments) max = Math.max(max, e.optInt("private_id"));
        return max + 1;
    }

    private boolean inWindow(long at, String from) {
        long age = now() - at;
        switch (from) {
            case "week": return age < 7 * DAY;
            case "last_week": return age >= 7 * DAY && age < 14 * DAY;
            case "month": return age < 30 * DAY;
            case "last_month": return age >= 30 * DAY && age < 60 * DAY;
            case "year": return age < 365 * DAY;
            case "last_year": return age >= 365 * DAY && age < 730 * DAY;
            default: return true;
        }
    }

    /** Applies the list filters (sport_type, buy_in_level, payout, battle type) and sort to rows of item(). */
    private List<JSONObject> filter(List<JSONObject> items, Map<String, String> p) {
        Set<String> sports = csv(p.get("sport_type")), buyIns = new HashSet<>();
        for (String v : csv(p.get("buy_in_level"))) buyIns.add(String.valueOf(num(v, -1)));
        String payout = p.getOrDefault("filter_payout_value", ""), battle = p.getOrDefault("filter_battle_type_value", "");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : items)
            if ((sports.isEmpty() || sports.contains(i.optString("sports")))
                    && (buyIns.isEmpty() || buyIns.contains(String.valueOf(i.optDouble("buy_in_points"))))
                    && (payout.isEmpty() || payout.equals(i.optString("payout")))
                    && (battle.isEmpty() || battle.equals(i.optString("type")))) out.add(i);
        Comparator<JSONObject> order = Comparator.comparing(i -> i.optString("start_time"));
        if (!p.getOrDefault("sort_by_name", "").isEmpty()) order = Comparator.comparing(i -> i.optString("name_en").toLowerCase());
        if (!p.getOrDefault("sort_by_buyin", "").isEmpty()) order = Comparator.comparingDouble(i -> i.optDouble("buy_in_points"));
        if ("2".equals(p.get("sort_by_name")) || "2".equals(p.get("sort_by_buyin")))
            order = order.reversed();
        out.sort(order);
        return out;
    }

    /** Rows grouped by their "sports" key: {sport: [rows]}. */
    private JSONObject group(List<JSONObject> items) {
        JSONObject out = new JSONObject();
        for (JSONObject i : items) {
            if (!out.has(i.optString("sports"))) set(out, i.optString("sports"), new JSONArray());
            out.optJSONArray(i.optString("sports")).put(i);
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private long now() {
        return System.currentTimeMillis();
    }

    private static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static int num(String s) {
        return (int) num(s, 0);
    }

    private static double num(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String pid(String s) {
        return s == null || s.trim().isEmpty() || num(s) == 0 ? "" : s.trim();
    }

    private static Set<String> csv(String s) {
        Set<String> out = new HashSet<>();
        for (String v : (s == null ? "" : s).split(","))
            if (!v.trim().isEmpty()) out.add(v.trim());
        if (out.contains("all")) out.clear();
        return out;
    }

    private static JSONArray array(String s) {
        try {
            return new JSONArray(s == null ? "[]" : s);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static JSONObject parse(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject set(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(Object... kv) {
        JSONObject o = obj(kv);
        return set(o, "code", 1);
    }

    private static JSONObject fail(String message) {
        return obj("code", 0, "message", message);
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static JSONObject byField(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list)
            if (value != null && !value.isEmpty() && o.optString(key).equals(value)) return o;
        return null;
    }

    private static JSONObject byId(List<JSONObject> list, int id) {
        return byField(list, "id", String.valueOf(id));
    }

    private static int nextId(List<JSONObject> list) {
        int max = 0;
        for (JSONObject o : list) max = Math.max(max, o.optInt("id"));
        return max + 1;
    }

    private static void query(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Minimal multipart/form-data reader: fields go to p, files to files (and their file names to p). */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2, next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(head, "name"), file = attribute(head, "filename");
            if (name != null && file != null) {
                files.put(name, data);
                p.put(name, file);
            } else if (name != null) {
                p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++)
                if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }
}
