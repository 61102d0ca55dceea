// Stand-in for the vendor's web services, which cannot be had: the account and billing API
// (www.appvendor.example/api.aspx), the open-app and pay logs (www.kidsapp.example, www.shop.example),
// the course server (CzDownLoadManager.getServerRoot()): product.ini and book 2's hz_2_w.zip, zipped in
// memory at start from the course folder stubs/server/book2 (other books: 404), the user centre's right page
// (www.vendor.example/and_pv.aspx) and its banner picture (ipdl.vendor.example/android/), the update
// server's version.ini and the apk it names (update.example/android/, byte ranges answered with 206).
// One HTTP server on 127.0.0.1, started in-process by a test; start() points the JVM's http proxy at it,
// so the app's fixed URLs reach it unchanged. Accounts, sessions, stored values and received requests
// live in memory. It is a billing service: nothing is paid until a test's own call (markPaid,
// markOrderPaid) says so. stop() also puts the Xiaomi and Alipay stand-ins back to unpaid.
package stubs;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class VendorServer {
    public static final String BUY_KEY = "swkd2allbuy";
    public static final String GROUP_KEYS = "swkd1allbuy_g_swkd2allbuy_g_swkd3allbuy";
    public static final String BANNER = "hd_banner.png";
    public static final String BANNER_ADDRESS = "http://www.vendor.example/hd/swkd2.html";
    public static final String PRODUCT_INI = "# product.ini\n"
            + "productname|识字快点2全套课程\n"
            + "description|第2至7册全部课程，一次订购永久使用\n"
            + "price|30\n"
            + "remark|订购后可下载全部新课程\n"
            + "mipaycode|swkd2mi_allbuy\n"
            + "oldbuykey|swkd2buy1|swkd2buy2\n"
            + "newbuykey|" + BUY_KEY + "\n"
            + "swgroup_21|识字快点1至3册全套|68|" + GROUP_KEYS + "\n";

    // One request as received: host, path, method, query and form parameters, headers;
    // a handler may set the answer's status and headers (e.g. 206 and Content-Range).
    public static class Request {
        public String host, path, method;
        public Map<String, String> params = new LinkedHashMap<>();
        public Headers headers;
        public int status = 200;
        public Headers replyHeaders = new Headers();
    }

    // Answers one request; returns null for 404.
    public interface Handler {
        byte[] handle(Request request) throws IOException;
    }

    static class Account {
        String password;
        Map<String, String> values = new HashMap<>();
        Account(String password) { this.password = password; }
    }

    final HttpServer server;
    final Map<String, Handler> handlers = new HashMap<>();  // "host/path", or "host/folder/" for a whole folder
    final Map<String, Account> accounts = new HashMap<>();  // phone number -> account
    final Map<String, String> sessions = new HashMap<>();   // session -> phone number
    final Set<String> paidOrders = new HashSet<>();
    final List<Request> received = new ArrayList<>();
    String appHDAnswer = "1|" + BANNER;
    byte[] banner;
    String apkVersion = "2.0";  // the newest version on the update server
    public boolean ranges = true;  // false: the update server answers a byte range with the whole apk
    byte[] book2;

    VendorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        handlers.put("www.appvendor.example/api.aspx", this::api);
        handlers.put("www.kidsapp.example/api.aspx", this::log);
        handlers.put("www.shop.example/api.aspx", this::log);
        handlers.put("dl.appvendor.example/swkd_android/book2/product.ini", r -> utf8(PRODUCT_INI));
        handlers.put("www.vendor.example/and_pv.aspx", r -> utf8(appHDAnswer));
        handlers.put("ipdl.vendor.example/android/", r -> r.path.equals("/android/" + BANNER) ? banner : null);
        handlers.put("update.example/android/", this::update);
        handlers.put("dl.appvendor.example/swkd_android/book2/",
                r -> r.path.equals("/swkd_android/book2/hz_2_w.zip") ? book2 : null);
        banner = qrPng(BANNER_ADDRESS, 400);
        book2 = zip(new File("stubs/server/book2"));
    }

    public static VendorServer start() throws IOException {
        VendorServer s = new VendorServer();
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        MiCommplatform.setPayResult(-18003);
        PayTask.setResultStatus("6001");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // ---- calls for tests ----

    public synchronized void register(String phone, String password) {
        accounts.put(phone, new Account(password));
    }

    public synchronized boolean hasAccount(String phone) {
        return accounts.containsKey(phone);
    }

    public synchronized void markPaid(String phone) {
        markPaid(phone, BUY_KEY);
    }

    public synchronized void markPaid(String phone, String key) {
        accounts.get(phone).values.put(key, "1");
    }

    public synchronized void markOrderPaid(String outTradeNo) {
        paidOrders.add(outTradeNo);
    }

    public synchronized String value(String phone, String key) {
        return accounts.get(phone).values.get(key);
    }

    // What and_pv.aspx answers, e.g. "1|" + BANNER (banner) or "5|apps" (app list).
    public synchronized void answerAppHD(String answer) {
        appHDAnswer = answer;
    }

    // The version the update server's version.ini names for cn.cheerz.swkd2mi.
    public synchronized void publishApk(String version) {
        apkVersion = version;
    }

    public static String apkAddress(String version) {
        return "http://update.example/android/swkd2mi_" + version + ".apk";
    }

    // The apk of a version: a zip holding a manifest line that names the package and version, and code.
    public static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry manifest = new ZipEntry("AndroidManifest.xml"), code = new ZipEntry("classes.dex");
            manifest.setTime(0);  // the same bytes on every request
            code.setTime(0);
            zip.putNextEntry(manifest);
            zip.write(utf8("<manifest package=\"cn.cheerz.swkd2mi\" android:versionName=\"" + version + "\"/>\n"));
            byte[] dex = new byte[40000];
            new Random(version.hashCode()).nextBytes(dex);
            zip.putNextEntry(code);
            zip.write(dex);
        }
        return out.toByteArray();
    }

    public synchronized List<Request> received(String host) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if (r.host.equals(host)) list.add(r);
        }
        return list;
    }

    public synchronized void handle(String hostAndPath, Handler handler) {
        handlers.put(hostAndPath, handler);
    }

    // ---- the vendor's services ----

    byte[] api(Request r) {
        Map<String, String> p = r.params;
        String func = String.valueOf(p.get("func"));
        String phone = sessions.get(String.valueOf(p.get("se")));
        Account account = phone == null ? null : accounts.get(phone);
        switch (func) {
            case "1": {  // log in: ps is the password's md5
                Account a = accounts.get(p.get("un"));
                if (a == null) return rst(4, "error: no such account");
                if (!md5(a.password).equals(p.get("ps"))) return rst(2, "error: wrong password");
                return rst(0, "session: " + newSession(p.get("un")));
            }
            case "3": {  // register: ps is the password itself
                String un = p.get("un");
                if (un == null || un.isEmpty() || p.get("ps") == null) return rst(3, "error: missing");
                if (accounts.containsKey(un)) return rst(5, "error: registered");
                accounts.put(un, new Account(p.get("ps")));
                return rst(0, "session: " + newSession(un));
            }
            case "32": {  // delete the account
                Account a = accounts.get(p.get("un"));
                if (a == null || !md5(a.password).equals(p.get("ps"))) return utf8("fail");
                accounts.remove(p.get("un"));
                sessions.values().removeIf(v -> v.equals(p.get("un")));
                return utf8("success");
            }
            case "13": {  // sign an order
                String st = p.get("st");
                if (st == null || st.isEmpty()) return rst(1, "error: no order");
                return rst(0, "sign: " + Base64.getEncoder().encodeToString(sha256("vendor-key_" + st)));
            }
        }
        if (account == null) {
            return func.equals("30") ? utf8("-1|session invalid") : rst(3, "error: session invalid");
        }
        switch (func) {
            case "17":
                return rst(0, "user: " + phone);
            case "5": {
                String v = account.values.get(p.get("vn"));
                return rst(0, "value: " + (v == null ? "" : v));
            }
            case "6":
                if (p.get("vn") == null || p.get("vv") == null) return rst(1, "error: missing");
                account.values.put(p.get("vn"), p.get("vv"));
                return rst(0, "value: " + p.get("vv"));
            case "14":
                return rst(0, "done: " + (paidOrders.contains(p.get("od")) ? 1 : 0));
            case "30":
                for (String key : GROUP_KEYS.split("_g_")) {
                    if (!"1".equals(account.values.get(key))) return utf8("-1|no group record");
                }
                return utf8("0|group bought");
        }
        return rst(9, "error: unknown func");
    }

    byte[] log(Request r) {
        String func = String.valueOf(r.params.get("func"));
        return func.equals("31") || func.equals("7001") ? utf8("success") : utf8("fail");
    }

    byte[] update(Request r) throws IOException {
        if (r.path.equals("/android/version.ini")) {
            return utf8("# package|version|apk address\ncn.cheerz.swkd2mi|" + apkVersion + "|" + apkAddress(apkVersion) + "\n");
        }
        if (!r.path.equals(URI.create(apkAddress(apkVersion)).getPath())) return null;
        byte[] apk = apk(apkVersion);
        String range = r.headers.getFirst("Range");  // "bytes=from-to", to inclusive and may pass the end
        if (range == null || !ranges) return apk;
        String[] fromTo = range.substring("bytes=".length()).split("-", -1);
        int from = Integer.parseInt(fromTo[0]);
        int to = fromTo[1].isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(fromTo[1]), apk.length - 1);
        if (from > to) {
            r.status = 416;
            r.replyHeaders.add("Content-Range", "bytes */" + apk.length);
            return new byte[0];
        }
        r.status = 206;
        r.replyHeaders.add("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        return Arrays.copyOfRange(apk, from, to + 1);
    }

    // ---- plumbing ----

    void serve(HttpExchange ex) throws IOException {
        Request r = new Request();
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        r.host = host.replaceAll(":\\d+$", "");
        r.path = uri.getPath();
        r.method = ex.getRequestMethod();
        r.headers = ex.getRequestHeaders();
        parse(uri.getRawQuery(), r.params);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.params);
        byte[] body;
        synchronized (this) {
            received.add(r);
            Handler h = handlers.get(r.host + r.path);
            if (h == null) h = handlers.get(r.host + r.path.substring(0, r.path.lastIndexOf('/') + 1));
            body = h == null ? null : h.handle(r);
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().putAll(r.replyHeaders);
            ex.sendResponseHeaders(r.status, body.length == 0 ? -1 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    String newSession(String phone) {
        String se = UUID.randomUUID().toString().replace("-", "");
        sessions.put(se, phone);
        return se;
    }

    static byte[] rst(int code, String line) {
        return utf8("rst: " + code + "\n" + line);
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(utf8(s));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // As the app's CzHttpNetworkUtils.md5 does it: each char cut to one byte.
    static String md5(String s) {
        try {
            byte[] bytes = new byte[s.length()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) s.charAt(i);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // The folder's files as the entries of one zip, at its top level.
    static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File f : folder.listFiles()) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    static byte[] qrPng(String text, int size) throws IOException {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
    }
}
