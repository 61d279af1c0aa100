/*
 * Stand-in backend: registration of outside drivers (enrolment) and of team captains. A new
 * account waits for review (isActivation "P") before it can sign in.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class RegistrationCommands {
    private final Backend backend;

    RegistrationCommands(Backend backend) {
        this.backend = backend;
        backend.on("FINDLOGISTICSAREA", false, call -> Backend.ok(backend.state().getAsJsonArray("logisticsAreas")));
        backend.on("FOREIGNUSERENROL", false, this::enrol);
        backend.on("CAPTAINREGISTER", false, this::captain);
    }

    private static boolean blank(JsonObject o, String key) {
        return !o.has(key) || o.get(key).isJsonNull() || o.get(key).getAsString().trim().isEmpty();
    }

    /** An outside driver's registration: the record gets the filled-in details and waits for review. */
    private JsonObject enrol(Backend.Call call) {
        JsonObject form = JsonParser.parseString(call.str("outOfBusiness")).getAsJsonObject().getAsJsonObject("user");
        for (String key : new String[]{"name", "pwd", "idCard", "phone", "plateNumber"}) {
            if (blank(form, key)) {
                return Backend.fail("注册信息不完整:" + key);
            }
        }
        JsonObject user = backend.user(form.get("idCard").getAsString());
        if (user == null) {
            user = newUser(form.get("idCard").getAsString());
        } else if (!"Y".equals(user.get("needsEnrol").getAsString())) {
            return Backend.fail("该身份证号已注册");
        }
        for (String key : form.keySet()) {
            user.add(key, form.get(key));
        }
        user.addProperty("needsEnrol", "N");
        user.addProperty("isActivation", "P");
        return Backend.ok(null);
    }

    /** A team captain's registration under a logistics area, with a new login name. */
    private JsonObject captain(Backend.Call call) {
        JsonObject form = JsonParser.parseString(call.str("carCaptain")).getAsJsonObject();
        for (String key : new String[]{"loginName", "pwd", "name", "idCard", "phone", "companyName"}) {
            if (blank(form, key)) {
                return Backend.fail("注册信息不完整:" + key);
            }
        }
        if (backend.user(form.get("loginName").getAsString()) != null || backend.user(form.get("idCard").getAsString()) != null) {
            return Backend.fail("该用户名或身份证号已注册");
        }
        JsonObject area = Backend.find(backend.state().getAsJsonArray("logisticsAreas"), "id", call.str("logisticsAreaId"));
        if (area == null) {
            return Backend.fail("请选择物流分区");
        }
        // the form's date, kept in milliseconds as every record's birthDate
        long birth = form.has("birthDate") ? Backend.millis(form.get("birthDate").getAsString()) : -1;
        if (birth == -1) {
            return Backend.fail("出生日期格式错误");
        }
        JsonObject user = newUser(form.get("idCard").getAsString());
        for (String key : form.keySet()) {
            user.add(key, form.get(key));
        }
        user.addProperty("birthDate", birth);
        user.addProperty("areaName", area.get("name").getAsString());
        user.addProperty("company", form.get("companyName").getAsString());
        user.addProperty("isTeamCaptain", "1");
        user.addProperty("isGrab", "Y");
        user.addProperty("isActivation", "P");
        return Backend.ok(null);
    }

    /** A new driver record with the defaults every record has. */
    private JsonObject newUser(String idCard) {
        int id = 0;
        for (JsonElement u : backend.state().getAsJsonArray("users")) {
            id = Math.max(id, u.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        user.addProperty("loginName", idCard);
        user.addProperty("idCard", idCard);
        for (String flag : new String[]{"isGrab", "isCheck", "isQuestion", "needsEnrol"}) {
            user.addProperty(flag, "N");
        }
        user.addProperty("recentlyCid", "");
        user.addProperty("company", "");
        user.addProperty("plateNumber", "");
        backend.state().getAsJsonArray("users").add(user);
        return user;
    }
}
