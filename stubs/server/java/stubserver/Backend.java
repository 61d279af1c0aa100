/*
 * The stand-in backend's state and dispatch: getData(userName, password, cmd, reqData) runs the
 * command registered under cmd against the state, which starts as the files under data/seed. Each area of the app
 * registers its commands in its own class (AppCommands, ...).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class Backend {

    /** One call of a command: who made it and what it sent. */
    public static final class Call {
        public final JsonObject user;
        public final String loginName;
        public final String password;
        public final JsonObject data;

        /** A call made inside another (an inner command, a nested record) by the same driver. */
        Call(JsonObject user, String loginName, JsonObject data) {
            this(user, loginName, "", data);
        }

        Call(JsonObject user, String loginName, String password, JsonObject data) {
            this.user = user;
            this.loginName = loginName;
            this.password = password;
            this.data = data;
        }

        public String str(String key) {
            JsonElement e = data.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    public interface Command {
        JsonObject run(Call call);
    }

    private final JsonObject state;
    /** host:port the server answers on, for the absolute addresses its replies carry. */
    String host = "127.0.0.1:" + StubServer.PORT;
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    private final Map<String, Function<String, byte[]>> pages = new HashMap<>();
    private final Map<String, Function<JsonObject, JsonObject>> posts = new HashMap<>();

    public Backend(JsonObject state) {
        this.state = state;
        new AppCommands(this);
        new AccountCommands(this);
        new UserCenterCommands(this);
        new TrainingCommands(this);
        new RegistrationCommands(this);
        new FaceCommands(this);
        new TrackCommands(this);
        new DamageCommands(this);
        new ReimbursementCommands(this);
        new CapacityCommands(this);
        new GrabCommands(this);
        new TaskScreenCommands(this);
        new TaskCommands(this);
        new HistoryCommands(this);
    }

    /**
     * A backend whose state is every seed/*.json merged in name order: each file adds its keys,
     * and arrays under a key that several files have are joined.
     */
    public static Backend seeded() throws IOException {
        JsonObject state = new JsonObject();
        try {
            File[] parts = new File(Backend.class.getResource("/seed").toURI()).listFiles();
            Arrays.sort(parts);
            for (File part : parts) {
                try (Reader in = new InputStreamReader(new FileInputStream(part), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonArray() && state.has(e.getKey())) {
                            state.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                        } else {
                            state.add(e.getKey(), e.getValue());
                        }
                    }
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return new Backend(state);
    }

    /** The stored state, for reading and for setting up a case. */
    public JsonObject state() {
        return state;
    }

    /** A list of the stored state, made empty when the state holds none yet. */
    JsonArray array(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** Registers a command; one that needs a login is refused for an unknown name or a wrong password. */
    void on(String cmd, boolean login, Command command) {
        commands.put(cmd, command);
        needsLogin.put(cmd, login);
    }

    /** The inner commands of requestAXCY, by name. */
    private final Map<String, Command> axcyCommands = new HashMap<>();

    /**
     * Registers an inner command of requestAXCY, which the app sends as {"dataParameter": "<json>"}
     * naming it either as Command (with Data) or as command (with data). The inner command gets
     * that Data/data object as call.data and answers the resData object (Code, Desc, ...); each of
     * its top-level keys goes out in both spellings (Code and code, ...), since the screens read
     * either.
     */
    void axcy(String inner, Command command) {
        axcyCommands.put(inner, command);
        on("requestAXCY", true, this::requestAxcy);
    }

    private JsonObject requestAxcy(Call call) {
        JsonObject parameter = JsonParser.parseString(call.str("dataParameter")).getAsJsonObject();
        JsonElement name = parameter.has("Command") ? parameter.get("Command") : parameter.get("command");
        JsonElement data = parameter.has("Data") ? parameter.get("Data") : parameter.get("data");
        Command command = name == null ? null : axcyCommands.get(name.getAsString());
        if (command == null) {
            return fail("未知的请求:requestAXCY " + (name == null ? "" : name.getAsString()));
        }
        if (data != null && data.isJsonPrimitive()) {
            data = JsonParser.parseString(data.getAsString());
        }
        JsonObject reply = command.run(new Call(call.user, call.loginName,
                data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()));
        for (String key : new ArrayList<>(reply.keySet())) {
            String first = key.substring(0, 1);
            String other = (first.equals(first.toUpperCase()) ? first.toLowerCase() : first.toUpperCase()) + key.substring(1);
            if (!reply.has(other)) {
                reply.add(other, reply.get(key));
            }
        }
        return ok(reply);
    }

    /** Registers a JSON API: a POST to path with a JSON body, answered with JSON. */
    void post(String path, Function<JsonObject, JsonObject> api) {
        posts.put(path, api);
    }

    /** The answer of the JSON API at path, or null when there is none. */
    public synchronized String post(String path, String body) {
        Function<JsonObject, JsonObject> api = posts.get(path);
        return api == null ? null : api.apply(JsonParser.parseString(body).getAsJsonObject()).toString();
    }

    /** Registers a web page under a path prefix; the function gets the rest of the path, null for none. */
    void page(String prefix, Function<String, byte[]> page) {
        pages.put(prefix, page);
    }

    public synchronized String getData(String userName, String password, String cmd, String reqData) {
        JsonObject data = JsonParser.parseString(reqData).getAsJsonObject();
        JsonObject app = state.getAsJsonObject("app");
        // every request but the one that fetches the update is refused to a build below minBuild
        if (!"getversionnumber".equals(cmd) && data.has("buildId") && data.get("buildId").getAsInt() < app.get("minBuild").getAsInt()) {
            JsonObject reply = fail("当前版本过低,请更新");
            reply.addProperty("isUp", "Y");
            reply.addProperty("version", app.get("version").getAsString());
            reply.addProperty("build", app.get("build").getAsString());
            reply.addProperty("buildType", app.get("buildType").getAsString());
            return reply.toString();
        }
        Command command = commands.get(cmd);
        if (command == null) {
            return fail("未知的请求:" + cmd).toString();
        }
        String name = decode(userName);
        JsonObject user = user(name);
        if (needsLogin.get(cmd) && (user == null || !signsIn(user, decode(password)))) {
            return fail("用户名或密码错误").toString();
        }
        return command.run(new Call(user, user == null ? name : user.get("loginName").getAsString(), decode(password), data)).toString();
    }

    /** A page registered under the longest prefix of path, else the file under data/web. */
    public synchronized byte[] web(String path) {
        String best = null;
        for (String prefix : pages.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        byte[] page = best == null ? null : pages.get(best).apply(path.substring(best.length()));
        if (page != null || path.contains("..")) {
            return page;
        }
        try (InputStream in = Backend.class.getResourceAsStream("/web" + path)) {
            return in == null ? null : StubServer.readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /** The driver's password, or what a face sign-in keeps on the phone: "<idCard>_<pwd>FACELOGIN". */
    static boolean signsIn(JsonObject user, String password) {
        String pwd = user.get("pwd").getAsString();
        return pwd.equals(password) || (user.get("idCard").getAsString() + "_" + pwd + "FACELOGIN").equals(password);
    }

    /** The driver whose login name or ID number this is, or null. */
    JsonObject user(String name) {
        JsonObject user = find(state.getAsJsonArray("users"), "loginName", name);
        return user != null ? user : find(state.getAsJsonArray("users"), "idCard", name);
    }

    /**
     * What a signed-in driver's app is told: grab driver or not, whether today's inspection is
     * still to do (isCheck, for drivers who must inspect), whether the briefing and exam are due
     * (isQuestion), the password rules, and the driver's record without the password.
     */
    JsonObject session(JsonObject user) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        boolean inspected = false;
        for (JsonElement e : state.getAsJsonArray("checkRecords")) {
            JsonObject record = e.getAsJsonObject();
            inspected |= record.get("loginName").getAsString().equals(user.get("loginName").getAsString())
                    && record.get("time").getAsLong() >= today.getTimeInMillis();
        }
        JsonObject res = new JsonObject();
        res.add("isGrab", user.get("isGrab"));
        res.addProperty("isCheck", "Y".equals(user.get("isCheck").getAsString()) && !inspected ? "Y" : "N");
        res.add("isQuestion", user.get("isQuestion"));
        res.add("regularData", state.getAsJsonArray("passwordRules").deepCopy());
        JsonObject record = user.deepCopy();
        record.remove("pwd");
        res.addProperty("user", record.toString());
        return res;
    }

    /** The known place ("places": address, lat, lng) nearest to a point, with its distance in km ("km"); null when none. */
    JsonObject nearestPlace(double lat, double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : state.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double r = Math.PI / 180;
            double a = Math.pow(Math.sin((p.get("lat").getAsDouble() - lat) * r / 2), 2) + Math.cos(lat * r)
                    * Math.cos(p.get("lat").getAsDouble() * r) * Math.pow(Math.sin((p.get("lng").getAsDouble() - lng) * r / 2), 2);
            double km = 6371 * 2 * Math.asin(Math.sqrt(a));
            if (km < bestKm) {
                best = p;
                bestKm = km;
            }
        }
        if (best == null) {
            return null;
        }
        JsonObject found = best.deepCopy();
        found.addProperty("km", bestKm);
        return found;
    }

    /** The driver's task with that id, or null. */
    JsonObject task(String loginName, String id) {
        for (JsonElement e : array("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsString().equals(id) && t.get("loginName").getAsString().equals(loginName)) {
                return t;
            }
        }
        return null;
    }

    /** The driver's task with that task code, or null. */
    JsonObject taskByCode(String loginName, String taskCode) {
        JsonObject found = null;
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("taskCode").getAsString().equals(taskCode) && t.get("loginName").getAsString().equals(loginName)) {
                found = t;
            }
        }
        return found;
    }

    /** A time as the app and the nodes write it ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"); -1 when it is not one. */
    static long millis(String time) {
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setLenient(false);
            try {
                return format.parse(time.trim()).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return -1;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    static JsonObject ok(JsonElement resData) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "Y");
        reply.addProperty("msg", "成功");
        if (resData != null) {
            reply.add("resData", resData);
        }
        return reply;
    }

    static JsonObject fail(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "N");
        reply.addProperty("msg", msg);
        return reply;
    }
}
