/*
 * Serves an in-memory imitation of the account API on the loopback address with the JDK HTTP
 * server: the last path segment of each request picks a handler, multipart form fields are read
 * into a map in which missing fields read as empty strings, and every reply is wrapped as data,
 * holding a code and a data object, always with HTTP status 200. Users are keyed by username, SMS
 * codes are six random digits kept per mobile and per uid, and the synchronized answer method
 * serialises all handlers over the shared maps and uid counter. A code for a phone number is
 * printed to standard output and kept for lastCode; an operation type 6 request returns its code
 * in the reply instead.
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for the app's account service (a sign-in service is not rebuilt). Users and SMS
 * codes live in memory; it answers the endpoints of com.nordaro.utils.URLs, reading the multipart
 * form fields that NetEngine._post sends, and every answer is {"data": {"code": ..., "data": {...}}}.
 * An SMS code it "sends" is printed to its output. It serves 127.0.0.1 only.
 */
public class AccountServer {
    private static final Pattern MOBILE = Pattern.compile("^0?1[3-9][0-9]{9}$");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private static class User {
        String uid;
        String username;
        String mobile = "";
        String password = "";
        String usersource;
    }

    private final Map<String, User> usersByName = new ConcurrentHashMap<String, User>();
    private final Map<String, String> codesByMobile = new ConcurrentHashMap<String, String>();
    private final Map<String, String> codesByUid = new ConcurrentHashMap<String, String>();
    private final Set<String> translators = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1000;
    private HttpServer server;

    /** Starts on the given port of 127.0.0.1 (0 takes a free one) and returns the API's base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api30/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a phone number with a password, as a registration with its SMS code does; returns the uid. */
    public synchronized String addUser(String mobile, String password) {
        User user = newUser(mobile, "0");
        user.mobile = mobile;
        user.password = password;
        return user.uid;
    }

    /** Makes the user with this username, now or once registered, a translator. */
    public void addTranslator(String username) {
        translators.add(username);
    }

    /** The last SMS code sent to the phone, or null. */
    public String lastCode(String mobile) {
        return codesByMobile.get(mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        try {
            Map<String, String> form = parseForm(exchange);
            body = new JSONObject().put("data", answer(action, form)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String action, Map<String, String> form) throws JSONException {
        switch (action) {
            case "ucregistermember.action":
                return register(form);
            case "ucloginmember.action":
                return login(form);
            case "ucgetuserinfo.action":
                return userInfo(form);
            case "ucoperationcode.action":
                return sendCode(form);
            case "ucactivemember.action":
                return checkCode(form);
            case "ucupdatepassword.action":
                return updatePassword(form);
            case "ucgetbasicinfo.action":
                return basicInfo(form);
            case "getTranslatorByUserId.action":
                return translator(form);
            default:
                return reply("-1", new JSONObject());
        }
    }

    private JSONObject translator(Map<String, String> form) throws JSONException {
        User user = findByUid(value(form, "userid"));
        JSONArray result = new JSONArray();
        if (user != null && translators.contains(user.username)) {
            result.put(new JSONObject().put("userId", user.uid).put("userName", user.username));
        }
        return reply("1", new JSONObject()).put("result", result);
    }

    private JSONObject register(Map<String, String> form) throws JSONException {
        String usersource = value(form, "usersource");
        String thirduid = value(form, "thirduid");
        if (("3".equals(usersource) || "6".equals(usersource) || "7".equals(usersource)) && !thirduid.isEmpty()) {
            User user = usersByName.get(value(form, "username"));
            String code = "3";
            if (user == null) {
                user = newUser(value(form, "username"), usersource);
                code = "1";
            }
            return reply(code, new JSONObject().put("uid", user.uid));
        }
        String mobile = value(form, "mobilephone");
        if (findByMobile(mobile) != null) {
            return reply("-7", new JSONObject());
        }
        String sent = codesByMobile.get(mobile);
        if (sent == null || !sent.equals(value(form, "operationcode"))) {
            return reply("-14", new JSONObject());
        }
        codesByMobile.remove(mobile);
        User user = newUser(mobile, usersource);
        user.mobile = mobile;
        user.password = value(form, "password");
        return reply("1", new JSONObject().put("uid", user.uid));
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        User user = usersByName.get(value(form, "username"));
        if (user == null) {
            user = findByMobile(value(form, "username"));
        }
        if (user == null || user.password.isEmpty() || !user.password.equals(value(form, "password"))) {
            return reply("-2", new JSONObject());
        }
        return reply("1", new JSONObject().put("uid", user.uid).put("username", user.username)
                .put("nickName", user.username).put("mobilephone", user.mobile).put("email", "")
                .put("usersource", user.usersource));
    }

    private JSONObject userInfo(Map<String, String> form) throws JSONException {
        User user = findByMobile(value(form, "username"));
        return user == null ? reply("0", new JSONObject()) : reply("1", new JSONObject().put("uid", user.uid));
    }

    private JSONObject sendCode(Map<String, String> form) throws JSONException {
        String type = value(form, "operationtype");
        if ("6".equals(type)) {
            User user = findByUid(value(form, "uid"));
            if (user == null) {
                return reply("-7", new JSONObject());
            }
            String code = newCode();
            codesByUid.put(user.uid, code);
            return reply("1", new JSONObject().put("operationcode", code));
        }
        String mobile = value(form, "userinfo");
        if (!MOBILE.matcher(mobile).matches()) {
            return reply("-18", new JSONObject());
        }
        String code = newCode();
        codesByMobile.put(mobile, code);
        User user = findByMobile(mobile);
        if (user != null) {
            codesByUid.put(user.uid, code);
        }
        System.out.println("SMS code for " + mobile + ": " + code);
        return reply("1", new JSONObject());
    }

    private JSONObject checkCode(Map<String, String> form) throws JSONException {
        String sent = codesByUid.get(value(form, "uid"));
        return reply(sent != null && sent.equals(value(form, "userinfo")) ? "1" : "-14", new JSONObject());
    }

    private JSONObject updatePassword(Map<String, String> form) throws JSONException {
        User user = findByUid(value(form, "uid"));
        String sent = user == null ? null : codesByUid.get(user.uid);
        if (sent == null || !sent.equals(value(form, "oldpw"))) {
            return reply("-1", new JSONObject());
        }
        String newPassword = value(form, "newpw");
        if (newPassword.equals(user.password)) {
            return reply("-20", new JSONObject());
        }
        codesByUid.remove(user.uid);
        user.password = newPassword;
        return reply("1", new JSONObject());
    }

    private JSONObject basicInfo(Map<String, String> form) throws JSONException {
        User user = findByUid(value(form, "uid"));
        if (user == null) {
            return reply("0", new JSONObject());
        }
        return reply("1", new JSONObject()).put("userName", user.username).put("nickName", user.username)
                .put("mobilePhone", user.mobile).put("sex", "").put("url", "").put("CN_CITY", "").put("cnCityNameCN", "");
    }

    private User newUser(String username, String usersource) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.username = username;
        user.usersource = usersource;
        usersByName.put(username, user);
        return user;
    }

    private User findByMobile(String mobile) {
        for (User user : usersByName.values()) {
            if (!mobile.isEmpty() && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    private User findByUid(String uid) {
        for (User user : usersByName.values()) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static JSONObject reply(String code, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("data", data);
    }

    private static String value(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    /** Reads the fields of a multipart/form-data body. */
    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return form;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            Matcher name = PART_NAME.matcher(part.substring(0, split));
            if (name.find()) {
                String value = part.substring(split + 4);
                form.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
