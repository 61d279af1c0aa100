package com.lorromex.stransapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.Camera;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo proof of an arrival, handover or receipt outside the geofence, in each mode its callers open. */
@RunWith(RobolectricTestRunner.class)
public class JobArriveTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private Activity detail;

    @Before
    public void setUp() {
        server.signIn("driver01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        detail = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The device's own fix, which the screen falls back on when AMap gives none. */
    private static void deviceAt(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private JobArriveActivity open() {
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(JobArriveActivity.class, intent).setup().get();
    }

    private JsonObject task(int id) {
        for (com.google.gson.JsonElement e : server.backend().state().getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no task " + id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void originArrivalOutsideTheFenceSendsThePhotoAndRemark() throws Exception {
        deviceAt(36.7305, 117.5561);
        // as JobDetailActivity does when the fix is outside the origin's fence
        JobArriveActivity.onShow("1", detail, "ZY2503010001", "L", "3", "济南章丘中转库", "青岛城阳众诚汽车销售服务有限公司",
                "5001", "301", "36.7305", "117.5561", "NL", "2872.4", "117.5337", "36.7118", "0.5");
        JobArriveActivity screen = open();
        assertEquals("ZY2503010001", text(screen, R.id.dtaskcode));
        assertEquals("起运地在途", text(screen, R.id.dtypebtns));
        Background.until(() -> screen.mAddress.length() > 0);
        assertTrue(screen.mAddress, screen.mAddress.startsWith("山东省济南市章丘区济南章丘中转库"));

        screen.findViewById(R.id.imgViews1).performClick();
        Camera.takePhoto(screen);
        ((EditText) screen.findViewById(R.id.aremarks)).setText("仓库东门，围栏定位偏差");
        screen.findViewById(R.id.ardcanceljob).performClick();

        Background.until(screen::isFinishing);
        assertEquals(100, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isresh", false));
        JsonObject task = task(5001);
        assertEquals("SF", task.get("status").getAsString());
        JsonObject proof = task.getAsJsonObject("originArrival");
        assertEquals(1, proof.get("photos").getAsInt());
        assertEquals("仓库东门，围栏定位偏差", proof.get("remark").getAsString());
        assertEquals("2.872", proof.get("distance").getAsString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("电子围栏外"));
    }
}
