/*
 * Stand-in backend: the app's own release (the update check and the package download) and its
 * privacy agreement.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class AppCommands {
    private static final String APK = "/transAppPc/android/StransApp.apk";
    private final Backend backend;

    AppCommands(Backend backend) {
        this.backend = backend;
        backend.on("getversionnumber", false, this::versionNumber);
        backend.page(APK, rest -> apk());
        backend.on("PRIVACYPOLICY", false, call -> privacy());
    }

    /** The agreement's page and version, at the top level of the reply as the login screen reads them. */
    private JsonObject privacy() {
        JsonObject reply = Backend.ok(null);
        backend.state().getAsJsonObject("privacy").entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
        return reply;
    }

    private JsonObject app() {
        return backend.state().getAsJsonObject("app");
    }

    /** Where the newest package of the asked-for app type is. */
    private JsonObject versionNumber(Backend.Call call) {
        JsonObject app = app();
        if (!app.get("buildType").getAsString().equals(call.str("updateType"))) {
            return Backend.fail("没有该类型的版本");
        }
        JsonObject res = new JsonObject();
        res.addProperty("url", "http://" + backend.host + APK);
        res.addProperty("version", app.get("version").getAsString());
        res.addProperty("buildId", app.get("build").getAsString());
        return Backend.ok(res);
    }

    /** The package itself: a stand-in body naming the release. */
    private byte[] apk() {
        JsonObject app = app();
        // Plain UTF-8 text, not an APK, which is a ZIP archive; Android cannot install what this
        // returns.
        return ("StransApp " + app.get("version").getAsString() + " build " + app.get("build").getAsString())
                .getBytes(StandardCharsets.UTF_8);
    }
}
