/*
 * Drives the driver's evaluation of a delivery in EvaluationActivity and the dealer's rating view
 * in EvaluationStoreActivity, against the stub server. evaluate launches the screen through
 * EvaluationActivity.onShow with a task id and comma-separated ship task ids and checks request
 * code 10. The tests then click stars and tags, press report, and read the stored evaluation and
 * the task's statuses from the server state. dealerRating uses a plain start, not a start for
 * result, so it reads getNextStartedActivity instead.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's evaluation of a delivery, and the dealer's rating of the driver. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Empty host activity standing in for the task detail as the onShow caller.
     */
    private Activity taskDetail;

    @Before
    public void signIn() {
        server.signIn("driver01");
        taskDetail = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the evaluation as the task detail does for its vehicles awaiting evaluation. */
    private EvaluationActivity evaluate(String taskId, String shipTaskIds) {
        EvaluationActivity.onShow(taskDetail, taskId, shipTaskIds, "青岛华通汽车销售服务有限公司");
        ShadowActivity.IntentForResult started = shadowOf(taskDetail).getNextStartedActivityForResult();
        // 10 is the request code the evaluation screen is launched with.
        assertEquals(10, started.requestCode);
        return Robolectric.buildActivity(EvaluationActivity.class, started.intent).setup().get();
    }

    /**
     * count is 1-based, so four stars clicks child index 3; a count of 0 would ask for index -1.
     */
    private static void stars(Activity screen, int id, int count) {
        ((ViewGroup) screen.findViewById(id)).getChildAt(count - 1).performClick();
    }

    /**
     * position is the tag's zero-based child index in the tag layout.
     */
    private static void tag(Activity screen, int id, int position) {
        ((ViewGroup) screen.findViewById(id)).getChildAt(position).performClick();
    }

    private JsonObject task(int index) {
        return server.backend().state().getAsJsonArray("tasks").get(index).getAsJsonObject();
    }

    @Test
    public void aRatingWithTagsAndARemarkIsStoredAndTheVehiclesLeaveEvaluation() throws Exception {
        // The two ship tasks 70011 and 70012 map to the two VINs checked in the stored evaluation.
        EvaluationActivity screen = evaluate("5002", "70011,70012");
        assertEquals("青岛华通汽车销售服务有限公司", text(screen, R.id.evaluation_destname));
        stars(screen, R.id.rb_stars, 4);
        // Four stars shows the "satisfied" label.
        assertEquals("满意", text(screen, R.id.ratingbar_type));
        tag(screen, R.id.tl_satisfaction, 0);
        tag(screen, R.id.tl_satisfaction, 2);
        // A clicked tag must show as selected, checked here for the second one.
        assertTrue(((ViewGroup) screen.findViewById(R.id.tl_satisfaction)).getChildAt(2).isSelected());
        ((EditText) screen.findViewById(R.id.et_remark_ausome)).setText("收车很快");
        // The counter shows the remark's length in characters: the four-character remark gives
        // "4".
        assertEquals("4", text(screen, R.id.tv_ausome_length));
        screen.findViewById(R.id.evaluation_to_report).performClick();
        Background.until(screen::isFinishing);
        assertEquals(100, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isresh", false));

        JsonArray evaluations = server.backend().state().getAsJsonArray("evaluations");
        JsonObject stored = evaluations.get(evaluations.size() - 1).getAsJsonObject();
        assertEquals(4, stored.get("score").getAsInt());
        // Tag positions 0 and 2 are stored as "A|C", joined by "|" in the order clicked.
        assertEquals("A|C", stored.get("positiveReview").getAsString());
        assertEquals("收车很快", stored.get("positiveComments").getAsString());
        assertEquals("[\"LSVAU2180N2100011\",\"LSVAU2180N2100012\"]", stored.get("vins").toString());
        assertEquals("F", task(1).getAsJsonArray("vins").get(0).getAsJsonObject().get("status").getAsString());
        // With both vehicles rated, the first vehicle and the task both turn "F".
        assertEquals("F", task(1).get("status").getAsString());
    }

    @Test
    public void aRatingNeedsStarsAndALowOneAReason() throws Exception {
        EvaluationActivity screen = evaluate("5002", "70011");
        View report = screen.findViewById(R.id.evaluation_to_report);
        report.performClick();
        // Reporting with no stars is refused before any other check.
        assertEquals("请打星评分", ShadowToast.getTextOfLatestToast());
        stars(screen, R.id.rb_stars, 2);
        assertEquals("不满意", text(screen, R.id.ratingbar_type));
        report.performClick();
        // Two stars is in the range that needs a reason tag, so the report is refused until one is
        // chosen.
        assertEquals("三星及三星以下必须填写差评原因", ShadowToast.getTextOfLatestToast());
        tag(screen, R.id.tl_unsatisfaction, 5);
        report.performClick();
        Background.until(screen::isFinishing);
        JsonArray evaluations = server.backend().state().getAsJsonArray("evaluations");
        // The reason at position 5 is stored in reverseReview as "r".
        assertEquals("r", evaluations.get(evaluations.size() - 1).getAsJsonObject().get("reverseReview").getAsString());
        // Rating only 70011 leaves the task in "VE", unlike the "F" reached when both vehicles are
        // rated.
        assertEquals("VE", task(1).get("status").getAsString());
    }

    @Test
    public void theServerRefusesAVehicleNotAwaitingEvaluation() throws Exception {
        EvaluationActivity screen = evaluate("5002", "70013");
        stars(screen, R.id.rb_stars, 5);
        screen.findViewById(R.id.evaluation_to_report).performClick();
        // Ship task 70013 is not awaiting evaluation; the server's refusal comes back as a toast
        // naming it.
        Background.until(() -> "运单70013不是待评价状态".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The evaluations array is empty here, so the refused report stored nothing.
        assertEquals(0, server.backend().state().getAsJsonArray("evaluations").size());
    }

    private EvaluationStoreActivity dealerRating(String taskCode, String vin) {
        EvaluationStoreActivity.onShow(taskDetail, taskCode, vin);
        // This screen is started without a request code, so the started intent is read with
        // getNextStartedActivity.
        Intent intent = shadowOf(taskDetail).getNextStartedActivity();
        return Robolectric.buildActivity(EvaluationStoreActivity.class, intent).setup().get();
    }

    @Test
    public void theDealersRatingOfAVehicleShowsAndAVehicleWithoutOneSaysSo() throws Exception {
        EvaluationStoreActivity rated = dealerRating("RW20241115005", "LSVAU2180N2100042");
        View data = rated.findViewById(R.id.ll_hasdata_layout);
        // The rating loads in the background; the store name filling is the signal to check the
        // rest.
        Background.until(() -> text(rated, R.id.store_name).length() > 0);
        assertEquals("济南恒通汽车销售服务有限公司", text(rated, R.id.store_name));
        assertEquals("LSVAU2180N2100041,LSVAU2180N2100042", text(rated, R.id.store_vins));
        assertEquals("满意", text(rated, R.id.store_sanfic));
        assertEquals("准时送达, 交接规范，司机交接耐心", text(rated, R.id.store_evaluation));
        // The stars only display the dealer's score, so they must not take clicks.
        assertFalse(rated.findViewById(R.id.store_stars).isClickable());
        assertEquals(View.VISIBLE, data.getVisibility());

        EvaluationStoreActivity none = dealerRating("RW20241201001", "LSVAU2180N2100001");
        // A vehicle with no rating shows the no-data text and hides the data layout.
        Background.until(() -> none.findViewById(R.id.tv_nodata_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.ll_hasdata_layout).getVisibility());
    }
}
