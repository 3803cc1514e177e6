// Stand-in for the app's backend, which cannot be had here. State and endpoint logic: users,
// wallets, bids and their settlement, computed from in-memory state seeded by data.json.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Endpoint handlers keyed by path ("login.php", ...). All calls go through the synchronized handle(). */
final class Backend {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final String[] DIGIT_KEYS = {"open_digit", "close_digit", "open_panna", "close_panna"};

    private static final class Entry {
        String type, mode, status, remark;
        double amount;
        LocalDateTime at;
    }

    private static final class Bid {
        String game, gameType, kind, session, status = "pending", declareAt;
        double amount, win;
        final Map<String, String> digits = new LinkedHashMap<>();
        LocalDateTime at;
        long timestamp;
    }

    private static final class User {
        int id;
        String name, mobile, password, email = "", firebaseToken, joined;
        double balance;
        JsonObject bank;
        final List<Entry> wallet = new ArrayList<>();
        final List<Bid> bids = new ArrayList<>();
    }

    private final JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> usedUtrs = new HashSet<>();
    private final Map<String, Function<JsonObject, JsonObject>> routes = new HashMap<>();

    Backend(JsonObject seed) {
        this.seed = seed;
        routes.put("register.php", this::register);
        routes.put("login.php", this::login);
        routes.put("check_mobile.php", this::checkMobile);
        routes.put("change_password.php", this::changePassword);
        routes.put("profile.php", this::profile);
        routes.put("wallet_balance.php", this::walletBalance);
        routes.put("wallet_history.php", this::walletHistory);
        routes.put("withdrawal_history.php", this::withdrawalHistory);
        routes.put("place_bid.php", this::placeBid);
        routes.put("place_bid_batch.php", this::placeBid);
        routes.put("bid_history.php", this::bidHistory);
        routes.put("win_loss_history.php", this::winLossHistory);
        routes.put("get_used_digits.php", this::usedDigits);
        routes.put("get_games.php", r -> games(s(r, "market_type")));
        routes.put("game-name.php", r -> games(switch (s(r, "s")) { case "2" -> "starline"; case "3" -> "galidesawar"; default -> "Market"; }));
        routes.put("get_results.php", this::results);
        routes.put("get_settings.php", r -> reply(true, "Settings loaded", seed.getAsJsonObject("settings").deepCopy()));
        routes.put("get_contact.php", r -> reply(true, "Contact loaded", seed.getAsJsonObject("contact").deepCopy()));
        routes.put("game_rates.php", this::gameRates);
        routes.put("app_version.php", this::appVersion);
        routes.put("get_notifications.php", this::notifications);
        routes.put("create_deposit.php", r -> deposit(r, s(r, "status")));
        routes.put("finalize_upi_deposit.php", r -> deposit(r, "pending"));
        routes.put("deposit_request.php", r -> deposit(r, "pending"));
        routes.put("withdraw_status.php", r -> reply(true, withdrawOpen() ? "Withdrawals are open" : "Withdrawals are closed now",
                obj("is_available", withdrawOpen())));
        routes.put("withdraw_request.php", this::withdraw);
        routes.put("bank_details.php", this::bankDetails);
    }

    /** The reply for a path, or null when the path is unknown. */
    synchronized JsonObject handle(String path, JsonObject req) {
        Function<JsonObject, JsonObject> handler = routes.get(path);
        return handler == null ? null : handler.apply(req);
    }

    // ---- helpers ----

