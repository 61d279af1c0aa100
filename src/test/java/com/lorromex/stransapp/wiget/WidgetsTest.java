/*
 * Robolectric tests of three shared UI pieces, each built on a bare Activity or on TestActivity.
 * They cover ActionBarView's count badge set through initMark, the centred list popup made by
 * PopupwindowHelper, and TestActivity's check-list dialog. Each test drives the widget, then reads
 * its views by id and the shadow dialog and toast.
 */
package com.lorromex.stransapp.wiget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.fragment.TestActivity;
import com.lorromex.stransapp.httphelper.PopupwindowHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pieces that screens share: the action bar's count badge, the centred list popup, the check-list dialog. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void theActionBarsBadgeShowsACountAndHidesForNone() {
        ActionBarView bar = new ActionBarView(Robolectric.buildActivity(Activity.class).setup().get());
        // A count above zero makes the badge layout visible and puts the count's text, here "3",
        // in mark_tv.
        bar.initMark(3);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.mark_layout).getVisibility());
        assertEquals("3", ((TextView) bar.findViewById(R.id.mark_tv)).getText().toString());
        // A count of 0 hides the badge with GONE, not INVISIBLE.
        bar.initMark(0);
        assertEquals(View.GONE, bar.findViewById(R.id.mark_layout).getVisibility());
    }

    @Test
    public void aNewHelpersCentredListPopupShowsTheListAndClosesOnConfirm() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TextView backdrop = new TextView(screen);
        ArrayAdapter<String> items = new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, Arrays.asList("A", "B"));
        // The backdrop view is handed to the helper along with the adapter; after the confirm
        // click the test expects the helper to have set it to GONE.
        PopupWindow popup = PopupwindowHelper.getPopupwindowHelper(screen)
                .creatCenterPopupWindow(screen, screen.getWindow().getDecorView(), items, backdrop);
        assertTrue(popup.isShowing());
        assertEquals(2, ((ListView) popup.getContentView().findViewById(R.id.pop_list_view)).getAdapter().getCount());
        // Clicking prompt_pop_ok dismisses the popup.
        popup.getContentView().findViewById(R.id.prompt_pop_ok).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, backdrop.getVisibility());
    }

    @Test
    public void theTrialScreensDialogShowsTheCheckList() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        screen.CreateDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // CreateDialog fills the check list with four entries; its confirm button shows the toast
        // checked below.
        assertEquals(4, ((ListView) dialog.findViewById(R.id.check_listview)).getAdapter().getCount());
        dialog.findViewById(R.id.check_list_comfirm).performClick();
        assertEquals("点击了", ShadowToast.getTextOfLatestToast());
    }
}
