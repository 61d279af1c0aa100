/*
 * Stand-in backend: drivers' accounts and passwords.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

class AccountCommands {
    private final Backend backend;

    AccountCommands(Backend backend) {
        this.backend = backend;
        backend.on("notloginupdatepwd", false, this::setPassword);
        backend.on("login2", true, this::login);
    }

    /** Signs a driver in from a device (cid): the driver's record and the password rules. */
    private JsonObject login(Backend.Call call) {
        call.user.addProperty("recentlyCid", call.str("cid"));
        JsonObject res = new JsonObject();
        for (String flag : new String[]{"isGrab", "isCheck", "isQuestion"}) {
            res.add(flag, call.user.get(flag));
        }
        res.addProperty("regularData", backend.state().getAsJsonArray("passwordRules").toString());
        res.addProperty("user", call.user.toString());
        return Backend.ok(res);
    }

    /** Sets a driver's new password, which must meet every password rule. */
    private JsonObject setPassword(Backend.Call call) {
        JsonObject user = Backend.find(backend.state().getAsJsonArray("users"), "loginName", call.str("loginName"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String pwd = call.str("newPwd");
        for (JsonElement rule : backend.state().getAsJsonArray("passwordRules")) {
            JsonObject r = rule.getAsJsonObject();
            if (!Pattern.compile(r.get("regular").getAsString()).matcher(pwd).find()) {
                return Backend.fail("密码不符合规则:" + r.get("display").getAsString());
            }
        }
        user.addProperty("pwd", pwd);
        return Backend.ok(null);
    }
}