    static JsonObject reply(boolean success, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    private static JsonObject fail(String message) {
        return reply(false, message, null);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    private static String today() {
        return LocalDate.now().format(DATE);
    }

    /** Accepts "yyyy-MM-dd" and "dd-MM-yyyy"; returns "yyyy-MM-dd" (or the input unchanged). */
    private static String normDate(String d) {
        return d.matches("\\d{2}-\\d{2}-\\d{4}") ? d.substring(6) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2) : d;
    }

    private double setting(String key) {
        return num(s(seed.getAsJsonObject("settings"), key));
    }

    /** The user named by "mobile" (or "username"), with any newly declared bids settled. */
    private User find(JsonObject r) {
        String mobile = s(r, "mobile").isEmpty() ? s(r, "username") : s(r, "mobile");
        User u = users.get(mobile);
        if (u != null) settle(u);
        return u;
    }

    private void entry(User u, String type, String mode, String status, double amount, String remark) {
        Entry e = new Entry();
        e.type = type;
        e.mode = mode;
        e.status = status;
        e.amount = amount;
        e.remark = remark;
        e.at = LocalDateTime.now();
        u.wallet.add(e);
    }

    private static JsonObject entryJson(Entry e) {
        return obj("type", e.type, "mode", e.mode, "status", e.status, "amount", money(e.amount), "remark", e.remark,
                "date", e.at.format(DATE), "time", e.at.format(TIME));
    }

    // ---- users ----

    private JsonObject loginData(User u) {
        return obj("user_id", u.id, "name", u.name, "mobile", u.mobile, "balance", money(u.balance));
    }

    private JsonObject register(JsonObject r) {
        String name = s(r, "name"), mobile = s(r, "mobile"), password = s(r, "password");
        if (name.isEmpty() || mobile.isEmpty() || password.isEmpty()) return fail("Name, mobile and password are required");
        if (users.containsKey(mobile)) return fail("Mobile number already registered, please login");
        User u = new User();
        u.id = users.size() + 1;
        u.name = name;
        u.mobile = mobile;
        u.password = password;
        u.firebaseToken = s(r, "firebase_token");
        u.joined = today();
        double bonus = setting("welcome_bonus");
        if (bonus > 0) {
            u.balance = bonus;
            entry(u, "received", "bonus", "success", bonus, "Welcome bonus");
        }
        users.put(mobile, u);
        return reply(true, "Registration successful", loginData(u));
    }

    private JsonObject login(JsonObject r) {
        User u = find(r);
        if (u == null) return fail("Mobile number is not registered");
        if (!u.password.equals(s(r, "password"))) return fail("Incorrect password");
        if (!s(r, "firebase_token").isEmpty()) u.firebaseToken = s(r, "firebase_token");
        return reply(true, "Login successful", loginData(u));
    }

    private JsonObject checkMobile(JsonObject r) {
        User u = find(r);
        return reply(true, u == null ? "Mobile number is not registered" : "Mobile number is registered",
                obj("exists", u != null, "status", u == null ? "" : "Active", "name", u == null ? "" : u.name));
    }

    private JsonObject changePassword(JsonObject r) {
        User u = users.values().stream().filter(x -> String.valueOf(x.id).equals(s(r, "user_id"))).findFirst().orElse(null);
        if (u == null) return fail("User not found");
        if (!u.password.equals(s(r, "current_password"))) return fail("Current password is incorrect");
        if (s(r, "new_password").isEmpty()) return fail("New password is required");
        u.password = s(r, "new_password");
        return reply(true, "Password changed successfully", null);
    }

    private JsonObject profile(JsonObject r) {
        User u = find(r);
        if (u == null) return fail("User not found");
        boolean update = r.has("name");
        if (update) {
            if (s(r, "name").isEmpty()) return fail("Name is required");
            u.name = s(r, "name");
            if (r.has("email")) u.email = s(r, "email");
        }
        return reply(true, update ? "Profile updated successfully" : "Profile loaded",
                obj("name", u.name, "email", u.email, "joined_date", u.joined, "status", "Active"));
    }

    // ---- wallet ----

    private JsonObject walletBalance(JsonObject r) {
        User u = find(r);
        if (u == null) return fail("User not found");
        return reply(true, "Balance loaded", obj("balance", money(u.balance), "passbook_balance", money(passbook(u))));
    }

    /** What the successful entries add up to; a pending withdrawal is already off the balance but not here. */
    private static double passbook(User u) {
        double sum = 0;
        for (Entry e : u.wallet) if (e.status.equals("success")) sum += e.type.equals("received") ? e.amount : -e.amount;
        return sum;
    }

    private JsonObject history(User u, String date, String mode, int limit) {
        JsonArray items = new JsonArray();
        for (int i = u.wallet.size() - 1; i >= 0 && items.size() < limit; i--) {
            Entry e = u.wallet.get(i);
            if ((date.isEmpty() || e.at.format(DATE).equals(date)) && (mode == null || mode.equals(e.mode))) items.add(entryJson(e));
        }
        return reply(true, items.isEmpty() ? "No transactions found" : "History loaded", obj("items", items));
    }

    private JsonObject walletHistory(JsonObject r) {
        User u = find(r);
        return u == null ? fail("User not found") : history(u, normDate(s(r, "date")), null, Integer.MAX_VALUE);
    }

    private JsonObject withdrawalHistory(JsonObject r) {
        User u = find(r);
        double limit = num(s(r, "limit"));
        return u == null ? fail("User not found") : history(u, "", "withdraw", limit > 0 ? (int) limit : Integer.MAX_VALUE);
    }

    private JsonObject deposit(JsonObject r, String status) {
        User u = find(r);
        if (u == null) return fail("User not found");
        double amount = num(s(r, "amount"));
        if (!(amount > 0)) return fail("Invalid amount");
        String utr = s(r, "utr").isEmpty() ? s(r, "txn_id") : s(r, "utr");
        if (!utr.isEmpty() && !usedUtrs.add(utr)) return fail("This UTR was already used");
        String st = status.isEmpty() ? "pending" : status.toLowerCase(Locale.ROOT);
        entry(u, "received", "deposit", st, amount, utr.isEmpty() ? "Deposit" : "Deposit UTR " + utr);
        if (st.equals("success")) u.balance += amount;
        return reply(true, st.equals("success") ? "Deposit successful" : "Deposit request submitted",
                obj("balance", money(u.balance)));
    }

    private boolean withdrawOpen() {
        String now = java.time.LocalTime.now().format(TIME);
        JsonObject st = seed.getAsJsonObject("settings");
        return now.compareTo(s(st, "withdraw_open_time")) >= 0 && now.compareTo(s(st, "withdraw_close_time")) <= 0;
    }

    private JsonObject withdraw(JsonObject r) {
        User u = find(r);
        if (u == null) return fail("User not found");
        double amount = num(s(r, "amount"));
        if (!withdrawOpen()) return fail("Withdrawals are closed now");
        if (!(amount >= setting("min_withdraw")) || amount > setting("max_withdraw")) {
            return fail("Withdraw amount must be between " + money(setting("min_withdraw")) + " and " + money(setting("max_withdraw")));
        }
        if (amount > u.balance) return fail("Insufficient balance. Available: " + money(u.balance));
        u.balance -= amount;
        String remark = (s(r, "method") + " " + s(r, "remark")).trim();
        entry(u, "paid", "withdraw", "pending", amount, remark.isEmpty() ? "Withdrawal" : remark);
        return reply(true, "Withdrawal request submitted", obj("balance", money(u.balance)));
    }

    private JsonObject bankDetails(JsonObject r) {
        User u = find(r);
        if (u == null) return fail("User not found");
        if (s(r, "action").equalsIgnoreCase("get")) {
            return u.bank == null ? fail("No bank details saved") : reply(true, "Bank details loaded", u.bank.deepCopy());
        }
        if (s(r, "account_holder").isEmpty() || s(r, "account_number").isEmpty() || s(r, "ifsc").isEmpty()) {
            return fail("Account holder, account number and IFSC are required");
        }
        u.bank = obj("account_holder", s(r, "account_holder"), "account_number", s(r, "account_number"),
                "ifsc", s(r, "ifsc").toUpperCase(Locale.ROOT), "bank_name", s(r, "bank_name"), "branch", s(r, "branch"));
        return reply(true, "Bank details saved", u.bank.deepCopy());
    }

    // ---- bids ----

    /** One bid from a JSON item ({game_type, amount, session, open_digit|...}) or a form item ({bet_number, panna_number, session_type, amount}). */
    private static Bid toBid(JsonObject o, String game, String fallbackType, LocalDateTime now) {
        if (o == null) return null;
        Bid b = new Bid();
        b.game = game;
        b.at = now;
        b.timestamp = now.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (!s(o, "bet_number").isEmpty()) {
            boolean open = !s(o, "session_type").equalsIgnoreCase("close");
            b.session = open ? "open" : "close";
            b.digits.put(open ? "open_digit" : "close_digit", s(o, "bet_number"));
            if (!s(o, "panna_number").isEmpty()) b.digits.put(open ? "close_panna" : "open_panna", s(o, "panna_number"));
        } else {
            for (String k : DIGIT_KEYS) if (!s(o, k).isEmpty()) b.digits.put(k, s(o, k));
            String session = s(o, "session").toLowerCase(Locale.ROOT);
            b.session = !session.isEmpty() ? session
                    : b.digits.keySet().stream().allMatch(k -> k.startsWith("close")) ? "close" : "open";
        }
        b.amount = num(s(o, "amount"));
        if (!(b.amount > 0) || b.digits.isEmpty()) return null;
        for (Map.Entry<String, String> e : b.digits.entrySet()) {
            if (!e.getValue().matches(e.getKey().endsWith("panna") ? "\\d{3}" : "\\d{1,2}")) return null;
        }
        b.kind = kind(b.digits);
        String type = s(o, "game_type").isEmpty() ? fallbackType : s(o, "game_type");
        b.gameType = type.isEmpty() || type.matches("\\d+") ? b.kind : type;
        return b;
    }

    private static String kind(Map<String, String> digits) {
        List<String> pannas = new ArrayList<>(), singles = new ArrayList<>();
        digits.forEach((k, v) -> (k.endsWith("panna") ? pannas : singles).add(v));
        if (pannas.size() == 2) return "Full Sangam";
        if (pannas.size() == 1 && !singles.isEmpty()) return "Half Sangam";
        if (pannas.size() == 1) {
            long distinct = pannas.get(0).chars().distinct().count();
            return distinct == 3 ? "Single Panna" : distinct == 2 ? "Double Panna" : "Triple Panna";
        }
        return singles.size() == 2 || singles.get(0).length() == 2 ? "Jodi Digit" : "Single Digit";
    }

    private JsonObject placeBid(JsonObject r) {
        User u = find(r);
        if (u == null) return fail("User not found");
        String game = s(r, "game_name");
        if (game.isEmpty()) return fail("game_name is required");
        JsonElement list = r.get("bids");
        JsonArray items;
        if (list != null && list.isJsonArray()) {
            items = list.getAsJsonArray();
        } else if (list != null && list.isJsonPrimitive()) {
            try {
                items = JsonParser.parseString(list.getAsString()).getAsJsonArray();
            } catch (RuntimeException e) {
                return fail("Invalid bids");
            }
        } else {
            items = new JsonArray();
            items.add(r);
        }
        if (items.isEmpty()) return fail("No bids to place");
        LocalDateTime now = LocalDateTime.now();
        List<Bid> bids = new ArrayList<>();
        double total = 0;
        for (JsonElement item : items) {
            Bid b = toBid(item.isJsonObject() ? item.getAsJsonObject() : null, game, s(r, "game_type"), now);
            if (b == null) return fail("Invalid bid: digits and a positive amount are required");
            bids.add(b);
            total += b.amount;
        }
        if (total > u.balance) return fail("Insufficient balance. Available: " + money(u.balance) + ", required: " + money(total));
        u.balance -= total;
        u.bids.addAll(bids);
        Set<String> kinds = new LinkedHashSet<>();
        bids.forEach(b -> kinds.add(b.kind));
        entry(u, "paid", "bid", "success", total, "Game " + game + " (" + String.join(", ", kinds) + ") " + bids.size() + " bid(s)");
        return reply(true, bids.size() == 1 ? "Bid placed successfully" : bids.size() + " bids placed successfully",
                obj("bids_placed", bids.size(), "total_amount", money(total), "balance", money(u.balance)));
    }

    /** Declared value of a result field, or null when not declared ("-" or missing). */
    private static String declared(JsonObject result, String key) {
        String v = s(result, key);
        return v.isEmpty() || v.startsWith("-") ? null : v;
    }

    private JsonObject resultFor(String game) {
        for (JsonElement e : seed.getAsJsonArray("results")) {
            if (s(e.getAsJsonObject(), "game_name").equalsIgnoreCase(game.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private double rate(String kind) {
        for (JsonElement e : seed.getAsJsonArray("game_rates")) {
            JsonObject rate = e.getAsJsonObject();
            if (s(rate, "name").equalsIgnoreCase(kind)) return num(s(rate, "win")) / num(s(rate, "bet"));
        }
        return 0;
    }

    /** Settles today's pending bids whose session result is declared; a win is credited once. */
    private void settle(User u) {
        String today = today();
        for (Bid b : u.bids) {
            if (!b.status.equals("pending") || !b.at.format(DATE).equals(today)) continue;
            JsonObject result = resultFor(b.game);
            if (result == null) continue;
            Boolean won = Boolean.TRUE;
            for (Map.Entry<String, String> e : b.digits.entrySet()) {
                String got;
                if (e.getKey().equals("open_digit") && e.getValue().length() == 2) {
                    String open = declared(result, "open_digit"), close = declared(result, "close_digit");
                    got = open == null || close == null ? null : open + close;
                } else {
                    got = declared(result, e.getKey());
                }
                if (got == null) {
                    won = null;
                    break;
                }
                if (!got.equals(e.getValue())) won = false;
            }
            if (won == null) continue;
            b.declareAt = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            b.status = won ? "win" : "loss";
            if (won) {
                b.win = b.amount * rate(b.kind);
                u.balance += b.win;
                entry(u, "received", "winning", "success", b.win, "Game " + b.game + " (" + b.kind + ") won");
            }
        }
    }

    private List<Bid> bidsOn(User u, String date) {
        List<Bid> out = new ArrayList<>();
        for (int i = u.bids.size() - 1; i >= 0; i--) {
            Bid b = u.bids.get(i);
            if (date.isEmpty() || b.at.format(DATE).equals(date)) out.add(b);
        }
        return out;
    }

    private JsonObject bidHistory(JsonObject r) {
        User u = find(r);
        if (u == null) return fail("User not found");
        JsonArray bids = new JsonArray();
        for (Bid b : bidsOn(u, normDate(s(r, "date")))) {
            JsonObject digits = new JsonObject();
            for (String k : DIGIT_KEYS) digits.addProperty(k, b.digits.getOrDefault(k, ""));
            bids.add(obj("status", b.status.equals("win") ? "Won" : b.status.equals("loss") ? "Lost" : "Bid Placed",
                    "winning_amount", money(b.win), "game", b.game, "game_type", b.gameType, "session", b.session,
                    "amount", money(b.amount), "date", b.at.format(DATE), "time", b.at.format(TIME),
                    "timestamp", b.timestamp, "digits", digits));
        }
        return reply(true, bids.isEmpty() ? "No bids found" : "Bids loaded", obj("bids", bids));
    }

    private JsonObject winLossHistory(JsonObject r) {
        User u = find(r);
        if (u == null) return fail("User not found");
        JsonArray history = new JsonArray();
        for (Bid b : bidsOn(u, normDate(s(r, "date")))) {
            history.add(obj("status", b.status, "game", b.game, "game_type", b.gameType, "session", b.session,
                    "amount", money(b.amount), "winning_amount", money(b.win), "bid_date", b.at.format(DATE),
                    "declare_at", b.declareAt == null ? "-" : b.declareAt));
        }
        return reply(true, history.isEmpty() ? "No history found" : "History loaded", obj("history", history));
    }

    private JsonObject usedDigits(JsonObject r) {
        User u = find(r);
        if (u == null) return fail("User not found");
        Set<String> digits = new LinkedHashSet<>();
        for (Bid b : bidsOn(u, today())) {
            if (s(r, "game_name").isEmpty() || b.game.equalsIgnoreCase(s(r, "game_name"))) digits.addAll(b.digits.values());
        }
        JsonArray arr = new JsonArray();
        digits.forEach(arr::add);
        return reply(true, "Used digits loaded", obj("date", today(), "digits", arr));
    }

    // ---- markets and static info ----

    private JsonObject games(String marketType) {
        String type = marketType.equalsIgnoreCase("starline") || marketType.equalsIgnoreCase("galidesawar") ? marketType : "Market";
        JsonArray games = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("markets")) {
            JsonObject m = e.getAsJsonObject();
            if (!s(m, "market_type").equalsIgnoreCase(type)) continue;
            JsonObject res = resultFor(s(m, "game_name"));
            JsonObject result = new JsonObject();
            for (String k : new String[]{"open_digit", "close_digit", "open_panna"}) {
                String v = res == null ? null : declared(res, k);
                result.addProperty(k, v == null ? (k.equals("open_panna") ? "---" : "-") : v);
            }
            games.add(obj("id", m.get("id").getAsInt(), "game_name", s(m, "game_name"), "open_time", s(m, "open_time"),
                    "close_time", s(m, "close_time"), "market_status", s(m, "market_status"), "chart_url", s(m, "chart_url"),
                    "result", result));
        }
        return reply(true, games.isEmpty() ? "No games found" : "Games loaded", obj("games", games));
    }

    private JsonObject results(JsonObject r) {
        double limit = num(s(r, "limit"));
        String date = normDate(s(r, "date"));
        JsonArray results = new JsonArray();
        if (date.isEmpty() || date.equals(today())) {
            for (JsonElement e : seed.getAsJsonArray("results")) {
                if (limit > 0 && results.size() >= limit) break;
                JsonObject res = e.getAsJsonObject();
                results.add(obj("game_name", s(res, "game_name"), "open_digit", s(res, "open_digit"),
                        "close_digit", s(res, "close_digit"), "open_panna", s(res, "open_panna")));
            }
        }
        return reply(true, results.isEmpty() ? "No results found" : "Results loaded", obj("results", results));
    }

    private JsonObject gameRates(JsonObject r) {
        JsonArray rates = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("game_rates")) {
            JsonObject rate = e.getAsJsonObject();
            rates.add(obj("name", s(rate, "name"), "bet", s(rate, "bet"), "win", s(rate, "win")));
        }
        return reply(true, "Rates loaded", obj("rates", rates));
    }

    private JsonObject appVersion(JsonObject r) {
        JsonObject v = seed.getAsJsonObject("app_version");
        double asked = num(s(r, "version_code"));
        boolean update = !(asked >= num(s(v, "version_code")));
        return reply(true, update ? "Update available" : "App is up to date",
                obj("update_available", update, "force_update", update && v.get("force_update").getAsBoolean(),
                        "update_message", s(v, "message"), "current_version_name", s(v, "version_name"), "apk_url", s(v, "apk_url")));
    }

    private JsonObject notifications(JsonObject r) {
        double seen = num(s(r, "last_seen_id"));
        long lastSeen = Double.isNaN(seen) ? 0 : (long) seen;
        JsonArray all = seed.getAsJsonArray("notifications"), list = new JsonArray();
        int unread = 0;
        for (int id = all.size(); id >= 1; id--) {
            JsonObject n = all.get(id - 1).getAsJsonObject();
            if (id > lastSeen) unread++;
            list.add(obj("id", id, "title", s(n, "title"), "message", s(n, "message"), "created_at", s(n, "created_at"),
                    "is_read", id <= lastSeen));
        }
        return reply(true, "Notifications loaded", obj("notifications", list, "max_id", all.size(), "unread_count", unread));
    }
}
