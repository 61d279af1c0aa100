/*
 * Robolectric tests of the LSP order screens: each test signs a driver in through the server rule,
 * builds GrabActivity or hosts a GrabHistroyFragment, waits for its RecyclerView adapter, then
 * clicks rows, buttons and popups as a user would. Results are checked on screen, in row texts,
 * visibility and toasts, and in the backend's state, where the last entry of the lspQuotes array
 * shows what a grab or bid sent. Loading runs off the main thread, so every step that fires a
 * request is followed by Background.until on a visible change, most often a new adapter instance
 * replacing the one captured before the click.
 */
package com.lorromex.stransapp.activitygrab;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.fragment.GrabHistroyFragment;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static com.lorromex.stransapp.activitygrab.GrabScreens.day;
import static com.lorromex.stransapp.activitygrab.GrabScreens.host;
import static com.lorromex.stransapp.activitygrab.GrabScreens.pickDate;
import static com.lorromex.stransapp.activitygrab.GrabScreens.popup;
import static com.lorromex.stransapp.activitygrab.GrabScreens.row;
import static com.lorromex.stransapp.activitygrab.GrabScreens.signIn;
import static com.lorromex.stransapp.activitygrab.GrabScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LSP orders: the grab lists, an order's detail with its grab or bid, a captain's assignment, the history tab. */
@RunWith(RobolectricTestRunner.class)
public class GrabOrdersTest {
    /**
     * JUnit applies the rule around every test, and the tests reach the backend's state through
     * it.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Waiting for a non-null adapter is the tests' sign that the first load has landed, so callers
     * can count rows as soon as this returns.
     */
    private static RecyclerView list(Activity screen, int id) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        Background.until(() -> list.getAdapter() != null);
        return list;
    }

    /** GrabActivity with its list kind: "1" 抢单列表, "2" 竞价列表, "3" 历史查询 (nothing in the app starts it). */
    private static GrabActivity grabList(String type) {
        // setup() runs create, start and resume, so the list's first request is already under way
        // when this returns.
        return Robolectric.buildActivity(GrabActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /** Opens the detail of a row of a grab list, as the row's 详情 button does. */
    private static BiddingActivity detail(Activity list, RecyclerView rows, int position) throws Exception {
        // The click only records an Intent in the list activity's shadow, and the detail is then
        // built from that same Intent, so it gets whatever extras the row put in.
        row(rows, position).findViewById(R.id.item_grab_btn_didding).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        BiddingActivity detail = Robolectric.buildActivity(BiddingActivity.class, intent).setup().get();
        // Callers read the detail's texts right after this, so the wait is on bidding_default
        // becoming visible and not just on the activity being created.
        Background.until(() -> detail.findViewById(R.id.bidding_default).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Gson hands back the array held in the state object itself, so the add in the last test lands
     * in that state.
     */
    private JsonArray quotes() {
        return server.backend().state().getAsJsonArray("lspQuotes");
    }

    /**
     * Reads the newest entry at the end of the array, and throws on an empty array.
     */
    private JsonObject lastQuote() {
        return quotes().get(quotes().size() - 1).getAsJsonObject();
    }

    /**
     * Gives fourteen digits: the eight date digits from yyyyMMdd, then the time written as 000000
     * whatever the Calendar's hour.
     */
    private static String digits(Calendar day) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(day.getTime()) + "000000";
    }

    @Test
    public void theHistoryTabListsTheDriversOrdersAndOpensTheirDetail() throws Exception {
        signIn(server, "driver02");
        FragmentActivity host = host(new GrabHistroyFragment());
        RecyclerView orders = list(host, R.id.fragment_grab_recyclerview);
        // driver02's history has four rows, and row 2 is the only one whose status is still
        // quoted.
        assertEquals(4, orders.getAdapter().getItemCount());
        assertEquals("已承运", text(row(orders, 0), R.id.item_grab_status));
        assertEquals("已完成", text(row(orders, 1), R.id.item_grab_status));
        assertEquals("报价失败", text(row(orders, 3), R.id.item_grab_status));
        View quoted = row(orders, 2);
        assertEquals("LSP2406-3007", text(quoted, R.id.item_grab_code));
        assertEquals("已报价", text(quoted, R.id.item_grab_status));
        assertEquals("4100.00元", text(quoted, R.id.item_grab_prices));
        // A quoted order offers no price button in its history row.
        assertEquals(View.GONE, quoted.findViewById(R.id.item_grab_btn_price).getVisibility());

        BiddingActivity detail = detail(host, orders, 2);
        assertEquals("LSP2406-3007", text(detail, R.id.item_grab_code));
        assertEquals("已报价", text(detail, R.id.item_grab_bidding_status));
        // The expected label keeps its trailing space, because assertEquals compares the text
        // exactly.
        assertEquals("竞价 ", text(detail, R.id.item_grab_prices_tig));
        assertEquals("4100.00", text(detail, R.id.item_grab_prices));
        assertEquals("上门接车", text(detail, R.id.item_grab_end_type));
        assertEquals(View.GONE, detail.findViewById(R.id.bidding_price_btn).getVisibility());
        // The detail's inner list holds one entry for this order.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.biding_recycler)).getAdapter().getItemCount());
    }

    /**
     * The same row's popups are shown, dismissed and shown again, so one popup has to be able to
     * follow another.
     */
    @Test
    public void theHistoryTabsPriceAndGrabPopupsOpenOneAfterTheOther() throws Exception {
        signIn(server, "driver02");
        GrabHistroyFragment tab = new GrabHistroyFragment();
        list(host(tab), R.id.fragment_grab_recyclerview);
        tab.showPricePop(2);
        assertNotNull(popup().findViewById(R.id.pop_bidding_acount_et));
        // Each popup is dismissed before the next show, so the following popup() call finds the
        // new window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        tab.showConfirm(2);
        assertNotNull(popup().findViewById(R.id.pop_bidding_confirm));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        tab.showPricePop(2);
        assertNotNull(popup().findViewById(R.id.pop_bidding_acount_et));
    }

    @Test
    public void aBidAnsweredAfterTheHistoryTabIsGoneIsDropped() throws Exception {
        signIn(server, "driver01");
        GrabHistroyFragment tab = new GrabHistroyFragment();
        FragmentActivity host = host(tab);
        list(host, R.id.fragment_grab_recyclerview);
        // the request is answered at once; its answer waits on the main thread
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        try {
            // With I/O immediate, the bid request is answered inside this call.
            tab.toBidding(3004, "6000", "J");
            // commitNow removes the tab synchronously, so the queued answer is delivered to a
            // fragment that is no longer attached.
            host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
            // idleCatching runs the queued work, and the test needs the collection it returns to
            // be empty.
            assertTrue(Background.idleCatching().isEmpty());
        } finally {
            // Resetting in finally restores the scheduler hooks even when an assertion fails, so
            // later tests keep normal threading.
            RxJavaHooks.reset();
        }
        // The quote still reached the backend, and only its answer had nowhere to go.
        assertEquals(3004, lastQuote().get("order").getAsInt());
    }

    @Test
    public void aDriverBidsFromAnOrdersDetailAndHisHistoryShowsTheQuote() throws Exception {
        signIn(server, "driver01");
        GrabActivity bids = grabList("2");
        RecyclerView orders = list(bids, R.id.fragment_grab_recyclerview);
        // driver01's bidding list has three open orders, and row 0 is order 3003.
        assertEquals(3, orders.getAdapter().getItemCount());
        BiddingActivity detail = detail(bids, orders, 0);
        assertEquals("LSP2406-3003", text(detail, R.id.item_grab_code));
        assertEquals("竞价", text(detail, R.id.bidding_price_btn));

        detail.findViewById(R.id.bidding_price_btn).performClick();
        View pop = popup();
        ((EditText) pop.findViewById(R.id.pop_bidding_acount_ets)).setText("4980");
        // The pick-up day comes before the arrival day, because a reversed pair is refused, as the
        // validation test below shows.
        pickDate(pop.findViewById(R.id.pop_bidding_acount_time), day(2, 0, 0));
        pickDate(pop.findViewById(R.id.pop_bidding_arrive_time), day(6, 0, 0));
        pop.findViewById(R.id.pop_bidding_acount_btn).performClick();
        // A successful bid finishes the detail, and waiting on isFinishing covers the answer
        // arriving later.
        Background.until(detail::isFinishing);
        assertEquals("竞价成功", ShadowToast.getTextOfLatestToast());
        JsonObject quote = lastQuote();
        assertEquals(3003, quote.get("order").getAsInt());
        assertEquals(101, quote.get("driverId").getAsInt());
        assertEquals(4980, quote.get("price").getAsDouble(), 0);
        // Both times are compared through digits(), which matches the stored fourteen-digit form.
        assertEquals(digits(day(2, 0, 0)), quote.get("pickTime").getAsString());
        assertEquals(digits(day(6, 0, 0)), quote.get("arriveTime").getAsString());

        ShadowActivity shadow = shadowOf(detail);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        RecyclerView.Adapter before = orders.getAdapter();
        // Feeding the detail's result back to the list acts out the return from it, and the reload
        // shows up as a new adapter.
        shadowOf(bids).receiveResult(detail.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        Background.until(() -> orders.getAdapter() != before);

        FragmentActivity host = host(new GrabHistroyFragment());
        RecyclerView history = list(host, R.id.fragment_grab_recyclerview);
        // The new history tab lists only this driver's fresh quote, at the bid amount formatted
        // with two decimals.
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("LSP2406-3003", text(row(history, 0), R.id.item_grab_code));
        assertEquals("已报价", text(row(history, 0), R.id.item_grab_status));
        assertEquals("4980.00元", text(row(history, 0), R.id.item_grab_prices));
    }

    @Test
    public void aCaptainAssignsAnOrderToADriverOfHisFleet() throws Exception {
        signIn(server, "driver02");
        GrabActivity grabs = grabList("1");
        RecyclerView orders = list(grabs, R.id.fragment_grab_recyclerview);
        // Signed in as driver02, the grab list shows two orders, and row 1 is order 3002.
        assertEquals(2, orders.getAdapter().getItemCount());
        BiddingActivity detail = detail(grabs, orders, 1);
        assertEquals("抢单", text(detail, R.id.bidding_price_btn));
        // Here the grab button starts the fleet assignment screen for a result and does not open a
        // price popup.
        detail.findViewById(R.id.bidding_price_btn).performClick();

        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        assertEquals(3002, started.intent.getIntExtra("SubSerialId", 0));
        assertEquals("Y", started.intent.getStringExtra("QuotedPriceType"));
        // The assignment screen is built from the recorded intent, so it receives SubSerialId and
        // QuotedPriceType.
        DistributionGrabActivity assign = Robolectric.buildActivity(DistributionGrabActivity.class, started.intent).setup().get();
        RecyclerView drivers = list(assign, R.id.distribution_recyclerview);
        assertEquals(3, drivers.getAdapter().getItemCount());
        ((EditText) assign.findViewById(R.id.distribution_drivers_name)).setText("孙");
        // Searching by a name fragment replaces the adapter, so the test waits on that identity
        // change before counting rows.
        RecyclerView.Adapter all = drivers.getAdapter();
        assign.findViewById(R.id.distribution_select).performClick();
        Background.until(() -> drivers.getAdapter() != all);
        assertEquals(1, drivers.getAdapter().getItemCount());
        assertEquals("孙浩", text(row(drivers, 0), R.id.team_name));

        row(drivers, 0).findViewById(R.id.team_distrui).performClick();
        View pop = popup();
        // A grab at the listed price hides the amount field, so only the two dates are picked.
        assertEquals(View.GONE, pop.findViewById(R.id.pop_bidding_acount_ets).getVisibility());
        pickDate(pop.findViewById(R.id.pop_bidding_acount_time), day(1, 0, 0));
        pickDate(pop.findViewById(R.id.pop_bidding_arrive_time), day(3, 0, 0));
        pop.findViewById(R.id.pop_bidding_acount_btn).performClick();
        // A confirm popup follows the date popup, and only confirming it sends the assignment.
        popup().findViewById(R.id.pop_bidding_confirm).performClick();
        Background.until(assign::isFinishing);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        JsonObject quote = lastQuote();
        assertEquals(3002, quote.get("order").getAsInt());
        // driverId is the chosen fleet driver, while by holds the signed-in captain who made the
        // assignment.
        assertEquals(112, quote.get("driverId").getAsInt());
        assertEquals(102, quote.get("by").getAsInt());
        assertEquals("00", quote.get("status").getAsString());

        // Handing the assignment's result to the detail makes it finish and pass needRefresh back
        // toward the list.
        shadowOf(detail).receiveResult(started.intent, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
        assertTrue(detail.isFinishing());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("needRefresh", false));

        RecyclerView history = list(host(new GrabHistroyFragment()), R.id.fragment_grab_recyclerview);
        // The history grows from four rows to five, with the new grab last.
        assertEquals(5, history.getAdapter().getItemCount());
        assertEquals("LSP2406-3002", text(row(history, 4), R.id.item_grab_code));
        assertEquals("已抢单", text(row(history, 4), R.id.item_grab_status));
    }

    @Test
    public void theGrabListsGrabAtTheListedPriceAndBidFromTheirRows() throws Exception {
        signIn(server, "driver01");
        GrabActivity grabs = grabList("1");
        RecyclerView orders = list(grabs, R.id.fragment_grab_recyclerview);
        assertEquals("3200.00元", text(row(orders, 0), R.id.item_grab_prices));
        // A grab at the listed price asks only for confirmation, with no amount to type.
        row(orders, 0).findViewById(R.id.item_grab_btn_price).performClick();
        RecyclerView.Adapter before = orders.getAdapter();
        popup().findViewById(R.id.pop_bidding_confirm).performClick();
        Background.until(() -> orders.getAdapter() != before);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        // Order 3001 leaves the list and one row remains.
        assertEquals(1, orders.getAdapter().getItemCount());
        assertEquals(3001, lastQuote().get("order").getAsInt());
        // Grabs are recorded with type Y, while the bid calls in these tests pass J.
        assertEquals("Y", lastQuote().get("type").getAsString());

        GrabActivity bids = grabList("2");
        RecyclerView open = list(bids, R.id.fragment_grab_recyclerview);
        // Row 1 of the bidding list is order 3004, and its row button opens the amount popup
        // directly, without the date pickers the detail uses.
        row(open, 1).findViewById(R.id.item_grab_btn_price).performClick();
        ((EditText) popup().findViewById(R.id.pop_bidding_acount_et)).setText("6000");
        RecyclerView.Adapter listed = open.getAdapter();
        popup().findViewById(R.id.pop_bidding_acount_btn).performClick();
        Background.until(() -> open.getAdapter() != listed);
        assertEquals("竞价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3004, lastQuote().get("order").getAsInt());
        assertEquals(6000, lastQuote().get("price").getAsDouble(), 0);
    }

    @Test
    public void theLspJsonApiListsAndQuotes() throws Exception {
        signIn(server, "driver01");
        GrabActivity bids = grabList("2");
        RecyclerView orders = list(bids, R.id.fragment_grab_recyclerview);
        // Nothing in the app calls the grabPost variants; they post to the LSP's JSON API.
        RecyclerView.Adapter listed = orders.getAdapter();
        // Answered like a bid from the screen: the toast, then a list reload.
        bids.toBidding1(3007, "4300", "J");
        Background.until(() -> orders.getAdapter() != listed);
        assertEquals("竞价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(4300, lastQuote().get("price").getAsDouble(), 0);
        RecyclerView.Adapter before = orders.getAdapter();
        // The list reloads through the JSON variant with the DL argument, leaving order 3007 as
        // the only row.
        bids.getGrabList1("DL");
        Background.until(() -> orders.getAdapter() != before);
        assertEquals(1, orders.getAdapter().getItemCount());
        assertEquals("LSP2406-3007", text(row(orders, 0), R.id.item_grab_code));
    }

    @Test
    public void aBidNeedsItsDatesAnArrivalAfterThePickUpAndAnAmount() throws Exception {
        signIn(server, "driver01");
        GrabActivity bids = grabList("2");
        BiddingActivity detail = detail(bids, list(bids, R.id.fragment_grab_recyclerview), 0);
        detail.findViewById(R.id.bidding_price_btn).performClick();
        View pop = popup();
        // With no dates picked, the first check fails at once, before any request.
        pop.findViewById(R.id.pop_bidding_acount_btn).performClick();
        assertEquals("请填写时间", ShadowToast.getTextOfLatestToast());

        pickDate(pop.findViewById(R.id.pop_bidding_acount_time), day(5, 0, 0));
        pickDate(pop.findViewById(R.id.pop_bidding_arrive_time), day(1, 0, 0));
        pop.findViewById(R.id.pop_bidding_acount_btn).performClick();
        // The later checks are awaited rather than read at once.
        Background.until(() -> "送达日期不能早于揽车日期".equals(ShadowToast.getTextOfLatestToast()));
        pickDate(pop.findViewById(R.id.pop_bidding_arrive_time), day(7, 0, 0));
        pop.findViewById(R.id.pop_bidding_acount_btn).performClick();
        Background.until(() -> "请填写报价金额".equals(ShadowToast.getTextOfLatestToast()));
        // None of the three refused submissions added a quote, so the array keeps the four entries
        // it started with.
        assertEquals(4, quotes().size());
    }

    @Test
    public void anOrderGrabbedMeanwhileIsRefusedAndLeavesTheList() throws Exception {
        signIn(server, "driver01");
        GrabActivity grabs = grabList("1");
        RecyclerView orders = list(grabs, R.id.fragment_grab_recyclerview);
        // Another driver's grab of order 3001 is written straight into the backend state before
        // this driver confirms, so the server sees the order as already taken.
        JsonObject other = new JsonObject();
        other.addProperty("order", 3001);
        other.addProperty("driverId", 103);
        other.addProperty("by", 103);
        other.addProperty("type", "Y");
        other.addProperty("price", 3200);
        other.addProperty("status", "00");
        quotes().add(other);

        row(orders, 0).findViewById(R.id.item_grab_btn_price).performClick();
        RecyclerView.Adapter before = orders.getAdapter();
        popup().findViewById(R.id.pop_bidding_confirm).performClick();
        Background.until(() -> orders.getAdapter() != before);
        // The refusal shows its toast and the list still reloads, dropping the taken order.
        assertEquals("该订单已被抢", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders.getAdapter().getItemCount());
    }
}
