package com.lorromex.stransapp.testutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Plays the phone's camera app for the screens that ask it for a picture. */
public final class CameraApp {
    private CameraApp() {
    }

    /** A JPEG of a plain scene: an oval of the colour (0xRRGGBB) on a light ground. */
    public static byte[] picture(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(120, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(240, 230, 200));
        g.fillRect(0, 0, 120, 150);
        g.setColor(new java.awt.Color(rgb & 0xffffff));
        g.fillOval(10, 10, 100, 130);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Answers the screen's pending capture request as the camera app does: the picture is written
     * where the screen asked (EXTRA_OUTPUT), or else handed back as the small "data" preview.
     */
    public static void shoot(Activity screen, byte[] jpeg) throws Exception {
        ShadowActivity.IntentForResult take = shadowOf(screen).getNextStartedActivityForResult();
        // Plain starts carry a negative request code; they are dropped until a start that asked
        // for a result.
        while (take.requestCode < 0) {
            take = shadowOf(screen).getNextStartedActivityForResult();
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        Uri output = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        if (output != null) {
            // The picture goes to the file the screen's FileProvider address stands for; external
            // addresses need phoneStorage first.
            try (OutputStream out = new FileOutputStream(file(screen, output))) {
                out.write(jpeg);
            }
        } else {
            // With no EXTRA_OUTPUT the decoded bitmap goes back under "data", and no file is
            // written.
            data = new Intent().putExtra("data", BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }
        // receiveResult finds the request code by the request's own intent, so that intent is
        // passed back.
        shadowOf(screen).receiveResult(take.intent, Activity.RESULT_OK, data);
    }

    /** The file behind one of the app's FileProvider addresses (res/xml/file_paths.xml). */
    private static File file(Context context, Uri uri) {
        List<String> path = uri.getPathSegments();
        // The first segment names the provider's root. For example, [files, photos, p.jpg] gives
        // <filesDir>/photos/p.jpg, and any other first name resolves under external storage.
        File root = path.get(0).equals("files") ? context.getFilesDir() : Environment.getExternalStorageDirectory();
        return new File(root, TextUtils.join("/", path.subList(1, path.size())));
    }

    /**
     * Lays the storage out as on a phone, where the app's own external files lie under the external
     * storage (Robolectric keeps them apart), so that the app's FileProvider can hand them to the
     * camera; the provider then reads its roots again.
     */
    public static void phoneStorage() {
        File appFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null); // <storage>/Android/data/<package>/files
        // Four parents up from <storage>/Android/data/<package>/files is <storage>.
        ShadowEnvironment.setExternalStorageDirectory(appFiles.getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * The caller's pending request for one of the app's own picture screens: that screen is
     * opened, the camera answers it, and its result goes back to the caller. Returns the result code.
     */
    public static int through(Activity caller, byte[] jpeg) throws Exception {
        // Done before the screen opens, so its FileProvider reads the phone layout.
        phoneStorage();
        // Asked for as Activity, so whichever picture screen the caller requested is accepted.
        Activity screen = Screens.forResult(caller, Activity.class);
        shoot(screen, jpeg);
        Screens.answer(caller, screen);
        // The picture screen's own result code, not the caller's.
        return shadowOf(screen).getResultCode();
    }
}
