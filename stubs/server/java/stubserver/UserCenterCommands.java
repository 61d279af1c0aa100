/*
 * Stand-in backend: the driver's own centre (profile and avatar, notices, points, performance,
 * feedback, inspection history) and the app's release notes pages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserCenterCommands {
    private static final long DAY = 24L * 3600 * 1000;
    private static final String PHOTO = "/photo/";
    private static final String[] NODES = {"jie", "shou", "chu", "tu", "dao"};
    private final Backend backend;

    UserCenterCommands(Backend backend) {
        this.backend = backend;
        // seed entries are dated in days before today, so that week and month sums hold any day
        for (JsonElement e : backend.array("points")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("daysAgo")) {
                p.addProperty("time", System.currentTimeMillis() - p.remove("daysAgo").getAsLong() * DAY);
            }
        }
        backend.on("noticedetail", true, this::readNotice);
        backend.on("noticelist", true, this::notices);
        backend.on("personal", true, this::personal);
        backend.on("uploadphoto", true, this::uploadPhoto);
        backend.on("userphoto", true, this::userPhoto);
        backend.on("savefaceregister", true, this::faceRegistered);
        backend.page(PHOTO, this::photo);
        backend.on("pointsdetail", true, call -> points(call, true));
        backend.on("integraldeti", true, call -> points(call, false));
        backend.on("GETKPI", true, this::kpi);
        backend.on("feedback", true, this::feedback);
        backend.on("FINDCHECKRECORDS", true, this::checkRecords);
        backend.page("/transAppPc/android/versions.json", rest -> versions());
        backend.page("/transAppPc/android/", this::versionNotes);
    }

    private List<JsonObject> of(String name, String loginName) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : backend.array(name)) {
            if (e.getAsJsonObject().get("loginName").getAsString().equals(loginName)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** Marks one of the driver's notices read by the driver. */
    private JsonObject readNotice(Backend.Call call) {
        for (JsonObject notice : of("notices", call.loginName)) {
            if (notice.get("id").getAsString().equals(call.str("noticeId"))) {
                JsonArray readers = notice.getAsJsonArray("readers");
                if (!readers.contains(new JsonPrimitive(call.loginName))) {
                    readers.add(call.loginName);
                }
                return Backend.ok(null);
            }
        }
        return Backend.fail("通知不存在");
    }

    /** The driver's notices, newest first; noticeReader lists the driver once read ("[]" before). */
    private JsonObject notices(Backend.Call call) {
        List<JsonObject> notices = of("notices", call.loginName);
        notices.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray rows = new JsonArray();
        for (JsonObject notice : notices) {
            JsonObject row = new JsonObject();
            row.addProperty("ID", notice.get("id").getAsString());
            row.addProperty("TITLE", notice.get("title").getAsString());
            row.addProperty("CONTENT", notice.get("content").getAsString());
            row.addProperty("CREATE_TIME", notice.get("createTime").getAsString());
            JsonArray reader = new JsonArray();
            if (notice.getAsJsonArray("readers").contains(new JsonPrimitive(call.loginName))) {
                reader.add(call.loginName);
            }
            row.addProperty("noticeReader", reader.toString());
            rows.add(row);
        }
        return Backend.ok(rows);
    }

    /** The profile: name, phone, plate, ID number and this week's points. */
    private JsonObject personal(Backend.Call call) {
        JsonObject me = new JsonObject();
        me.addProperty("NAME", call.user.get("name").getAsString());
        me.addProperty("PHONE", call.user.get("phone").getAsString());
        me.addProperty("PLATE_NUMBER", call.user.get("plateNumber").getAsString());
        me.addProperty("ID_CARD", call.user.get("idCard").getAsString());
        me.addProperty("WEEK_POINTS", String.valueOf(sums(call.loginName)[1]));
        JsonArray rows = new JsonArray();
        rows.add(me);
        return Backend.ok(rows);
    }

    /** Stores the driver's avatar (Base64 JPEG, URL-encoded as the app sends photos). */
    private JsonObject uploadPhoto(Backend.Call call) {
        try {
            Base64.getMimeDecoder().decode(URLDecoder.decode(call.str("photo"), "UTF-8"));
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return Backend.fail("头像格式不正确");
        }
        call.user.addProperty("photo", call.str("photo"));
        return Backend.ok(null);
    }

    /** Records that the driver's face is registered with the face service (photo as sent). */
    private JsonObject faceRegistered(Backend.Call call) {
        if (!call.user.get("idCard").getAsString().equals(call.str("idCard")) || call.str("photo").isEmpty()) {
            return Backend.fail("人脸注册信息不正确");
        }
        call.user.addProperty("faceRecognition", "Y");
        call.user.addProperty("facePhoto", call.str("photo"));
        return Backend.ok(null);
    }

    /** Where the driver's avatar is served; "" when there is none. */
    private JsonObject userPhoto(Backend.Call call) {
        JsonObject res = new JsonObject();
        res.addProperty("url", call.user.has("photo") ? "http://" + backend.host + PHOTO + call.loginName + ".jpg" : "");
        return Backend.ok(res);
    }

    private byte[] photo(String file) {
        JsonObject user = Backend.find(backend.array("users"), "loginName", file.replace(".jpg", ""));
        try {
            return user == null || !user.has("photo") ? null
                    : Base64.getMimeDecoder().decode(URLDecoder.decode(user.get("photo").getAsString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The driver's points: total, this week's (from Monday), this month's. */
    private int[] sums(String loginName) {
        Calendar week = Calendar.getInstance();
        week.set(Calendar.HOUR_OF_DAY, 0);
        week.set(Calendar.MINUTE, 0);
        week.set(Calendar.SECOND, 0);
        Calendar month = (Calendar) week.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (week.getTimeInMillis() > System.currentTimeMillis()) {
            week.add(Calendar.DAY_OF_MONTH, -7);
        }
        int[] sums = new int[3];
        for (JsonObject p : of("points", loginName)) {
            int points = p.get("points").getAsInt();
            long time = p.get("time").getAsLong();
            sums[0] += points;
            sums[1] += time >= week.getTimeInMillis() ? points : 0;
            sums[2] += time >= month.getTimeInMillis() ? points : 0;
        }
        return sums;
    }

    /** The driver's point totals with either the history (detail) or the drivers' ranking. */
    private JsonObject points(Backend.Call call, boolean detail) {
        int[] sums = sums(call.loginName);
        JsonArray history = new JsonArray();
        for (JsonObject p : of("points", call.loginName)) {
            JsonObject row = new JsonObject();
            row.addProperty("ROW_NUM", String.valueOf(history.size() + 1));
            row.addProperty("TYPE", p.get("type").getAsString());
            row.addProperty("POINTS", p.get("points").getAsString());
            row.addProperty("CREATE_TIME", p.get("time").getAsString());
            history.add(row);
        }
        JsonObject res = new JsonObject();
        res.addProperty("TOTAL_POINTS", String.valueOf(sums[0]));
        res.addProperty("WEEK_POINTS", String.valueOf(sums[1]));
        res.addProperty("MONTH_POINTS", String.valueOf(sums[2]));
        if (detail) {
            res.addProperty("points", history.toString());
        } else {
            List<JsonObject> drivers = new ArrayList<>();
            for (JsonElement u : backend.array("users")) {
                JsonObject user = u.getAsJsonObject();
                int sum = sums(user.get("loginName").getAsString())[0];
                JsonObject driver = new JsonObject();
                driver.addProperty("NAME", user.get("name").getAsString());
                driver.addProperty("TOTAL_POINTS", String.valueOf(sum));
                driver.addProperty("URL", "");
                drivers.add(driver);
            }
            drivers.sort((a, b) -> b.get("TOTAL_POINTS").getAsInt() - a.get("TOTAL_POINTS").getAsInt());
            JsonArray ranked = new JsonArray();
            drivers.forEach(ranked::add);
            res.addProperty("drivers", ranked.toString());
        }
        JsonArray rows = new JsonArray();
        rows.add(res);
        return Backend.ok(rows);
    }

    /** Per driver with tasks: the share of tasks each node was done in the app, photos, failed checks, valid transports. */
    private static final class Kpi {
        final Map<String, Integer> rates = new LinkedHashMap<>();
        int total, photos, vehicles, checkFailed, valid;
        String company;
    }

    private Kpi kpiOf(JsonObject user) {
        Kpi k = new Kpi();
        k.company = user.get("company").getAsString();
        List<JsonObject> tasks = of("kpiTasks", user.get("loginName").getAsString());
        int[] done = new int[NODES.length];
        for (JsonObject t : tasks) {
            for (int i = 0; i < NODES.length; i++) {
                done[i] += t.get(NODES[i]).getAsBoolean() ? 1 : 0;
            }
            k.photos += t.get("photos").getAsInt();
            k.vehicles += t.get("vehicles").getAsInt();
            k.checkFailed += t.get("checkFailed").getAsBoolean() ? 1 : 0;
            k.valid += t.get("valid").getAsBoolean() ? 1 : 0;
        }
        int n = Math.max(1, tasks.size()), sum = 0;
        for (int i = 0; i < NODES.length; i++) {
            k.rates.put(NODES[i], done[i] * 100 / n);
            sum += done[i] * 100 / n;
        }
        k.total = sum / NODES.length;
        k.valid = k.valid * 100 / n;
        return k;
    }

    /** Rank (1 = best) and the number of drivers beaten, by score, among all or the same company. */
    private static int[] rank(Kpi me, List<Kpi> all, boolean sameCompany, boolean byValid) {
        int better = 0, worse = 0;
        for (Kpi other : all) {
            if (sameCompany && !other.company.equals(me.company)) {
                continue;
            }
            int a = byValid ? other.valid : other.total, b = byValid ? me.valid : me.total;
            better += a > b ? 1 : 0;
            worse += a < b ? 1 : 0;
        }
        return new int[]{better + 1, worse};
    }

    private JsonObject kpi(Backend.Call call) {
        List<Kpi> all = new ArrayList<>();
        Kpi me = kpiOf(call.user);
        for (JsonElement u : backend.array("users")) {
            if (of("kpiTasks", u.getAsJsonObject().get("loginName").getAsString()).isEmpty()) {
                continue;
            }
            Kpi k = kpiOf(u.getAsJsonObject());
            all.add(k);
            if (u.getAsJsonObject() == call.user) {
                me = k;
            }
        }
        JsonObject usage = new JsonObject();
        me.rates.forEach((node, rate) -> usage.addProperty(node, String.valueOf(rate)));
        usage.addProperty("total", String.valueOf(me.total));
        int[] own = rank(me, all, true, false), every = rank(me, all, false, false);
        usage.addProperty("ownRanking", String.valueOf(own[0]));
        usage.addProperty("ownDefeatPeople", String.valueOf(own[1]));
        usage.addProperty("allRanking", String.valueOf(every[0]));
        usage.addProperty("allDefeatPeople", String.valueOf(every[1]));
        JsonObject check = new JsonObject();
        check.addProperty("PhotographingRate", (me.vehicles == 0 ? 0 : me.photos * 100 / me.vehicles) + "%");
        check.addProperty("checkFailed", String.valueOf(me.checkFailed));
        JsonObject transport = new JsonObject();
        transport.addProperty("transportValid", String.valueOf(me.valid));
        own = rank(me, all, true, true);
        every = rank(me, all, false, true);
        transport.addProperty("ownRankingTransport", String.valueOf(own[0]));
        transport.addProperty("ownDefeatPeopleTransport", String.valueOf(own[1]));
        transport.addProperty("allRankingTransport", String.valueOf(every[0]));
        transport.addProperty("allDefeatPeopleTransport", String.valueOf(every[1]));
        JsonObject res = new JsonObject();
        res.add("check", check);
        res.add("validUsage", usage);
        res.add("validTransport", transport);
        return Backend.ok(res);
    }

    /** Stores the driver's feedback. */
    private JsonObject feedback(Backend.Call call) {
        if (call.str("remark").trim().isEmpty()) {
            return Backend.fail("反馈内容不能为空");
        }
        JsonObject row = new JsonObject();
        row.addProperty("loginName", call.loginName);
        row.addProperty("remark", call.str("remark"));
        row.addProperty("time", System.currentTimeMillis());
        backend.array("feedbacks").add(row);
        return Backend.ok(null);
    }

    /** The driver's inspection records, grouped by check type as the last inspection gave them. */
    private JsonObject checkRecords(Backend.Call call) {
        JsonArray groups = new JsonArray();
        for (JsonElement t : backend.array("checkItems")) {
            JsonObject type = t.getAsJsonObject();
            JsonArray records = new JsonArray();
            long time = 0;
            for (JsonObject r : of("checkRecords", call.loginName)) {
                if (r.get("checkTypeId").getAsInt() != type.get("id").getAsInt()) {
                    continue;
                }
                for (JsonElement c : type.getAsJsonArray("contents")) {
                    if (c.getAsJsonObject().get("id").getAsInt() == r.get("checkContentId").getAsInt()) {
                        JsonObject record = new JsonObject();
                        record.addProperty("id", r.get("checkContentId").getAsInt());
                        record.addProperty("checkContent", c.getAsJsonObject().get("checkContent").getAsString());
                        record.addProperty("checkStatus", r.get("checkStatus").getAsString());
                        record.addProperty("checkTypeName", type.get("checkTypeName").getAsString());
                        record.addProperty("isCenterShaft", type.get("isCenterShaft").getAsString());
                        records.add(record);
                        time = Math.max(time, r.get("time").getAsLong());
                    }
                }
            }
            if (records.size() > 0) {
                JsonObject group = new JsonObject();
                for (String key : new String[]{"id", "checkTypeCode", "checkTypeName", "isCenterShaft"}) {
                    group.add(key, type.get(key));
                }
                group.addProperty("createTime", time);
                group.add("checkRecords", records);
                groups.add(group);
            }
        }
        return Backend.ok(groups);
    }

    /** The released versions, newest first. */
    private byte[] versions() {
        JsonArray list = new JsonArray();
        for (JsonElement v : backend.array("versions")) {
            JsonObject row = new JsonObject();
            row.add("version", v.getAsJsonObject().get("version"));
            row.add("date", v.getAsJsonObject().get("date"));
            list.add(row);
        }
        return list.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** &lt;version&gt;/version.html: that version's notes; null for anything else. */
    private byte[] versionNotes(String rest) {
        for (JsonElement v : backend.array("versions")) {
            JsonObject version = v.getAsJsonObject();
            if (rest.equals(version.get("version").getAsString() + "/version.html")) {
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>")
                        .append(version.get("version").getAsString()).append(" 主要更新</h3><ul>");
                for (JsonElement note : version.getAsJsonArray("notes")) {
                    html.append("<li>").append(note.getAsString()).append("</li>");
                }
                return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
