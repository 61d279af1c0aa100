/*
 * Runs two sign-up flows end to end against a stub server: an outside driver activates the account
 * and fills the driver, tractor and trailer forms, and a team captain registers a company under an
 * area and then grabs an order. The tests move through real screens with the Screens helpers,
 * which give the next started screen and pass a form's result back. CameraApp supplies a gray
 * picture for every camera request, so ID and licence scans read nothing and those fields are
 * typed by hand. SMS codes and the stored user records come from the stub server, and freshApp
 * resets the picture holder in AppContext before each test.
 */
package com.lorromex.stransapp.activitygrab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.LoginActivity;
import com.lorromex.stransapp.activity.UserModityActivity;
import com.lorromex.stransapp.activitygrab.bean.DriverBitmapBean;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration: an outside driver's enrolment and a team captain's registration. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * The ID number the activation uses. It is expected prefilled in the driver form and is the
     * value the mismatch test compares against.
     */
    private static final String OUTSIDER = "370102199808080058";

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * driverBitmapBean is a static field, so without this reset the pictures taken in one test
     * would still be there in the next.
     */
    @Before
    public void freshApp() {
        AppContext.driverBitmapBean = new DriverBitmapBean(); // the pictures the forms keep, as at a new start
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Resolves a view id from its resource name, letting vehicleForm build names such as
     * "tractor_car_number" from the kind. getIdentifier returns 0 when no such name exists.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Polls until the latest toast has this exact text, for messages shown after background work.
     */
    private static void await(String toast) throws Exception {
        Background.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a date field and turns the wheels of the date chooser to the day. */
    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        // The chooser's view is a LinearLayout whose first three children are the year, month and
        // day wheels. The values are set on them as given, with no conversion.
        screen.findViewById(field).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout wheels = (LinearLayout) shadowOf(chooser).getView();
        ((NumberPicker) wheels.getChildAt(0)).setValue(year);
        ((NumberPicker) wheels.getChildAt(1)).setValue(month);
        ((NumberPicker) wheels.getChildAt(2)).setValue(day);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the field shows the chosen date before the next step
        // reads or submits it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a photo slot and chooses 拍照; the camera takes a picture. */
    private static void photo(Activity screen, int slot) throws Exception {
        // The slot opens a choice dialog whose img_btn is the 拍照 option.
        screen.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_btn).performClick();
        // An intent with an explicit component targets the app's own OCR camera screen, while one
        // without targets the phone's camera. Each needs a different CameraApp path to return the
        // picture.
        if (Screens.awaitRequest(screen).getComponent() != null) {
            CameraApp.through(screen, CameraApp.picture(Color.GRAY)); // the OCR camera screen
        } else {
            CameraApp.shoot(screen, CameraApp.picture(Color.GRAY)); // the phone's camera directly
        }
    }

    /** Activates the outside driver's account: the server answers that the registration is still to fill in. */
    private RegisteredActivity activateOutsider() throws Exception {
        // Activation runs as a user would: ID and phone number, send the code, read it from the
        // stub, set the password, confirm.
        LoginActivity login = Screens.login(server);
        login.findViewById(R.id.tojihuo).performClick();
        UserModityActivity activation = Screens.next(login, UserModityActivity.class);
        type(activation, R.id.name_edit, OUTSIDER);
        type(activation, R.id.user_mobile_edit, "13800000008");
        activation.findViewById(R.id.sure_id_btn).performClick();
        // The code must have been sent before the stub can report it.
        await("验证码已经发送");
        type(activation, R.id.sure_id_edit, server.smsCode("13800000008"));
        type(activation, R.id.new_pas_edit, "Enrol2025");
        type(activation, R.id.new_pas_sure_edit, "Enrol2025");
        activation.findViewById(R.id.sure_modifty_btn).performClick();
        RegisteredActivity registration = Screens.next(activation, RegisteredActivity.class);
        // The account is not active yet: the server asks for the registration to be filled in, and
        // isActivation stays "N".
        assertEquals("请填写相关信息", ShadowToast.getTextOfLatestToast());
        assertEquals("N", server.user(OUTSIDER).get("isActivation").getAsString());
        return registration;
    }

    /** Fills in the driver's form: the ID card can't be read here (the OCR stand-in), so by hand. */
    private void driverForm(RegisteredActivity registration) throws Exception {
        // Opens the driver form for result from the registration screen.
        registration.findViewById(R.id.btn_grab_driver).performClick();
        DriverInfoActivity form = Screens.forResult(registration, DriverInfoActivity.class);
        // The ID number given at activation arrives prefilled.
        assertEquals(OUTSIDER, text(form, R.id.driver_idcard_default));
        form.findViewById(R.id.driver_info_idcard).performClick();
        CameraApp.through(form, CameraApp.picture(Color.GRAY));
        // Lets work started by the scan finish, then runs what it left for the main thread. This
        // way the empty name is checked after the scan result, not before it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(form, R.id.driver_name)); // nothing read: the driver types it in
        type(form, R.id.driver_name, "郑涛");
        type(form, R.id.driver_sex, "男");
        type(form, R.id.driver_idcard, OUTSIDER);
        pickDate(form, R.id.driver_birth, 1998, 8, 8);
        // Scanning the licence with a gray picture is refused with a toast, so the expiry date is
        // picked by hand afterwards.
        form.findViewById(R.id.driver_licence_time).performClick();
        CameraApp.through(form, CameraApp.picture(Color.GRAY));
        await("请扫描正确的驾驶证");
        pickDate(form, R.id.driver_licence, 2030, 1, 15);
        type(form, R.id.driver_licence_cartype, "A2");
        type(form, R.id.driver_phone, "13800000008");
        type(form, R.id.driver_captain_name, "JN01");
        type(form, R.id.driver_captain_number, "2");
        type(form, R.id.plate_number, "鲁H66666");
        // Every one of the form's four picture slots needs a photo before finishing.
        for (int slot : new int[]{R.id.driver_take_Pic_front_line, R.id.driver_take_Pic_back_line,
                R.id.driver_licence_front_line, R.id.driver_licence_back_pic_line}) {
            photo(form, slot);
        }
        // After finishing, the form's result goes back to the registration screen, and the test
        // later expects its button to read 已完成.
        form.findViewById(R.id.driver_finish).performClick();
        Screens.answer(registration, form);
    }

    /** Fills in the tractor's or the trailer's form (kind "tractor" or "trailer"). */
    private void vehicleForm(RegisteredActivity registration, int button, String kind, String plate) throws Exception {
        // Both vehicle forms name their views "<kind>_…", so one method fills either. A misspelt
        // suffix gives id 0 and findViewById then returns null.
        registration.findViewById(button).performClick();
        // Activity.class is used because the form's class differs between tractor and trailer.
        Activity form = Screens.forResult(registration, Activity.class);
        form.findViewById(id(kind + "_car")).performClick(); // the vehicle licence: not read here either
        CameraApp.through(form, CameraApp.picture(Color.GRAY));
        await("请扫描正确的行驶证");
        type(form, id(kind + "_car_number"), plate);
        type(form, id(kind + "_car_ownr"), "郑涛");
        pickDate(form, id(kind + "_car_register_time"), 2019, 3, 1);
        pickDate(form, id(kind + "_car_send_time"), 2019, 3, 5);
        pickDate(form, id(kind + "_car_effictiv_time"), 2026, 3, 31);
        // The ids run from "<kind>_car_licence1" to "<kind>_car_licence4".
        for (int slot = 1; slot <= 4; slot++) {
            photo(form, id(kind + "_car_licence" + slot)); // the slot's camera icon
        }
        form.findViewById(id(kind + "_finish")).performClick();
        Screens.answer(registration, form);
    }

    @Test
    public void anOutsideDriverEnrolsWithTheDriverTractorAndTrailerDetails() throws Exception {
        RegisteredActivity registration = activateOutsider();
        driverForm(registration);
        vehicleForm(registration, R.id.btn_grab_driver_q, "tractor", "鲁H12345");
        vehicleForm(registration, R.id.btn_grab_driver_g, "trailer", "鲁H6789挂");
        for (int done : new int[]{R.id.btn_grab_driver, R.id.btn_grab_driver_q, R.id.btn_grab_driver_g}) {
            assertEquals("已完成", ((Button) registration.findViewById(done)).getText().toString());
        }

        // Submitting shows a popup once the server has answered, hence the wait for a popup
        // window.
        registration.findViewById(R.id.btn_grab_driver_register).performClick();
        Background.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow told = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("提交成功\n等待车队长审核", ((TextView) told.getContentView().findViewById(R.id.prompt_pop_body)).getText().toString());
        JsonObject enrolled = server.user(OUTSIDER);
        // Submission moves isActivation from "N" to "P", and the stored password is the one set at
        // activation.
        assertEquals("P", enrolled.get("isActivation").getAsString());
        assertEquals("N", enrolled.get("needsEnrol").getAsString());
        assertEquals("Enrol2025", enrolled.get("pwd").getAsString());
        assertEquals("郑涛", enrolled.get("name").getAsString());
        assertEquals("鲁H66666", enrolled.get("plateNumber").getAsString());
        assertEquals("A2", enrolled.get("drivingModel").getAsString());
        // A non-empty licence copy shows that the pictures were uploaded with the form.
        assertFalse(enrolled.get("driverLicenseCopy").getAsString().isEmpty());
        told.getContentView().findViewById(R.id.prompt_pop_ok).performClick();
        // Acknowledging the popup closes the registration screen.
        assertTrue(registration.isFinishing());
    }

    @Test
    public void theDriversFormRefusesWhatIsMissingOrDoesNotMatch() throws Exception {
        // Starts RegisteredActivity directly with the extras it reads (password, cid, idcard),
        // skipping activation, because this test needs only the driver form's own checks.
        Activity activation = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("userPwd", "Enrol2025");
        extras.putString("cid", "uuid," + Screens.IMEI);
        extras.putString("idcard", OUTSIDER);
        activation.startActivity(new Intent(activation, RegisteredActivity.class).putExtras(extras));
        RegisteredActivity registration = Screens.next(activation, RegisteredActivity.class);
        registration.findViewById(R.id.btn_grab_driver).performClick();
        DriverInfoActivity form = Screens.forResult(registration, DriverInfoActivity.class);

        // With nothing filled in, the identity check fires first.
        form.findViewById(R.id.driver_finish).performClick();
        assertEquals("请扫描身份证完善身份信息", ShadowToast.getTextOfLatestToast());
        type(form, R.id.driver_name, "郑涛");
        type(form, R.id.driver_sex, "男");
        // This number differs from the idcard extra, so the form reports a mismatch.
        type(form, R.id.driver_idcard, "370102199808080066");
        pickDate(form, R.id.driver_birth, 1998, 8, 8);
        form.findViewById(R.id.driver_finish).performClick();
        assertEquals("身份证号不一致", ShadowToast.getTextOfLatestToast());
        type(form, R.id.driver_idcard, OUTSIDER);
        // A seven-digit phone number is refused and the form stays open.
        type(form, R.id.driver_phone, "1380000");
        form.findViewById(R.id.driver_finish).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aTeamCaptainRegistersUnderALogisticsArea() throws Exception {
        // The captain's registration starts from the activation screen's captain button.
        LoginActivity login = Screens.login(server);
        login.findViewById(R.id.tojihuo).performClick();
        UserModityActivity activation = Screens.next(login, UserModityActivity.class);
        activation.findViewById(R.id.btn_captain_register).performClick();
        CaptainRegisterActivity form = Screens.next(activation, CaptainRegisterActivity.class);

        type(form, R.id.et_user_name, "captain09");
        type(form, R.id.et_password, "Captain2025");
        type(form, R.id.et_confirm_password, "Captain2025");
        type(form, R.id.et_phone_number, "13800000099");
        form.findViewById(R.id.sure_id_btn).performClick();
        await("验证码发送成功");
        // The ID scan reads nothing from the gray picture, so the identity fields are typed in
        // afterwards.
        form.findViewById(R.id.iv_identity_scan).performClick(); // the ID card: not read here, so typed
        CameraApp.through(form, CameraApp.picture(Color.GRAY));
        type(form, R.id.tv_real_name, "钱坤");
        type(form, R.id.tv_sex, "男");
        type(form, R.id.tv_identity_code, "370102199909090069");
        pickDate(form, R.id.tv_birthday, 1999, 9, 9);
        type(form, R.id.tv_company_name, "济南顺达物流有限公司");
        type(form, R.id.et_social_code, "91370100MA3C000001");
        type(form, R.id.et_legal_person, "钱坤");
        type(form, R.id.et_company_short_name, "顺达物流");
        type(form, R.id.et_company_trans_code, "SD01");
        type(form, R.id.et_account_bank, "工商银行济南分行");
        type(form, R.id.et_bank_account, "6222020000000000001");
        type(form, R.id.tv_licence_data, "2030-12-31");
        type(form, R.id.tv_company_address, "济南市历下区经十路1号");
        type(form, R.id.et_card_number, "370102199909090069");
        type(form, R.id.et_compnay_phone, "0531-88888888");
        // Each of the four company and identity picture slots gets a photo.
        for (int slot : new int[]{R.id.ll_person_photo, R.id.ll_id_card_photo, R.id.ll_bussines_photo, R.id.ll_boss_idcard}) {
            photo(form, slot);
        }
        // The area list is loaded before the popup opens. It offers three areas, and position 1,
        // the second one, is chosen.
        form.findViewById(R.id.tv_area).performClick();
        Background.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView areas = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_items);
        assertEquals(3, areas.getAdapter().getCount());
        shadowOf(areas).performItemClick(1);
        assertEquals("华东二区", text(form, R.id.tv_area));

        // The real code and the user count are taken first, so the wrong-code attempt can be shown
        // to add no user.
        String code = server.smsCode("13800000099");
        int users = server.backend().state().getAsJsonArray("users").size();
        // Whichever of 000000 and 999999 differs from the real code is sent, so the code is always
        // wrong.
        type(form, R.id.et_verify_code, code.equals("000000") ? "999999" : "000000");
        form.findViewById(R.id.trailer_finish).performClick();
        await("验证码错误");
        assertEquals(users, server.backend().state().getAsJsonArray("users").size());

        type(form, R.id.et_verify_code, code);
        form.findViewById(R.id.trailer_finish).performClick();
        // The correct code adds exactly one user record.
        Background.until(() -> server.backend().state().getAsJsonArray("users").size() == users + 1);
        JsonObject captain = server.user("captain09");
        assertEquals("华东二区", captain.get("areaName").getAsString());
        assertEquals("济南顺达物流有限公司", captain.get("company").getAsString());
        assertEquals("1", captain.get("isTeamCaptain").getAsString());
        assertEquals("P", captain.get("isActivation").getAsString());
        // A sex of 男 is stored as "0".
        assertEquals("0", captain.get("sex").getAsString());
        assertFalse(captain.get("legalPersonPhoto").getAsString().isEmpty());

        // approved, the captain signs in and an order's 抢单 hands it to his fleet
        captain.addProperty("isActivation", "Y");
        // With isActivation set to "Y" in the stub's record, the captain signs in with the
        // password chosen in the form.
        Screens.signIn(server, "captain09", "Captain2025");
        // The "type" extra "1" opens the grab screen that lists orders.
        GrabActivity grabs = Robolectric.buildActivity(GrabActivity.class, new Intent().putExtra("type", "1")).setup().get();
        RecyclerView orders = (RecyclerView) grabs.findViewById(R.id.fragment_grab_recyclerview);
        Background.until(() -> orders.getAdapter() != null);
        GrabScreens.row(orders, 0).findViewById(R.id.item_grab_btn_didding).performClick();
        BiddingActivity order = Screens.next(grabs, BiddingActivity.class);
        // The order screen shows bidding_default only once the order has loaded, so the price
        // button is tapped after that.
        Background.until(() -> order.findViewById(R.id.bidding_default).getVisibility() == View.VISIBLE);
        order.findViewById(R.id.bidding_price_btn).performClick();
        // For a captain, the order's grab button starts DistributionGrabActivity.
        assertEquals(DistributionGrabActivity.class.getName(), Screens.awaitRequest(order).getComponent().getClassName());
    }
}
