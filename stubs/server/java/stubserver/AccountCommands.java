/*
 * Stand-in backend: drivers' accounts: sign-in (password, SMS code on a new device, face), SMS
 * codes, activation, password changes and resets, sign-out. An SMS that can't be sent here is kept
 * in the state's "smsOutbox", where a test reads it as the driver reads the phone.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.regex.Pattern;

class AccountCommands {
    private static final long CODE_VALID = 10 * 60 * 1000;
    private static final String FACE = "FACELOGIN";
    private final Backend backend;
    private final Random random = new Random();

    AccountCommands(Backend backend) {
        this.backend = backend;
        backend.on("notloginupdatepwd", false, this::setPassword);
        backend.on("login2", false, this::login);
        backend.on("getCode", false, this::sendCode);
        backend.on("VERIFYCODE", false, this::verifyCode);
        backend.on("regularbyidcard", false, this::rules);
        backend.on("verifylogin2", false, call -> reset(call, false));
        backend.on("verifylogin3", false, call -> reset(call, true));
        backend.on("updatepwd2", true, this::changePassword);
        backend.on("FACELOGIN", false, this::faceLogin);
        backend.on("exit", true, this::exit);
    }

    private JsonArray rulesList() {
        return backend.state().getAsJsonArray("passwordRules");
    }

    /** The first rule the password misses, or null when it meets them all. */
    private JsonObject missedRule(String pwd) {
        for (JsonElement rule : rulesList()) {
            JsonObject r = rule.getAsJsonObject();
            if (!Pattern.compile(r.get("regular").getAsString()).matcher(pwd).find()) {
                return r;
            }
        }
        return null;
    }

    /** Sets a driver's new password, which must meet every password rule. */
    private JsonObject setPassword(Backend.Call call) {
        JsonObject user = backend.user(call.str("loginName"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        JsonObject missed = missedRule(call.str("newPwd"));
        if (missed != null) {
            return Backend.fail("密码不符合规则:" + missed.get("display").getAsString());
        }
        user.addProperty("pwd", call.str("newPwd"));
        return Backend.ok(null);
    }

    /** A refusal whose msg is itself JSON, as the sign-in screens read it. */
    private static JsonObject failWith(JsonObject detail) {
        return Backend.fail(detail.toString());
    }

    /**
     * Signs a driver in from a device (cid). codeLogin "0" is the password; "1" the password after
     * an SMS code sent to the driver's phone or a face match by the face service; "2" a face login (password "<idCard>_<pwd>FACELOGIN",
     * after FACELOGIN). A device other than the driver's usual one needs "1" or "2"; a password
     * that misses a rule is refused as too simple.
     */
    private JsonObject login(Backend.Call call) {
        JsonObject user = backend.user(call.loginName);
        String code = call.str("codeLogin");
        boolean face = "2".equals(code) && user != null && user.has("faceGrant")
                && call.password.equals(user.get("idCard").getAsString() + "_" + user.get("pwd").getAsString() + FACE);
        if (user == null || !(face || call.password.equals(user.get("pwd").getAsString()))) {
            return Backend.fail("用户名或密码错误");
        }
        if ("N".equals(user.get("isActivation").getAsString())) {
            return Backend.fail("账号未激活,请先激活");
        } else if ("P".equals(user.get("isActivation").getAsString())) {
            return Backend.fail("账号审核中,请等待审核");
        }
        if (missedRule(user.get("pwd").getAsString()) != null) {
            JsonObject detail = new JsonObject();
            detail.addProperty("msg", "密码过于简单,请修改密码");
            detail.addProperty("note", "密码过于简单,请按规则设置新密码");
            detail.addProperty("regularData", rulesList().toString());
            return failWith(detail);
        }
        String cid = call.str("cid");
        String usual = user.get("recentlyCid").getAsString();
        boolean byCode = "1".equals(code) && (codeSentTo(user.get("phone").getAsString()) || faceMatched(user.get("idCard").getAsString()));
        if (!usual.isEmpty() && !usual.equals(cid) && !byCode && !face) {
            JsonObject detail = new JsonObject();
            detail.addProperty("msg", "用户不在常用设备登录,请验证身份");
            detail.addProperty("phone", user.get("phone").getAsString());
            detail.addProperty("idCard", user.get("idCard").getAsString());
            return failWith(detail);
        }
        user.remove("faceGrant");
        user.addProperty("recentlyCid", cid);
        user.addProperty("online", "Y");
        return Backend.ok(backend.session(user));
    }

    /** Whether a code was sent to the phone within the last ten minutes. */
    private boolean codeSentTo(String phone) {
        for (JsonElement e : backend.state().getAsJsonArray("smsOutbox")) {
            JsonObject sms = e.getAsJsonObject();
            if (sms.get("phone").getAsString().equals(phone)
                    && System.currentTimeMillis() - sms.get("time").getAsLong() < CODE_VALID) {
                return true;
            }
        }
        return false;
    }

    /** Whether the face service matched the driver's face (uid = ID number) within the last ten minutes. */
    private boolean faceMatched(String idCard) {
        for (JsonElement e : backend.state().getAsJsonArray("faces")) {
            JsonObject face = e.getAsJsonObject();
            if (face.get("uid").getAsString().equals(idCard) && face.has("lastMatched")
                    && System.currentTimeMillis() - face.get("lastMatched").getAsLong() < CODE_VALID) {
                return true;
            }
        }
        return false;
    }

    /** Sends a six-digit code to a phone a driver has (or, to register, any phone). */
    private JsonObject sendCode(Backend.Call call) {
        String phone = call.str("phone");
        boolean registering = "CA".equals(call.str("type"));
        if (!registering && Backend.find(backend.state().getAsJsonArray("users"), "phone", phone) == null) {
            return Backend.fail("该手机号未绑定司机");
        }
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("type", call.str("type"));
        sms.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        sms.addProperty("time", System.currentTimeMillis());
        backend.state().getAsJsonArray("smsOutbox").add(sms);
        JsonObject res = new JsonObject();
        res.add("code", sms.get("code"));
        return Backend.ok(res);
    }

    /** Checks the code the driver typed (code) against the one sent (reCode) to that phone. */
    private JsonObject verifyCode(Backend.Call call) {
        for (JsonElement e : backend.state().getAsJsonArray("smsOutbox")) {
            JsonObject sms = e.getAsJsonObject();
            if (sms.get("phone").getAsString().equals(call.str("phone")) && sms.get("code").getAsString().equals(call.str("reCode"))
                    && System.currentTimeMillis() - sms.get("time").getAsLong() < CODE_VALID) {
                return call.str("code").equals(call.str("reCode")) ? Backend.ok(null) : Backend.fail("验证码错误");
            }
        }
        return Backend.fail("验证码已失效,请重新获取");
    }

    /** The password rules, for the driver with that ID number. */
    private JsonObject rules(Backend.Call call) {
        if (backend.user(call.str("IdCard")) == null) {
            return Backend.fail("该身份证号未注册");
        }
        JsonObject res = new JsonObject();
        res.addProperty("regularData", rulesList().toString());
        return Backend.ok(res);
    }

    /**
     * A forgotten password (activate false), or the activation of an account (activate true), for
     * the driver with that ID number and phone; signs the device in. An outside driver whose
     * registration is still to be filled in is told so (isOk "Y") and nothing changes.
     */
    private JsonObject reset(Backend.Call call, boolean activate) {
        JsonObject user = backend.user(call.str("idCard"));
        if (user == null || !user.get("phone").getAsString().equals(call.str("phone"))) {
            return Backend.fail("身份证号与手机号不匹配");
        }
        JsonObject missed = missedRule(call.str("pwd"));
        if (missed != null) {
            return Backend.fail("密码不符合规则:" + missed.get("display").getAsString());
        }
        JsonObject res = new JsonObject();
        if (activate && "Y".equals(user.get("needsEnrol").getAsString())) {
            res.addProperty("isOk", "Y");
            return Backend.ok(res);
        }
        user.addProperty("pwd", call.str("pwd"));
        user.addProperty("isActivation", "Y");
        user.addProperty("recentlyCid", call.str("cid"));
        res.addProperty("isOk", "N");
        JsonObject reply = Backend.ok(res);
        for (String flag : new String[]{"isGrab", "isCheck"}) {
            reply.add(flag, backend.session(user).get(flag));
        }
        return reply;
    }

    /** Changes the signed-in driver's password. */
    private JsonObject changePassword(Backend.Call call) {
        if (!call.str("pwd").equals(call.str("lastPwd"))) {
            return Backend.fail("两次输入的密码不一样");
        }
        JsonObject missed = missedRule(call.str("pwd"));
        if (missed != null) {
            return Backend.fail("密码不符合规则:" + missed.get("display").getAsString());
        }
        call.user.addProperty("pwd", call.str("pwd"));
        return Backend.ok(null);
    }

    /**
     * A face the face service matched: its uid is the driver's ID number and its userInfo
     * "<idCard>_<pwd>"; lets that driver's next face sign-in through.
     */
    private JsonObject faceLogin(Backend.Call call) {
        JsonObject user = backend.user(call.loginName);
        if (user == null || !call.str("userInfo").equals(user.get("idCard").getAsString() + "_" + user.get("pwd").getAsString())) {
            return Backend.fail("人脸信息已失效,请重新注册人脸");
        }
        user.addProperty("faceGrant", true);
        return Backend.ok(null);
    }

    private JsonObject exit(Backend.Call call) {
        call.user.addProperty("online", "N");
        return Backend.ok(null);
    }
}
