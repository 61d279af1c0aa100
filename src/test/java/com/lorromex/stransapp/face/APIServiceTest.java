package com.lorromex.stransapp.face;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lorromex.stransapp.face.exception.FaceError;
import com.lorromex.stransapp.face.model.FaceModel;
import com.lorromex.stransapp.face.model.RegResult;
import com.lorromex.stransapp.face.utils.ImageSaveUtil;
import com.lorromex.stransapp.face.utils.OnResultListener;
import com.lorromex.stransapp.manager.Configface;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The face service calls the screens make, in their order, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class APIServiceTest {
    private static final String DRIVER01 = "370102198503150011"; // no face yet
    private static final String DRIVER02 = "370102198807200032"; // face seeded

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private final APIService api = APIService.getInstance();

    /** A listener that keeps the answer. */
    private static class Answer<T> implements OnResultListener<T> {
        T result;
        FaceError error;
        boolean done;

        @Override
        public void onResult(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(FaceError error) {
            this.error = error;
            done = true;
        }

        Answer<T> await() throws Exception {
            Background.until(() -> done);
            return this;
        }
    }

    @Before
    public void token() throws Exception {
        Answer<com.lorromex.stransapp.face.model.AccessToken> token = new Answer<>();
        api.initAccessTokenWithAkSk(token, app, Configface.apiKey, Configface.secretKey);
        assertNotNull(token.await().result.getAccessToken());
    }

    /** Saves a picture where the face screen leaves it: a face drawn with its face at x. */
    private File facePicture(int x, Color shirt) throws Exception {
        BufferedImage img = new BufferedImage(120, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(240, 230, 200));
        g.fillRect(0, 0, 120, 150);
        g.setColor(new Color(200, 160, 130));
        g.fillOval(x, 10, 60, 90);
        g.setColor(shirt);
        g.fillRect(0, 110, 120, 40);
        g.dispose();
        File file = new File(ImageSaveUtil.loadCameraBitmapPath(app, "head_tmp.jpg"));
        ImageIO.write(img, "jpg", file);
        return file;
    }

    @Test
    public void aRegisteredFaceIsFoundAgainAndAnotherIsNot() throws Exception {
        // the profile tab: not bound yet, so verify says "user not found" and the face is registered
        Answer<List<FaceModel>> bound = new Answer<>();
        api.adjugeReg(DRIVER01, bound);
        assertNull(bound.await().result);
        Answer<FaceModel> verify = new Answer<>();
        api.verify(verify, facePicture(10, Color.DARK_GRAY), DRIVER01);
        assertEquals(216611, verify.await().error.getErrorCode());
        Answer<RegResult> reg = new Answer<>();
        api.reg(reg, facePicture(10, Color.DARK_GRAY), DRIVER01, DRIVER01 + "_Driver2024");
        assertTrue(reg.await().result.getJsonRes().contains(DRIVER01));
        assertEquals(3, server.backend().state().getAsJsonArray("faces").size());

        // face login: the same picture is the driver, a different one is nobody's
        Answer<FaceModel> same = new Answer<>();
        api.identify(same, facePicture(10, Color.DARK_GRAY));
        FaceModel found = same.await().result;
        assertEquals(DRIVER01, found.getUid());
        assertEquals(DRIVER01 + "_Driver2024", found.getUserInfo());
        assertTrue(found.getScore() > 80 && found.getFaceliveness() > 0.393241);
        Answer<FaceModel> other = new Answer<>();
        api.identify(other, facePicture(55, Color.WHITE));
        assertTrue(other.await().result.getScore() <= 80);

        // registered once: a second registration is refused
        Answer<RegResult> again = new Answer<>();
        api.reg(again, facePicture(55, Color.WHITE), DRIVER01, DRIVER01 + "_Driver2024");
        assertEquals(216616, again.await().error.getErrorCode());
    }

    @Test
    public void verifyComparesWithTheBoundFaceAndAFlatPictureIsNoLiveFace() throws Exception {
        JsonObject seeded = server.backend().state().getAsJsonArray("faces").get(0).getAsJsonObject();
        File picture = new File(ImageSaveUtil.loadCameraBitmapPath(app, "head_tmp.jpg"));
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.getDecoder().decode(seeded.get("image").getAsString()));
        }
        Answer<FaceModel> verify = new Answer<>();
        api.verify(verify, picture, DRIVER02);
        assertEquals(100.0, verify.await().result.getScore(), 0.01);
        Answer<List<FaceModel>> bound = new Answer<>();
        api.adjugeReg(DRIVER02, bound);
        assertEquals(DRIVER02, bound.await().result.get(0).getUid());

        BufferedImage flat = new BufferedImage(120, 150, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(flat, "jpg", picture);
        Answer<FaceModel> wall = new Answer<>();
        api.verify(wall, picture, DRIVER02);
        assertTrue(wall.await().result.getFaceliveness() < 0.393241);
        Answer<RegResult> reg = new Answer<>();
        api.reg(reg, picture, DRIVER01, DRIVER01 + "_Driver2024");
        assertEquals(222202, reg.await().error.getErrorCode());
    }
}
