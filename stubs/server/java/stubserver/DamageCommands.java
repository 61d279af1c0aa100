/*
 * Stand-in backend: damage (质损) records of the vehicles of a task, the damage standards of each
 * maker, the condition registered at collection (oil, charge, mileage), the signatures at
 * collection and delivery, the driver's evaluation of the delivery, the dealer's rating of the
 * driver, and the address of a position (for photo watermarks).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

class DamageCommands {
    /** Task states in which a task is over: no damage is reported on it any more. */
    private static final List<String> CLOSED = Arrays.asList("F", "D", "C", "FJ", "VE", "T");
    private final Backend backend;

    DamageCommands(Backend backend) {
        this.backend = backend;
        backend.on("damageinfo", true, this::damageInfo);
        backend.on("LOSSRECORDSTRANSIT", true, call -> lossRecord(call, false));
        backend.on("lossrecordstoo", true, call -> lossRecord(call, true));
        backend.on("defeatedcount", true, this::defeated);
        backend.on("TRLNGLAT", true, this::address);
        backend.on("SAVEMASSLOSS", true, this::saveMassLoss);
        backend.on("MASSLOSSLIST", true, this::massLossList);
        backend.on("SIGNCOLLECTCAR", true, this::sign);
        backend.on("evaluation", true, this::evaluate);
        backend.on("DEALERASSESS", true, this::dealerAssess);
    }

    private static JsonObject vehicle(JsonObject task, String key, String value) {
        return Backend.find(task.getAsJsonArray("vins"), key, value);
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

    /** The damage types and levels of the maker's standard (code = the vehicle's ccode). */
    private JsonObject damageInfo(Backend.Call call) {
        JsonObject standard = Backend.find(backend.array("damageStandards"), "ccode", call.str("code"));
        if (standard == null) {
            return Backend.fail("没有该车型的质损标准");
        }
        JsonObject entry = new JsonObject();
        entry.add("typeList", standard.get("types"));
        entry.add("degreeList", standard.get("degrees"));
        JsonArray res = new JsonArray();
        res.add(entry);
        return Backend.ok(res);
    }

    /**
     * Stores one damaged part of a vehicle (a batch of parts comes one request each, "count" =
     * "total-index"); a part reported again replaces its record. "lossrecordstoo" is the channel of
     * sub-legacy tasks and of customer 1445. Damage found at the collection check (task state SF)
     * puts the vehicle to "damage to confirm" and the task to "damage in process".
     */
    private JsonObject lossRecord(Backend.Call call, boolean legacy) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        JsonObject vehicle = vehicle(task, "vin", call.str("vin"));
        if (vehicle == null) {
            return Backend.fail("车辆不在该任务中");
        }
        if (CLOSED.contains(task.get("status").getAsString())) {
            return Backend.fail("任务已结束，不能上报质损");
        }
        boolean legacyTask = task.get("isSubLegacy").getAsInt() != 0 || task.get("customerId").getAsInt() == 1445;
        if (legacy && !legacyTask) {
            return Backend.fail("该任务不支持此质损上报方式");
        }
        if (call.str("partCode").isEmpty() || call.str("partName").isEmpty()) {
            return Backend.fail("请选择质损部位");
        }
        JsonObject standard = Backend.find(backend.array("damageStandards"), "ccode", vehicle.get("ccode").getAsString());
        if (standard == null || Backend.find(standard.getAsJsonArray("types"), "CODE", call.str("type")) == null) {
            return Backend.fail("质损类型不存在");
        }
        if (Backend.find(standard.getAsJsonArray("degrees"), "CODE", call.str("level")) == null) {
            return Backend.fail("质损程度不存在");
        }
        JsonArray photos = new JsonArray();
        for (String photo : split(call.str("photos"))) {
            String base64 = URLDecoder.decode(photo, StandardCharsets.UTF_8);
            try {
                if (Base64.getMimeDecoder().decode(base64).length == 0) {
                    continue;
                }
            } catch (IllegalArgumentException e) {
                return Backend.fail("质损照片无效");
            }
            photos.add(base64);
        }
        if (photos.size() == 0) {
            return Backend.fail("请上传质损照片");
        }
        JsonArray records = backend.array("damageRecords");
        int nextId = 1;
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject r = records.get(i).getAsJsonObject();
            nextId = Math.max(nextId, r.get("id").getAsInt() + 1);
            if (r.get("taskId").getAsString().equals(task.get("id").getAsString())
                    && r.get("vin").getAsString().equals(call.str("vin"))
                    && r.get("partCode").getAsString().equals(call.str("partCode"))) {
                records.remove(i);
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", nextId);
        record.addProperty("taskId", task.get("id").getAsInt());
        record.addProperty("vin", call.str("vin"));
        for (String key : new String[]{"partCode", "partName", "type", "level", "code", "itemRmk", "recordRmk", "count"}) {
            record.addProperty(key, call.str(key));
        }
        record.add("photos", photos);
        record.addProperty("loginName", call.loginName);
        record.addProperty("time", System.currentTimeMillis());
        record.addProperty("via", legacy ? "lossrecordstoo" : "LOSSRECORDSTRANSIT");
        records.add(record);
        if ("SF".equals(task.get("status").getAsString()) || "N".equals(task.get("status").getAsString())) {
            vehicle.addProperty("status", "MC");
            task.addProperty("status", "N");
        }
        return Backend.ok(null);
    }

    /** Counts a failed damage registration of a vehicle. */
    private JsonObject defeated(Backend.Call call) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null || vehicle(task, "vin", call.str("vin")) == null) {
            return Backend.fail("车辆不在该任务中");
        }
        for (JsonElement e : backend.array("damageFailures")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("taskId").getAsString().equals(call.str("taskId")) && f.get("vin").getAsString().equals(call.str("vin"))) {
                f.addProperty("count", f.get("count").getAsInt() + 1);
                return Backend.ok(null);
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("taskId", task.get("id").getAsInt());
        f.addProperty("vin", call.str("vin"));
        f.addProperty("count", 1);
        backend.array("damageFailures").add(f);
        return Backend.ok(null);
    }

    /** The known address nearest to lng/lat (within 30 km), else the position itself in words. */
    private JsonObject address(Backend.Call call) {
        double lng, lat;
        try {
            lng = Double.parseDouble(call.str("lng"));
            lat = Double.parseDouble(call.str("lat"));
        } catch (NumberFormatException e) {
            return Backend.fail("没有获取到位置");
        }
        JsonObject best = backend.nearestPlace(lat, lng);
        if (best != null && best.get("km").getAsDouble() < 30) {
            return Backend.ok(new JsonPrimitive(best.get("address").getAsString() + "附近"));
        }
        return Backend.ok(new JsonPrimitive(String.format("东经%.4f,北纬%.4f", lng, lat)));
    }

    /** Registers (or corrects) a vehicle's oil, charge, mileage, licence and damage remark. */
    private JsonObject saveMassLoss(Backend.Call call) {
        JsonObject loss;
        try {
            loss = JsonParser.parseString(call.str("socializaMassLoss")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Backend.fail("质损信息格式错误");
        }
        Backend.Call inner = new Backend.Call(call.user, call.loginName, call.password, loss);
        JsonObject task = backend.task(call.loginName, inner.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        if (vehicle(task, "vin", inner.str("vin")) == null) {
            return Backend.fail("车辆不在该任务中");
        }
        double electric;
        try {
            Double.parseDouble(inner.str("oil"));
            Double.parseDouble(inner.str("mileage"));
            electric = Double.parseDouble(inner.str("electric"));
        } catch (NumberFormatException e) {
            return Backend.fail("油量、电量、里程须为数字");
        }
        if (electric < 0 || electric > 100) {
            return Backend.fail("电量应在0-100之间");
        }
        JsonArray losses = backend.array("massLosses");
        for (int i = losses.size() - 1; i >= 0; i--) {
            JsonObject l = losses.get(i).getAsJsonObject();
            if (l.get("taskId").getAsString().equals(inner.str("taskId")) && l.get("vin").getAsString().equals(inner.str("vin"))) {
                losses.remove(i);
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("taskId", task.get("id").getAsInt());
        for (String key : new String[]{"vin", "oil", "electric", "mileage", "drivingLicense", "damageRemark"}) {
            row.addProperty(key, inner.str(key));
        }
        row.addProperty("photos", call.str("photos"));
        row.addProperty("loginName", call.loginName);
        losses.add(row);
        return Backend.ok(null);
    }

    /** The registered condition of each of the listed vehicles of the task that has one. */
    private JsonObject massLossList(Backend.Call call) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        JsonArray rows = new JsonArray();
        for (String vin : split(call.str("vins"))) {
            if (vehicle(task, "vin", vin) == null) {
                return Backend.fail("车辆" + vin + "不在该任务中");
            }
            for (JsonElement e : backend.array("massLosses")) {
                JsonObject l = e.getAsJsonObject();
                if (l.get("taskId").getAsString().equals(call.str("taskId")) && l.get("vin").getAsString().equals(vin)) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"vin", "mileage", "oil", "electric", "drivingLicense", "damageRemark"}) {
                        row.add(key, l.get(key));
                    }
                    rows.add(row);
                }
            }
        }
        return Backend.ok(rows);
    }

    /** Stores the signature (a Base64 picture) for the listed vehicles: "CE" at collection, "DT" at delivery. */
    private JsonObject sign(Backend.Call call) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        String type = call.str("type");
        if (!"CE".equals(type) && !"DT".equals(type)) {
            return Backend.fail("签字类型错误");
        }
        try {
            if (call.str("photo").isEmpty() || Base64.getMimeDecoder().decode(call.str("photo")).length == 0) {
                return Backend.fail("请填写签名");
            }
        } catch (IllegalArgumentException e) {
            return Backend.fail("签名图片无效");
        }
        List<String> vins = split(call.str("vins"));
        if (vins.isEmpty()) {
            return Backend.fail("没有要签字的车辆");
        }
        JsonArray signed = new JsonArray();
        for (String vin : vins) {
            JsonObject vehicle = vehicle(task, "vin", vin);
            if (vehicle == null) {
                return Backend.fail("车辆" + vin + "不在该任务中");
            }
            if ("CE".equals(type) && !"1".equals(vehicle.get("extractStatus").getAsString())) {
                return Backend.fail("车辆" + vin + "尚未收车，不能签字");
            }
            signed.add(vin);
        }
        JsonObject signature = new JsonObject();
        signature.addProperty("taskId", task.get("id").getAsInt());
        signature.add("vins", signed);
        signature.addProperty("type", type);
        signature.addProperty("photo", call.str("photo"));
        signature.addProperty("loginName", call.loginName);
        signature.addProperty("time", System.currentTimeMillis());
        backend.array("signatures").add(signature);
        return Backend.ok(null);
    }

    /**
     * The driver's evaluation of the delivery of the listed ship tasks (each a vehicle awaiting
     * evaluation, "VE"): the vehicles become done ("F"), and the task goes on to hand-in ("F")
     * when none awaits evaluation any more.
     */
    private JsonObject evaluate(Backend.Call call) {
        JsonObject task = backend.task(call.loginName, call.str("taskId"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        int score;
        try {
            score = Integer.parseInt(call.str("score"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score < 1 || score > 5) {
            return Backend.fail("请打星评分");
        }
        if (score <= 3 && call.str("reverseReview").isEmpty() && call.str("reverseComments").isEmpty()) {
            return Backend.fail("三星及三星以下必须填写差评原因");
        }
        List<JsonObject> vehicles = new ArrayList<>();
        for (String shipTaskId : split(call.str("shipTaskId"))) {
            JsonObject vehicle = vehicle(task, "shipTaskId", shipTaskId);
            if (vehicle == null) {
                return Backend.fail("运单" + shipTaskId + "不在该任务中");
            }
            if (!"VE".equals(vehicle.get("status").getAsString())) {
                return Backend.fail("运单" + shipTaskId + "不是待评价状态");
            }
            vehicles.add(vehicle);
        }
        if (vehicles.isEmpty()) {
            return Backend.fail("至少勾选一辆车才能评价");
        }
        JsonObject evaluation = new JsonObject();
        evaluation.addProperty("taskId", task.get("id").getAsInt());
        JsonArray vins = new JsonArray();
        for (JsonObject vehicle : vehicles) {
            vins.add(vehicle.get("vin").getAsString());
            vehicle.addProperty("status", "F");
        }
        evaluation.add("vins", vins);
        evaluation.addProperty("score", score);
        for (String key : new String[]{"positiveReview", "positiveComments", "reverseReview", "reverseComments"}) {
            evaluation.addProperty(key, call.str(key));
        }
        evaluation.addProperty("loginName", call.loginName);
        evaluation.addProperty("time", System.currentTimeMillis());
        backend.array("evaluations").add(evaluation);
        if (vehicle(task, "status", "VE") == null && "VE".equals(task.get("status").getAsString())) {
            task.addProperty("status", "F");
        }
        return Backend.ok(null);
    }

    /** The dealer's rating of the driver for the task (by task code) and vehicle; {} when there is none. */
    private JsonObject dealerAssess(Backend.Call call) {
        JsonObject task = backend.taskByCode(call.loginName, call.str("taskNo"));
        if (task == null) {
            return Backend.fail("任务不存在");
        }
        JsonObject res = new JsonObject();
        for (JsonElement e : backend.array("dealerRatings")) {
            JsonObject rating = e.getAsJsonObject();
            if (rating.get("taskCode").getAsString().equals(call.str("taskNo"))
                    && split(rating.get("vins").getAsString()).contains(call.str("vin"))) {
                JsonObject dealerToDriver = rating.deepCopy();
                dealerToDriver.remove("taskCode");
                res.add("dealerToDriver", dealerToDriver);
                JsonArray positive = new JsonArray();
                JsonObject tags = backend.state().getAsJsonObject("dealerPositiveTags");
                for (String code : rating.get("favourableComment").getAsString().split("\\|")) {
                    if (tags.has(code)) {
                        positive.add(tags.get(code).getAsString());
                    }
                }
                res.add("PositiveDelivery", positive);
            }
        }
        return Backend.ok(res);
    }
}
