/*
 * Stand-in backend: the face service the app's face.APIService calls (the vendor's cloud face
 * recognition, which can't be reached here). JSON APIs by POST under /face/, pictures as Base64
 * JPEG; registered faces live in the state's "faces" (uid = the driver's ID card number), all in
 * the one group faceService.groupId.
 *
 * Stand-in rules, plain and real but no face recognition:
 * - a picture is decoded (javax.imageio) and reduced to a 16x16 grayscale grid of cell averages;
 * - its hash sets one bit per cell at or above the grid's mean (an average hash); the score of two
 *   pictures is the percentage of equal bits (100 for the same picture, about 50 for unrelated ones);
 * - its faceliveness is the grid's standard deviation / 50, at most 1: a flat picture (a wall, a
 *   covered lens) is no live face; the app wants more than 0.393241, i.e. a deviation above ~20;
 * - a picture with faceliveness below 0.2 has no face in it and can't be registered.
 * The token call checks no key: it stands in for the vendor's token service, not a licence check.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.imageio.ImageIO;

class FaceCommands {
    static final int USER_NOT_FOUND = 216611;
    static final int USER_EXISTS = 216616;
    static final int NO_USER_IN_GROUP = 216618;
    static final int IMAGE_FORMAT_ERROR = 222203;
    static final int NO_FACE = 222202;
    static final int PARAM_ERROR = 222001;

    private static final int GRID = 16;
    private static final double NO_FACE_BELOW = 0.2;

    private final Backend backend;

    FaceCommands(Backend backend) {
        this.backend = backend;
        backend.post("/face/token", this::token);
        backend.post("/face/reg", this::reg);
        backend.post("/face/verify", this::verify);
        backend.post("/face/identify", this::identify);
        backend.post("/face/getuser", this::getUser);
    }

    private JsonArray faces() {
        return backend.state().getAsJsonArray("faces");
    }

    private String groupId() {
        return backend.state().getAsJsonObject("faceService").get("groupId").getAsString();
    }

    /** A token for any key pair, valid for 30 days. */
    private JsonObject token(JsonObject req) {
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", "face." + UUID.randomUUID().toString().replace("-", "")
                + "." + (System.currentTimeMillis() / 1000 + 2592000));
        reply.addProperty("expires_in", 2592000);
        return reply;
    }

    /** Stores the face of the picture under uid; a uid has one face, registered once. */
    private JsonObject reg(JsonObject req) {
        String uid = str(req, "uid");
        if (uid.isEmpty()) {
            return error(PARAM_ERROR, "uid不能为空");
        }
        Picture picture;
        try {
            picture = picture(req);
        } catch (IOException e) {
            return error(IMAGE_FORMAT_ERROR, "图片格式错误");
        }
        if (picture.liveness < NO_FACE_BELOW) {
            return error(NO_FACE, "图片中没有人脸");
        }
        if (Backend.find(faces(), "uid", uid) != null) {
            return error(USER_EXISTS, "该用户已注册人脸");
        }
        JsonObject face = new JsonObject();
        face.addProperty("uid", uid);
        face.addProperty("userInfo", str(req, "user_info"));
        face.addProperty("groupId", groupId());
        face.addProperty("image", str(req, "image"));
        face.addProperty("registerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        faces().add(face);
        JsonObject reply = new JsonObject();
        reply.addProperty("log_id", System.nanoTime());
        reply.addProperty("uid", uid);
        reply.addProperty("group_id", groupId());
        return reply;
    }

    /** Compares the picture with the face registered under uid. */
    private JsonObject verify(JsonObject req) {
        if (faces().size() == 0) {
            return error(NO_USER_IN_GROUP, "组内没有用户");
        }
        JsonObject face = Backend.find(faces(), "uid", str(req, "uid"));
        if (face == null) {
            return error(USER_NOT_FOUND, "用户不存在");
        }
        try {
            return result(face, picture(req));
        } catch (IOException e) {
            return error(IMAGE_FORMAT_ERROR, "图片格式错误");
        }
    }

    /** The registered face most like the picture, with its score, however low. */
    private JsonObject identify(JsonObject req) {
        if (faces().size() == 0) {
            return error(USER_NOT_FOUND, "用户不存在");
        }
        Picture picture;
        try {
            picture = picture(req);
        } catch (IOException e) {
            return error(IMAGE_FORMAT_ERROR, "图片格式错误");
        }
        JsonObject best = null;
        double bestScore = -1;
        for (JsonElement e : faces()) {
            JsonObject face = e.getAsJsonObject();
            double score = picture.similarity(hash(face));
            if (score > bestScore) {
                best = face;
                bestScore = score;
            }
        }
        if (bestScore > 80) {
            best.addProperty("lastMatched", System.currentTimeMillis());
        }
        return result(best, picture);
    }

    /** The faces registered under uid (an empty list for none). */
    private JsonObject getUser(JsonObject req) {
        JsonArray list = new JsonArray();
        String uid = str(req, "uid");
        for (JsonElement e : faces()) {
            JsonObject face = e.getAsJsonObject();
            if (face.get("uid").getAsString().equals(uid)) {
                list.add(describe(face));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("result", list);
        return reply;
    }

    private JsonObject result(JsonObject face, Picture picture) {
        JsonObject result = describe(face);
        result.addProperty("score", picture.similarity(hash(face)));
        result.addProperty("faceliveness", picture.liveness);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return reply;
    }

    private static JsonObject describe(JsonObject face) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", face.get("uid").getAsString());
        o.addProperty("user_info", face.get("userInfo").getAsString());
        o.addProperty("group_id", face.get("groupId").getAsString());
        return o;
    }

    /** The hash of a registered face's picture. */
    private static boolean[] hash(JsonObject face) {
        try {
            return new Picture(Base64.getDecoder().decode(face.get("image").getAsString())).hash;
        } catch (IOException | IllegalArgumentException e) {
            return new boolean[GRID * GRID];
        }
    }

    private static Picture picture(JsonObject req) throws IOException {
        try {
            return new Picture(Base64.getDecoder().decode(str(req, "image")));
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        reply.addProperty("error_msg", msg);
        return reply;
    }

    /** A decoded picture reduced to its average hash and its liveness (see the rules above). */
    static final class Picture {
        final boolean[] hash = new boolean[GRID * GRID];
        final double liveness;

        Picture(byte[] jpeg) throws IOException {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
            if (image == null || image.getWidth() < GRID || image.getHeight() < GRID) {
                throw new IOException("not a picture");
            }
            double[] cells = new double[GRID * GRID];
            int w = image.getWidth();
            int h = image.getHeight();
            for (int cy = 0; cy < GRID; cy++) {
                for (int cx = 0; cx < GRID; cx++) {
                    double sum = 0;
                    int n = 0;
                    for (int y = cy * h / GRID; y < (cy + 1) * h / GRID; y++) {
                        for (int x = cx * w / GRID; x < (cx + 1) * w / GRID; x++) {
                            int rgb = image.getRGB(x, y);
                            sum += 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
                            n++;
                        }
                    }
                    cells[cy * GRID + cx] = sum / n;
                }
            }
            double mean = 0;
            for (double c : cells) {
                mean += c / cells.length;
            }
            double var = 0;
            for (int i = 0; i < cells.length; i++) {
                hash[i] = cells[i] >= mean;
                var += (cells[i] - mean) * (cells[i] - mean) / cells.length;
            }
            liveness = Math.min(1.0, Math.sqrt(var) / 50);
        }

        /** Percentage of equal hash bits. */
        double similarity(boolean[] other) {
            int same = 0;
            for (int i = 0; i < hash.length; i++) {
                if (hash[i] == other[i]) {
                    same++;
                }
            }
            return Math.round(1000.0 * same / hash.length) / 10.0;
        }
    }
}
