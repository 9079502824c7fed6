// Stand-in for the app's API server, which is not available here. Plain JDK HTTP server on this
// machine's loopback; state lives in memory, seeded from amanott-stub/seed.json at start, and every
// answer is computed from it. Endpoints answer as GUIDE's table describes.
package com.prirobex.amanott.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    static final ZoneId DHAKA = ZoneId.of("Asia/Dhaka");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int MAX_PROOF_BYTES = 5 * 1024 * 1024;
    /** Each income figure a user's answers carry, and the type of the records it adds up. */
    private static final Map<String, String> INCOME_TYPES = Map.of("total_income", "profit", "ref_income", "refer",
            "affiliate_income", "affiliate", "generation_bonus", "generation", "salary", "salary");

    private final HttpServer http;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private JSONObject seed;
    private List<JSONObject> users, purchases, transactions, profitLogs;
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, error("Server error: " + e.getMessage()));
            } finally {
                exchange.close();
            }
        });
        reset();
        http.start();
    }

    /** Binds a free port on the loopback address and serves until stop(). */
    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    /** The address that the app's "amanott.api" setting takes. */
    public String apiUrl() {
        return base + "Api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Puts the state back to the seed, with seed days turned into dates from today. */
    public synchronized void reset() {
        try {
            seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
            users = dated(seed.getJSONArray("users"));
            purchases = dated(seed.getJSONArray("purchases"));
            transactions = dated(seed.getJSONArray("transactions"));
            profitLogs = dated(seed.getJSONArray("profit_logs"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the seed", e);
        }
        otps.clear();
        uploads.clear();
        nextId = 1000;
    }

    private static List<JSONObject> dated(JSONArray rows) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            LocalDate day = LocalDate.now(DHAKA).minusDays(row.optInt("days_ago"));
            row.remove("days_ago");
            row.put("created_at", day + " 10:00:00");
            list.add(row);
        }
        return list;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/amanott-stub/" + name)) {
            if (in == null) throw new IOException("Missing " + name);
            return in.readAllBytes();
        }
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        Forms form = Forms.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        String endpoint = path.startsWith("/Api/") ? path.substring(5) : path;
        JSONObject answer;
        int status = 200;
        switch (endpoint) {
            case "login.php": answer = login(form); break;
            case "user_data.php": answer = userData(form); break;
            case "register.php": answer = register(form); break;
            case "send_otp.php": answer = sendOtp(form); break;
            case "reset_password.php": answer = resetPassword(form); break;
            case "changePassword.php": answer = changePassword(form); break;
            case "fund_transfer.php": answer = fundTransfer(form); break;
            case "withdraw_request.php": answer = withdraw(form); break;
            case "verification.php": answer = verification(form); break;
            case "deposit_request.php":
                byte[] proof = form.files.get("payment_proof");
                if (proof != null && proof.length > MAX_PROOF_BYTES) {
                    status = 413;
                    answer = error("The payment proof is larger than 5 MB");
                } else {
                    answer = deposit(form, proof);
                }
                break;
            case "promotion.php":
                answer = promotion(form);
                if (!"success".equals(answer.optString("status"))) status = 400;
                break;
            default:
                status = 404;
                answer = error("Not found");
        }
        send(exchange, status, answer);
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] data = uploads.get(name);
        if (data == null && !name.contains("..")) {
            try {
                data = resource("files/" + name);
            } catch (IOException missing) {
                data = null;
            }
        }
        if (data == null) {
            send(exchange, 404, error("File not found"));
            return;
        }
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("status", "error").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject success(String message) throws JSONException {
        return new JSONObject().put("status", "success").put("message", message);
    }

    // ---------------------------------------------------------------- users and accounts

    private JSONObject user(String uid) {
        for (JSONObject user : users) if (user.optString("uid").equals(uid) && !uid.isEmpty()) return user;
        return null;
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject user : users) if (user.optString("email").equalsIgnoreCase(email) && !email.isEmpty()) return user;
        return null;
    }

    private JSONObject login(Forms form) throws JSONException {
        String identifier = form.get("identifier");
        String password = form.fields.getOrDefault("password", "");
        if (identifier.isEmpty() || password.isEmpty()) return error("Enter your email or phone and password");
        JSONObject found = userByEmail(identifier);
        for (JSONObject user : users) if (found == null && user.optString("phone").equals(identifier)) found = user;
        if (found == null) return error("No account found for " + identifier);
        if (!found.optString("password").equals(password)) return error("Incorrect password");
        JSONObject user = new JSONObject();
        for (String key : new String[]{"uid", "name", "email", "phone", "balance", "total_income", "affiliate_income",
                "generation_bonus", "won_refers", "refer_code", "image_url", "account_status"}) {
            user.put(key, field(found, key));
        }
        return success("Login successful").put("user", user);
    }

    private JSONObject register(Forms form) throws JSONException {
        String name = form.get("name"), email = form.get("email"), password = form.fields.getOrDefault("password", "");
        String referCode = form.get("refer_code");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) return error("Name, email and password are required");
        if (userByEmail(email) != null) return error("This email is already registered");
        if (!referCode.isEmpty() && byReferCode(referCode) == null) return error("Invalid refer code");
        String uid = String.valueOf(100001 + users.size());
        users.add(new JSONObject()
                .put("uid", uid).put("name", name).put("email", email).put("phone", form.get("phone"))
                .put("password", password).put("balance", "0.00").put("refer_code", "AM" + uid)
                .put("referrer_code", referCode).put("image_url", "").put("account_status", "active")
                .put("isVerifed", "not Verifed").put("degenations", "Partnar").put("created_at", now()));
        return success("Account created. Please sign in.");
    }

    private JSONObject byReferCode(String code) {
        for (JSONObject user : users) if (user.optString("refer_code").equalsIgnoreCase(code)) return user;
        return null;
    }

    private JSONObject sendOtp(Forms form) throws JSONException {
        String email = form.get("email");
        if (userByEmail(email) == null) return error("No account with this email");
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(email.toLowerCase(), code);
        System.out.println("[stub server] password reset code for " + email + ": " + code);
        return success("A code was sent to " + email);
    }

    private JSONObject resetPassword(Forms form) throws JSONException {
        String email = form.get("email"), otp = form.get("otp"), password = form.get("new_password");
        JSONObject user = userByEmail(email);
        String code = otps.get(email.toLowerCase());
        if (user == null || code == null || !code.equals(otp)) return error("Invalid or expired code");
        if (password.isEmpty()) return error("Enter a new password");
        otps.remove(email.toLowerCase());
        user.put("password", password);
        return success("Password reset. Please sign in.");
    }

    private JSONObject changePassword(Forms form) throws JSONException {
        JSONObject user = user(form.get("uid"));
        if (user == null) return error("User not found");
        if (!user.optString("password").equals(form.get("old_password"))) return error("Old password is incorrect");
        if (form.get("new_password").isEmpty()) return error("Enter a new password");
        user.put("password", form.get("new_password"));
        return success("Password changed");
    }

    private JSONObject verification(Forms form) throws JSONException {
        JSONObject user = user(form.get("uid"));
        if (user == null) return error("User not found");
        byte[] front = form.files.get("front_image"), back = form.files.get("back_image");
        if (front == null || front.length == 0 || back == null || back.length == 0) return error("Both NID images are required");
        String uid = user.getString("uid");
        uploads.put("uploads/nid_front_" + uid + ".jpg", front);
        uploads.put("uploads/nid_back_" + uid + ".jpg", back);
        JSONObject request = new JSONObject();
        for (String key : new String[]{"first_name", "last_name", "email", "phone", "nid_number"}) request.put(key, form.get(key));
        request.put("front_image_url", base + "files/uploads/nid_front_" + uid + ".jpg")
                .put("back_image_url", base + "files/uploads/nid_back_" + uid + ".jpg")
                .put("status", "pending");
        user.put("verification", request);
        return success("Verification request submitted")
                .put("front_image_url", request.getString("front_image_url"))
                .put("back_image_url", request.getString("back_image_url"));
    }

    // ---------------------------------------------------------------- money

    private static BigDecimal money(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String format(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now(DHAKA).format(STAMP);
    }

    private JSONObject record(JSONObject user, String type, BigDecimal amount, JSONObject meta, String status) throws JSONException {
        JSONObject row = new JSONObject().put("id", String.valueOf(nextId++)).put("user_id", user.getString("uid"))
                .put("type", type).put("amount", format(amount)).put("balance_after", user.getString("balance"))
                .put("meta", meta.toString()).put("created_at", now()).put("status", status);
        transactions.add(row);
        return row;
    }

    private JSONObject fundTransfer(Forms form) throws JSONException {
        JSONObject sender = user(form.get("uid"));
        if (sender == null) return error("User not found");
        if (!sender.optString("password").equals(form.fields.getOrDefault("password", ""))) return error("Incorrect password");
        JSONObject receiver = userByEmail(form.get("receiver"));
        if (receiver == null) return error("Receiver not found");
        if (receiver == sender) return error("You cannot send money to yourself");
        BigDecimal amount = money(form.get("amount"));
        if (amount == null || amount.signum() <= 0) return error("Enter a valid amount");
        BigDecimal balance = money(sender.getString("balance"));
        if (amount.compareTo(balance) > 0) return error("Insufficient balance");
        sender.put("balance", format(balance.subtract(amount)));
        receiver.put("balance", format(money(receiver.getString("balance")).add(amount)));
        record(sender, "Transfer", amount, new JSONObject().put("gateway", "Fund Transfer")
                .put("description", "Sent to " + receiver.getString("email")), "success");
        record(receiver, "Transfer", amount, new JSONObject().put("gateway", "Fund Transfer")
                .put("description", "Received from " + sender.getString("email")), "success");
        return success("Transfer complete").put("new_balance", sender.getString("balance"));
    }

    private JSONObject withdraw(Forms form) throws JSONException {
        JSONObject user = user(form.get("uid"));
        if (user == null) return error("User not found");
        if (!user.optString("password").equals(form.fields.getOrDefault("Password", ""))) return error("Incorrect password");
        String method = form.get("method"), account = form.get("account_no");
        if (method.isEmpty() || account.isEmpty()) return error("Method and account number are required");
        BigDecimal amount = money(form.get("amount"));
        if (amount == null || amount.compareTo(new BigDecimal("500")) < 0) return error("Minimum withdraw amount is 500");
        BigDecimal balance = money(user.getString("balance"));
        if (amount.compareTo(balance) > 0) return error("Insufficient balance");
        JSONObject meta = new JSONObject().put("gateway", method).put("account_no", account)
                .put("description", "Withdraw to " + method);
        if ("bank".equals(method)) {
            for (String key : new String[]{"account_holder_name", "bank_name", "branch_name", "routing"}) {
                if (form.get(key).isEmpty()) return error("Bank withdraws need " + key.replace('_', ' '));
                meta.put(key, form.get(key));
            }
        }
        user.put("balance", format(balance.subtract(amount)));
        record(user, "Withdraw", amount, meta, "pending");
        return success("Withdraw request submitted");
    }

    private JSONObject deposit(Forms form, byte[] proof) throws JSONException {
        JSONObject user = user(form.get("uid"));
        if (user == null) return error("User not found");
        for (String key : new String[]{"amount", "tx_ref", "type", "gateway", "PackageId"}) {
            if (form.get(key).isEmpty()) return error("Missing " + key);
        }
        JSONObject pack = null;
        JSONArray packages = seed.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            if (packages.getJSONObject(i).getString("id").equals(form.get("PackageId"))) pack = packages.getJSONObject(i);
        }
        if (pack == null) return error("Package not found");
        BigDecimal amount = money(form.get("amount"));
        if (amount == null || amount.signum() <= 0) return error("Enter a valid amount");
        String tx = form.get("tx_ref");
        for (JSONObject row : transactions) {
            JSONObject meta = metaOf(row);
            if (meta != null && tx.equalsIgnoreCase(meta.optString("tx_ref"))) return error("This transaction ID was already used");
        }
        JSONObject meta = new JSONObject().put("gateway", form.get("gateway")).put("tx_ref", tx)
                .put("package_id", pack.getString("id"))
                .put("description", "Deposit for " + pack.getString("name"));
        if (proof != null) {
            String name = "uploads/proof_" + nextId + ".jpg";
            uploads.put(name, proof);
            meta.put("proof_url", base + "files/" + name);
        }
        record(user, form.get("type"), amount, meta, "pending");
        return success("Deposit request submitted");
    }

    private static JSONObject metaOf(JSONObject row) {
        try {
            return new JSONObject(row.optString("meta"));
        } catch (JSONException notJson) {
            return null;
        }
    }

    // ---------------------------------------------------------------- user data

    private List<JSONObject> referredBy(JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        String code = user.optString("refer_code");
        for (JSONObject other : users) {
            if (!code.isEmpty() && other.optString("referrer_code").equalsIgnoreCase(code)) list.add(other);
        }
        return list;
    }

    /**
     * A user's field as the answers give it: an income figure is the sum of that user's successful
     * records of its type, and won_refers the number of users it referred directly.
     */
    private String field(JSONObject user, String key) {
        if ("won_refers".equals(key)) return String.valueOf(referredBy(user).size());
        String type = INCOME_TYPES.get(key);
        if (type == null) return user.optString(key);
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject row : transactions) {
            if (row.optString("user_id").equals(user.optString("uid")) && type.equals(row.optString("type"))
                    && "success".equals(row.optString("status"))) sum = sum.add(money(row.optString("amount")));
        }
        return format(sum);
    }

    private List<JSONObject> purchasesOf(JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : purchases) if (row.optString("user_id").equals(user.optString("uid"))) list.add(row);
        return list;
    }

    private long packageBalance(JSONObject user) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject row : purchasesOf(user)) {
            if ("success".equals(row.optString("status"))) sum = sum.add(money(row.optString("amount")));
        }
        return sum.longValue();
    }

    private JSONObject userData(Forms form) throws JSONException {
        JSONObject user = user(form.get("uid"));
        if (user == null) return error("User not found");
        JSONObject data = new JSONObject();
        for (String key : new String[]{"uid", "name", "email", "phone", "balance", "total_income", "affiliate_income",
                "generation_bonus", "refer_code", "image_url", "account_status", "degenations", "isVerifed",
                "ref_income", "salary"}) {
            data.put(key, field(user, key));
        }
        data.put("packege_balance", String.valueOf(packageBalance(user)));
        JSONArray banners = new JSONArray();
        JSONArray seedBanners = seed.getJSONArray("banners");
        for (int i = 0; i < seedBanners.length(); i++) {
            banners.put(new JSONObject().put("image_url", base + "files/" + seedBanners.getString(i)));
        }
        data.put("banners", banners);
        data.put("settings", new JSONObject().put("whatsAppNumber", seed.getJSONObject("settings").getString("whatsAppNumber")));
        JSONArray about = new JSONArray(seed.getJSONArray("about").toString());
        for (int i = 0; i < about.length(); i++) {
            about.getJSONObject(i).put("image", base + "files/" + about.getJSONObject(i).getString("image"));
        }
        data.put("about", about);
        data.put("pdf", new JSONObject().put("file_url", base + "files/" + seed.getString("pdf")));
        data.put("packege", seed.getJSONArray("packages"));
        data.put("mobaileBank", seed.getJSONArray("mobaileBank"));

        JSONObject referred = new JSONObject();
        List<JSONObject> generation = referredBy(user);
        for (int level = 1; level <= 7; level++) {
            JSONArray rows = new JSONArray();
            List<JSONObject> next = new ArrayList<>();
            for (JSONObject member : generation) {
                JSONObject row = new JSONObject();
                for (String key : new String[]{"uid", "name", "email", "phone", "image_url", "balance", "total_income",
                        "affiliate_income", "generation_bonus", "referrer_code", "refer_code", "account_status", "created_at"}) {
                    row.put(key, field(member, key));
                }
                row.put("id", member.optString("uid")).put("packege_balance", String.valueOf(packageBalance(member)));
                rows.put(row);
                next.addAll(referredBy(member));
            }
            referred.put("Generation" + level, rows);
            generation = next;
        }
        data.put("referred_users", referred);

        String today = LocalDate.now(DHAKA).toString();
        JSONArray logs = new JSONArray();
        for (JSONObject log : profitLogs) {
            if (log.optString("user_id").equals(user.getString("uid")) && log.optString("created_at").startsWith(today)) logs.put(log);
        }
        data.put("today_profit_logs", logs);
        JSONArray history = new JSONArray();
        for (JSONObject row : transactions) if (row.optString("user_id").equals(user.getString("uid"))) history.put(row);
        data.put("transactions", history);
        data.put("PurchessPackge", new JSONArray(purchasesOf(user)));
        return success("ok").put("data", data);
    }

    // ---------------------------------------------------------------- promotion

    private static final class Sum {
        BigDecimal amount = BigDecimal.ZERO;
        int count;

        void add(BigDecimal value) {
            amount = amount.add(value);
            count++;
        }

        JSONObject json() throws JSONException {
            return new JSONObject().put("purchase_amount", format(amount)).put("purchase_count", count);
        }
    }

    private JSONObject promotion(Forms form) throws JSONException {
        JSONObject user = user(form.get("uid"));
        if (user == null) return error("User not found");
        LocalDate start, end;
        try {
            if (!form.get("days").isEmpty()) {
                int days = Integer.parseInt(form.get("days"));
                if (days < 1 || days > 365000) return error("Days must be between 1 and 365000");
                end = LocalDate.now(DHAKA);
                start = end.minusDays(days - 1);
            } else if (!form.get("month").isEmpty()) {
                YearMonth month = YearMonth.parse(form.get("month"));
                start = month.atDay(1);
                end = month.atEndOfMonth();
            } else {
                start = LocalDate.parse(form.get("start_date"));
                end = LocalDate.parse(form.get("end_date"));
                if (start.isAfter(end)) return error("The start date must not be after the end date");
            }
        } catch (NumberFormatException | DateTimeParseException e) {
            return error("Invalid period");
        }

        Sum total = new Sum();
        Sum[] generations = new Sum[8];
        for (int i = 1; i <= 7; i++) generations[i] = new Sum();
        Map<String, Map<String, Sum>> daily = new TreeMap<>();
        Map<String, Sum> dailyTotals = new HashMap<>();
        JSONArray branches = new JSONArray();
        int active = 0;
        for (JSONObject head : referredBy(user)) {
            Sum self = new Sum(), downline = new Sum(), branchTotal = new Sum();
            List<JSONObject> level = List.of(head);
            for (int depth = 1; depth <= 7 && !level.isEmpty(); depth++) {
                List<JSONObject> next = new ArrayList<>();
                for (JSONObject member : level) {
                    for (JSONObject row : purchasesOf(member)) {
                        String day = row.optString("created_at").substring(0, 10);
                        LocalDate date = LocalDate.parse(day);
                        if (!"success".equals(row.optString("status")) || date.isBefore(start) || date.isAfter(end)) continue;
                        BigDecimal amount = money(row.optString("amount"));
                        (depth == 1 ? self : downline).add(amount);
                        branchTotal.add(amount);
                        generations[depth].add(amount);
                        total.add(amount);
                        daily.computeIfAbsent(day, d -> new LinkedHashMap<>())
                                .computeIfAbsent(head.getString("uid"), u -> new Sum()).add(amount);
                        dailyTotals.computeIfAbsent(day, d -> new Sum()).add(amount);
                    }
                    next.addAll(referredBy(member));
                }
                level = next;
            }
            boolean hasPurchase = branchTotal.count > 0;
            if (hasPurchase) active++;
            branches.put(new JSONObject().put("uid", head.getString("uid")).put("name", head.getString("name"))
                    .put("has_successful_purchase", hasPurchase).put("team_amount", format(branchTotal.amount))
                    .put("self", self.json()).put("downline", downline.json()).put("total", branchTotal.json()));
        }

        JSONObject generationJson = new JSONObject();
        for (int i = 1; i <= 7; i++) generationJson.put(String.valueOf(i), generations[i].json());
        JSONArray days = new JSONArray();
        for (Map.Entry<String, Map<String, Sum>> day : daily.entrySet()) {
            JSONArray dayBranches = new JSONArray();
            for (Map.Entry<String, Sum> branch : day.getValue().entrySet()) {
                dayBranches.put(new JSONObject().put("uid", branch.getKey()).put("name", user(branch.getKey()).getString("name"))
                        .put("purchase_amount", format(branch.getValue().amount)));
            }
            days.put(new JSONObject().put("date", day.getKey()).put("total", dailyTotals.get(day.getKey()).json())
                    .put("branches", dayBranches));
        }

        JSONObject settings = seed.getJSONObject("settings");
        BigDecimal required = new BigDecimal(settings.getString("promotion_required_amount"));
        int requiredBranches = settings.getInt("promotion_required_branches");
        boolean eligible = total.amount.compareTo(required) >= 0 && active >= requiredBranches;
        JSONObject answer = success("ok")
                .put("period", new JSONObject().put("start_date", start.toString()).put("end_date", end.toString()))
                .put("total", total.json()).put("generations", generationJson).put("branches", branches)
                .put("daily", days).put("active_branches", active).put("eligible", eligible);
        if (eligible) {
            answer.put("promotion_name", settings.getString("promotion_name"));
        } else {
            answer.put("required_amount", format(required))
                    .put("remaining_amount", format(required.subtract(total.amount).max(BigDecimal.ZERO)))
                    .put("remaining_branches", Math.max(0, requiredBranches - active));
        }
        return answer;
    }
}
