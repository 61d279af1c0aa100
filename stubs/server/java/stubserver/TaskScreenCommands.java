/*
 * Stand-in backend: the screens a task opens from its detail: arrival with photo proof outside the
 * geofence, handover and the handover receipt, transfer to another driver, the in-transit points
 * (placed by the nearest of the "places" DamageCommands' TRLNGLAT uses), the received-vehicles QR
 * prompt and the face registration record, the Tesla staged checks and the Tesla/RAUTO training
 * videos (their exam is TrainingCommands' GETQUESTION).
 *
 * Tasks ("tasks" in the state) have plain keys: id, taskCode, loginName (the driver, "" for an
 * order open to grab), type ("NL" normal, "OL" trunk line), customerId, customerName, isSubLegacy,
 * status (enums.TaskStatus flags), src and dest (warehouse or dealer: id, code, name, province,
 * city, district, address, latitude, longitude, fence in whole km), vins (vin, status as
 * enums.ShipTaskStatus flags, brand, model, color, ccode, shipTaskId, extractStatus, customerName,
 * address, phone) and nodes (the in-transit points: type as enums.TaskNodeType flags, time,
 * latitude, longitude, isIn 1 outside the fence, remark, vins when a step concerns some vehicles
 * only); optionally quantity (a trunk line's plan), acceptBefore, planSrcArrive, planDestArrive
 * (milliseconds), isAnxious, delayStatus, loadStatus, driveWay, grabPool (see TaskCommands).
 * Coordinates are WGS-84, as the app sends them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TaskScreenCommands {
    private static final String TRAINING_PATH = "/transAppPc/training/";
    private final Backend backend;

    TaskScreenCommands(Backend backend) {
        this.backend = backend;
        backend.on("arrivebaseinfo2", true, this::originArrival);
        backend.on("destwharrivebycity", true, call -> destinationArrival(call, false));
        backend.on("destwharrivebycityinfobyol", true, call -> destinationArrival(call, true));
        // the task detail's arrival inside the destination city; a position from a mock provider is refused
        backend.on("DESTWHARRIVEBYCITY2", true, call -> call.data.has("isMockMode") && call.data.get("isMockMode").getAsBoolean()
                ? Backend.fail("检测到模拟定位，不能到达") : destinationArrival(call, false));
        backend.on("FINISHTASKPARTYPE", true, call -> handOver(call, false));
        backend.on("finishtaskdestpartbyol", true, call -> handOver(call, true));
        backend.on("SAVEDESTBRANCHWHCODE", true, this::saveBranchWarehouse);
        backend.on("destroyreceipt", true, this::receipt);
        backend.on("transfer", true, this::transfer);
        backend.on("tasknodeview", true, this::nodes);
        backend.on("qrprompt", true, this::qrPrompt);
        backend.on("FINDTSLCHECKITEM", true, this::tslCheckItems);
        backend.on("SUBMITTSLCHECKRECORDS", true, this::tslCheckRecords);
        backend.on("TSLCULTIVATE", true, call -> training(call, "TSL"));
        backend.on("CULTIVATEVIDEO", true, call -> training(call, call.str("customerType")));
        backend.page(TRAINING_PATH, this::video);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static boolean statusIn(JsonObject task, String... statuses) {
        return Arrays.asList(statuses).contains(task.get("status").getAsString());
    }

    /**
     * The photos of a request (comma-joined, each a URL-encoded Base64 picture): how many, or -1
     * when one is not such a picture.
     */
    private static int photos(Backend.Call call, String key) {
        int n = 0;
        for (String photo : call.str(key).split(",")) {
            if (photo.isEmpty()) {
                continue;
            }
            try {
                if (Base64.getDecoder().decode(URLDecoder.decode(photo, "UTF-8")).length == 0) {
                    return -1;
                }
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                return -1;
            }
            n++;
        }
        return n;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Adds an in-transit point to the task from the request's position. */
    private static void addNode(JsonObject task, String type, Backend.Call call, String remark) {
        JsonObject node = new JsonObject();
        node.addProperty("type", type);
        node.addProperty("time", now());
        double lat = number(call.str("lattude"));
        double lon = number(call.str("lontude"));
        node.addProperty("latitude", Double.isNaN(lat) ? 0 : lat);
        node.addProperty("longitude", Double.isNaN(lon) ? 0 : lon);
        node.addProperty("isIn", "1".equals(call.str("isIn")) ? 1 : 0);
        node.addProperty("remark", remark);
        task.getAsJsonArray("nodes").add(node);
    }

    /** A record of what the driver sent with an arrival, handover or receipt. */
    private static JsonObject proof(Backend.Call call, int photos) {
        JsonObject proof = new JsonObject();
        proof.addProperty("time", now());
        proof.addProperty("isIn", call.str("isIn"));
        proof.addProperty("latitude", call.str("lattude"));
        proof.addProperty("longitude", call.str("lontude"));
        proof.addProperty("distance", call.str("distance"));
        proof.addProperty("remark", call.str("remark"));
        proof.addProperty("photos", photos);
        return proof;
    }

    /** The photos a fence-outside report must carry; a failure reply, or null when they are fine. */
    private static JsonObject checkPhotos(Backend.Call call, int photos) {
        if (photos < 0) {
            return Backend.fail("照片格式错误");
        }
        if (photos == 0 && "1".equals(call.str("isIn"))) {
            return Backend.fail("电子围栏外请上传现场照片");
        }
        return null;
    }

    /** Arrival at the origin warehouse: the task goes on to vehicle inspection (SF). */
    private JsonObject originArrival(Backend.Call call) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        if (!statusIn(task, "L", "SA")) {
            return Backend.fail("任务" + task.get("taskCode").getAsString() + "当前不能起运地到达");
        }
        JsonObject src = task.getAsJsonObject("src");
        if (!src.get("id").getAsString().equals(call.str("whId"))) {
            return Backend.fail("到达的仓库不是该任务的起运地");
        }
        int photos = photos(call, "photos");
        JsonObject refused = checkPhotos(call, photos);
        if (refused != null) {
            return refused;
        }
        task.addProperty("status", "SF");
        task.add("originArrival", proof(call, photos));
        addNode(task, "W", call, call.str("remark"));
        JsonObject res = new JsonObject();
        boolean outside = "1".equals(call.str("isIn"));
        res.addProperty("nullTime", outside ? "N" : "Y");
        res.addProperty("Msg", outside ? "已到达" + src.get("name").getAsString() + "(电子围栏外)，请等待验车" : "");
        return Backend.ok(res);
    }

    /** Arrival at the destination, checked against its city: the task goes on to handover (AF). */
    private JsonObject destinationArrival(Backend.Call call, boolean trunkLine) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        if (trunkLine != "OL".equals(task.get("type").getAsString())) {
            return Backend.fail(trunkLine ? "该任务不是干线任务" : "干线任务请按干线到达");
        }
        if (!statusIn(task, "I", "SD")) {
            return Backend.fail("任务" + task.get("taskCode").getAsString() + "当前不能目的地到达");
        }
        String destCity = task.getAsJsonObject("dest").get("city").getAsString();
        String city = call.str("city");
        if (!city.isEmpty() && !city.equals(destCity)) {
            return Backend.fail("当前所在城市(" + city + ")不是目的地城市(" + destCity + ")");
        }
        int photos = photos(call, "photos");
        JsonObject refused = checkPhotos(call, photos);
        if (refused != null) {
            return refused;
        }
        task.addProperty("status", "AF");
        for (JsonElement e : task.getAsJsonArray("vins")) {
            JsonObject vehicle = e.getAsJsonObject();
            if ("I".equals(vehicle.get("status").getAsString())) {
                vehicle.addProperty("status", "G");
            }
        }
        task.add("destArrival", proof(call, photos));
        addNode(task, "A", call, call.str("remark"));
        return Backend.ok(null);
    }

    /** Hands the listed vehicles over at the destination; the last one puts the task to the receipt (F). */
    private JsonObject handOver(Backend.Call call, boolean trunkLine) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        if (!statusIn(task, "I", "SD", "AF")) {
            return Backend.fail("任务" + task.get("taskCode").getAsString() + "当前不能交车");
        }
        List<JsonObject> vehicles = new ArrayList<>();
        for (String vin : call.str("vins").split(",")) {
            JsonObject vehicle = vin.trim().isEmpty() ? null : Backend.find(task.getAsJsonArray("vins"), "vin", vin.trim());
            if (vehicle == null) {
                return Backend.fail("车辆" + vin + "不在该任务中");
            }
            if ("Z".equals(vehicle.get("status").getAsString()) || "VE".equals(vehicle.get("status").getAsString())) {
                return Backend.fail("车辆" + vin + "已交车");
            }
            if (!Arrays.asList("CL", "I", "G").contains(vehicle.get("status").getAsString())) {
                return Backend.fail("车辆" + vin + "不在车上，不能交车");
            }
            vehicles.add(vehicle);
        }
        int photos = photos(call, "photos");
        JsonObject refused = checkPhotos(call, photos);
        if (refused != null) {
            return refused;
        }
        String time = now();
        // a customer who has the driver rate the delivery gets its vehicles to evaluate (VE)
        boolean rated = false;
        for (JsonElement e : backend.array("evaluationCustomers")) {
            rated |= e.getAsInt() == task.get("customerId").getAsInt();
        }
        for (JsonObject vehicle : vehicles) {
            vehicle.addProperty("status", rated ? "VE" : "Z");
            vehicle.addProperty("extractStatus", "2");
            vehicle.addProperty("deliveredTime", time);
            vehicle.addProperty("deliveredTo", call.str("vType") + call.str("vTypeid"));
        }
        // the vehicles still on the truck; those never collected are not handed over here
        int left = 0;
        for (JsonElement e : task.getAsJsonArray("vins")) {
            left += Arrays.asList("CL", "I", "G").contains(e.getAsJsonObject().get("status").getAsString()) ? 1 : 0;
        }
        task.addProperty("status", left > 0 ? "AF" : rated ? "VE" : "F");
        task.add("handover", proof(call, photos));
        addNode(task, "Z", call, call.str("remark"));
        JsonObject res = new JsonObject();
        res.addProperty("Msg", "交车成功" + vehicles.size() + "台" + (left > 0 ? "，还有" + left + "台未交"
                : rated ? "，请评价本次交车" : "，请上传交接单"));
        if (trunkLine) {
            return Backend.ok(res);
        }
        JsonArray rows = new JsonArray();
        rows.add(res);
        return Backend.ok(rows);
    }

    /** The branch warehouse of the destination the vehicles were handed over at. */
    private JsonObject saveBranchWarehouse(Backend.Call call) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        if (call.str("destWHCode").isEmpty()) {
            return Backend.fail("分库编码不能为空");
        }
        task.addProperty("destBranchWhCode", call.str("destWHCode"));
        return Backend.ok(null);
    }

    /** The photographed handover receipt, which completes the task (D). */
    private JsonObject receipt(Backend.Call call) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        if (!statusIn(task, "F")) {
            return Backend.fail("任务" + task.get("taskCode").getAsString() + "还不能交单");
        }
        int photos = photos(call, "photos");
        if (photos <= 0) {
            return Backend.fail(photos < 0 ? "照片格式错误" : "请上传交接单照片");
        }
        task.addProperty("status", "D");
        task.add("receipt", proof(call, photos));
        addNode(task, "R", call, call.str("remark"));
        return Backend.ok(null);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** Province (a city for the four municipalities), city, district and the rest of an address. */
    private static final Pattern ADDRESS = Pattern.compile(
            "^(北京市|天津市|上海市|重庆市|.+?省|.+?自治区)((?:北京市|天津市|上海市|重庆市)?(?:.+?(?:市|自治州|地区|盟))?)(.+?(?:区|县|旗|市))?(.*)$");

    /**
     * Where a point is, as the in-transit list shows it: PROVINCE, CITY, DISTRICT and
     * LOCATIONINFO, from the nearest known place, with how far from it.
     */
    private JsonObject describe(double lat, double lon) {
        JsonObject where = new JsonObject();
        JsonObject place = lat == 0 && lon == 0 ? null : backend.nearestPlace(lat, lon);
        if (place == null) {
            where.addProperty("LOCATIONINFO", "未取得位置");
            return where;
        }
        Matcher m = ADDRESS.matcher(place.get("address").getAsString());
        String province = "", city = "", district = "", rest = place.get("address").getAsString();
        if (m.matches()) {
            province = m.group(1);
            city = m.group(2).isEmpty() && province.endsWith("市") ? province : m.group(2);
            district = m.group(3) == null ? "" : m.group(3);
            rest = m.group(4);
        }
        double km = place.get("km").getAsDouble();
        where.addProperty("PROVINCE", province);
        where.addProperty("CITY", city);
        where.addProperty("DISTRICT", district);
        where.addProperty("LOCATIONINFO", rest + (km < 1 ? "附近" : String.format(Locale.CHINA, "约%.1f公里", km)));
        return where;
    }

    /**
     * An application to transfer vehicles to another driver and truck: the vehicles leave the
     * task for the transfer record ("transfers"), where they wait for the managers' approval (WT);
     * a task left without vehicles waits for the transfer (E).
     */
    private JsonObject transfer(Backend.Call call) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        if (!statusIn(task, "L", "SA", "SF", "TL", "I", "SD", "AF")) {
            return Backend.fail("任务" + task.get("taskCode").getAsString() + "当前状态不能申请转运");
        }
        if (!call.str("transportType").matches("[0-4]")) {
            return Backend.fail("请选择转运原因");
        }
        if (call.str("driverName").isEmpty() || !call.str("phone").matches("1\\d{10}")) {
            return Backend.fail("转交司机电话格式错误");
        }
        if (call.str("transMeansDesc").equalsIgnoreCase(str(call.user, "plateNumber"))) {
            return Backend.fail("转交板车不能是本车");
        }
        JsonArray vins = task.getAsJsonArray("vins");
        Set<String> asked = new HashSet<>();
        for (String vin : call.str("vin").split(",")) {
            JsonObject vehicle = Backend.find(vins, "vin", vin.trim());
            if (vehicle == null) {
                return Backend.fail("车辆" + vin + "不在该任务中");
            }
            if (Arrays.asList("L", "T", "CT", "WT", "C", "Z").contains(vehicle.get("status").getAsString())) {
                return Backend.fail("车辆" + vin + "当前不能转运");
            }
            asked.add(vin.trim());
        }
        JsonArray moved = new JsonArray();
        JsonArray kept = new JsonArray();
        for (JsonElement e : vins) {
            JsonObject vehicle = e.getAsJsonObject();
            if (asked.contains(vehicle.get("vin").getAsString())) {
                vehicle.addProperty("status", "WT");
                moved.add(vehicle);
            } else {
                kept.add(vehicle);
            }
        }
        task.add("vins", kept);
        if (kept.size() == 0) {
            task.addProperty("status", "E");
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", backend.array("transfers").size() + 1);
        record.addProperty("taskId", task.get("id").getAsInt());
        record.addProperty("taskCode", task.get("taskCode").getAsString());
        record.addProperty("fromLoginName", call.loginName);
        record.addProperty("reason", call.str("transportType"));
        record.addProperty("remark", call.str("remark"));
        record.addProperty("driverName", call.str("driverName"));
        record.addProperty("phone", call.str("phone"));
        record.addProperty("truck", call.str("transMeansDesc"));
        record.addProperty("address", call.str("provincesName") + call.str("cityName") + call.str("detailAdd"));
        record.addProperty("latitude", call.str("lattude"));
        record.addProperty("longitude", call.str("lontude"));
        record.addProperty("status", "W");
        record.addProperty("time", now());
        record.add("vins", moved);
        backend.array("transfers").add(record);
        addNode(task, "E", call, call.str("remark"));
        return Backend.ok(null);
    }

    /** The task's in-transit points, each placed by the nearest known place. */
    private JsonObject nodes(Backend.Call call) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : task.getAsJsonArray("nodes")) {
            JsonObject node = e.getAsJsonObject();
            double lat = node.get("latitude").getAsDouble();
            double lon = node.get("longitude").getAsDouble();
            JsonObject row = describe(lat, lon);
            row.addProperty("CREATETIME", node.get("time").getAsString());
            row.addProperty("NODETYPE", node.get("type").getAsString());
            row.addProperty("ISIN", node.get("isIn").getAsInt());
            row.addProperty("LATITUDE", lat);
            row.addProperty("LONGITUDE", lon);
            row.addProperty("REMARK", str(node, "remark"));
            rows.add(row);
        }
        return Backend.ok(rows);
    }

    /** What the driver is told under the QR code of the received vehicles. */
    private JsonObject qrPrompt(Backend.Call call) {
        int tasks = 0;
        int vehicles = 0;
        for (JsonElement e : backend.array("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("loginName").getAsString().equals(call.loginName) && statusIn(t, "SF", "TL", "I", "SD", "AF")) {
                tasks++;
                for (JsonElement v : t.getAsJsonArray("vins")) {
                    vehicles += Arrays.asList("CL", "S", "I", "G").contains(v.getAsJsonObject().get("status").getAsString()) ? 1 : 0;
                }
            }
        }
        return Backend.ok(new JsonPrimitive(str(call.user, "name") + "师傅，请向门卫出示此二维码核对已收车辆：在途任务"
                + tasks + "个，已收车" + vehicles + "台"));
    }

    /** The check items of one stage (A loading … E delivery) of the Tesla inspection. */
    private JsonObject tslCheckItems(Backend.Call call) {
        JsonArray items = new JsonArray();
        for (JsonElement e : backend.array("tslCheckItems")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("type").getAsString().equals(call.str("type"))) {
                JsonObject row = new JsonObject();
                row.add("id", item.get("id"));
                row.add("itemName", item.get("itemName"));
                items.add(row);
            }
        }
        return items.size() == 0 ? Backend.fail("没有该类型的点检项") : Backend.ok(items);
    }

    /**
     * A Tesla check of one stage: every item of the stage answered Y/N; for stage A the truck
     * slot of each vehicle, which is kept on the task's vehicle; for stage E the vehicle checked.
     */
    private JsonObject tslCheckRecords(Backend.Call call) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        String type = call.str("type");
        Set<String> itemIds = new HashSet<>();
        for (JsonElement e : backend.array("tslCheckItems")) {
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
                itemIds.add(e.getAsJsonObject().get("id").getAsString());
            }
        }
        JsonArray records = JsonParser.parseString(call.str("CheckRecords")).getAsJsonArray();
        Set<String> answered = new HashSet<>();
        JsonArray kept = new JsonArray();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            String id = r.get("checkItemId").getAsString();
            String status = r.get("checkStatus").getAsString();
            if (!itemIds.contains(id) || !(status.equals("Y") || status.equals("N"))) {
                return Backend.fail("点检项" + id + "无效");
            }
            answered.add(id);
            JsonObject row = new JsonObject();
            row.addProperty("checkItemId", id);
            row.addProperty("checkStatus", status);
            row.addProperty("hasPhoto", !r.get("photo").getAsString().isEmpty());
            kept.add(row);
        }
        if (!answered.equals(itemIds)) {
            return Backend.fail("还有点检项未检查");
        }
        JsonArray vins = task.getAsJsonArray("vins");
        if ("A".equals(type)) {
            for (JsonElement e : JsonParser.parseString(call.str("position")).getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                JsonObject vehicle = Backend.find(vins, "vin", p.get("vin").getAsString());
                if (vehicle == null) {
                    return Backend.fail("车辆" + p.get("vin").getAsString() + "不在该任务中");
                }
                vehicle.addProperty("vehicleFrameNo", p.get("vehicleFrameNo").getAsString());
            }
        } else if ("E".equals(type) && Backend.find(vins, "vin", call.str("vin")) == null) {
            return Backend.fail("车辆" + call.str("vin") + "不在该任务中");
        }
        JsonObject record = new JsonObject();
        record.addProperty("taskId", task.get("id").getAsInt());
        record.addProperty("loginName", call.loginName);
        record.addProperty("type", type);
        record.addProperty("vin", call.str("vin").trim());
        record.addProperty("time", now());
        record.add("records", kept);
        backend.array("tslCheckRecords").add(record);
        return Backend.ok(null);
    }

    /**
     * The training of a customer's drivers (TSL Tesla, RAUTO): type S gives the video's address,
     * any other type records that the driver finished it for the task.
     */
    private JsonObject training(Backend.Call call, String customer) {
        JsonObject videos = backend.state().getAsJsonObject("trainingVideos");
        if (!videos.has(customer)) {
            return Backend.fail("没有" + customer + "的培训视频");
        }
        if ("S".equals(call.str("type"))) {
            return Backend.ok(new JsonPrimitive("http://" + backend.host + TRAINING_PATH + videos.get(customer).getAsString()));
        }
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        JsonObject record = new JsonObject();
        record.addProperty("loginName", call.loginName);
        record.addProperty("taskId", task.get("id").getAsInt());
        record.addProperty("customerType", customer);
        record.addProperty("type", call.str("type"));
        record.addProperty("time", now());
        backend.array("trainings").add(record);
        return Backend.ok(new JsonPrimitive(str(call.user, "name") + "，" + customer + "培训已完成，可继续作业"));
    }

    /**
     * A training video file: a minimal MP4 (its file-type box) naming the video, so the app's
     * download and hand-over to the player run; nothing here decodes video.
     */
    private byte[] video(String name) {
        JsonObject videos = backend.state().getAsJsonObject("trainingVideos");
        for (String customer : videos.keySet()) {
            if (videos.get(customer).getAsString().equals(name)) {
                byte[] title = (customer + " training").getBytes(StandardCharsets.US_ASCII);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int size = 24;
                out.write(new byte[]{0, 0, 0, (byte) size, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                        'i', 's', 'o', 'm', 'm', 'p', '4', '1'}, 0, size);
                out.write(new byte[]{0, 0, 0, (byte) (8 + title.length), 'f', 'r', 'e', 'e'}, 0, 8);
                out.write(title, 0, title.length);
                return out.toByteArray();
            }
        }
        return null;
    }
}
