/*
 * Stand-in backend: the drivers' reimbursements (报账). Each reimbursement of a driver (by ID card)
 * holds dispatch works, their routes and the proofs uploaded per route, and, once the office has
 * worked them out, the amounts per column. Its status moves proof -> audit (submitted) ->
 * amount (to confirm) -> confirmed or question; the office may send it back as reject, whose
 * rejected proofs the driver uploads again before submitting anew.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class ReimbursementCommands {
    private static final long DAY = 24L * 3600 * 1000;
    private final Backend backend;
    private int nextProofId;

    ReimbursementCommands(Backend backend) {
        this.backend = backend;
        // seed dates are given in days before today; seed photos by name
        JsonObject photos = backend.state().getAsJsonObject("reimbursementPhotos");
        for (JsonObject r : each(backend.array("reimbursements"))) {
            dated(r);
            for (JsonObject work : each(r.getAsJsonArray("dispatchWorks"))) {
                dated(work);
                for (JsonObject route : each(work.getAsJsonArray("routes"))) {
                    for (JsonObject proof : each(route.getAsJsonArray("proofs"))) {
                        dated(proof);
                        if (proof.has("photo")) {
                            proof.add("picData", photos.get(proof.remove("photo").getAsString()));
                        }
                        nextProofId = Math.max(nextProofId, proof.get("id").getAsInt());
                    }
                }
            }
        }
        backend.on("GETCOUNTREIMBURSEMENT", true, this::count);
        backend.on("SELECTREIMBURSEMENT", true, this::select);
        backend.on("GETLISTROUTE", true, this::routes);
        backend.on("GETPROOFS", true, this::proofs);
        backend.on("PROOFUPLOAD", true, this::upload);
        backend.on("PROOFSUBMIT", true, this::submit);
        backend.on("REIMBURSEMENTCONFIRM", true, this::confirm);
        backend.on("AMOUNTQUESTION", true, this::question);
        backend.on("REJECTLIST", true, this::rejects);
        backend.on("PROOFREUPLOAD", true, this::uploadAgain);
        backend.on("SELECTOFFLINEREIM", true, this::offline);
    }

    private static void dated(JsonObject o) {
        if (o.has("daysAgo")) {
            long time = System.currentTimeMillis() - o.remove("daysAgo").getAsLong() * DAY;
            o.addProperty("createDate", time);
            o.addProperty("lastUpdateDate", time);
        }
    }

    private static List<JsonObject> each(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** The driver's reimbursements in the given status, newest first. */
    private List<JsonObject> mine(Backend.Call call, String status) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : each(backend.array("reimbursements"))) {
            if (str(r, "idCard").equals(str(call.user, "idCard")) && (status == null || str(r, "status").equals(status))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("createDate").getAsLong(), a.get("createDate").getAsLong()));
        return list;
    }

    /** A request's ID card must be the signed-in driver's; an empty one stands for it. */
    private static boolean ownCard(Backend.Call call) {
        return call.str("idCard").isEmpty() || call.str("idCard").equals(str(call.user, "idCard"));
    }

    /** The route with this id among the driver's reimbursements: {reimbursement, work, route}, or null. */
    private JsonObject[] route(Backend.Call call, String routeId) {
        for (JsonObject r : mine(call, null)) {
            for (JsonObject work : each(r.getAsJsonArray("dispatchWorks"))) {
                for (JsonObject route : each(work.getAsJsonArray("routes"))) {
                    if (str(route, "id").equals(routeId)) {
                        return new JsonObject[]{r, work, route};
                    }
                }
            }
        }
        return null;
    }

    private JsonObject proofType(int id) {
        for (JsonObject type : each(backend.array("proofTypes"))) {
            if (type.get("id").getAsInt() == id) {
                return type;
            }
        }
        return null;
    }

    /** 0 nothing uploaded, 2 a proof rejected, 3 all confirmed, else 1 uploaded. */
    private static String routeStatus(JsonObject route) {
        List<JsonObject> proofs = each(route.getAsJsonArray("proofs"));
        if (proofs.isEmpty()) {
            return "0";
        }
        boolean confirmed = true;
        for (JsonObject p : proofs) {
            if (str(p, "status").equals("2")) {
                return "2";
            }
            confirmed &= str(p, "status").equals("3");
        }
        return confirmed ? "3" : "1";
    }

    /** 0 while a route has nothing, 2 while a route has a rejected proof, 3 all confirmed, else 1. */
    private static String workStatus(JsonObject work) {
        List<JsonObject> routes = each(work.getAsJsonArray("routes"));
        boolean rejected = false, confirmed = !routes.isEmpty();
        for (JsonObject route : routes) {
            String status = routeStatus(route);
            if (status.equals("0")) {
                return "0";
            }
            rejected |= status.equals("2");
            confirmed &= status.equals("3");
        }
        return routes.isEmpty() ? "0" : rejected ? "2" : confirmed ? "3" : "1";
    }

    private static double columnAmount(JsonObject column) {
        double sum = 0;
        for (JsonObject d : each(column.getAsJsonArray("columnDetails"))) {
            sum += d.get("datailAmount").getAsDouble();
        }
        return sum;
    }

    private static double workMoney(JsonObject work) {
        double sum = 0;
        for (JsonObject column : each(work.getAsJsonArray("columnAmounts"))) {
            sum += columnAmount(column);
        }
        return sum;
    }

    private static JsonObject head(JsonObject r) {
        JsonObject row = new JsonObject();
        row.addProperty("id", r.get("id").getAsInt());
        row.addProperty("code", str(r, "code"));
        row.addProperty("createDate", r.get("createDate").getAsLong());
        row.addProperty("describe", str(r, "describe"));
        return row;
    }

    /** How many of the driver's reimbursements wait for proofs, for confirmation, for fixing. */
    private JsonObject count(Backend.Call call) {
        JsonObject res = new JsonObject();
        res.addProperty("amount", mine(call, "amount").size());
        res.addProperty("reject", mine(call, "reject").size());
        res.addProperty("proof", mine(call, "proof").size());
        return Backend.ok(res);
    }

    /** The driver's reimbursements waiting for proofs (proof), confirmation (amount) or fixing (reject). */
    private JsonObject select(Backend.Call call) {
        if (!ownCard(call)) {
            return Backend.fail("身份证号与登录用户不符");
        }
        String type = call.str("type");
        if (!type.equals("proof") && !type.equals("amount") && !type.equals("reject")) {
            return Backend.fail("未知的报账类型");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject r : mine(call, type)) {
            JsonObject row = head(r);
            JsonArray works = new JsonArray();
            double total = 0;
            for (JsonObject work : each(r.getAsJsonArray("dispatchWorks"))) {
                JsonObject w = new JsonObject();
                w.addProperty("id", work.get("id").getAsInt());
                w.addProperty("code", str(work, "code"));
                if (type.equals("proof")) {
                    w.addProperty("status", workStatus(work));
                } else if (type.equals("amount")) {
                    double money = workMoney(work);
                    total += money;
                    w.addProperty("money", money(money));
                    w.addProperty("reimbursementCode", str(r, "code"));
                    w.add("columnAmounts", columns(work, true));
                } else {
                    JsonArray routes = new JsonArray();
                    for (JsonObject route : each(work.getAsJsonArray("routes"))) {
                        if (routeStatus(route).equals("2")) {
                            JsonObject rt = new JsonObject();
                            rt.addProperty("id", route.get("id").getAsInt());
                            rt.addProperty("routeFrom", str(route, "routeFrom"));
                            rt.addProperty("routeTo", str(route, "routeTo"));
                            routes.add(rt);
                        }
                    }
                    if (routes.size() == 0) {
                        continue;
                    }
                    w.add("routes", routes);
                }
                works.add(w);
            }
            if (type.equals("amount")) {
                row.addProperty("reimbursementMoney", money(total));
            }
            row.add("dispatchWorks", works);
            rows.add(row);
        }
        return Backend.ok(rows);
    }

    /** A work's columns with their sums; detailed also gives each detail's applied-for amount. */
    private static JsonArray columns(JsonObject work, boolean detailed) {
        JsonArray columns = new JsonArray();
        for (JsonObject column : each(work.getAsJsonArray("columnAmounts"))) {
            JsonObject c = new JsonObject();
            c.addProperty("columnTitle", str(column, "columnTitle"));
            if (detailed) {
                c.addProperty("columnAmount", money(columnAmount(column)));
            } else {
                c.addProperty("columnAmount", columnAmount(column));
            }
            JsonArray details = new JsonArray();
            for (JsonObject d : each(column.getAsJsonArray("columnDetails"))) {
                JsonObject detail = new JsonObject();
                detail.addProperty("detailTitle", str(d, "detailTitle"));
                detail.addProperty("datailAmount", money(d.get("datailAmount").getAsDouble()));
                if (detailed) {
                    detail.addProperty("applyForAmount", money(d.get("applyForAmount").getAsDouble()));
                }
                details.add(detail);
            }
            c.add("columnDetails", details);
            columns.add(c);
        }
        return columns;
    }

    /** One dispatch work with its routes and their upload status. */
    private JsonObject routes(Backend.Call call) {
        for (JsonObject r : mine(call, null)) {
            for (JsonObject work : each(r.getAsJsonArray("dispatchWorks"))) {
                if (str(work, "id").equals(call.str("id"))) {
                    JsonObject res = new JsonObject();
                    res.addProperty("id", work.get("id").getAsInt());
                    res.addProperty("code", str(work, "code"));
                    res.addProperty("createDate", work.get("createDate").getAsLong());
                    JsonArray routes = new JsonArray();
                    for (JsonObject route : each(work.getAsJsonArray("routes"))) {
                        JsonObject rt = new JsonObject();
                        rt.addProperty("id", route.get("id").getAsInt());
                        rt.addProperty("routeFrom", str(route, "routeFrom"));
                        rt.addProperty("routeTo", str(route, "routeTo"));
                        rt.addProperty("status", routeStatus(route));
                        routes.add(rt);
                    }
                    res.add("routes", routes);
                    return Backend.ok(res);
                }
            }
        }
        return Backend.fail("派工单不存在");
    }

    /** The kinds of proof a route takes, each with what was uploaded for it on this route. */
    private JsonObject proofs(Backend.Call call) {
        JsonObject[] found = route(call, call.str("routeId"));
        if (found == null) {
            return Backend.fail("线路不存在");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject type : each(backend.array("proofTypes"))) {
            JsonObject row = type.deepCopy();
            JsonArray details = new JsonArray();
            String text = "";
            for (JsonObject p : each(found[2].getAsJsonArray("proofs"))) {
                if (p.get("proofId").getAsInt() == type.get("id").getAsInt()) {
                    JsonObject d = new JsonObject();
                    d.addProperty("proofAmount", p.get("proofAmount").getAsInt());
                    d.addProperty("picData", str(p, "picData"));
                    d.addProperty("relateDetail", str(p, "relateDetail"));
                    details.add(d);
                    text = str(p, "descriptionUpload").isEmpty() ? text : str(p, "descriptionUpload");
                }
            }
            row.addProperty("uploadText", text);
            row.add("proofDetails", details);
            rows.add(row);
        }
        return Backend.ok(rows);
    }

    private static Integer wholeAmount(String amount) {
        try {
            int value = Integer.parseInt(amount.trim());
            return value < 0 ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Adds photos (with amounts and texts) to a route of a reimbursement still waiting for proofs. */
    private JsonObject upload(Backend.Call call) {
        JsonObject[] found = route(call, call.str("routeId"));
        if (found == null || !str(found[1], "id").equals(call.str("id"))) {
            return Backend.fail("线路不存在");
        }
        if (!str(found[0], "status").equals("proof")) {
            return Backend.fail("报账单已提交，不能修改");
        }
        List<JsonObject> added = new ArrayList<>();
        long now = System.currentTimeMillis();
        JsonArray proofs = call.data.has("proofs") ? call.data.getAsJsonArray("proofs") : new JsonArray();
        for (JsonObject proof : each(proofs)) {
            JsonObject type = proofType(proof.get("proofId").getAsInt());
            if (type == null) {
                return Backend.fail("凭证类型不存在");
            }
            for (JsonObject d : each(proof.getAsJsonArray("proofDetails"))) {
                Integer amount = wholeAmount(str(d, "proofAmount"));
                if (amount == null || (str(type, "isAmount").equals("Y") && amount == 0)) {
                    return Backend.fail("请填写" + str(type, "proofTitle") + "的金额");
                }
                if (str(d, "picData").isEmpty()) {
                    return Backend.fail("请上传凭证照片");
                }
                JsonObject p = new JsonObject();
                p.addProperty("id", ++nextProofId);
                p.addProperty("proofId", type.get("id").getAsInt());
                p.addProperty("proofAmount", amount);
                p.addProperty("picData", str(d, "picData"));
                p.addProperty("relateDetail", str(d, "relateDetail"));
                p.addProperty("descriptionUpload", str(proof, "uploadText"));
                p.addProperty("status", "1");
                p.addProperty("createDate", now);
                p.addProperty("lastUpdateDate", now);
                added.add(p);
            }
        }
        if (added.isEmpty()) {
            return Backend.fail("请上传凭证照片");
        }
        added.forEach(found[2].getAsJsonArray("proofs")::add);
        return Backend.ok(new JsonPrimitive("上传成功"));
    }

    private JsonObject byId(Backend.Call call, String id) {
        for (JsonObject r : mine(call, null)) {
            if (str(r, "id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** Submits a reimbursement whose routes all have their proofs, none rejected, to the office. */
    private JsonObject submit(Backend.Call call) {
        JsonObject r = byId(call, call.str("reimbursementId"));
        if (r == null) {
            return Backend.fail("报账单不存在");
        }
        if (!str(r, "status").equals("proof") && !str(r, "status").equals("reject")) {
            return Backend.fail("该报账单不能提交");
        }
        for (JsonObject work : each(r.getAsJsonArray("dispatchWorks"))) {
            String status = workStatus(work);
            if (status.equals("0")) {
                return Backend.fail("派工单" + str(work, "code") + "还有线路凭证未上传");
            }
            if (status.equals("2")) {
                return Backend.fail("派工单" + str(work, "code") + "还有驳回的凭证未重新上传");
            }
        }
        r.addProperty("status", "audit");
        r.addProperty("submitDate", System.currentTimeMillis());
        return Backend.ok(new JsonPrimitive("提交成功"));
    }

    /** The driver agrees to the amounts of a reimbursement, by its code. */
    private JsonObject confirm(Backend.Call call) {
        if (call.str("code").isEmpty()) {
            return Backend.fail("报账单号不能为空");
        }
        for (JsonObject r : mine(call, null)) {
            if (str(r, "code").equals(call.str("code"))) {
                if (!str(r, "status").equals("amount")) {
                    return Backend.fail("该报账单不在待确认状态");
                }
                r.addProperty("status", "confirmed");
                r.addProperty("confirmDate", System.currentTimeMillis());
                return Backend.ok(new JsonPrimitive("确认成功"));
            }
        }
        return Backend.fail("报账单不存在");
    }

    /** The driver questions the amounts: a remark and photos each with the amount meant. */
    private JsonObject question(Backend.Call call) {
        JsonObject que;
        try {
            que = JsonParser.parseString(call.str("reimbursementQue")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Backend.fail("请求格式错误");
        }
        JsonObject r = byId(call, str(que, "reimId"));
        if (r == null) {
            return Backend.fail("报账单不存在");
        }
        if (!str(r, "status").equals("amount")) {
            return Backend.fail("该报账单不在待确认状态");
        }
        if (str(que, "describe").trim().isEmpty()) {
            return Backend.fail("请填写备注");
        }
        List<JsonObject> pictures = each(que.has("pictures") ? que.getAsJsonArray("pictures") : null);
        if (pictures.isEmpty()) {
            return Backend.fail("请拍摄清晰图片再提交");
        }
        JsonArray stored = new JsonArray();
        for (JsonObject p : pictures) {
            double amount;
            try {
                amount = Double.parseDouble(str(p, "amount"));
            } catch (NumberFormatException e) {
                return Backend.fail("请填写金额");
            }
            if (str(p, "photo").isEmpty()) {
                return Backend.fail("请拍摄清晰图片再提交");
            }
            JsonObject picture = new JsonObject();
            picture.addProperty("amount", amount);
            picture.addProperty("photo", str(p, "photo"));
            stored.add(picture);
        }
        JsonObject q = new JsonObject();
        q.addProperty("describe", str(que, "describe"));
        q.addProperty("time", System.currentTimeMillis());
        q.add("pictures", stored);
        if (!r.has("questions")) {
            r.add("questions", new JsonArray());
        }
        r.getAsJsonArray("questions").add(q);
        r.addProperty("status", "question");
        return Backend.ok(new JsonPrimitive("提交成功"));
    }

    /** The rejected proofs of a route, with the office's reasons. */
    private JsonObject rejects(Backend.Call call) {
        JsonObject[] found = route(call, call.str("routeId"));
        if (found == null) {
            return Backend.fail("线路不存在");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject p : each(found[2].getAsJsonArray("proofs"))) {
            if (!str(p, "status").equals("2")) {
                continue;
            }
            JsonObject type = proofType(p.get("proofId").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("id", p.get("id").getAsInt());
            row.addProperty("proofId", p.get("proofId").getAsInt());
            row.addProperty("proofTitle", str(type, "proofTitle"));
            row.addProperty("relateType", str(type, "relateType"));
            row.addProperty("relateDetail", str(p, "relateDetail"));
            row.addProperty("picData", str(p, "picData"));
            row.addProperty("proofAmount", p.get("proofAmount").getAsInt());
            row.addProperty("descriptionUpload", str(p, "descriptionUpload"));
            row.addProperty("dismissRemark", str(p, "dismissRemark"));
            row.addProperty("dismissType", str(p, "dismissType"));
            row.addProperty("remark", str(p, "remark"));
            row.addProperty("routeId", found[2].get("id").getAsInt());
            row.addProperty("status", "2");
            row.addProperty("createDate", p.get("createDate").getAsLong());
            row.addProperty("lastUpdateDate", p.get("lastUpdateDate").getAsLong());
            rows.add(row);
        }
        return Backend.ok(rows);
    }

    /** New photos and amounts in place of every rejected proof of a route. */
    private JsonObject uploadAgain(Backend.Call call) {
        JsonObject[] found = route(call, call.str("routeId"));
        if (found == null) {
            return Backend.fail("线路不存在");
        }
        if (!str(found[0], "status").equals("reject")) {
            return Backend.fail("该报账单不在驳回状态");
        }
        List<JsonObject> rejected = new ArrayList<>();
        for (JsonObject p : each(found[2].getAsJsonArray("proofs"))) {
            if (str(p, "status").equals("2")) {
                rejected.add(p);
            }
        }
        List<JsonObject[]> changes = new ArrayList<>();
        for (JsonObject given : each(call.data.has("proofs") ? call.data.getAsJsonArray("proofs") : null)) {
            JsonObject target = null;
            for (JsonObject p : rejected) {
                if (str(p, "id").equals(str(given, "id"))) {
                    target = p;
                }
            }
            if (target == null) {
                return Backend.fail("凭证不存在或未被驳回");
            }
            if (wholeAmount(str(given, "proofAmount")) == null) {
                return Backend.fail("金额格式错误");
            }
            if (str(given, "picData").isEmpty()) {
                return Backend.fail("请重新拍摄凭证照片");
            }
            changes.add(new JsonObject[]{target, given});
        }
        if (changes.size() < rejected.size()) {
            return Backend.fail("还有驳回的凭证未重新上传");
        }
        long now = System.currentTimeMillis();
        for (JsonObject[] change : changes) {
            change[0].addProperty("proofAmount", wholeAmount(str(change[1], "proofAmount")));
            change[0].addProperty("picData", str(change[1], "picData"));
            change[0].addProperty("status", "1");
            change[0].addProperty("dismissRemark", "");
            change[0].addProperty("dismissType", "");
            change[0].addProperty("lastUpdateDate", now);
        }
        return Backend.ok(new JsonPrimitive("重新上传成功"));
    }

    private static long parseDate(String text) throws ParseException {
        String pattern = text.trim().length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        return format.parse(text.trim()).getTime();
    }

    /** The driver's settled (confirmed) reimbursements created in a date range, with their columns. */
    private JsonObject offline(Backend.Call call) {
        if (!ownCard(call)) {
            return Backend.fail("身份证号与登录用户不符");
        }
        long start, end;
        try {
            start = parseDate(call.str("startDate"));
            end = parseDate(call.str("endDate"));
        } catch (ParseException e) {
            return Backend.fail("日期格式错误");
        }
        if (start > end) {
            return Backend.fail("开始时间不能晚于结束时间");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject r : mine(call, "confirmed")) {
            long created = r.get("createDate").getAsLong();
            if (created < start || created > end) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("code", str(r, "code"));
            row.addProperty("createDate", created);
            row.addProperty("remarks", str(r, "describe"));
            JsonArray works = new JsonArray();
            double total = 0;
            for (JsonObject work : each(r.getAsJsonArray("dispatchWorks"))) {
                JsonObject w = new JsonObject();
                w.addProperty("code", str(work, "code"));
                w.add("columnAmounts", columns(work, false));
                total += workMoney(work);
                works.add(w);
            }
            row.addProperty("totalAmount", money(total));
            row.add("dispatchWorks", works);
            rows.add(row);
        }
        return Backend.ok(rows);
    }
}
