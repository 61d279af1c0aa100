/*
 * Starts each screen of the pre-work flow from a bare activity through its static onShow, then
 * follows the activity it starts with Screens.next. Lists are measured and laid out by hand so
 * their rows exist to read and click. Answers and expectations come from the server's question and
 * check-record data. Dialogs, toasts and loaded adapters are awaited with Background.until, and
 * main-looper idling lets queued speech and UI updates run. The tests show the order: briefing,
 * then exam, then inspection when isCheck is Y, or the main screen when it is N.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.camera.CameraActivity;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.CameraApp;
import com.lorromex.stransapp.testutil.Screens;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a driver must do before the main screen: the safety briefing and its exam, the daily inspection. */
@RunWith(RobolectricTestRunner.class)
public class BriefingAndInspectionTest {
    /**
     * The device id each screen takes as deveceid. The tests check it is passed on unchanged to
     * the next screen.
     */
    private static final String DEVICE = "uuid," + Screens.IMEI;

    @Rule
    public StubServerRule server = new StubServerRule();

    private Activity login;

    @Before
    public void signedIn() {
        // A plain activity that only launches. Each onShow starts its screen from it, and
        // Screens.next reads that start.
        login = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.getMySynthesizer(true); // the app's voice is made once a process; each test is a new start
    }

    private List<WordPlan> rules() {
        // A single label-and-pattern pair, given as the rules argument of every onShow here.
        List<WordPlan> rules = new ArrayList<>();
        rules.add(new WordPlan("包含数字", "[0-9]"));
        return rules;
    }

