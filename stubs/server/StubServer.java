/*
 * STAND-IN for the company's PHP server, which can't be had here. One small HTTP server that
 * answers every path that the app calls from the rows of data.txt beside it, computing each
 * answer from the request. The app's host names all reach it through the JVM's proxy setting
 * (http.proxyHost / http.proxyPort), so it serves by path alone. Replies are the JSON object
 * URL-encoded, as the app URL-decodes what it reads. Pictures that picsave.php receives are kept
 * under FILES/pictures; the update file is served from FILES/apk, and made there when missing.
 * The tests start it (src/test/java/com/briveza/chainpop/AppTest.java); it uses org.json from
 * their class path.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    private final List<String[]> rows = new ArrayList<>();
    private final Path files;
    private HttpServer http;

    public StubServer(Path data, Path files) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        this.files = files;
        Files.createDirectories(files.resolve("pictures"));
        Path apk = files.resolve("apk").resolve("picsave.apk");
        if (!Files.exists(apk)) {
            Files.createDirectories(apk.getParent());
            String newest = "0";
            for (String[] v : rows) if (v[0].equals("vendor") && compareVersions(v[3], newest) > 0) newest = v[3];
            Files.write(apk, ("chainpop update package, version " + newest + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public Path files() {
        return files;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/apk/")) {
            Path file = files.resolve("apk").resolve(path.substring(5));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        // /{service}/{vendor}/{page}.php
        String[] parts = path.split("/");
        String reply;
        try {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String vendor = parts.length > 3 ? parts[2] : "";
            reply = answer(parts[parts.length - 1], vendor, request).toString();
        } catch (Exception e) {
            reply = "{\"ret_code\":\"9999\",\"ret_msg\":" + JSONObject.quote("요청을 처리할 수 없습니다: " + e) + "}";
        }
        send(exchange, 200, URLEncoder.encode(reply, "UTF-8").getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject answer(String page, String vendor, JSONObject request) throws Exception {
        switch (page) {
            case "app_version.php": return appVersion(request);
            case "login.php": return login(vendor, request);
            case "chulgolist.php": return chulgoList(vendor, request);
            case "sa1230ar.php": return ledger(vendor, request);
            case "notice.php": return list(vendor, "notice", "ret_notice", 2);
            case "salefind.php": return list(vendor, "sale", "ret_code", 2, "ret_name", 3);
            case "custfind.php": return custFind(vendor, request);
            case "picsave.php": return picSave(vendor, request);
            default: return result("9999", "없는 페이지입니다: " + page);
        }
    }

    // user_id is the vendor code, user_pw the app's version
    private JSONObject appVersion(JSONObject request) throws JSONException {
        String[] vendor = find("vendor", request.optString("user_id"));
        if (vendor == null) return result("9001", "등록되지 않은 인증코드입니다.");
        if (compareVersions(vendor[3], request.optString("user_pw")) > 0) {
            return result("UpdateVersion", "새 버전이 있습니다.").put("ret_version", vendor[3]);
        }
        return result("LastVersion", "최신 버전입니다.").put("ret_jasa", vendor[2]);
    }

    private JSONObject login(String vendorCode, JSONObject request) throws JSONException {
        String[] vendor = find("vendor", vendorCode);
        if (vendor == null) return result("9001", "등록되지 않은 인증코드입니다.");
        if (request.optString("user_phone").isEmpty()) {
            return result("permission", "단말기 정보를 읽을 수 없습니다. 권한을 허용하십시오.");
        }
        String[] user = find("user", vendorCode, request.optString("user_id"));
        if (user == null || !user[3].equals(request.optString("user_pw"))) {
            return result("9002", "아이디 또는 비밀번호가 맞지 않습니다.");
        }
        int notices = select("notice", vendorCode).size();
        return result("0000", "").put("ret_name", user[4]).put("ret_jasa", vendor[2]).put("ret_admin", user[5])
                .put("ret_area", user[6]).put("ret_areaname", user[7])
                .put("ret_notice", String.valueOf(notices)).put("ret_closed", vendor[4]);
    }

    // the day's shipments, of one area when it is given, of customers whose name holds ds2_cname
    private JSONObject chulgoList(String vendor, JSONObject request) throws JSONException {
        if (find("vendor", vendor) == null) return result("9001", "등록되지 않은 인증코드입니다.");
        String area = request.optString("ds2_area");
        String name = request.optString("ds2_cname");
        JSONArray list = new JSONArray();
        for (String[] ship : select("ship", vendor)) {
            String[] cust = find("cust", vendor, ship[3]);
            if (!ship[2].equals(request.optString("ds2_date")) || cust == null) continue;
            if (!area.isEmpty() && !cust[5].equals(area) || !cust[3].contains(name)) continue;
            list.put(new JSONObject().put("ct_code", cust[2]).put("ct_name", cust[3]).put("ret_jpno", ship[4])
                    .put("ret_jpno1", ship[5]).put("ret_amt", amount(Long.parseLong(ship[6]))).put("ret_send", ship[7]));
        }
        if (list.length() == 0) return result("NoData", "자료가 없습니다.");
        return result("0000", "").put("ret_rows", String.valueOf(list.length())).put("ret_list", list);
    }

    // the balance carried into ds2_date1, the rows up to ds2_date2 with their running balance, the totals
    private JSONObject ledger(String vendor, JSONObject request) throws JSONException {
        String[] cust = find("cust", vendor, request.optString("ds2_cust"));
        if (cust == null) return result("9003", "거래처가 없습니다.");
        String from = request.optString("ds2_date1");
        String to = request.optString("ds2_date2");
        long balance = 0, sales = 0, paid = 0;
        JSONArray list = new JSONArray();
        for (String[] row : select("ledger", vendor)) {
            if (!row[2].equals(cust[2]) || row[3].compareTo(to) > 0) continue;
            long amount = Long.parseLong(row[4]), payment = Long.parseLong(row[5]);
            if (row[3].compareTo(from) < 0) {
                balance += amount - payment;
                continue;
            }
            if (list.length() == 0) list.put(ledgerRow("전기이월", 0, 0, balance));
            balance += amount - payment;
            sales += amount;
            paid += payment;
            list.put(ledgerRow(row[3], amount, payment, balance));
        }
        if (list.length() == 0) return result("NoData", "자료가 없습니다.");
        list.put(ledgerRow("합계", sales, paid, balance));
        return result("0000", "").put("ret_name", cust[3]).put("ret_list", list);
    }

    private JSONObject custFind(String vendor, JSONObject request) throws JSONException {
        String name = request.optString("ds2_cname");
        if (name.isEmpty()) return result("9004", "거래처명을 입력하십시오.");
        JSONArray list = new JSONArray();
        for (String[] cust : select("cust", vendor)) {
            if (cust[3].contains(name)) {
                list.put(new JSONObject().put("ret_code", cust[2]).put("ret_name", cust[3]).put("ret_basho", cust[4]));
            }
        }
        if (list.length() == 0) return result("NoData", "'" + name + "' 거래처가 없습니다.");
        return result("0000", "").put("ret_list", list);
    }

    // stores the statement photo and marks the shipment sent
    private JSONObject picSave(String vendorCode, JSONObject request) throws IOException, JSONException {
        String[] vendor = find("vendor", vendorCode);
        if (vendor == null) return result("9001", "등록되지 않은 인증코드입니다.");
        if (vendor[4].equals("closed")) return result("9005", "사진전송이 마감되었습니다.");
        String jpno = request.optString("ds2_jpno");
        String[] ship = null;
        for (String[] row : select("ship", vendorCode)) {
            if (row[2].equals(request.optString("ds2_date")) && row[3].equals(request.optString("ds2_cust"))
                    && row[4].equals(jpno)) ship = row;
        }
        if (ship == null) return result("9006", "전표를 찾을 수 없습니다.");
        byte[] picture = Base64.getDecoder().decode(request.optString("ds2_image"));
        if (picture.length == 0) return result("9007", "사진이 없습니다.");
        Files.write(picture(vendorCode, jpno), picture);
        ship[7] = "전송완료";
        return result("0000", "전송되었습니다.");
    }

    public Path picture(String vendor, String jpno) {
        return files.resolve("pictures").resolve(vendor + "_" + jpno + ".jpg");
    }

    private JSONObject list(String vendor, String kind, Object... columns) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] row : select(kind, vendor)) {
            JSONObject item = new JSONObject();
            for (int i = 0; i < columns.length; i += 2) item.put((String) columns[i], row[(Integer) columns[i + 1]]);
            list.put(item);
        }
        return result("0000", "").put("ret_list", list);
    }

    private static JSONObject ledgerRow(String date, long amount, long paid, long balance) throws JSONException {
        return new JSONObject().put("order_date", date).put("tot_amt", amount(amount))
                .put("tot_i_amt", amount(paid)).put("tot_jan", amount(balance));
    }

    private List<String[]> select(String kind, String vendor) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows) if (row[0].equals(kind) && row[1].equals(vendor)) found.add(row);
        return found;
    }

    // the row of this kind whose first fields are the keys
    private String[] find(String kind, String... keys) {
        for (String[] row : rows) {
            boolean match = row[0].equals(kind);
            for (int i = 0; match && i < keys.length; i++) match = row[i + 1].equals(keys[i]);
            if (match) return row;
        }
        return null;
    }

    private static JSONObject result(String code, String msg) throws JSONException {
        return new JSONObject().put("ret_code", code).put("ret_msg", msg);
    }

    private static String amount(long value) {
        return String.format("%,d", value);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
