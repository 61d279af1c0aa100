/*
 * Stand-in backend: grab orders. Dispatch plans (派单) that grab drivers take with a loading and
 * arrival time (GETTASKORDER, GRABORDER, GRABORDERHISTORY), and the LSP orders that drivers grab at
 * the listed price ("Y") or bid on ("J"), themselves or, for a team captain, for a driver of the
 * fleet (findFleetDriver; requestAXCY's LSP_QOL, LSP_QOD, LSP_CPO, LSP_PRE, also served as the
 * JSON API /api/lsp that HttpDatas.grabPost posts to).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves grab-order commands over the JSON state held by Backend: dispatch plans, with their grabs
 * kept in "planGrabs", and LSP orders, with their quotes kept in "lspQuotes". The constructor
 * turns seed offsets (hours or days from now) into absolute timestamps and removes the offset
 * keys, then registers every handler with the backend. The plan handlers count a plan as taken
 * once its grabs reach its capacity, and they refuse or hide plans that are full or past their
 * latest time. The LSP handlers read each field in either PascalCase or snake_case. lspApi checks
 * the header and the driver, sends the command to one of the same four handlers, and copies each
 * reply key a second time with a lower-case first letter.
 */
class GrabCommands {
    private static final long HOUR = 3600L * 1000;
    private static final long DAY = 24 * HOUR;
    private static final String OK = "S0000000";
    private final Backend backend;

