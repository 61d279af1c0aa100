/*
 * Runs the Tesla and RAUTO training video screens under Robolectric against the stub server. Each
 * test opens a player from a bare launcher through its onShow, passing a task id and the video
 * address built from the stub's trainingVideos map. watch waits for the download and the start of
 * playback, then ends the video through the completion listener. For Tesla, the test then answers
 * the exam, using the stub's answer key to choose right or wrong per row, and checks the result
 * dialog. The outcome is read back from the stub's trainings array, which should exist only after
 * a pass or, for RAUTO, a finished video.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.BuildConfig;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Tesla and RAUTO training: the video, downloaded once, then (Tesla) a yes/no exam. */
@RunWith(RobolectricTestRunner.class)
public class TrainingVideoTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * The launcher whose next started-for-result intent supplies each player's intent.
     */
    private Activity detail;

    @Before
    public void setUp() {
        server.signIn("driver01");
        detail = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The address the training command (type S) gives the task detail for the customer's video. */
    private String videoAddress(String customer) {
        // The file name comes from the stub's trainingVideos entry for that customer key, appended
        // to the build's web host.
        return "http://" + BuildConfig.WEB_HOST + "/transAppPc/training/"
                + server.backend().state().getAsJsonObject("trainingVideos").get(customer).getAsString();
    }

    /** Waits for the download and the start of playback, then plays the video to its end. */
    private static void watch(Activity screen, String file) throws Exception {
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.video_view));
        // A URI is set only after the download, so this wait covers the download as well.
        Background.until(() -> video.getVideoURIString() != null);
        // The video is saved under TSL/ in external storage, and a non-empty file there shows the
        // download was written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TSL/" + file).length() > 0);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Fires the completion callback by hand with no player object, as if playback reached its
        // end.
        video.getOnCompletionListener().onCompletion(null);
    }

    /**
     * Throws an AssertionError carrying the text if no stub question has that wording, so a
     * renamed question fails the test loudly.
     */
    private JsonObject question(String text) {
        for (JsonElement e : server.backend().state().getAsJsonArray("questions")) {
            if (e.getAsJsonObject().get("questionTexamination").getAsString().equals(text)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(text);
    }

    /** Answers the three questions shown, the one at wrongAt (if any) wrongly. */
    private void answer(RecyclerView questions, int wrongAt) {
        // The list is laid out so its three rows exist as children to click.
        questions.measure(0, 0);
        questions.layout(0, 0, 480, 2400);
        for (int i = 0; i < 3; i++) {
            View row = questions.getChildAt(i);
            String text = ((TextView) row.findViewById(R.id.video_question_item_title)).getText().toString();
            // The correct answer is flipped only at wrongAt. For a question whose key is "Y": at i
            // == wrongAt the result is true != true, which is false, so "no" is clicked. Passing
            // -1 answers every row correctly.
            boolean yes = question(text).get("rightOrWrong").getAsString().equals("Y") != (i == wrongAt);
            row.findViewById(yes ? R.id.video_question_item_yes : R.id.video_question_item_no).performClick();
        }
    }

    private TSLVidoPlayerActivity openTesla() {
        // The task id goes in as the string "6005", yet the stored training record reads it back
        // as the integer 6006-style task id 6005.
        TSLVidoPlayerActivity.onShow(detail, "6005", videoAddress("TSL"));
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TSLVidoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void passingTheTeslaExamRecordsTheTrainingAndReturnsOk() throws Exception {
        TSLVidoPlayerActivity screen = openTesla();
        watch(screen, "PxVideo.mp4");
        // The answer panel appears once the video has completed; the questions load afterwards,
        // hence the wait on the adapter.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.answer_ayout).getVisibility());
        RecyclerView questions = (RecyclerView) screen.findViewById(R.id.video_question_recyclerview);
        Background.until(() -> questions.getAdapter() != null);
        assertEquals(3, questions.getAdapter().getItemCount());
        answer(questions, -1);
        screen.findViewById(R.id.video_question_confirm).performClick();

        AlertDialog passed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("考核通过", shadowOf(passed).getMessage().toString());
        passed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Background.until(screen::isFinishing);
        // The toast names the signed-in driver and the TSL training, and shows only after the
        // dialog's positive button.
        assertEquals("张伟，TSL培训已完成，可继续作业", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonArray trainings = server.backend().state().getAsJsonArray("trainings");
        // Exactly one training record is written, tagged with the customer type and the task id.
        assertEquals(1, trainings.size());
        assertEquals("TSL", trainings.get(0).getAsJsonObject().get("customerType").getAsString());
        assertEquals(6005, trainings.get(0).getAsJsonObject().get("taskId").getAsInt());
    }

    @Test
    public void aWrongAnswerFailsTheExamAndShowsItsExplanation() throws Exception {
        TSLVidoPlayerActivity screen = openTesla();
        watch(screen, "PxVideo.mp4");
        RecyclerView questions = (RecyclerView) screen.findViewById(R.id.video_question_recyclerview);
        Background.until(() -> questions.getAdapter() != null);
        answer(questions, 1);
        screen.findViewById(R.id.video_question_confirm).performClick();

        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("考核未通过", shadowOf(failed).getMessage().toString());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the UI work the dialog button posted to the main thread before the screen's state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // After a failure, the confirm button turns into a retake button and the tip view shows.
        assertEquals("再 次 考 试", ((Button) screen.findViewById(R.id.video_question_confirm)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_quest_tig).getVisibility());
        // Lays the list out again so the rows are rebound with their explanations showing.
        questions.measure(0, 0);
        questions.layout(0, 0, 480, 2400);
        TextView explanation = (TextView) questions.getChildAt(1).findViewById(R.id.video_question_item_answer);
        assertEquals(View.VISIBLE, explanation.getVisibility());
        assertTrue(explanation.getText().toString().startsWith("解析："));
        assertFalse(screen.isFinishing());
        // A failed exam writes no training record, so the trainings key never appears.
        assertFalse(server.backend().state().has("trainings"));
    }

    @Test
    public void watchingTheRautoVideoToTheEndRecordsTheTraining() throws Exception {
        // The RAUTO player has no exam: finishing the video alone records the training and
        // finishes with RESULT_OK.
        RAUTOVidoPlayerActivity.onShow(detail, "6006", videoAddress("RAUTO"));
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        RAUTOVidoPlayerActivity screen = Robolectric.buildActivity(RAUTOVidoPlayerActivity.class, intent).setup().get();
        watch(screen, "RAUTOPxVideo.mp4");

        Background.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject training = server.backend().state().getAsJsonArray("trainings").get(0).getAsJsonObject();
        assertEquals("RAUTO", training.get("customerType").getAsString());
        assertEquals(6006, training.get("taskId").getAsInt());
    }
}
