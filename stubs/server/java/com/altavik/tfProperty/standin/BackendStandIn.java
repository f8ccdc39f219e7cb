// Stand-in for the app's property-service servers: one local HTTPS server answering for all their host names, state in memory.
package com.altavik.tfProperty.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {
    private static final String HREF = "https://app.example/download/TFProperty.apk";
    private static BackendStandIn instance;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final File dataDir = new File(System.getProperty("standin.data", "stubs/server/data"));
    private HttpsServer server;

    // 状态
    private List<Map<String, String>> communities;
    private Map<String, List<Repair>> repairs;          // community id -> repairs
    private Map<String, byte[]> images;                 // picid -> bytes
    private final Map<String, User> users = new HashMap<>();   // mobile -> user
    private final Map<String, User> tokens = new HashMap<>();  // access token -> user
    private final Map<String, String> codes = new HashMap<>();     // mobile -> unused code
    private final Map<String, String> lastCodes = new HashMap<>(); // mobile -> last code made
    private int edition;
    private String mustUpdate;
    private String description;
    private byte[] apk;
    private int nextRepairId;
    private int nextPicId;

    static class Pic {
        String picid;

        Pic(String picid) {
            this.picid = picid;
        }
    }

    static class Repair {
        String id, pro_name, pro_sex, house_number, remark, create_time, status;
        List<Pic> pictures = new ArrayList<>();
        List<Pic> repair_img = new ArrayList<>();
    }

    static class User {
        String userId, tel, userName, hwToken;
    }

    private static class Answer {
        int status = 200;
        String type;
        byte[] body;
        Integer code;
    }

    private BackendStandIn() {
        reset();
    }

    public static synchronized BackendStandIn get() {
        if (instance == null) {
            instance = new BackendStandIn();
        }
        if (instance.server == null) {
            instance.start();
        }
        return instance;
    }

    public synchronized void reset() {
        try {
            communities = gson.fromJson(read("communities.json"), new TypeToken<List<Map<String, String>>>() {}.getType());
            repairs = gson.fromJson(read("repairs.json"), new TypeToken<LinkedHashMap<String, List<Repair>>>() {}.getType());
            images = new HashMap<>();
            File[] files = new File(dataDir, "images").listFiles();
            for (File f : files == null ? new File[0] : files) {
                String name = f.getName();
                images.put(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name, Files.readAllBytes(f.toPath()));
            }
            nextRepairId = 1;
            for (List<Repair> list : repairs.values()) {
                for (Repair r : list) {
                    nextRepairId = Math.max(nextRepairId, Integer.parseInt(r.id) + 1);
                    if (r.pictures == null) r.pictures = new ArrayList<>();
                    if (r.repair_img == null) r.repair_img = new ArrayList<>();
                }
            }
            nextPicId = 5001;
            Map<?, ?> release = gson.fromJson(read("release.json"), Map.class);
            edition = ((Number) release.get("edition")).intValue();
            mustUpdate = String.valueOf(release.get("must_update"));
            description = String.valueOf(release.get("description"));
            File apkFile = new File(dataDir, "TFProperty.apk");
            apk = apkFile.isFile() ? Files.readAllBytes(apkFile.toPath()) : null;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed data not readable in " + dataDir, e);
        }
        users.clear();
        tokens.clear();
        codes.clear();
        lastCodes.clear();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    public synchronized void setRelease(int edition, String mustUpdate, String description) {
        this.edition = edition;
        this.mustUpdate = mustUpdate;
        this.description = description;
    }

    public synchronized void setApk(byte[] apk) {
        this.apk = apk;
    }

    public synchronized String hwToken(String mobile) {
        User user = users.get(mobile);
        return user == null ? null : user.hwToken;
    }

    private void start() {
        try {
            char[] password = System.getProperty("test.tls.password", "").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("test.tls.keystore"))) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", this::exchange);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in could not start", e);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        Answer a;
        try {
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), fields);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, fields, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), fields);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            a = handle(host, path, fields, files, bearer);
        } catch (Exception e) {
            e.printStackTrace();
            a = status(500);
        }
        System.out.println(ex.getRequestMethod() + " " + host + " " + path + " " + a.status
                + (a.code != null ? " code=" + a.code : ""));
        if (a.type != null) {
            ex.getResponseHeaders().set("Content-Type", a.type);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(a.status, head ? -1 : a.body.length == 0 ? -1 : a.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(a.body);
        }
    }

    private synchronized Answer handle(String host, String path, Map<String, String> f, Map<String, byte[]> files, String bearer)
            throws IOException {
        User user = bearer == null ? null : tokens.get(bearer);
        switch (host + path) {
            case "app.example/update/updateapp": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("edition", String.valueOf(edition));
                d.put("must_update", mustUpdate);
                d.put("description", description);
                d.put("href", HREF);
                return json(200, "成功", d);
            }
            case "app.example/download/TFProperty.apk":
                return apk == null ? status(404) : bytes(apk, "application/vnd.android.package-archive");
            case "estate-api.example/sendmsg": {
                String mobile = f.get("mobile");
                if (mobile == null || !mobile.matches("\\d{11}")) {
                    return json(1001, "请输入正确的11位手机号码", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                lastCodes.put(mobile, code);
                System.out.println("SMS " + mobile + " " + code);
                return json(200, "验证码已发送", null);
            }
            case "estate-api.example/login": {
                String mobile = f.get("mobile");
                String code = f.get("msgcode");
                if (mobile == null || code == null || code.isEmpty() || !code.equals(codes.get(mobile))) {
                    return json(1002, "验证码错误", null);
                }
                codes.remove(mobile);
                User u = users.get(mobile);
                if (u == null) {
                    u = new User();
                    u.userId = "u" + (users.size() + 1);
                    u.tel = mobile;
                    u.userName = "用户" + mobile.substring(mobile.length() - 4);
                    users.put(mobile, u);
                }
                String token = randomHex();
                tokens.put(token, u);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("accessToken", token);
                d.put("tokenType", "Bearer");
                d.put("refreshToken", randomHex());
                d.put("expiresIn", 7200);
                return json(200, "登录成功", d);
            }
            case "estate-api.example/v_11/my/info": {
                if (user == null) return loggedOut();
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("userId", user.userId);
                d.put("tel", user.tel);
                d.put("userName", user.userName);
                return json(200, "成功", d);
            }
            case "api.example/v_11/app/unsettoken":
                if (user == null) return loggedOut();
                tokens.remove(bearer);
                return json(200, "已退出登录", null);
            case "proprietor.village-service.example/community":
                return json(200, "成功", communities);
            case "proprietor.example/v_11/list/service": {
                if (user == null) return loggedOut();
                List<Repair> list = new ArrayList<>(repairs.getOrDefault(f.get("community_id"), Collections.<Repair>emptyList()));
                list.sort((x, y) -> {
                    int c = Long.compare(Long.parseLong(y.create_time), Long.parseLong(x.create_time));
                    return c != 0 ? c : Integer.compare(Integer.parseInt(y.id), Integer.parseInt(x.id));
                });
                int page;
                try {
                    page = Math.max(1, Integer.parseInt(f.get("page_number").trim()));
                } catch (RuntimeException e) {
                    page = 1;
                }
                int from = Math.min(list.size(), (page - 1) * 20);
                return json(200, "成功", list.subList(from, Math.min(list.size(), from + 20)));
            }
            case "proprietor.example/v_11/put/service": {
                if (user == null) user = tokens.get(f.get("access_token"));
                if (user == null) return loggedOut();
                String remark = f.get("remark");
                if (remark == null || remark.trim().isEmpty()) {
                    return json(1004, "请填写报修内容", null);
                }
                List<Repair> list = null;
                for (Map<String, String> c : communities) {
                    if (c.get("id").equals(f.get("community_id"))) {
                        list = repairs.computeIfAbsent(c.get("id"), k -> new ArrayList<>());
                    }
                }
                if (list == null) {
                    return json(1005, "小区不存在", null);
                }
                Repair r = new Repair();
                r.id = String.valueOf(nextRepairId++);
                r.pro_name = f.getOrDefault("pro_name", "");
                r.pro_sex = f.getOrDefault("pro_sex", "");
                r.house_number = f.getOrDefault("house_number", "");
                r.remark = remark;
                r.create_time = String.valueOf(System.currentTimeMillis() / 1000);
                r.status = "待受理";
                for (byte[] img : files.values()) {
                    String picid = "p" + nextPicId++;
                    images.put(picid, img);
                    r.pictures.add(new Pic(picid));
                }
                list.add(r);
                return json(200, "提交成功", Collections.singletonMap("id", r.id));
            }
            case "proprietor.example/v_11/file/img": {
                String token = f.get("access_token");
                if (token == null || !tokens.containsKey(token)) return status(403);
                byte[] img = images.get(f.get("picid"));
                if (img == null) return status(404);
                boolean png = img.length > 4 && (img[0] & 0xff) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
                return bytes(img, png ? "image/png" : "image/jpeg");
            }
            case "property-service.example/v_11/app/hwtoken":
                if (user == null) return loggedOut();
                user.hwToken = f.get("hw_device_token");
                return json(200, "成功", null);
            case "rules-test.example/download/rule.php": {
                File rule = new File(dataDir, "rule.html");
                return rule.isFile() ? bytes(Files.readAllBytes(rule.toPath()), "text/html; charset=utf-8") : status(404);
            }
            default:
                return status(404);
        }
    }

    private Answer json(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        Answer a = bytes(gson.toJson(m).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        a.code = code;
        return a;
    }

    private Answer loggedOut() {
        return json(1003, "登录已失效，请重新登录", null);
    }

    private static Answer bytes(byte[] body, String type) {
        Answer a = new Answer();
        a.body = body;
        a.type = type;
        return a;
    }

    private static Answer status(int status) {
        Answer a = bytes(new byte[0], null);
        a.status = status;
        return a;
    }

    private String randomHex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!k.isEmpty()) into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // multipart/form-data: 文本字段进 fields，带 filename 的部分都当作图片
    private static void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = type.replaceFirst("(?i).*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4; // drop CRLF before the delimiter
            byte[] content = new byte[end - headEnd - 4];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename != null && !filename.isEmpty()) {
                files.put(name + "#" + files.size(), content);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
