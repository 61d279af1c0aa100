/*
 * Robolectric tests for the map of a task's in-transit points, run against a stub server. Each
 * test signs in as driver01 and opens the screen through its static onShow with a task id. The
 * screen loads the points in the background, so the tests wait for the list adapter or for a
 * toast. They then check the rows, the map markers, and the refusal for a task the driver does not
 * own.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.testutil.Background;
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
import static org.robolectric.Shadows.shadowOf;

/** The map of a task's in-transit points, which JobDetailActivity's floating map button opens. */
@RunWith(RobolectricTestRunner.class)
public class OnWayMapTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signIn() {
        server.signIn("driver01");
    }

    /**
     * The activity passed to onShow only receives the start request; the intent it records is used
     * to build the screen under test.
     */
    private OnWayMapActivity open(String taskId) {
        Context detail = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        OnWayMapActivity.onShow(detail, taskId);
        Intent intent = shadowOf((android.app.Activity) detail).getNextStartedActivity();
        return Robolectric.buildActivity(OnWayMapActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTasksPointsAreListedAndMarkedOnTheMap() throws Exception {
        OnWayMapActivity screen = open("6002");
        ListView points = (ListView) screen.findViewById(R.id.listviewmap);
        // The adapter is set only once the points have arrived from the server.
        Background.until(() -> points.getAdapter() != null);
        assertEquals(6, points.getAdapter().getCount());
        // All 6 points appear both as list rows and in reallypoint, the markers placed on the map.
        assertEquals(6, screen.reallypoint.size());

        screen.findViewById(R.id.right_btn).performClick();
        // After right_btn is tapped, the list's layout weight is 2.
        assertEquals(2f, ((LinearLayout.LayoutParams) points.getLayoutParams()).weight, 0f);
        // Rows must be laid out before getChildAt can return them.
        shadowOf(points).populateItems();
        View arrival = points.getChildAt(1);
        assertEquals("2025-03-01 08:05:44", text(arrival, R.id.onmaptime));
        assertEquals("起运地到达", text(arrival, R.id.onmaptype));
        assertEquals("电子围栏内", text(arrival, R.id.onmapisin));
        assertEquals("山东省济南市章丘区明水经济开发区工业二路8号济南章丘中转库附近", text(arrival, R.id.onmapaddress));
        View onTheWay = points.getChildAt(4);
        assertEquals("起运地在途", text(onTheWay, R.id.onmaptype));
        // An in-transit point has an empty geofence column, while the arrival at row 1 reads
        // "电子围栏内".
        assertEquals("", text(onTheWay, R.id.onmapisin));
        assertEquals("山东省淄博市张店区济青高速淄博服务区附近", text(onTheWay, R.id.onmapaddress));
    }

    @Test
    public void anotherDriversTaskIsRefused() throws Exception {
        // Task 6101 belongs to another driver, so the server answers "任务不存在"; the test waits for
        // that toast.
        open("6101");
        Background.until(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
