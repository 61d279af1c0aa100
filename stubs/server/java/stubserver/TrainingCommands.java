/*
 * Stand-in backend: the safety briefing's exam questions and the daily vehicle inspection.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class TrainingCommands {
    private final Backend backend;

    TrainingCommands(Backend backend) {
        this.backend = backend;
        backend.on("GETQUESTION", true, this::questions);
        backend.on("NEWGETCHECKLIST", true, this::checkList);
        backend.on("SUBMITCHECKRECORDS", true, this::submitChecks);
    }

    /** The enabled exam questions, each with an empty answer for the app to fill in. */
    private JsonObject questions(Backend.Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement q : backend.state().getAsJsonArray("questions")) {
            if ("Y".equals(q.getAsJsonObject().get("isEnabled").getAsString())) {
                JsonObject question = q.getAsJsonObject().deepCopy();
                question.addProperty("checkValue", "");
                list.add(question);
            }
        }
        return Backend.ok(list);
    }

    /** The check types of the inspection asked for ("1" the centre-axle one, else the daily one), with their items, unanswered. */
    private JsonObject checkList(Backend.Call call) {
        String shaft = "1".equals(call.str("isCenterShaft")) ? "1" : "0";
        JsonArray types = new JsonArray();
        for (JsonElement t : backend.state().getAsJsonArray("checkItems")) {
            JsonObject type = t.getAsJsonObject();
            if (type.get("isCenterShaft").getAsString().equals(shaft)) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "checkTypeCode", "checkTypeName", "isCenterShaft"}) {
                    row.add(key, type.get(key));
                }
                JsonArray contents = type.getAsJsonArray("contents").deepCopy();
                for (JsonElement c : contents) { // each item unanswered, for the app to fill in
                    c.getAsJsonObject().addProperty("checkStatus", "");
                    c.getAsJsonObject().addProperty("remark", "");
                }
                row.add("checkContents", contents);
                types.add(row);
            }
        }
        return Backend.ok(types);
    }

    /** Stores one inspection: every item answered "Y" or "N", each of a known check type. */
    private JsonObject submitChecks(Backend.Call call) {
        JsonArray records = JsonParser.parseString(call.str("CheckRecords")).getAsJsonArray();
        if (records.size() == 0) {
            return Backend.fail("没有点检记录");
        }
        long now = System.currentTimeMillis();
        JsonArray stored = new JsonArray();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (Backend.find(backend.state().getAsJsonArray("checkItems"), "id", r.get("checkTypeId").getAsString()) == null
                    || !r.get("checkStatus").getAsString().matches("[YN]")) {
                return Backend.fail("点检记录不正确");
            }
            JsonObject record = r.deepCopy();
            record.addProperty("loginName", call.loginName);
            record.addProperty("time", now);
            stored.add(record);
        }
        backend.state().getAsJsonArray("checkRecords").addAll(stored);
        return Backend.ok(null);
    }
}
