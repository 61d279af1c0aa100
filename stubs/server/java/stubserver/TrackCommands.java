/*
 * Stand-in backend: the location track of the tasks under way (the points the app queues and
 * uploads, the automatic arrivals at the origin).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

class TrackCommands {
    private final Backend backend;

    TrackCommands(Backend backend) {
        this.backend = backend;
        // points and arrivals are kept per task id, apart from the task records themselves
        for (String store : new String[]{"trackPoints", "srcArrivals"}) {
            if (!backend.state().has(store)) {
                backend.state().add(store, new JsonObject());
            }
        }
        backend.on("tasknodeinfobycid", true, this::uploadPoints);
        backend.on("srcarrive", true, this::srcArrive);
    }

    private JsonArray of(String store, String taskId) {
        JsonObject byTask = backend.state().getAsJsonObject(store);
        if (!byTask.has(taskId)) {
            byTask.add(taskId, new JsonArray());
        }
        return byTask.getAsJsonArray(taskId);
    }

    /**
     * Stores a batch of track points, "taskid,lon,lat,dt,type,whid,remark[,plan_arrive_time]"
     * joined by '#', sent from the device the driver last signed in from (cid, the sign-in's
     * recentlyCid). A point already stored (same task and time) is not stored twice; a malformed
     * batch stores nothing.
     */
    private JsonObject uploadPoints(Backend.Call call) {
        if (!call.user.get("recentlyCid").getAsString().equals(call.str("cid"))) {
            return Backend.fail("Cid不符,您的账号已在其他设备登录");
        }
        String infoList = call.str("infoList");
        List<JsonObject> points = new ArrayList<>();
        for (String record : infoList.isEmpty() ? new String[0] : infoList.split("#")) {
            String[] f = record.split(",", -1);
            if (f.length < 7 || !f[0].matches("\\d+") || f[3].isEmpty()
                    || !(f[1].isEmpty() && f[2].isEmpty() || isNumber(f[1]) && isNumber(f[2]))) {
                return Backend.fail("定位数据格式错误:" + record);
            }
            JsonObject point = new JsonObject();
            point.addProperty("taskId", Integer.parseInt(f[0]));
            if (!f[1].isEmpty()) {
                point.addProperty("longitude", Double.parseDouble(f[1]));
                point.addProperty("latitude", Double.parseDouble(f[2]));
            }
            point.addProperty("dt", f[3]);
            point.addProperty("nodeType", f[4]);
            point.addProperty("whId", f[5]);
            point.addProperty("remark", "null".equals(f[6]) ? "" : f[6]);
            point.addProperty("planArriveTime", f.length > 7 && !"null".equals(f[7]) ? f[7] : "");
            point.addProperty("loginName", call.loginName);
            points.add(point);
        }
        int stored = 0;
        for (JsonObject point : points) {
            JsonArray track = of("trackPoints", point.get("taskId").getAsString());
            if (Backend.find(track, "dt", point.get("dt").getAsString()) == null) {
                track.add(point);
                stored++;
            }
        }
        return Backend.ok(new JsonPrimitive(String.valueOf(stored)));
    }

    /** Records the driver's automatic arrival at an origin warehouse of a task, once per warehouse. */
    private JsonObject srcArrive(Backend.Call call) {
        String taskId = call.str("taskId");
        if (!taskId.matches("\\d+")) {
            return Backend.fail("任务ID不能为空");
        }
        JsonArray arrivals = of("srcArrivals", taskId);
        JsonObject earlier = Backend.find(arrivals, "whId", call.str("whId"));
        if (earlier != null) {
            return Backend.ok(new JsonPrimitive(earlier.get("time").getAsString()));
        }
        JsonObject arrival = new JsonObject();
        arrival.addProperty("taskId", Integer.parseInt(taskId));
        arrival.addProperty("type", call.str("type"));
        arrival.addProperty("whId", call.str("whId"));
        arrival.addProperty("longitude", call.str("lontude"));
        arrival.addProperty("latitude", call.str("lattude"));
        arrival.addProperty("time", call.str("time"));
        arrival.addProperty("loginName", call.loginName);
        arrivals.add(arrival);
        return Backend.ok(new JsonPrimitive(call.str("time")));
    }

    private static boolean isNumber(String s) {
        try {
            return !Double.isNaN(Double.parseDouble(s)) && !Double.isInfinite(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