    GrabCommands(Backend backend) {
        this.backend = backend;
        // seed times are given relative to now, so that open plans and orders stay open any day
        long now = System.currentTimeMillis();
        for (JsonElement e : backend.array("dispatchPlans")) {
            JsonObject plan = e.getAsJsonObject();
            if (plan.has("latestInHours")) {
                long created = now - plan.remove("createdHoursAgo").getAsLong() * HOUR;
                plan.addProperty("cteateTime", created);
                plan.addProperty("lastModiTime", created);
                plan.addProperty("latestTime", now + plan.remove("latestInHours").getAsLong() * HOUR);
            }
        }
        for (JsonElement e : backend.array("planGrabs")) {
            JsonObject grab = e.getAsJsonObject();
            if (grab.has("hoursAgo")) {
                grab.addProperty("time", now - grab.remove("hoursAgo").getAsLong() * HOUR);
            }
        }
        for (JsonElement e : backend.array("lspOrders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.has("leaveInDays")) {
                order.addProperty("leaveTime", now + order.remove("leaveInDays").getAsLong() * DAY);
                order.addProperty("arriveTime", now + order.remove("arriveInDays").getAsLong() * DAY);
            }
        }
        backend.on("GETTASKORDER", true, this::openPlans);
        backend.on("GRABORDER", true, this::grabPlan);
        backend.on("GRABORDERHISTORY", true, this::grabbedPlans);
        backend.on("findFleetDriver", true, this::fleetDrivers);
        backend.axcy("LSP_QOL", this::orders);
        backend.axcy("LSP_QOD", this::orderDetail);
        backend.axcy("LSP_CPO", this::quote);
        backend.axcy("LSP_PRE", this::provinceLines);
        backend.post("/api/lsp", this::lspApi);
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- dispatch plans ----

    private List<JsonObject> grabsOf(int planId) {
        List<JsonObject> grabs = new ArrayList<>();
        for (JsonElement e : backend.array("planGrabs")) {
            if (e.getAsJsonObject().get("planId").getAsInt() == planId) {
                grabs.add(e.getAsJsonObject());
            }
        }
        return grabs;
    }

    private JsonObject grabOf(int planId, String loginName) {
        for (JsonObject grab : grabsOf(planId)) {
            if (str(grab, "loginName").equals(loginName)) {
                return grab;
            }
        }
        return null;
    }

    /** A plan is taken once as many drivers grabbed it as it needs trucks. */
    private boolean taken(JsonObject plan) {
        return grabsOf(id(plan)).size() >= plan.get("capacity").getAsInt();
    }

    /** The plan as the app reads it (PaidanBean); transportTime is the given driver's, if any. */
    private JsonObject planRow(JsonObject plan, JsonObject grab) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "planNo", "serialNumber", "loadType", "cteateTime", "lastModiTime", "latestTime"}) {
            row.add(key, plan.get(key));
        }
        StringBuilder means = new StringBuilder();
        for (JsonObject g : grabsOf(id(plan))) {
            JsonObject driver = Backend.find(backend.array("users"), "loginName", str(g, "loginName"));
            means.append(means.length() > 0 ? "," : "").append(driver == null ? "" : str(driver, "plateNumber"));
        }
        row.addProperty("meansCodeList", means.toString());
        row.addProperty("status", taken(plan) ? "1" : "0");
        row.addProperty("transportTime", grab == null ? "" : str(grab, "transportTime"));
        row.add("taskOrderDetails", plan.get("taskOrderDetails"));
        return row;
    }

    /** The plans a grab driver can still take: not full, not past their latest loading time, not grabbed by him. */
    private JsonObject openPlans(Backend.Call call) {
        if (!"Y".equals(str(call.user, "isGrab"))) {
            return Backend.fail("您不是抢单司机");
        }
        List<JsonObject> plans = new ArrayList<>();
        for (JsonElement e : backend.array("dispatchPlans")) {
            JsonObject plan = e.getAsJsonObject();
            if (!taken(plan) && plan.get("latestTime").getAsLong() > System.currentTimeMillis()
                    && grabOf(id(plan), call.loginName) == null) {
                plans.add(plan);
            }
        }
        plans.sort((a, b) -> Long.compare(a.get("latestTime").getAsLong(), b.get("latestTime").getAsLong()));
        JsonArray rows = new JsonArray();
        plans.forEach(plan -> rows.add(planRow(plan, null)));
        return Backend.ok(rows);
    }

    private static JsonObject planReply(String code, String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("repCode", code);
        res.addProperty("repMsg", msg);
        return Backend.ok(res);
    }

    /**
     * Takes a plan for the driver with his transport time "start&end" (yyyy-MM-dd HH:mm:ss). The
     * loading time may not be later than the deadline the app shows: the plan's latest loading
     * time, or the end of today if that comes first.
     */
    private JsonObject grabPlan(Backend.Call call) {
        JsonObject plan = Backend.find(backend.array("dispatchPlans"), "id", call.str("taskOrderId"));
        if (plan == null) {
            return planReply("0001", "派单计划不存在");
        }
        if (!"Y".equals(str(call.user, "isGrab"))) {
            return planReply("0001", "您不是抢单司机");
        }
        if (grabOf(id(plan), call.loginName) != null) {
            return planReply("0001", "您已抢过该计划");
        }
        if (taken(plan)) {
            return planReply("0001", "该计划已被抢完");
        }
        long latest = plan.get("latestTime").getAsLong();
        if (latest < System.currentTimeMillis()) {
            return planReply("0001", "该计划已过最晚装车时间");
        }
        String[] times = call.str("transportTime").split("&");
        Date start, end;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            start = format.parse(times[0]);
            end = format.parse(times.length > 1 ? times[1] : "");
        } catch (ParseException e) {
            return planReply("0001", "请选择装车时间和送达时间");
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 59);
        long deadline = Math.min(latest, today.getTimeInMillis());
        if (start.getTime() > deadline) {
            return planReply("0001", "装车时间不能晚于最晚装车时间" + format.format(new Date(deadline)));
        }
        if (end.before(start)) {
            return planReply("0001", "送达时间不能早于装车时间");
        }
        JsonObject grab = new JsonObject();
        grab.addProperty("planId", id(plan));
        grab.addProperty("loginName", call.loginName);
        grab.addProperty("transportTime", format.format(start) + "&" + format.format(end));
        grab.addProperty("time", System.currentTimeMillis());
        backend.array("planGrabs").add(grab);
        plan.addProperty("lastModiTime", System.currentTimeMillis());
        return planReply("0000", "抢单成功");
    }

    /** The plans the driver grabbed, latest grab first, each with his transport time. */
    private JsonObject grabbedPlans(Backend.Call call) {
        List<JsonObject> grabs = new ArrayList<>();
        for (JsonElement e : backend.array("planGrabs")) {
            if (str(e.getAsJsonObject(), "loginName").equals(call.loginName)) {
                grabs.add(e.getAsJsonObject());
            }
        }
        grabs.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray rows = new JsonArray();
        for (JsonObject grab : grabs) {
            rows.add(planRow(Backend.find(backend.array("dispatchPlans"), "id", str(grab, "planId")), grab));
        }
        return Backend.ok(rows);
    }

    // ---- fleet ----

    /** The drivers of the captain's fleet. */
    private List<JsonObject> fleetOf(JsonObject captain) {
        List<JsonObject> drivers = new ArrayList<>();
        if (!"1".equals(str(captain, "isTeamCaptain"))) {
            return drivers;
        }
        JsonObject team = Backend.find(backend.array("teams"), "captain", str(captain, "loginName"));
        for (JsonElement e : backend.array("users")) {
            if (team != null && str(e.getAsJsonObject(), "belongTeamName").equals(str(team, "name"))) {
                drivers.add(e.getAsJsonObject());
            }
        }
        return drivers;
    }

    /** The captain's fleet drivers whose name, phone and plate contain what was typed. */
    private JsonObject fleetDrivers(Backend.Call call) {
        if (!"1".equals(str(call.user, "isTeamCaptain"))) {
            return Backend.fail("您不是车队长");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject driver : fleetOf(call.user)) {
            if (str(driver, "name").contains(call.str("driverName")) && str(driver, "phone").contains(call.str("phone"))
                    && str(driver, "plateNumber").contains(call.str("truckNo"))) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "loginName", "name", "sex", "phone", "idCard", "isTeamCaptain",
                        "belongTeamName", "areaName", "drivingModel"}) {
                    if (driver.has(key)) {
                        row.add(key, driver.get(key));
                    }
                }
                rows.add(row);
            }
        }
        return Backend.ok(rows);
    }

    // ---- LSP orders (inner commands of requestAXCY and /api/lsp) ----

    /** The field of an inner command's data, sent as "SubSerialId" or as "sub_serial_id". */
    private static String field(JsonObject data, String key) {
        JsonElement e = data.has(key) ? data.get(key) : data.get(key.replaceAll("(?<=[a-z])([A-Z])", "_$1").toLowerCase(Locale.ROOT));
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Whether the request came in the lower-case shape (command/data with snake_case fields). */
    private static boolean lower(JsonObject data) {
        for (String key : data.keySet()) {
            if (Character.isLowerCase(key.charAt(0))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject answer(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", OK);
        reply.addProperty("Desc", "成功");
        if (data != null) {
            reply.add("Data", data);
        }
        return reply;
    }

    private static JsonObject refuse(String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", "E0000001");
        reply.addProperty("Desc", desc);
        return reply;
    }

    private JsonObject order(String id) {
        return Backend.find(backend.array("lspOrders"), "id", id);
    }

    private List<JsonObject> quotesOf(JsonObject order) {
        List<JsonObject> quotes = new ArrayList<>();
        for (JsonElement e : backend.array("lspQuotes")) {
            if (e.getAsJsonObject().get("order").getAsInt() == id(order)) {
                quotes.add(e.getAsJsonObject());
            }
        }
        return quotes;
    }

    private JsonObject quoteOf(JsonObject order, int driverId) {
        for (JsonObject quote : quotesOf(order)) {
            if (quote.get("driverId").getAsInt() == driverId) {
                return quote;
            }
        }
        return null;
    }

    private static int vehicles(JsonObject order) {
        int n = 0;
        for (JsonElement v : order.getAsJsonArray("vehicles")) {
            n += v.getAsJsonObject().get("VehNum").getAsInt();
        }
        return n;
    }

    private static String time(JsonObject order, String key, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(order.get(key).getAsLong()));
    }

    /** An order as a row of the grab lists (GrabBean), with a driver's quote if he has one. */
    private JsonObject orderRow(JsonObject order, JsonObject quote) {
        JsonObject src = order.getAsJsonObject("src"), dest = order.getAsJsonObject("dest");
        JsonObject row = new JsonObject();
        row.addProperty("SubSerialId", id(order));
        row.addProperty("SubSerialNumber", str(order, "number"));
        row.addProperty("SrcProvName", str(src, "prov"));
        row.addProperty("SrcCityName", str(src, "city"));
        row.addProperty("DestProvName", str(dest, "prov"));
        row.addProperty("DestCityName", str(dest, "city"));
        row.addProperty("SubOrderStatus", str(order, "status"));
        row.addProperty("VehNum", vehicles(order));
        row.addProperty("EstimateLeaveTime", time(order, "leaveTime", "yyyy-MM-dd HH:mm:ss"));
        row.addProperty("EstimateArriveTime", time(order, "arriveTime", "yyyy-MM-dd HH:mm:ss"));
        row.addProperty("Price", quote == null ? order.get("price").getAsDouble() : quote.get("price").getAsDouble());
        row.addProperty("QuotedPriceType", str(order, "priceType"));
        row.addProperty("QuotationStatus", quote == null ? "00" : str(quote, "status"));
        row.addProperty("IsExsSrc", str(src, "door"));
        row.addProperty("IsExsDest", str(dest, "door"));
        return row;
    }

    /**
     * The driver's list by query type: QD the listed-price orders nobody has grabbed, JJ the
     * orders open for bids, DL his history (his quotes and those he, as captain, made for his fleet).
     */
    private JsonObject orders(Backend.Call call) {
        if (call.user == null || !field(call.data, "DriverId").equals(String.valueOf(id(call.user)))) {
            return refuse("司机信息不符");
        }
        int me = id(call.user);
        String type = field(call.data, "QueryType");
        JsonArray rows = new JsonArray();
        if ("DL".equals(type)) {
            for (JsonElement e : backend.array("lspQuotes")) {
                JsonObject quote = e.getAsJsonObject();
                if (quote.get("driverId").getAsInt() == me || quote.get("by").getAsInt() == me) {
                    rows.add(orderRow(order(str(quote, "order")), quote));
                }
            }
        } else if ("QD".equals(type) || "JJ".equals(type)) {
            String priceType = "QD".equals(type) ? "Y" : "J";
            for (JsonElement e : backend.array("lspOrders")) {
                JsonObject order = e.getAsJsonObject();
                if (str(order, "priceType").equals(priceType) && "00".equals(str(order, "status"))
                        && (priceType.equals("J") || quotesOf(order).isEmpty())) {
                    rows.add(orderRow(order, quoteOf(order, me)));
                }
            }
        } else {
            return refuse("查询类型错误");
        }
        JsonObject data = new JsonObject();
        data.add(lower(call.data) ? "order" : "Orders", rows);
        return answer(data);
    }

    /** One order (BiddingCarBean), with the quote of the given driver, else of the one asking. */
    private JsonObject orderDetail(Backend.Call call) {
        JsonObject order = order(field(call.data, "SubSerialId"));
        if (order == null) {
            return refuse("订单不存在");
        }
        String driver = field(call.data, "DriverId");
        JsonObject quote = quoteOf(order, driver.isEmpty() ? id(call.user) : Integer.parseInt(driver));
        JsonObject src = order.getAsJsonObject("src"), dest = order.getAsJsonObject("dest");
        JsonObject detail = new JsonObject();
        detail.addProperty("SubSerialId", id(order));
        detail.addProperty("subSerialNumber", str(order, "number"));
        detail.addProperty("SrcProvName", str(src, "prov"));
        detail.addProperty("SrcCityName", str(src, "city"));
        detail.addProperty("SrcDistrictName", str(src, "district"));
        detail.addProperty("SrcAddress", str(src, "address"));
        detail.addProperty("IsExsSrc", str(src, "door"));
        detail.addProperty("DestProvName", str(dest, "prov"));
        detail.addProperty("DestCityName", str(dest, "city"));
        detail.addProperty("DestDistrictName", str(dest, "district"));
        detail.addProperty("DestAddress", str(dest, "address"));
        detail.addProperty("IsExsDest", str(dest, "door"));
        detail.addProperty("SubOrderStatus", str(order, "status"));
        detail.addProperty("VehNum", String.valueOf(vehicles(order)));
        detail.addProperty("EstimateLeaveTime", time(order, "leaveTime", "yyyyMMddHHmmss"));
        detail.addProperty("EstimateArriveTime", time(order, "arriveTime", "yyyyMMddHHmmss"));
        detail.addProperty("Price", String.format(Locale.ROOT, "%.2f",
                (quote == null ? order : quote).get("price").getAsDouble()));
        detail.addProperty("QuotedPriceType", str(order, "priceType"));
        detail.addProperty("QuotationStatus", quote == null ? "00" : str(quote, "status"));
        detail.add("Vehicles", order.get("vehicles"));
        return answer(detail);
    }

    /**
     * A driver's grab ("Y", at the listed price; the first grab takes the order) or bid ("J", a
     * price above 0, which a later bid of the same driver replaces), made by the driver himself or
     * by his team captain. Dates, when sent (yyyyMMddHHmmss), must not arrive before the pick-up.
     */
    private JsonObject quote(Backend.Call call) {
        JsonObject order = order(field(call.data, "SubSerialId"));
        if (order == null) {
            return refuse("订单不存在");
        }
        if (!"QR".equals(field(call.data, "OperateType"))) {
            return refuse("不支持的操作");
        }
        if (!"00".equals(str(order, "status"))) {
            return refuse("订单已结束报价");
        }
        String type = field(call.data, "QuotedPriceType");
        if (!type.equals(str(order, "priceType"))) {
            return refuse("Y".equals(str(order, "priceType")) ? "该订单只能按标价抢单" : "该订单只能竞价");
        }
        int driverId;
        try {
            driverId = Integer.parseInt(field(call.data, "DriverId"));
        } catch (NumberFormatException e) {
            return refuse("司机信息不符");
        }
        boolean fleet = false;
        for (JsonObject driver : fleetOf(call.user)) {
            fleet |= id(driver) == driverId;
        }
        if (driverId != id(call.user) && !fleet) {
            return refuse("无权为该司机报价");
        }
        String pick = field(call.data, "PlanPickTime"), arrive = field(call.data, "PlanArrivalTime");
        if (!pick.isEmpty() && !arrive.isEmpty() && arrive.compareTo(pick) < 0) {
            return refuse("送达日期不能早于揽车日期");
        }
        double price;
        if ("Y".equals(type)) {
            if (!quotesOf(order).isEmpty()) {
                return refuse("该订单已被抢");
            }
            price = order.get("price").getAsDouble();
        } else {
            String typed = field(call.data, "DriverPrice");
            try {
                price = typed.isEmpty() ? 0 : Double.parseDouble(typed);
            } catch (NumberFormatException e) {
                price = 0;
            }
            if (price <= 0) {
                return refuse("请填写报价金额");
            }
        }
        JsonObject quote = quoteOf(order, driverId);
        if (quote == null) {
            quote = new JsonObject();
            quote.addProperty("order", id(order));
            quote.addProperty("driverId", driverId);
            quote.addProperty("type", type);
            backend.array("lspQuotes").add(quote);
        }
        quote.addProperty("by", id(call.user));
        quote.addProperty("price", price);
        quote.addProperty("status", "Y".equals(type) ? "00" : "01");
        quote.addProperty("pickTime", pick);
        quote.addProperty("arriveTime", arrive);
        quote.addProperty("time", System.currentTimeMillis());
        return answer(null);
    }

    /** The provinces and cities that open orders leave from or go to (for the city pickers). */
    private JsonObject provinceLines(Backend.Call call) {
        Map<String, JsonObject> provinces = new TreeMap<>();
        Map<String, Map<String, JsonObject>> cities = new TreeMap<>();
        for (JsonElement e : backend.array("lspOrders")) {
            JsonObject order = e.getAsJsonObject();
            if (!"00".equals(str(order, "status"))) {
                continue;
            }
            for (JsonObject end : new JsonObject[]{order.getAsJsonObject("src"), order.getAsJsonObject("dest")}) {
                String provCode = str(end, "provCode"), cityCode = str(end, "cityCode");
                JsonObject province = new JsonObject();
                province.addProperty("ProvinceName", str(end, "prov"));
                province.addProperty("ProvinceId", Integer.parseInt(provCode));
                province.addProperty("ProvinceCode", provCode);
                provinces.putIfAbsent(provCode, province);
                JsonObject city = new JsonObject();
                city.addProperty("CityCode", cityCode);
                city.addProperty("CityId", Integer.parseInt(cityCode));
                city.addProperty("ProvinceId", Integer.parseInt(provCode));
                city.addProperty("CityName", str(end, "city"));
                cities.computeIfAbsent(provCode, k -> new TreeMap<>()).putIfAbsent(cityCode, city);
            }
        }
        JsonArray lines = new JsonArray();
        for (Map.Entry<String, JsonObject> p : provinces.entrySet()) {
            JsonArray cityLines = new JsonArray();
            cities.get(p.getKey()).values().forEach(cityLines::add);
            p.getValue().add("CityLines", cityLines);
            lines.add(p.getValue());
        }
        JsonObject data = new JsonObject();
        data.add("ProvinceLines", lines);
        return answer(data);
    }

    /**
     * The LSP's own JSON API: {command, headCode, data} with the driver named by data.driver_id,
     * answered {code, Desc, data, ...} without the SOAP wrapper.
     */
    private JsonObject lspApi(JsonObject body) {
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
        String command = body.has("command") ? body.get("command").getAsString() : "";
        JsonObject driver = Backend.find(backend.array("users"), "id", field(data, "DriverId"));
        JsonObject reply;
        if (!"SJGJ".equals(str(body, "headCode"))) {
            reply = refuse("报文头错误");
        } else if (driver == null) {
            reply = refuse("司机不存在");
        } else {
            Backend.Call call = new Backend.Call(driver, str(driver, "loginName"), data);
            switch (command) {
                case "LSP_QOL":
                    reply = orders(call);
                    break;
                case "LSP_QOD":
                    reply = orderDetail(call);
                    break;
                case "LSP_CPO":
                    reply = quote(call);
                    break;
                case "LSP_PRE":
                    reply = provinceLines(call);
                    break;
                default:
                    reply = refuse("未知的指令:" + command);
            }
        }
        JsonObject both = new JsonObject();
        for (Map.Entry<String, JsonElement> e : reply.entrySet()) {
            both.add(e.getKey(), e.getValue());
            both.add(e.getKey().substring(0, 1).toLowerCase(Locale.ROOT) + e.getKey().substring(1), e.getValue());
        }
        return both;
    }
}
