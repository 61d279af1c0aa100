/*
 * Stand-in backend: the driver's own centre (notices, points, performance, feedback, inspection
 * history) and the app's release notes pages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserCenterCommands {
    private static final long DAY = 24L * 3600 * 1000;
    private static final String[] NODES = {"jie", "shou", "chu", "tu", "dao"};
    private final Backend backend;

    UserCenterCommands(Backend backend) {
        this.backend = backend;
        // seed entries are dated in days before today, so that week and month sums hold any day
        for (JsonElement e : array("points")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("daysAgo")) {
                p.addProperty("time", System.currentTimeMillis() - p.remove("daysAgo").getAsLong() * DAY);
            }
        }
        backend.on("noticedetail", true, this::readNotice);
        backend.on("pointsdetail", true, call -> points(call, true));
        backend.on("integraldeti", true, call -> points(call, false));
        backend.on("GETKPI", true, this::kpi);
        backend.on("feedback", true, this::feedback);
        backend.on("FINDCHECKRECORDS", true, this::checkRecords);
        backend.page("/transAppPc/android/versions.json", rest -> versions());
        backend.page("/transAppPc/android/", this::versionNotes);
    }

    private JsonArray array(String name) {
        return backend.state().getAsJsonArray(name);
    }

    private List<JsonObject> of(String name, String loginName) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array(name)) {
            if (e.getAsJsonObject().get("loginName").getAsString().equals(loginName)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** Marks one of the driver's notices read. */
    private JsonObject readNotice(Backend.Call call) {
        for (JsonObject notice : of("notices", call.loginName)) {
            if (notice.get("id").getAsString().equals(call.str("noticeId"))) {
                notice.addProperty("isRead", "Y");
                return Backend.ok(null);
            }
        }
        return Backend.fail("通知不存在");
    }

    /** The driver's point totals with either the history (detail) or the drivers' ranking. */
    private JsonObject points(Backend.Call call, boolean detail) {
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
        int total = 0, weekSum = 0, monthSum = 0;
        JsonArray history = new JsonArray();
        for (JsonObject p : of("points", call.loginName)) {
            int points = p.get("points").getAsInt();
            long time = p.get("time").getAsLong();
            total += points;
            weekSum += time >= week.getTimeInMillis() ? points : 0;
            monthSum += time >= month.getTimeInMillis() ? points : 0;
            JsonObject row = new JsonObject();
            row.addProperty("ROW_NUM", String.valueOf(history.size() + 1));
            row.addProperty("TYPE", p.get("type").getAsString());
            row.addProperty("POINTS", String.valueOf(points));
            row.addProperty("CREATE_TIME", String.valueOf(time));
            history.add(row);
        }
        JsonObject res = new JsonObject();
        res.addProperty("TOTAL_POINTS", String.valueOf(total));
        res.addProperty("WEEK_POINTS", String.valueOf(weekSum));
        res.addProperty("MONTH_POINTS", String.valueOf(monthSum));
        if (detail) {
            res.addProperty("points", history.toString());
        } else {
            List<JsonObject> drivers = new ArrayList<>();
            for (JsonElement u : array("users")) {
                JsonObject user = u.getAsJsonObject();
                int sum = 0;
                for (JsonObject p : of("points", user.get("loginName").getAsString())) {
                    sum += p.get("points").getAsInt();
                }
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

    /** Per driver: the share of tasks each node was done in the app, photos, failed checks, valid transports. */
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
        Kpi me = null;
        for (JsonElement u : array("users")) {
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
        array("feedbacks").add(row);
        return Backend.ok(null);
    }

    /** The driver's inspection records, grouped by check type as the last inspection gave them. */
    private JsonObject checkRecords(Backend.Call call) {
        JsonArray groups = new JsonArray();
        for (JsonElement t : array("checkItems")) {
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
        for (JsonElement v : array("versions")) {
            JsonObject row = new JsonObject();
            row.add("version", v.getAsJsonObject().get("version"));
            row.add("date", v.getAsJsonObject().get("date"));
            list.add(row);
        }
        return list.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** &lt;version&gt;/version.html: that version's notes; null for anything else. */
    private byte[] versionNotes(String rest) {
        for (JsonElement v : array("versions")) {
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
