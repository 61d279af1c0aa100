/*
 * Stand-in backend: the driver's tasks and their workflow, on the same task records the
 * arrival, handover, damage and track areas use ("tasks"; keys in TaskScreenCommands). Here: the
 * task list, the task detail, the orders open to grab (VDC orders, WD, and tasks grabbed by
 * scanning a vehicle), accepting and refusing, the truck's load limit, collecting the vehicles at
 * the origin (by ticking them, or by scanning them on a trunk line, whose vehicles are only known
 * once scanned), setting out, the vehicles' history, the customers' VIN rules, the destination's
 * branch warehouses, the damage a warehouse reported at collection (which the driver confirms or
 * rejects), the collection check items, and the WMS's accessories of a vehicle.
 *
 * A task moves W (waiting for the driver) -> L (accepted, on the way to the origin) -> SF (at the
 * origin, collecting) -> TL (all collected) -> I (set out) -> AF (arrived) -> F (handed over,
 * receipt to hand in) or VE (to evaluate) -> D (done); R waits for the managers on a refusal, N
 * on rejected damage. A vehicle moves W -> L -> CL (collected) -> I -> G (arrived) -> Z (handed
 * over) or VE; ML is collected with confirmed damage, N waits for the managers. Open orders have
 * no driver (loginName "").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class TaskCommands {
    /** Task states no longer on the driver's current list. */
    private static final List<String> OVER = Arrays.asList("D", "C", "FJ", "T");
    /** Vehicle states of vehicles on the truck. */
    private static final List<String> ON_TRUCK = Arrays.asList("CL", "I", "G");
    /** Vehicle states of vehicles still to be collected. */
    private static final List<String> TO_COLLECT = Arrays.asList("L", "ML", "NL");
    private static final String WMS_PATH = "/WMSTEST2/REST/ReceiveData";
    private final Backend backend;

    TaskCommands(Backend backend) {
        this.backend = backend;
        backend.on("TaskList2", true, this::taskList);
        backend.on("taskdetailbydestwh", true, this::detail);
        backend.on("VDCGRABORDERTASK", true, this::grabOrders);
        backend.on("sweepcode", true, this::sweepCode);
        backend.on("forthetask", true, this::grabByScan);
        backend.on("accepttaskbyinfo2", true, this::accept);
        backend.on("refusetask", true, this::refuse);
        backend.on("CHECKUPPERLIMIT", true, this::checkUpperLimit);
        backend.on("getqualitynew", true, this::history);
        backend.on("collectpart3", true, this::collect);
        backend.on("SCANNING", true, this::scan);
        backend.on("portiondepart2", true, call -> setOut(call, false));
        backend.on("portiondepartbyol", true, call -> setOut(call, true));
        backend.on("VINRULE", true, this::vinRule);
        backend.on("getwarehouselatitude", true, this::branchWarehouses);
        backend.on("WHCOLLECTCARDAMAGEREPORT", true, this::damageReports);
        backend.on("CONFIRMDAMAGE", true, this::confirmDamage);
        backend.on("GETCHECKITEMS", true, this::checkItems);
        backend.post(WMS_PATH, this::wms);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static List<String> split(String list) {
        List<String> parts = new ArrayList<>();
        for (String s : list.split(",")) {
            if (!s.trim().isEmpty()) {
                parts.add(s.trim());
            }
        }
        return parts;
    }

    private static boolean statusIn(JsonObject task, String... statuses) {
        return Arrays.asList(statuses).contains(task.get("status").getAsString());
    }

    /** The task with this id, whoever has it. */
    private JsonObject anyTask(String id) {
        for (JsonElement e : backend.array("tasks")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean open(JsonObject task) {
        return task.get("loginName").getAsString().isEmpty();
    }

    private static JsonObject vehicle(JsonObject task, String vin) {
        return Backend.find(task.getAsJsonArray("vins"), "vin", vin);
    }

    private static int count(JsonObject task, List<String> states) {
        int n = 0;
        for (JsonElement e : task.getAsJsonArray("vins")) {
            n += states.contains(e.getAsJsonObject().get("status").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** The planned number of vehicles: a trunk line's plan, else the vehicles of the task. */
    private static int quantity(JsonObject task) {
        return task.has("quantity") ? task.get("quantity").getAsInt() : task.getAsJsonArray("vins").size();
    }

    /** A fence as the app's beans take it: whole kilometres. */
    private static int fence(JsonObject place) {
        return (int) Math.ceil(place.get("fence").getAsDouble());
    }

    /** The state of the task's stop at the origin (enums.SubWareStatus). */
    private static String stopStatus(JsonObject task) {
        switch (task.get("status").getAsString()) {
            case "W":
            case "WD":
            case "L":
            case "SA":
            case "R":
                return "N";
            case "SF":
            case "N":
                return "SF";
            case "TL":
                return "Q";
            default:
                return "S";
        }
    }

    /** Whether a warehouse reported damage on the task that the driver has still to confirm or reject. */
    private boolean damageToReview(JsonObject task) {
        for (JsonElement e : backend.array("warehouseDamageReports")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("taskId").getAsInt() == task.get("id").getAsInt() && "W".equals(r.get("status").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static void addNode(JsonObject task, String type, Backend.Call call, String remark, List<String> vins) {
        JsonObject node = new JsonObject();
        node.addProperty("type", type);
        node.addProperty("time", now());
        double lat = number(call.str("lattude"));
        double lon = number(call.str("lontude"));
        node.addProperty("latitude", Double.isNaN(lat) ? 0 : lat);
        node.addProperty("longitude", Double.isNaN(lon) ? 0 : lon);
        node.addProperty("isIn", "1".equals(call.str("isIn")) ? 1 : 0);
        node.addProperty("remark", remark);
        if (vins != null) {
            JsonArray list = new JsonArray();
            for (String vin : vins) {
                list.add(vin);
            }
            node.add("vins", list);
        }
        task.getAsJsonArray("nodes").add(node);
    }

    /** A time in milliseconds, null for none (as the task list reads it). */
    private static JsonElement time(JsonObject task, String key) {
        long t = num(task, key);
        return t > 0 ? new JsonPrimitive(t) : com.google.gson.JsonNull.INSTANCE;
    }

    // ---------------------------------------------------------------- lists

    /** The driver's current tasks, a page of them, with the tracking intervals of the app. */
    private JsonObject taskList(Backend.Call call) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement e : backend.array("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("loginName").getAsString().equals(call.loginName) && !OVER.contains(t.get("status").getAsString())) {
                tasks.add(t);
            }
        }
        tasks.sort(Comparator.comparingInt(t -> t.get("id").getAsInt()));
        int page = Math.max(1, (int) number(call.str("pageNum").isEmpty() ? "1" : call.str("pageNum")));
        int rows = Math.max(1, (int) number(call.str("rowNum").isEmpty() ? "20" : call.str("rowNum")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(tasks.size(), page * rows); i++) {
            list.add(row(call, tasks.get(i)));
        }
        JsonObject res = new JsonObject();
        res.add("newList", list);
        // the tracking paces, in minutes, as the managers set them (a null one is not set)
        res.add("NodeInterval", backend.state().get("nodeInterval"));
        return Backend.ok(res);
    }

    /** A task as the task list shows it; "00" for a task whose damage reports wait for the driver. */
    private JsonObject row(Backend.Call call, JsonObject t) {
        JsonObject src = t.getAsJsonObject("src");
        JsonObject dest = t.getAsJsonObject("dest");
        JsonObject row = new JsonObject();
        row.add("ID", t.get("id"));
        row.add("TASKCODE", t.get("taskCode"));
        row.addProperty("QUANTITY", quantity(t));
        row.addProperty("STATUS", damageToReview(t) ? "00" : t.get("status").getAsString());
        row.add("SRCNAME", src.get("name"));
        row.add("DESTNAME", dest.get("name"));
        row.add("accepted_time", time(t, "acceptBefore"));
        row.add("destArriveTime", time(t, "planDestArrive"));
        row.add("TYPE", t.get("type"));
        row.addProperty("USERID", call.user != null && call.user.has("id") ? call.user.get("id").getAsInt() : 0);
        row.add("WID", dest.get("id"));
        row.add("WLATITUDE", dest.get("latitude"));
        row.add("WLONGITUDE", dest.get("longitude"));
        row.addProperty("WELE_FANCE", fence(dest));
        row.addProperty("IS_EMERGENCY", "Y".equals(str(t, "isAnxious")) ? 1 : 0);
        row.addProperty("TRANSPORTATION", str(t, "transportation"));
        row.addProperty("DELAYSTATUS", str(t, "delayStatus"));
        row.addProperty("LOADSTATUS", str(t, "loadStatus"));
        row.add("CUSTOMERID", t.get("customerId"));
        row.addProperty("isAnxious", str(t, "isAnxious"));
        JsonObject stop = new JsonObject();
        stop.addProperty("ARRIVETIME", num(t, "planSrcArrive"));
        stop.add("NAME", src.get("name"));
        stop.addProperty("SWTSTATUS", stopStatus(t));
        stop.add("LATITUDE", src.get("latitude"));
        stop.add("LONGITUDE", src.get("longitude"));
        stop.addProperty("ELE_FANCE", fence(src));
        stop.add("SUBWHID", src.get("id"));
        JsonArray stops = new JsonArray();
        stops.add(stop);
        row.add("subWares", stops);
        return row;
    }

    /** The VDC orders open to grab. */
    private JsonObject grabOrders(Backend.Call call) {
        JsonArray orders = new JsonArray();
        for (JsonElement e : backend.array("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (open(t) && "WD".equals(t.get("status").getAsString()) && "VDC".equals(str(t, "grabPool"))) {
                JsonObject dest = t.getAsJsonObject("dest");
                JsonObject o = new JsonObject();
                o.add("ID", t.get("id"));
                o.add("TASKCODE", t.get("taskCode"));
                o.add("STATUS", t.get("status"));
                o.add("TYPE", t.get("type"));
                o.addProperty("QUANTITY", quantity(t));
                o.add("SRCNAME", t.getAsJsonObject("src").get("name"));
                o.add("DESTNAME", dest.get("name"));
                o.add("WID", dest.get("id"));
                o.add("WLATITUDE", dest.get("latitude"));
                o.add("WLONGITUDE", dest.get("longitude"));
                o.addProperty("WELE_FANCE", fence(dest));
                orders.add(o);
            }
        }
        return Backend.ok(orders);
    }

    // ---------------------------------------------------------------- detail

    /** The driver's task, or an order open to grab, as the task detail screens read it. */
    private JsonObject detail(Backend.Call call) {
        JsonObject t = anyTask(call.str("taskId"));
        if (t == null || !(t.get("loginName").getAsString().equals(call.loginName) || open(t) && "WD".equals(t.get("status").getAsString()))) {
            return Backend.fail("任务不存在");
        }
        JsonObject src = t.getAsJsonObject("src");
        JsonObject dest = t.getAsJsonObject("dest");
        JsonObject d = new JsonObject();
        d.add("ID", t.get("id"));
        d.add("TASKCODE", t.get("taskCode"));
        d.addProperty("BEFORE_ID", 0);
        d.add("TYPE", t.get("type"));
        d.addProperty("LOADSTATUS", str(t, "loadStatus"));
        d.add("STATUS", t.get("status"));
        d.add("SRCNAME", src.get("name"));
        d.add("SRCCODE", src.get("code"));
        d.add("DESTNAME", dest.get("name"));
        d.add("DESTWHNAME", dest.get("name"));
        d.add("destSubCode", dest.get("code"));
        d.add("destSubName", dest.get("name"));
        d.add("orderProvince", dest.get("province"));
        d.add("CUSTOMERNAME", t.get("customerName"));
        d.add("CUSTOMERID", t.get("customerId"));
        d.addProperty("DRIVEWAY", str(t, "driveWay"));
        d.add("WID", dest.get("id"));
        d.add("SUBLEGACY", t.get("isSubLegacy"));
        d.addProperty("DESTLEGACY", 0);
        d.add("WLATITUDE", dest.get("latitude"));
        d.add("WLONGITUDE", dest.get("longitude"));
        d.addProperty("WELE_FANCE", fence(dest));
        d.addProperty("IS_EMERGENCY", "Y".equals(str(t, "isAnxious")) ? 1 : 0);
        d.addProperty("TRANSPORTATION", str(t, "transportation"));
        d.addProperty("REMARK", str(t, "remark"));
        d.addProperty("QUANTITY", quantity(t));
        d.addProperty("DELAYSTATUS", str(t, "delayStatus"));
        d.addProperty("isPreFag", false);
        JsonObject user = backend.user(t.get("loginName").getAsString());
        d.addProperty("IDCARD", user == null ? "" : str(user, "idCard"));
        d.addProperty("NAMEDESC", user == null ? "" : str(user, "plateNumber"));
        JsonObject stop = new JsonObject();
        stop.add("CUSTOMERID", t.get("customerId"));
        stop.addProperty("ARRIVE_TIME", num(t, "planSrcArrive"));
        stop.add("NAME", src.get("name"));
        stop.add("SUBWHID", src.get("id"));
        stop.add("OWID", src.get("id"));
        stop.add("WCODE", src.get("code"));
        stop.addProperty("ISLAST", "Y");
        stop.add("LATITUDE", src.get("latitude"));
        stop.add("LONGITUDE", src.get("longitude"));
        stop.addProperty("ELE_FANCE", fence(src));
        stop.addProperty("STATUS", stopStatus(t));
        stop.addProperty("LEGACY", 0);
        stop.addProperty("tslIsCheck", tslCheckDue(t) ? "Y" : "N");
        JsonArray vins = new JsonArray();
        JsonArray scanned = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("vins")) {
            JsonObject v = e.getAsJsonObject();
            vins.add(vehicleRow(t, v));
            JsonObject s = new JsonObject();
            s.add("VIN", v.get("vin"));
            s.add("SCANSTATUS", v.get("status"));
            scanned.add(s);
        }
        stop.add("vins", vins);
        JsonArray stops = new JsonArray();
        stops.add(stop);
        d.add("subs", stops);
        // a trunk line's vehicles are the ones scanned; it delivers to one store here
        d.add("notVINS", "OL".equals(t.get("type").getAsString()) ? scanned : new JsonArray());
        d.add("taskMapOlList", new JsonArray());
        return Backend.ok(d);
    }

    /** A Tesla task on its way is checked once in transit (TSLSortingActivity type C). */
    private boolean tslCheckDue(JsonObject t) {
        if (t.get("customerId").getAsInt() != 1526 || !"I".equals(t.get("status").getAsString())) {
            return false;
        }
        for (JsonElement e : backend.array("tslCheckRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("taskId").getAsInt() == t.get("id").getAsInt() && "C".equals(r.get("type").getAsString())) {
                return false;
            }
        }
        return true;
    }

    private JsonObject vehicleRow(JsonObject t, JsonObject v) {
        JsonObject dest = t.getAsJsonObject("dest");
        String status = v.get("status").getAsString();
        JsonObject row = new JsonObject();
        row.add("VIN", v.get("vin"));
        row.add("SHISTATUS", v.get("status"));
        row.addProperty("SCANSTATUS", status);
        row.addProperty("VMNAME", str(v, "model"));
        row.addProperty("VCNAME", str(v, "color"));
        row.addProperty("CCODE", str(v, "ccode"));
        row.addProperty("CUSTOMER_NAME", str(v, "customerName"));
        row.addProperty("PURCHASER_ADDRESS", str(v, "address"));
        row.addProperty("PURCHASER_PHONE", str(v, "phone"));
        row.addProperty("PURCHASERNAME", str(v, "customerName"));
        row.addProperty("SENDERNAME", str(t, "customerName"));
        row.addProperty("SENDER_ADDRESS", t.getAsJsonObject("src").get("name").getAsString());
        row.addProperty("SENDER_PHONE", "");
        row.addProperty("LSP_SIGN", str(v, "lspSign"));
        row.addProperty("UNLOAD", 0);
        row.addProperty("DESTARRIVETIME", num(t, "planDestArrive") > 0 ? String.valueOf(num(t, "planDestArrive")) : "");
        row.addProperty("AWELEFANCE", fence(dest));
        row.add("AWNAME", dest.get("name"));
        row.add("AWLATITUDE", dest.get("latitude"));
        row.add("AWLONGITUDE", dest.get("longitude"));
        row.add("TLATITUDE", dest.get("latitude"));
        row.add("TLONGITUDE", dest.get("longitude"));
        row.add("RETAILERID", dest.get("code"));
        row.addProperty("REALARRIVEDTIME", str(v, "deliveredTime"));
        row.addProperty("VEHICLEINDESTTIME", "");
        row.addProperty("OUTAMOUNT", TO_COLLECT.contains(status) || "W".equals(status) ? 0 : 1);
        row.add("SHIPTASKID", v.get("shipTaskId"));
        row.addProperty("DELAYSTATUS", str(t, "delayStatus"));
        row.addProperty("ISLAST", "Y");
        row.addProperty("IS_IMPORT", 0);
        row.addProperty("isAnxious", str(t, "isAnxious"));
        row.addProperty("EXTEACT_STATUS", str(v, "extractStatus"));
        row.addProperty("VEHICLEAREA", "");
        row.addProperty("SIGN_STATE", "");
        row.addProperty("ELECTRONIC_HANDOVER", "0");
        return row;
    }

    /**
     * Each vehicle's history, newest first (TYPE the step's name, REL_TIME milliseconds): the
     * task's steps, those naming vehicles only for them.
     */
    private JsonObject history(Backend.Call call) {
        JsonObject t = backend.task(call.loginName, call.str("taskId"));
        if (t == null) {
            return Backend.fail("任务不存在");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("vins")) {
            String vin = e.getAsJsonObject().get("vin").getAsString();
            List<JsonObject> steps = new ArrayList<>();
            for (JsonElement n : t.getAsJsonArray("nodes")) {
                JsonObject node = n.getAsJsonObject();
                if (node.has("vins") && !node.getAsJsonArray("vins").contains(new JsonPrimitive(vin))) {
                    continue;
                }
                String name = nodeName(node.get("type").getAsString());
                if (!name.isEmpty()) {
                    JsonObject step = new JsonObject();
                    step.addProperty("TYPE", name);
                    step.addProperty("REL_TIME", String.valueOf(millis(node.get("time").getAsString())));
                    steps.add(step);
                }
            }
            Collections.reverse(steps);
            JsonArray sub = new JsonArray();
            steps.forEach(sub::add);
            JsonObject row = new JsonObject();
            row.addProperty("VIN", vin);
            row.add("WCODE", t.getAsJsonObject("src").get("code"));
            row.addProperty("subWares", sub.toString());
            rows.add(row);
        }
        return Backend.ok(rows);
    }

    /** The names of the task steps (enums.TaskNodeType) a vehicle's history shows. */
    private static String nodeName(String type) {
        Map<String, String> names = new LinkedHashMap<>();
        names.put("P", "接受任务");
        names.put("W", "起运地到达");
        names.put("G", "收车");
        names.put("S", "出发");
        names.put("A", "目的地到达");
        names.put("Z", "交车");
        names.put("R", "交单");
        return names.getOrDefault(type, "");
    }

    // ---------------------------------------------------------------- grab, accept, refuse

    /**
     * The task a scanned vehicle belongs to: the driver's own (type 2, opened at once) or one open
     * to grab (type 1).
     */
    private JsonObject sweepCode(Backend.Call call) {
        String vin = call.str("vin").trim();
        for (JsonElement e : backend.array("tasks")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject v = vehicle(t, vin);
            if (v == null || OVER.contains(t.get("status").getAsString())) {
                continue;
            }
            int type;
            if (t.get("loginName").getAsString().equals(call.loginName)) {
                type = 2;
            } else if (open(t) && statusIn(t, "W", "WD")) {
                type = 1;
            } else {
                return Backend.fail("车辆" + vin + "所在任务已由其他司机承运");
            }
            JsonObject src = t.getAsJsonObject("src");
            JsonObject found = new JsonObject();
            found.add("TASKID", t.get("id"));
            found.add("TASKNO", t.get("taskCode"));
            found.addProperty("VIN", vin);
            found.add("SRCNAME", src.get("name"));
            found.add("DESTNAME", t.getAsJsonObject("dest").get("name"));
            found.add("LATITUDE", src.get("latitude"));
            found.add("LONGITUDE", src.get("longitude"));
            found.addProperty("ELEFANCE", fence(src));
            found.addProperty("TRANSCORPNAME", call.user == null ? "" : str(call.user, "company"));
            found.addProperty("type", type);
            JsonArray list = new JsonArray();
            list.add(found);
            return Backend.ok(list);
        }
        return Backend.fail("未找到车辆" + vin + "的运输任务");
    }

    /** Gives the driver a task open to grab; it waits for the driver to confirm it in its detail (loading state FT). */
    private JsonObject grabByScan(Backend.Call call) {
        JsonObject t = anyTask(call.str("taskId"));
        if (t == null) {
            return Backend.fail("任务不存在");
        }
        if (!open(t) || !statusIn(t, "W", "WD")) {
            return Backend.fail("任务" + t.get("taskCode").getAsString() + "已被抢");
        }
        t.addProperty("loginName", call.loginName);
        t.addProperty("status", "L");
        t.addProperty("loadStatus", "FT");
        t.addProperty("grabbedIn", call.str("isIn"));
        setVehicles(t, "W", "L");
        addNode(t, "P", call, "扫码抢单", null);
        return Backend.ok(null);
    }

    private static void setVehicles(JsonObject task, String from, String to) {
        for (JsonElement e : task.getAsJsonArray("vins")) {
            JsonObject v = e.getAsJsonObject();
            if (from.equals(v.get("status").getAsString())) {
                v.addProperty("status", to);
            }
        }
    }

    /** Whether the driver finished the customer's training for the task (Tesla 1526, RAUTO 1650). */
    private boolean trained(JsonObject t, String customerType) {
        for (JsonElement e : backend.array("trainings")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("taskId").getAsInt() == t.get("id").getAsInt() && customerType.equals(r.get("customerType").getAsString())
                    && !"S".equals(r.get("type").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The driver accepts a task waiting for him, confirms one grabbed, or grabs a VDC order; the
     * task goes on its way to the origin (L). Tesla and RAUTO tasks need the training first.
     */
    private JsonObject accept(Backend.Call call) {
        JsonObject t = anyTask(call.str("taskId"));
        if (t == null || !(t.get("loginName").getAsString().equals(call.loginName) || open(t))) {
            return Backend.fail("任务不存在");
        }
        if (!call.str("type").isEmpty() && !call.str("type").equals(t.get("type").getAsString())) {
            return Backend.fail("任务类型不符");
        }
        boolean waiting = !open(t) && statusIn(t, "W");
        boolean grabbed = !open(t) && statusIn(t, "L", "WD") && "FT".equals(str(t, "loadStatus"));
        boolean vdc = open(t) && statusIn(t, "WD");
        if (!waiting && !grabbed && !vdc) {
            return Backend.fail("任务" + t.get("taskCode").getAsString() + "当前不能接单");
        }
        int customer = t.get("customerId").getAsInt();
        if (customer == 1526 && !trained(t, "TSL")) {
            return Backend.fail("请先完成特斯拉培训");
        }
        if (customer == 1650 && !trained(t, "RAUTO")) {
            return Backend.fail("请先完成RAUTO培训");
        }
        t.addProperty("loginName", call.loginName);
        t.addProperty("status", "L");
        t.remove("loadStatus");
        setVehicles(t, "W", "L");
        addNode(t, "P", call, vdc ? "抢单" : "", null);
        JsonObject res = new JsonObject();
        res.addProperty("nullTime", num(t, "planSrcArrive") > 0 ? "N" : "Y");
        res.addProperty("Msg", "接单成功");
        return Backend.ok(res);
    }

    /** A refusal of a task waiting for the driver, with its reason; the managers decide on it (R). */
    private JsonObject refuse(Backend.Call call) {
        JsonObject t = backend.task(call.loginName, call.str("taskId"));
        if (t == null) {
            return Backend.fail("任务不存在");
        }
        if (!statusIn(t, "W")) {
            return Backend.fail("任务" + t.get("taskCode").getAsString() + "当前不能拒绝");
        }
        if (call.str("reason").isEmpty() || "其他".equals(call.str("reason")) && call.str("remark").trim().isEmpty()) {
            return Backend.fail("请填写拒绝原因");
        }
        t.addProperty("status", "R");
        JsonObject refusal = new JsonObject();
        refusal.add("taskId", t.get("id"));
        refusal.addProperty("loginName", call.loginName);
        refusal.addProperty("reason", call.str("reason"));
        refusal.addProperty("remark", call.str("remark"));
        refusal.addProperty("status", "W");
        refusal.addProperty("time", now());
        backend.array("refusals").add(refusal);
        addNode(t, "FT", call, call.str("reason") + (call.str("remark").isEmpty() ? "" : "：" + call.str("remark")), null);
        return Backend.ok(null);
    }

    // ---------------------------------------------------------------- collect, set out

    private int loaded(String loginName) {
        int n = 0;
        for (JsonElement e : backend.array("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("loginName").getAsString().equals(loginName) && !OVER.contains(t.get("status").getAsString())) {
                n += count(t, ON_TRUCK);
            }
        }
        return n;
    }

    /** The most vehicles the driver's truck carries; 0 when unknown (no limit). */
    private int maxLoad(Backend.Call call) {
        JsonObject truck = call.user == null ? null : Backend.find(backend.array("trucks"), "plateNumber", str(call.user, "plateNumber"));
        return truck == null ? 0 : truck.get("maxLoad").getAsInt();
    }

    /** "0" while the truck can take more vehicles, else what the driver is told. */
    private JsonObject checkUpperLimit(Backend.Call call) {
        int max = maxLoad(call);
        int loaded = loaded(call.loginName);
        if (max == 0 || loaded < max) {
            return Backend.ok(new JsonPrimitive("0"));
        }
        return Backend.ok(new JsonPrimitive("板车已装载" + loaded + "台，已达到装载上限" + max + "台"));
    }

    /** The vehicles ticked at the origin are collected (CL); with none left to collect the task is loaded (TL). */
    private JsonObject collect(Backend.Call call) {
        JsonObject t = backend.task(call.loginName, call.str("taskId"));
        if (t == null) {
            return Backend.fail("任务不存在");
        }
        if (!statusIn(t, "SF")) {
            return Backend.fail("任务" + t.get("taskCode").getAsString() + "当前不能收车");
        }
        if (!t.getAsJsonObject("src").get("id").getAsString().equals(call.str("whId"))) {
            return Backend.fail("收车仓库不是该任务的起运地");
        }
        List<String> vins = split(call.str("vins"));
        if (vins.isEmpty()) {
            return Backend.fail("请勾选要收的车");
        }
        for (String vin : vins) {
            JsonObject v = vehicle(t, vin);
            if (v == null) {
                return Backend.fail("车辆" + vin + "不在该任务中");
            }
            if (!TO_COLLECT.contains(v.get("status").getAsString())) {
                return Backend.fail("车辆" + vin + "当前不能收车");
            }
            if (pendingDamage(t, vin)) {
                return Backend.fail("车辆" + vin + "有仓库上报的质损待确认");
            }
        }
        int max = maxLoad(call);
        int loaded = loaded(call.loginName);
        if (max > 0 && loaded + vins.size() > max) {
            return Backend.fail("超出板车装载上限" + max + "台，当前已装载" + loaded + "台");
        }
        for (String vin : vins) {
            JsonObject v = vehicle(t, vin);
            v.addProperty("status", "CL");
            v.addProperty("extractStatus", "1");
        }
        addNode(t, "G", call, "收车" + vins.size() + "台", vins);
        t.addProperty("collectDistance", call.str("distance"));
        if (count(t, TO_COLLECT) + count(t, Arrays.asList("N", "MC")) == 0) {
            t.addProperty("status", "TL");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("Msg", "收车成功" + vins.size() + "台，");
        JsonArray res = new JsonArray();
        res.add(msg);
        return Backend.ok(res);
    }

    private boolean pendingDamage(JsonObject t, String vin) {
        for (JsonElement e : backend.array("warehouseDamageReports")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("taskId").getAsInt() == t.get("id").getAsInt() && vin.equals(r.get("vin").getAsString())
                    && "W".equals(r.get("status").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A trunk line's vehicles scanned at the origin: each of the customer's VIN rule and on no other
     * task, at most the planned number; with all scanned the task is loaded (TL).
     */
    private JsonObject scan(Backend.Call call) {
        JsonObject t = backend.task(call.loginName, call.str("taskId"));
        if (t == null) {
            return Backend.fail("任务不存在");
        }
        if (!"OL".equals(t.get("type").getAsString())) {
            return Backend.fail("该任务不是干线任务");
        }
        if (!statusIn(t, "SF")) {
            return Backend.fail("任务" + t.get("taskCode").getAsString() + "当前不能扫码收车");
        }
        List<String> rule = rule(t.get("customerId").getAsInt());
        List<String> added = new ArrayList<>();
        for (String vin : split(call.str("vins"))) {
            if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) {
                return Backend.fail("车架号" + vin + "格式错误");
            }
            if (!rule.isEmpty() && !rule.contains(vin.substring(0, 3))) {
                return Backend.fail("车辆" + vin + "不符合该客户的VIN规则");
            }
            if (vehicle(t, vin) != null) {
                continue;
            }
            for (JsonElement e : backend.array("tasks")) {
                JsonObject other = e.getAsJsonObject();
                if (other != t && vehicle(other, vin) != null && !OVER.contains(other.get("status").getAsString())) {
                    return Backend.fail("车辆" + vin + "已在任务" + other.get("taskCode").getAsString() + "中");
                }
            }
            added.add(vin);
        }
        if (added.isEmpty()) {
            return Backend.fail("没有新扫描的车辆");
        }
        int quantity = quantity(t);
        if (t.getAsJsonArray("vins").size() + added.size() > quantity) {
            return Backend.fail("扫描车辆数超过计划数量" + quantity + "台");
        }
        JsonObject dest = t.getAsJsonObject("dest");
        int ship = 90000 + t.get("id").getAsInt() % 1000 * 10 + t.getAsJsonArray("vins").size();
        for (String vin : added) {
            JsonObject v = new JsonObject();
            v.addProperty("vin", vin);
            v.addProperty("status", "CL");
            v.addProperty("brand", str(t, "customerName"));
            v.addProperty("model", "");
            v.addProperty("color", "");
            v.addProperty("ccode", "GWM");
            v.addProperty("shipTaskId", ++ship);
            v.addProperty("extractStatus", "1");
            v.add("customerName", dest.get("name"));
            v.addProperty("address", dest.get("city").getAsString() + dest.get("district").getAsString() + dest.get("address").getAsString());
            v.addProperty("phone", "");
            t.getAsJsonArray("vins").add(v);
        }
        addNode(t, "G", call, "扫码收车" + added.size() + "台", added);
        if (t.getAsJsonArray("vins").size() == quantity) {
            t.addProperty("status", "TL");
        }
        JsonObject res = new JsonObject();
        res.addProperty("Msg", "扫码收车成功" + added.size() + "台，已收" + t.getAsJsonArray("vins").size() + "/" + quantity + "台");
        return Backend.ok(res);
    }

    /**
     * Sets out from the origin with the collected vehicles (I); vehicles left behind need a remark
     * for the managers, and a Tesla task leaves none behind.
     */
    private JsonObject setOut(Backend.Call call, boolean trunkLine) {
        JsonObject t = backend.task(call.loginName, call.str("taskId"));
        if (t == null) {
            return Backend.fail("任务不存在");
        }
        if (trunkLine != "OL".equals(t.get("type").getAsString())) {
            return Backend.fail(trunkLine ? "该任务不是干线任务" : "干线任务请按干线出发");
        }
        if (!statusIn(t, "SF", "TL")) {
            return Backend.fail("任务" + t.get("taskCode").getAsString() + "当前不能出发");
        }
        if (!t.getAsJsonObject("src").get("id").getAsString().equals(call.str("whId"))) {
            return Backend.fail("出发仓库不是该任务的起运地");
        }
        if (count(t, Arrays.asList("CL")) == 0) {
            return Backend.fail("至少收一辆车才可以出发");
        }
        boolean leftBehind = trunkLine ? t.getAsJsonArray("vins").size() < quantity(t) : count(t, TO_COLLECT) > 0;
        if (leftBehind && t.get("customerId").getAsInt() == 1526) {
            return Backend.fail("特斯拉任务需要全部收完成车才能出发");
        }
        if (leftBehind && call.str("remarkDeparture").trim().isEmpty()) {
            return Backend.fail("有未收车辆，请填写出发备注");
        }
        List<String> going = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("vins")) {
            JsonObject v = e.getAsJsonObject();
            if ("CL".equals(v.get("status").getAsString())) {
                v.addProperty("status", "I");
                going.add(v.get("vin").getAsString());
            }
        }
        t.addProperty("status", "I");
        t.addProperty("remarkDeparture", call.str("remarkDeparture"));
        addNode(t, "S", call, call.str("remarkDeparture"), going);
        return Backend.ok(null);
    }

    // ---------------------------------------------------------------- rules, places

    private List<String> rule(int customerId) {
        List<String> prefixes = new ArrayList<>();
        for (JsonElement e : backend.array("vinRules")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("customerId").getAsInt() == customerId) {
                r.getAsJsonArray("vinRule").forEach(p -> prefixes.add(p.getAsString()));
            }
        }
        return prefixes;
    }

    /** The VIN prefixes of a customer's vehicles; none for a customer without a rule. */
    private JsonObject vinRule(Backend.Call call) {
        JsonArray res = new JsonArray();
        for (JsonElement e : backend.array("vinRules")) {
            if (e.getAsJsonObject().get("customerId").getAsString().equals(call.str("customerId"))) {
                res.add(e.getAsJsonObject().deepCopy());
            }
        }
        return Backend.ok(res);
    }

    /** The branch warehouses of the task's destination (id, code, latitude, longitude); "" for none. */
    private JsonObject branchWarehouses(Backend.Call call) {
        JsonObject t = backend.task(call.loginName, call.str("taskId"));
        if (t == null) {
            return Backend.fail("任务不存在");
        }
        JsonArray res = new JsonArray();
        for (JsonElement e : backend.array("branchWarehouses")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("destId").getAsInt() == t.getAsJsonObject("dest").get("id").getAsInt()) {
                JsonObject row = b.deepCopy();
                row.remove("destId");
                res.add(row);
            }
        }
        return Backend.ok(res.size() == 0 ? new JsonPrimitive("") : res);
    }

    // ---------------------------------------------------------------- damage at collection, checks

    /** The damage a warehouse reported on the task's vehicles that waits for the driver, by vehicle. */
    private JsonObject damageReports(Backend.Call call) {
        JsonObject t = backend.taskByCode(call.loginName, call.str("taskNo"));
        if (t == null) {
            return Backend.fail("任务不存在");
        }
        Map<String, JsonArray> byVin = new LinkedHashMap<>();
        for (JsonElement e : backend.array("warehouseDamageReports")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("taskId").getAsInt() != t.get("id").getAsInt() || !"W".equals(r.get("status").getAsString())) {
                continue;
            }
            JsonObject d = new JsonObject();
            d.add("qasId", r.get("id"));
            d.add("vin", r.get("vin"));
            d.add("collectWhName", r.get("collectWhName"));
            d.add("damagePart", r.get("damagePart"));
            d.add("damageType", r.get("damageType"));
            d.add("damageDegree", r.get("damageDegree"));
            d.add("createDate", r.get("createDate"));
            JsonArray pics = new JsonArray();
            for (JsonElement p : r.getAsJsonArray("photos")) {
                JsonObject pic = new JsonObject();
                pic.add("picInfo", p);
                pics.add(pic);
            }
            d.add("picInfo", pics);
            byVin.computeIfAbsent(r.get("vin").getAsString(), k -> new JsonArray()).add(d);
        }
        JsonArray res = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byVin.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("vin", e.getKey());
            row.add("loadNumber", t.get("taskCode"));
            row.add("detailedList", e.getValue());
            res.add(row);
        }
        return Backend.ok(res);
    }

    /**
     * The driver confirms (QR: the vehicle goes with the damage noted, ML) or rejects (FR, with a
     * reason and photos: the managers decide, the vehicle and the task wait, N) damage records.
     */
    private JsonObject confirmDamage(Backend.Call call) {
        String type = call.str("type");
        if (!"QR".equals(type) && !"FR".equals(type)) {
            return Backend.fail("操作类型错误");
        }
        List<JsonObject> records = new ArrayList<>();
        JsonObject task = null;
        for (String id : split(call.str("qasId"))) {
            JsonObject r = Backend.find(backend.array("warehouseDamageReports"), "id", id);
            JsonObject t = r == null ? null : anyTask(r.get("taskId").getAsString());
            if (t == null || !t.get("loginName").getAsString().equals(call.loginName)
                    || !t.get("taskCode").getAsString().equals(call.str("taskNo"))) {
                return Backend.fail("质损记录" + id + "不存在");
            }
            if (!"W".equals(r.get("status").getAsString())) {
                return Backend.fail("质损记录" + id + "已处理");
            }
            records.add(r);
            task = t;
        }
        if (records.isEmpty()) {
            return Backend.fail("请先勾选VIN码");
        }
        int photos = 0;
        if ("FR".equals(type)) {
            if (call.str("remark").trim().isEmpty()) {
                return Backend.fail("请填写原因");
            }
            for (String photo : split(call.str("photos"))) {
                try {
                    if (Base64.getMimeDecoder().decode(URLDecoder.decode(photo, StandardCharsets.UTF_8)).length > 0) {
                        photos++;
                    }
                } catch (IllegalArgumentException e) {
                    return Backend.fail("照片格式错误");
                }
            }
            if (photos == 0) {
                return Backend.fail("请拍摄照片");
            }
        }
        for (JsonObject r : records) {
            r.addProperty("status", type);
            r.addProperty("answerTime", now());
            r.addProperty("answerRemark", call.str("remark"));
            r.addProperty("answerPhotos", photos);
            JsonObject v = vehicle(task, r.get("vin").getAsString());
            if (v != null && TO_COLLECT.contains(v.get("status").getAsString())) {
                v.addProperty("status", "QR".equals(type) ? "ML" : "N");
            }
        }
        if ("FR".equals(type)) {
            task.addProperty("status", "N");
        }
        return Backend.ok(new JsonPrimitive("QR".equals(type) ? "已确认" + records.size() + "条质损记录"
                : "已拒绝" + records.size() + "条质损记录，等待管理人员处理"));
    }

    /**
     * The collection check of vehicles: every check item answered, a "否" (and the battery check)
     * with a remark and a photo.
     */
    private JsonObject checkItems(Backend.Call call) {
        JsonObject t = backend.task(call.loginName, call.str("taskId"));
        if (t == null) {
            return Backend.fail("任务不存在");
        }
        JsonArray checks;
        try {
            checks = JsonParser.parseString(call.str("receiveChecks")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Backend.fail("检查项格式错误");
        }
        if (checks.size() == 0) {
            return Backend.fail("没有检查项");
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : checks) {
            JsonObject c = e.getAsJsonObject();
            String vin = str(c, "vin");
            if (vehicle(t, vin) == null) {
                return Backend.fail("车辆" + vin + "不在该任务中");
            }
            JsonObject item = Backend.find(backend.array("collectCheckItems"), "id", str(c, "checkItemId"));
            if (item == null) {
                return Backend.fail("检查项" + str(c, "checkItemName") + "不存在");
            }
            String result = str(c, "checkResult");
            if (!"是".equals(result) && !"否".equals(result)) {
                return Backend.fail("请选择" + item.get("checkItemDescribe").getAsString());
            }
            boolean needsProof = "否".equals(result) || item.get("checkItemDescribe").getAsString().contains("电量是否已检查");
            if (needsProof && (str(c, "errDescription").trim().isEmpty() || str(c, "photos").isEmpty())) {
                return Backend.fail(vin + " " + item.get("checkItemName").getAsString() + "须填写备注并拍照");
            }
            JsonObject row = new JsonObject();
            row.add("taskId", t.get("id"));
            row.addProperty("vin", vin);
            row.add("checkItemId", item.get("id"));
            row.addProperty("checkResult", result);
            row.addProperty("errDescription", str(c, "errDescription"));
            row.addProperty("hasPhoto", !str(c, "photos").isEmpty());
            row.addProperty("loginName", call.loginName);
            row.addProperty("time", now());
            kept.add(row);
        }
        backend.array("collectChecks").addAll(kept);
        return Backend.ok(new JsonPrimitive("Y"));
    }

    // ---------------------------------------------------------------- WMS

    /**
     * The WMS's REST interface: GVA gives a vehicle's accessories (AL) at the warehouse CWH for the
     * task LN. Answers {Flag, Info}, Info a JSON text on success and the reason otherwise.
     */
    private JsonObject wms(JsonObject request) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Flag", "N");
        if (!"AJAPPTEST".equals(str(request, "ReqCode"))) {
            reply.addProperty("Info", "无效的请求代码");
            return reply;
        }
        if (!"GVA".equals(str(request, "ReqCmd"))) {
            reply.addProperty("Info", "不支持的请求:" + str(request, "ReqCmd"));
            return reply;
        }
        JsonObject value;
        try {
            value = JsonParser.parseString(str(request, "ReqValue")).getAsJsonObject();
        } catch (RuntimeException e) {
            reply.addProperty("Info", "请求参数格式错误");
            return reply;
        }
        String vin = str(value, "VIN");
        JsonObject accessories = Backend.find(backend.array("wmsAccessories"), "vin", vin);
        if (accessories == null) {
            reply.addProperty("Info", "WMS中没有车辆" + vin);
            return reply;
        }
        if (!accessories.get("warehouse").getAsString().equals(str(value, "CWH"))) {
            reply.addProperty("Info", "车辆" + vin + "不在仓库" + str(value, "CWH"));
            return reply;
        }
        JsonObject task = null;
        for (JsonElement e : backend.array("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (vehicle(t, vin) != null) {
                task = t;
            }
        }
        if (task == null || !task.get("taskCode").getAsString().equals(str(value, "LN"))) {
            reply.addProperty("Info", "车辆" + vin + "不属于调度单" + str(value, "LN"));
            return reply;
        }
        JsonObject info = new JsonObject();
        info.add("AL", accessories.get("items"));
        reply.addProperty("Flag", "Y");
        reply.addProperty("Info", info.toString());
        return reply;
    }
}