    /** The rows a list shows, laid out as on a phone's screen. */
    private static List<View> rows(RecyclerView list) {
        // RecyclerView creates its rows only when laid out. Measuring 480 wide and up to 4000 high
        // lays out every row that fits; rows past that height would not exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static AlertDialog dialogSaying(String message) throws Exception {
        // Polls until the newest alert dialog exists and its message equals the text, then returns
        // that dialog.
        Background.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether the briefing's switcher holds the slide's picture (it holds the last two shown). */
    private static boolean holds(ImageSwitcher slides, int picture) {
        // Checks each ImageView child by the resource its drawable was made from.
        for (int i = 0; i < slides.getChildCount(); i++) {
            Drawable shown = ((ImageView) slides.getChildAt(i)).getDrawable();
            if (shown != null && shadowOf(shown).getCreatedFromResId() == picture) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theBriefingReadsEachSlideAndTurnsThePageThenOpensTheExam() throws Exception {
        // The last argument, Y, comes back as the exam's isCheck extra below.
        VideoActivity.onShow(login, rules(), "N", DEVICE, "Y");
        VideoActivity video = Screens.next(login, VideoActivity.class);
        ImageSwitcher slides = (ImageSwitcher) video.findViewById(R.id.video_image_swicher);
        // Before any speech only the first slide is loaded.
        assertTrue(holds(slides, R.mipmap.video1) && !holds(slides, R.mipmap.video2));

        // the phone's speech engine gets ready, then reads each text to its end
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing is read before the engine reports it is ready.
        assertNull(engine.getLastSpokenText());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Lets the speech and slide changes queued after init run.
        shadowOf(Looper.getMainLooper()).idle();
        // Four texts are read, and the last slide shown goes with the fourth.
        assertEquals(4, engine.getSpokenTextList().size());
        assertTrue(engine.getSpokenTextList().get(0).startsWith("司机师傅您好"));
        assertTrue(engine.getSpokenTextList().get(3).startsWith("装卸前"));
        assertTrue(holds(slides, R.mipmap.video4));

        // After the reading the briefing opens the exam and closes itself.
        VideoAnswerActivity exam = Screens.next(video, VideoAnswerActivity.class);
        assertTrue(video.isFinishing());
        assertEquals("Y", exam.getIntent().getStringExtra("isCheck"));
        assertEquals(DEVICE, exam.getIntent().getStringExtra("deveceid"));
    }

    private VideoAnswerActivity exam(String isCheck) throws Exception {
        server.signIn("driver04");
        VideoAnswerActivity.onShow(login, rules(), "N", DEVICE, isCheck);
        VideoAnswerActivity exam = Screens.next(login, VideoAnswerActivity.class);
        RecyclerView questions = (RecyclerView) exam.findViewById(R.id.video_question_recyclerview);
        // A set adapter means the questions have arrived from the server.
        Background.until(() -> questions.getAdapter() != null);
        return exam;
    }

    /** Ticks 是 or 否 on each question shown: the right answer, or the wrong one for the rows in wrong. */
    private void answer(VideoAnswerActivity exam, int... wrong) {
        List<View> rows = rows((RecyclerView) exam.findViewById(R.id.video_question_recyclerview));
        // The exam always shows three questions.
        assertEquals(3, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            String title = ((TextView) rows.get(i).findViewById(R.id.video_question_item_title)).getText().toString();
            // Finds the row's question on the server by its title, to learn the right answer.
            boolean yes = "Y".equals(question(title).get("rightOrWrong").getAsString());
            for (int w : wrong) {
                yes ^= w == i;
            }
            rows.get(i).findViewById(yes ? R.id.video_question_item_yes : R.id.video_question_item_no).performClick();
        }
    }

    private JsonObject question(String title) {
        for (JsonElement q : server.backend().state().getAsJsonArray("questions")) {
            if (q.getAsJsonObject().get("questionTexamination").getAsString().equals(title)) {
                return q.getAsJsonObject();
            }
        }
        // A shown title with no match on the server fails the test and names that title.
        throw new AssertionError(title);
    }

    @Test
    public void aPassedExamLeadsToTheInspection() throws Exception {
        VideoAnswerActivity exam = exam("Y");
        // three questions drawn from the server's, not always its first three
        List<String> shown = new ArrayList<>();
        for (View row : rows((RecyclerView) exam.findViewById(R.id.video_question_recyclerview))) {
            shown.add(((TextView) row.findViewById(R.id.video_question_item_title)).getText().toString());
        }
        JsonArray all = server.backend().state().getAsJsonArray("questions");
        List<String> firstThree = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            firstThree.add(all.get(i).getAsJsonObject().get("questionTexamination").getAsString());
        }
        // Compared in order, so this holds unless the draw is the first three in the same order.
        assertNotEquals(firstThree, shown);
        answer(exam);
        exam.findViewById(R.id.video_question_confirm).performClick();
        // With isCheck Y, confirming a pass opens the inspection and closes the exam.
        dialogSaying("考核通过").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SortingActivity inspection = Screens.next(exam, SortingActivity.class);
        assertEquals(DEVICE, inspection.getIntent().getStringExtra("deveceid"));
        assertTrue(exam.isFinishing());
    }

    @Test
    public void aFailedExamShowsTheExplanationAndIsTakenAgain() throws Exception {
        VideoAnswerActivity exam = exam("N");
        Button confirm = (Button) exam.findViewById(R.id.video_question_confirm);
        confirm.performClick();
        // Confirming with no ticks only shows a toast.
        assertEquals("还有题目没有做完哟", ShadowToast.getTextOfLatestToast());

        // Row 1 gets a wrong answer and the others are right, so the exam fails.
        answer(exam, 1);
        confirm.performClick();
        dialogSaying("考核未通过").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the screen apply the failed state queued by the dialog's button.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再 次 考 试", confirm.getText().toString());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.video_quest_tig).getVisibility());
        View failed = rows((RecyclerView) exam.findViewById(R.id.video_question_recyclerview)).get(1);
        String title = ((TextView) failed.findViewById(R.id.video_question_item_title)).getText().toString();
        // The failed row shows the server's explanation after a fixed prefix.
        assertEquals("解析：" + question(title).get("answer").getAsString(),
                ((TextView) failed.findViewById(R.id.video_question_item_answer)).getText().toString());

        confirm.performClick(); // a retake: three questions drawn again, unanswered
        assertEquals("提 交", confirm.getText().toString());
        assertEquals(View.GONE, exam.findViewById(R.id.video_quest_tig).getVisibility());
        answer(exam);
        confirm.performClick();
        dialogSaying("考核通过").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With isCheck N, a pass goes straight to the main screen.
        Screens.next(exam, MainActivity.class);
    }

    private SortingActivity inspection() throws Exception {
        // Signs in as driver03, whose check items the tests below look for in the server's
        // records.
        server.signIn("driver03");
        SortingActivity.onShow(login, rules(), "N", DEVICE);
        SortingActivity inspection = Screens.next(login, SortingActivity.class);
        RecyclerView groups = (RecyclerView) inspection.findViewById(R.id.sorting_recyclerview);
        // Waits for the check groups to load before the confirm button is checked.
        Background.until(() -> groups.getAdapter() != null);
        assertEquals(View.VISIBLE, inspection.findViewById(R.id.sorting_confirm).getVisibility());
        return inspection;
    }

    /** The check items of every group, each group opened. */
    private static List<View> items(SortingActivity inspection) {
        RecyclerView list = (RecyclerView) inspection.findViewById(R.id.sorting_recyclerview);
        for (View group : rows(list)) {
            // Clicking the group's header opens it.
            group.findViewById(R.id.item_child_layout).performClick();
        }
        List<View> items = new ArrayList<>();
        // The list is laid out again after the groups open, so each group's inner list has rows to
        // collect.
        for (View group : rows(list)) {
            items.addAll(rows((RecyclerView) group.findViewById(R.id.item_sorting_recyclerview)));
        }
        return items;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int records() {
        // Counts stored check records for every driver, not only driver03.
        return server.backend().state().getAsJsonArray("checkRecords").size();
    }

    @Test
    public void theInspectionIsSubmittedWithItsPhotoAndOpensTheMainScreen() throws Exception {
        // Granted up front, so the photo button starts the camera with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SortingActivity inspection = inspection();
        List<View> items = items(inspection);
        // Four check items across the groups.
        assertEquals(4, items.size());
        for (View item : items) {
            boolean lamp = text(item, R.id.item_child_title).equals("灯光正常");
            // The lamp item gets the second radio button and a remark; the others get the first.
            // The stored records below show these as N and Y.
            item.findViewById(lamp ? R.id.item_child_radiobutton2 : R.id.item_child_radiobutton1).performClick();
            if (lamp) {
                ((EditText) item.findViewById(R.id.item_child_remark)).setText("右尾灯不亮");
            }
        }
        // The third item needs a photo, as its tip says.
        View extinguisher = items.get(2);
        assertEquals("拍照上传灭火器照片", text(extinguisher, R.id.item_child_tip));
        extinguisher.findViewById(R.id.item_child_photo).performClick();
        assertEquals(CameraActivity.class.getName(), Screens.awaitRequest(inspection).getComponent().getClassName());
        // through returns the camera screen's result for a red picture, which becomes the item's
        // photo.
        assertEquals(CameraActivity.RESULT_PHOTO, CameraApp.through(inspection, CameraApp.picture(Color.RED)));

        inspection.findViewById(R.id.sorting_confirm).performClick();
        Screens.next(inspection, MainActivity.class);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonArray stored = server.backend().state().getAsJsonArray("checkRecords");
        // Three records were already stored (the refusal test finds 3) and the four items add
        // four, making 7.
        assertEquals(7, stored.size());
        for (JsonElement e : stored) {
            JsonObject record = e.getAsJsonObject();
            if (record.get("loginName").getAsString().equals("driver03")) {
                int item = record.get("checkContentId").getAsInt();
                // Item 12, the lamp, is the only N and the only one with a remark. Item 21, the
                // extinguisher, is the only one with a photo.
                assertEquals(item == 12 ? "N" : "Y", record.get("checkStatus").getAsString());
                assertEquals(item == 12 ? "右尾灯不亮" : "", record.get("remark").getAsString());
                assertEquals(item == 21, !record.get("photo").getAsString().isEmpty());
            }
        }
    }

    @Test
    public void anIncompleteInspectionIsRefusedOnThePhone() throws Exception {
        // No camera permission and no photo here.
        SortingActivity inspection = inspection();
        inspection.findViewById(R.id.sorting_confirm).performClick();
        Background.until(() -> "请全部点检完成后再提交".equals(ShadowToast.getTextOfLatestToast()));
        for (View item : items(inspection)) {
            item.findViewById(R.id.item_child_radiobutton1).performClick();
        }
        inspection.findViewById(R.id.sorting_confirm).performClick();
        // With every item ticked, the missing photo is what stops the submit.
        Background.until(() -> "部分检查项请拍照后提交".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(inspection.isFinishing());
        // Still only the records that were already stored: nothing was sent.
        assertEquals(3, records());
    }
}
