/*
 * Stand-in backend: capacity reports of the grab drivers (运力上报). A report names the parking
 * point with its coordinates and the loading windows for today, tomorrow and the day after; the
 * latest one is the driver's history. Capacity offers (LSP_UTB: validity, route, free slots,
 * price) are added and updated through requestAXCY.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

class CapacityCommands {
    private static final String[] WINDOWS = {"todayPlanLoadingTime", "tomPlanLoadingTime", "aftertomPlanLoadingTime"};
    private static final String[] DAYS = {"今天", "明天", "后天"};
    private final Backend backend;

    CapacityCommands(Backend backend) {
        this.backend = backend;
        backend.on("SUBMITTRANSMEANS", true, this::submit);
        backend.on("FINDTRANSMEANS", true, this::latest);
        backend.axcy("LSP_UTB", this::offer);
    }

    /** Stores a report: the driver's plate, the parking point and the three loading windows. */
    private JsonObject submit(Backend.Call call) {
        JsonObject record = JsonParser.parseString(call.str("transMeansRecord")).getAsJsonObject();
        Backend.Call r = new Backend.Call(call.user, call.loginName, record);
        if (r.str("parkingPoint").trim().isEmpty()) {
            return Backend.fail("请选择驻车点");
        }
        double lon, lat;
        try {
            lon = Double.parseDouble(r.str("longitude"));
            lat = Double.parseDouble(r.str("latitude"));
        } catch (NumberFormatException e) {
            return Backend.fail("驻车点坐标有误");
        }
        JsonObject report = new JsonObject();
        report.addProperty("loginName", call.loginName);
        report.addProperty("plateNumber", call.user.get("plateNumber").getAsString());
        report.addProperty("parkingPoint", r.str("parkingPoint"));
        report.addProperty("longitude", lon);
        report.addProperty("latitude", lat);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        for (int i = 0; i < WINDOWS.length; i++) {
            String window = r.str(WINDOWS[i]);
            // "" is a rest day; otherwise "start&end", both "yyyy-MM-dd HH:mm:ss"
            if (!window.isEmpty()) {
                String[] ends = window.split("&");
                try {
                    if (ends.length != 2 || format.parse(ends[1]).before(format.parse(ends[0]))) {
                        return Backend.fail(DAYS[i] + "装车时间段的结束时间早于开始时间");
                    }
                } catch (ParseException e) {
                    return Backend.fail(DAYS[i] + "装车时间段格式有误");
                }
            }
            report.addProperty(WINDOWS[i], window);
        }
        report.addProperty("lastModified", System.currentTimeMillis());
        backend.state().getAsJsonArray("transMeans").add(report);
        return Backend.ok(null);
    }

    /** The driver's latest report; a rest day's window is left out. No report: no resData. */
    private JsonObject latest(Backend.Call call) {
        JsonObject latest = null;
        for (JsonElement e : backend.state().getAsJsonArray("transMeans")) {
            JsonObject report = e.getAsJsonObject();
            if (report.get("loginName").getAsString().equals(call.loginName)
                    && (latest == null || report.get("lastModified").getAsLong() > latest.get("lastModified").getAsLong())) {
                latest = report;
            }
        }
        if (latest == null) {
            return Backend.ok(null);
        }
        JsonObject res = new JsonObject();
        res.add("parkingPoint", latest.get("parkingPoint"));
        for (String window : WINDOWS) {
            if (!latest.get(window).getAsString().isEmpty()) {
                res.add(window, latest.get(window));
            }
        }
        res.add("lastModified", latest.get("lastModified"));
        return Backend.ok(res);
    }

    /** Adds the driver's capacity offer or updates one of theirs (Data as the form sends it). */
    private JsonObject offer(Backend.Call call) {
        if (!call.str("DriverId").equals(call.user.get("id").getAsString())) {
            return refusal("司机信息不符");
        }
        String start = call.str("ValidStartTime"), end = call.str("ValidEndTime");
        if (!start.matches("\\d{14}") || !end.matches("\\d{14}")) {
            return refusal("有效期格式有误");
        }
        if (end.compareTo(start) < 0) {
            return refusal("有效期结束时间早于开始时间");
        }
        BigDecimal price;
        int slots;
        try {
            price = new BigDecimal(call.str("Price"));
            slots = Integer.parseInt(call.str("EmptyNum"));
        } catch (NumberFormatException e) {
            return refusal("车位数或运费有误");
        }
        if (slots <= 0 || price.signum() <= 0) {
            return refusal("车位数和运费须大于0");
        }
        JsonObject offer;
        String operation = call.str("OperationType");
        if (operation.equals("Add")) {
            int id = 0;
            for (JsonElement e : backend.state().getAsJsonArray("capacities")) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            }
            offer = new JsonObject();
            offer.addProperty("id", id + 1);
            offer.addProperty("driverId", call.user.get("id").getAsInt());
            backend.state().getAsJsonArray("capacities").add(offer);
        } else if (operation.equals("Update")) {
            offer = null;
            for (JsonElement e : backend.state().getAsJsonArray("capacities")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("id").getAsString().equals(call.str("Id")) && o.get("driverId").getAsString().equals(call.str("DriverId"))) {
                    offer = o;
                }
            }
            if (offer == null) {
                return refusal("运力记录不存在");
            }
        } else {
            return refusal("未知的操作类型:" + operation);
        }
        offer.addProperty("srcCityCode", call.str("SrcCityCode"));
        offer.addProperty("destCityCode", call.str("DestCityCode"));
        offer.addProperty("price", price);
        offer.addProperty("emptyNum", slots);
        offer.addProperty("validStartTime", start);
        offer.addProperty("validEndTime", end);
        offer.addProperty("operationType", operation);
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", "S0000000");
        reply.addProperty("Desc", "成功");
        reply.add("Data", offer);
        return reply;
    }

    private static JsonObject refusal(String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", "E0000001");
        reply.addProperty("Desc", desc);
        return reply;
    }
}
