/*
 * Stand-in backend: the driver's task history (历史任务), on the same task records the task areas
 * use ("tasks"; keys in TaskScreenCommands). Its detail is TaskCommands' taskdetailbydestwh and
 * the handover receipt TaskScreenCommands' destroyreceipt.
 *
 * A task is in the history once it is handed over or closed: F (receipt to hand in), VE (to
 * evaluate), D (done), C (cancelled), FJ (refused), T (transferred). Its date there is when it
 * was handed over (its last handover step, Z), so a task finished through the task workflow shows
 * among the last days' and keeps its date when its receipt follows; a task never handed over is
 * dated by its last step, and one without steps by its planned destination, else origin, arrival.
 *
 * The history seed (seed/history.json) gives its steps' times relative to the server's start, so
 * that its tasks fall in the last 7/30/90 days on any day: a node's "daysAgo" and "clock"
 * (HH:mm:ss) become its "time", planSrcArrive and planDestArrive given as {daysAgo, clock} become
 * milliseconds, and "{yyMMdd}" in a task code becomes the date of its first step.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class HistoryCommands {
    /** Task states of the history. */
    private static final List<String> PAST = Arrays.asList("F", "VE", "D", "C", "FJ", "T");
    private final Backend backend;

    HistoryCommands(Backend backend) {
        this.backend = backend;
        for (JsonElement e : backend.array("tasks")) {
            dateSeed(e.getAsJsonObject());
        }
        backend.on("NEWHISTORYTASK", true, this::history);
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        return format;
    }

    /** The day daysAgo days before today. */
    private static Calendar daysAgo(JsonObject relative) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -relative.get("daysAgo").getAsInt());
        return day;
    }

    /** Turns a seeded task's relative times into times. */
    private static void dateSeed(JsonObject task) {
        String first = null;
        for (JsonElement n : task.getAsJsonArray("nodes")) {
            JsonObject node = n.getAsJsonObject();
            if (!node.has("daysAgo")) {
                continue;
            }
            Calendar day = daysAgo(node);
            node.addProperty("time", format("yyyy-MM-dd").format(day.getTime()) + " " + node.get("clock").getAsString());
            node.remove("daysAgo");
            node.remove("clock");
            if (first == null) {
                first = format("yyMMdd").format(day.getTime());
            }
        }
        for (String key : new String[] {"planSrcArrive", "planDestArrive"}) {
            if (task.has(key) && task.get(key).isJsonObject()) {
                JsonObject plan = task.getAsJsonObject(key);
                String time = format("yyyy-MM-dd").format(daysAgo(plan).getTime()) + " " + plan.get("clock").getAsString();
                task.addProperty(key, Backend.millis(time));
            }
        }
        String code = task.get("taskCode").getAsString();
        if (first != null && code.contains("{yyMMdd}")) {
            task.addProperty("taskCode", code.replace("{yyMMdd}", first));
        }
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    /** The time of the task's last step of this type (of any type for null); 0 for none. */
    private static long step(JsonObject task, String type) {
        long time = 0;
        for (JsonElement n : task.getAsJsonArray("nodes")) {
            JsonObject node = n.getAsJsonObject();
            if (type == null || type.equals(node.get("type").getAsString())) {
                time = Math.max(time, Backend.millis(node.get("time").getAsString()));
            }
        }
        return time;
    }

    /** The task's date in the history; 0 when it has none. */
    private static long date(JsonObject task) {
        long handedOver = step(task, "Z");
        if (handedOver > 0) {
            return handedOver;
        }
        long last = step(task, null);
        if (last > 0) {
            return last;
        }
        return num(task, "planDestArrive") > 0 ? num(task, "planDestArrive") : num(task, "planSrcArrive");
    }

    /** The state the origin stop was left in (enums.SubWareStatus): set out, arrived, or not reached. */
    private static String originState(JsonObject task) {
        if (step(task, "S") > 0) {
            return "S";
        }
        return step(task, "W") > 0 ? "SF" : "N";
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * A page (pageNum from 1, rowNum rows) of the driver's past tasks dated from startDate to
     * endDate, newest first, as bean.HistroyBean reads them; [] past the last page.
     */
    private JsonObject history(Backend.Call call) {
        if (call.str("startDate").isEmpty() || call.str("endDate").isEmpty()) {
            return Backend.fail("请选择查询时间");
        }
        long start = Backend.millis(call.str("startDate"));
        long end = Backend.millis(call.str("endDate"));
        if (start < 0 || end < 0) {
            return Backend.fail("查询时间格式错误");
        }
        if (start > end) {
            return Backend.fail("开始时间不能晚于结束时间");
        }
        int page = Math.max(1, number(call.str("pageNum"), 1));
        int rows = Math.max(1, number(call.str("rowNum"), 20));
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement e : backend.array("tasks")) {
            JsonObject t = e.getAsJsonObject();
            long date = date(t);
            if (t.get("loginName").getAsString().equals(call.loginName) && PAST.contains(t.get("status").getAsString())
                    && date > 0 && date >= start && date <= end) {
                tasks.add(t);
            }
        }
        tasks.sort(Comparator.comparingLong(HistoryCommands::date).reversed()
                .thenComparing(Comparator.comparingInt((JsonObject t) -> t.get("id").getAsInt()).reversed()));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(tasks.size(), page * rows); i++) {
            list.add(row(tasks.get(i)));
        }
        return Backend.ok(list);
    }

    /** A past task as the history list shows it; arriveTime is when it reached (else was to reach) its origin. */
    private static JsonObject row(JsonObject t) {
        JsonObject row = new JsonObject();
        row.add("id", t.get("id"));
        row.add("type", t.get("type"));
        row.add("taskNo", t.get("taskCode"));
        row.add("srcWhName", t.getAsJsonObject("src").get("name"));
        row.add("destWhName", t.getAsJsonObject("dest").get("name"));
        row.addProperty("quantity", t.has("quantity") ? t.get("quantity").getAsInt() : t.getAsJsonArray("vins").size());
        row.add("status", t.get("status"));
        row.addProperty("subWhStatus", originState(t));
        long arrived = step(t, "W");
        row.addProperty("arriveTime", arrived > 0 ? arrived : num(t, "planSrcArrive") > 0 ? num(t, "planSrcArrive") : date(t));
        return row;
    }
}
