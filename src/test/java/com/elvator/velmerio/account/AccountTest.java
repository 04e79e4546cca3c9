/*
 * Each test starts a fresh app process, reaches the login screen from the Me tab, types into
 * fields, taps, and lets the main looper deliver the replacement backend's answers before
 * asserting. Results come from toasts, the backend's request log and codes, and the member stored
 * on the phone. Closed screens hand back their results through returnResult or backTo, in the
 * order the system would. Only after that does assertLoggedIn check the stored member, the push
 * alias and the refresh alarm.
 */
package com.elvator.velmerio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.ForgetPwdAct;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.RegisterAct;
import com.elvator.velmerio.common.App;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.fragment.LoginFra;
import com.elvator.velmerio.fragment.QuickLoginFra;
import com.elvator.velmerio.fragment.UserFra;
import com.elvator.velmerio.reveiver.SmsContentObserver;
import com.elvator.velmerio.service.RefreshTockenReceiver;
import com.elvator.velmerio.storage.UserDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.server.Backend;

/** Password and quick login, SMS autofill, register, forgotten password and the token refresh alarm. */
public class AccountTest extends AccountBase {


    @Test
    public void passwordLoginRefusesBadInputAndWrongPasswordThenStoresTheMember() {
        NewMainTabAct main = mainTabs();
        Activity login = loginFromMeTab(main);
        View root = page(login, LoginFra.class);
        View loginBtn = root.findViewById(R.id.login);
        // The four inputs are an empty phone, ten digits, eleven digits starting with 2, and one
        // with a letter. Each keeps the login button disabled. The tap is still sent to show that
        // a disabled button does nothing.
        for (String phone : new String[]{"", "1380000000", "23800000001", "1380000000a"}) {
            type(root, R.id.username, phone);
            type(root, R.id.password, PASSWORD);
            assertFalse(phone, loginBtn.isEnabled());
            tap(loginBtn);
        }
        type(root, R.id.username, PHONE);
        type(root, R.id.password, "abc 12");                 // a space: no password the app accepts
        tap(loginBtn);
        // The bad password is refused on the phone, so the count of login requests must still be
        // 0.
        assertEquals(login.getString(R.string.password_pattern_wrong), toast());
        assertEquals(0, requests("publics/login"));

        type(root, R.id.password, "wrong1");
        tap(loginBtn);
        // The refusal comes from the backend, so the test waits for the answer on the main looper
        // instead of asserting at once.
        assertTrue(waitFor(() -> "手机号或密码错误".equals(toast())));   // the server's message
        assertFalse(login.isFinishing());
        assertFalse(BaseApp.isLogin());

        type(root, R.id.password, PASSWORD);
        tap(loginBtn);
        assertTrue(waitFor(login::isFinishing));
        // The main screen only sees the closed login screen when it is paused, stopped, restarted,
        // handed the result and resumed. The Me tab is checked after that.
        backTo(main, login);
        assertLoggedIn(PHONE);
        assertEquals(View.VISIBLE, meTab(main).findViewById(R.id.my_profile).getVisibility());
        // The nickname shown is the one the backend holds for the member, not the phone number.
        assertEquals(Backend.member(PHONE).getString("nickName"),
                ((TextView) meTab(main).findViewById(R.id.my_nickname)).getText().toString());
    }

    @Test
    public void quickLoginWithSmsOrVoiceCodeCreatesTheMember() {
        String phone = "13900000009";
        NewMainTabAct main = mainTabs();
        Activity login = loginFromMeTab(main);
        View root = page(login, QuickLoginFra.class);
        TextView getCode = root.findViewById(R.id.btn_get_message);
        type(root, R.id.username, "1390000000");
        tap(getCode);
        // Ten digits are not a phone number, so no code request may reach the backend.
        assertEquals(0, requests("authCode/send"));          // not yet a phone number: the button is dead

        type(root, R.id.username, phone);
        tap(getCode);
        assertTrue(waitFor(() -> Backend.lastCode(phone) != null));
        assertTrue(waitFor(() -> getCode.getText().toString().startsWith("已发送")));
        // idleFor moves the looper's clock by 10 s without sleeping, so the delayed step runs at
        // once.
        idleFor(10000);                                      // the voice link shows after 10 s
        TextView voice = root.findViewById(R.id.sound_btn);
        assertEquals(View.VISIBLE, voice.getVisibility());
        String smsCode = Backend.lastCode(phone);
        Spanned link = (Spanned) voice.getText();
        // The voice link is a span inside the text, not a view of its own, so its handler is
        // called directly with the TextView.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(voice);       // the "voice code" link
        // Asking for a voice code makes the backend issue a new code, which is how the test knows
        // the request went through.
        assertTrue(waitFor(() -> !smsCode.equals(Backend.lastCode(phone))));
        assertEquals(View.VISIBLE, root.findViewById(R.id.dial_btn).getVisibility());

        type(root, R.id.identifying_code, smsCode);          // the SMS code was replaced by the voice one
        tap(root.findViewById(R.id.login));
        // The old SMS code is refused by the server once the voice code has replaced it.
        assertTrue(waitFor(() -> "验证码错误或已失效".equals(toast())));
        type(root, R.id.identifying_code, Backend.lastCode(phone));
        tap(root.findViewById(R.id.login));
        assertTrue(waitFor(login::isFinishing));
        backTo(main, login);
        assertLoggedIn(phone);
        assertEquals(phone, ((TextView) meTab(main).findViewById(R.id.my_nickname)).getText().toString());
    }

    @Test
    public void smsWithTheCodeFillsTheCodeField() {
        PhoneStore.sms();
        Activity login = loginFromMeTab(mainTabs());
        View root = page(login, QuickLoginFra.class);
        type(root, R.id.username, PHONE);
        tap(root.findViewById(R.id.btn_get_message));
        assertTrue(waitFor(() -> Backend.lastCode(PHONE) != null));
        String code = Backend.lastCode(PHONE);

        // the SMS arrives; the app may not read SMS yet, so it asks and then reads the inbox
        PhoneStore.receive("10690000", SmsContentObserver.BODY_PATTERN_RANDOM.replace("%", "") + code);
        // The arriving SMS makes the screen ask for the SMS permission, since none was granted
        // yet.
        assertTrue(waitFor(() -> shadowOf(login).getLastRequestedPermission() != null));
        assertEquals(4, shadowOf(login).getLastRequestedPermission().requestCode);
        // The grant goes on the shadow application first, so a permission check made in the
        // callback passes. The callback uses the same request code 4, and 0 is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        login.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_SMS}, new int[]{0});
        // Asserted without waiting: the code must be in the field once the permission callback
        // returns.
        assertEquals(code, ((EditText) root.findViewById(R.id.identifying_code)).getText().toString());

        // allowed now: the next SMS reaches the field through the observer alone
        type(root, R.id.identifying_code, "");
        // The body is the pattern with "%" removed and the code appended, which is the form the
        // observer reads a code from.
        PhoneStore.receive("10690000", SmsContentObserver.BODY_PATTERN_RANDOM.replace("%", "") + "654321");
        assertTrue(waitFor(() -> "654321".equals(((EditText) root.findViewById(R.id.identifying_code)).getText().toString())));
    }

    /** Gets a code on a register or reset screen and returns it (as the SMS would carry it). */
    private static String getCode(Activity screen, String phone) {
        // The decor view holds the whole screen, so the id is found wherever the layout puts it.
        type(screen.getWindow().getDecorView(), R.id.username, phone);
        tap(view(screen, R.id.btn_get_message));
        // The wait's outcome is ignored, so the result is null when no code was issued, as for a
        // phone that is already taken.
        waitFor(() -> Backend.lastCode(phone) != null);
        return Backend.lastCode(phone);
    }

    @Test
    public void registerFromLoginLogsInAndReturnsToThePageThatAskedForLogin() {
        String phone = "13900000010";
        NewMainTabAct main = mainTabs();
        // While logged out, the order entry opens the login screen and passes its target along as
        // the "url" extra.
        showMeTab(main).findViewById(R.id.order).performClick();       // logged out: login first
        Activity login = next(main, LoginAct.class);
        assertEquals(UserFra.URL_ORDER, login.getIntent().getStringExtra("url"));
        tap(page(login, QuickLoginFra.class).findViewById(R.id.free_register));

        Activity register = register(next(login, RegisterAct.class), phone);
        // The backend stores the password as typed.
        assertEquals("secret1", Backend.member(phone).getString("password"));

        // The register screen's result makes the login screen finish with RESULT_OK. backTo then
        // passes that on to the main screen, which opens the order page in a WebAct.
        returnResult(register, login);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        backTo(main, login);
        assertLoggedIn(phone);
        assertEquals(UserFra.URL_ORDER, started(main, WebAct.class).getStringExtra("url"));
    }

    /** Registers the phone with password "secret1" on the register screen, which then closes. */
    private static Activity register(Activity register, String phone) {
        View root = register.getWindow().getDecorView();
        String code = getCode(register, phone);
        type(root, R.id.password, "secret1");
        type(root, R.id.identifying_code, code);
        // The user-rule box must be ticked before registering; otherwise the read_rule_wrong toast
        // appears, as the next test shows.
        tap(view(register, R.id.activity_register_user_rule_btn));
        tap(view(register, R.id.free_register));
        assertTrue(waitFor(register::isFinishing));
        return register;
    }

    @Test
    public void registerFromAPageLogsInAndRunsThePagesEvent() {
        String phone = "13900000011";
        NewMainTabAct main = mainTabs();
        ((ViewPager) view(main, R.id.ab_bottom_tab_pager)).setCurrentItem(3);
        WebView coupon = main.getCouponFra().getWebView();
        ((App) shadowOf(coupon).getJavascriptInterface("app")).tgChangePage("2", "", "event:App.afterRegister");
        Activity register = register(next(main, RegisterAct.class), phone);

        returnResult(register, main);
        assertLoggedIn(phone);
        // Once the result is back, the event is run in the coupon page as a javascript: URL.
        assertEquals("javascript:App.afterRegister()", shadowOf(coupon).getLastLoadedUrl());
        main.getCouponFra().reloadUrl();
        // After the reload, the login state is visible to the web page as a cookie for the
        // backend's base URL.
        assertTrue(CookieManager.getInstance().getCookie(Backend.baseUrl()).contains("isLogin=true"));
    }

    @Test
    public void registerRefusesTakenPhoneBadInputAndWrongCode() {
        Activity login = loginFromMeTab(mainTabs());
        tap(page(login, LoginFra.class).findViewById(R.id.free_register));
        Activity register = next(login, RegisterAct.class);
        View root = register.getWindow().getDecorView();
        getCode(register, PHONE);
        assertTrue(waitFor(() -> "该手机号已注册，请直接登录".equals(toast())));
        // A taken phone gets no code from the backend, and the voice link stays hidden.
        assertNull(Backend.lastCode(PHONE));
        assertEquals(View.INVISIBLE, view(register, R.id.sound_btn).getVisibility());   // no voice code offered

        String phone = "13900000011";
        String code = getCode(register, phone);
        type(root, R.id.password, "secret1");
        type(root, R.id.identifying_code, code);
        tap(view(register, R.id.free_register));
        assertEquals(register.getString(R.string.read_rule_wrong), toast());
        tap(view(register, R.id.activity_register_user_rule_btn));
        type(root, R.id.identifying_code, "12a");
        tap(view(register, R.id.free_register));
        assertEquals(register.getString(R.string.sms_code_wrong), toast());
        // requests() holds whole request lines and List.contains compares them exactly, so this
        // checks that no register POST was sent.
        assertFalse(Backend.requests().contains("POST /member/publics/register"));

        // Picks a six-digit code that surely differs from the real one, whichever it is.
        type(root, R.id.identifying_code, code.equals("000000") ? "111111" : "000000");
        tap(view(register, R.id.free_register));
        assertTrue(waitFor(() -> "验证码错误或已失效".equals(toast())));
        type(root, R.id.username, PHONE);                              // a code in hand, but a taken phone
        type(root, R.id.identifying_code, code);
        tap(view(register, R.id.free_register));
        assertTrue(waitFor(() -> "该手机号已注册".equals(toast())));
        assertFalse(register.isFinishing());

        type(root, R.id.username, phone);                              // all right now: the password page's login ends too
        tap(view(register, R.id.free_register));
        assertTrue(waitFor(register::isFinishing));
        returnResult(register, login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertLoggedIn(phone);
    }

    @Test
    public void forgottenPasswordIsResetWithCodeAndTheNewOneLogsIn() {
        NewMainTabAct main = mainTabs();
        Activity login = loginFromMeTab(main);
        tap(page(login, LoginFra.class).findViewById(R.id.find_pwd));
        Activity forget = next(login, ForgetPwdAct.class);
        View root = forget.getWindow().getDecorView();
        String code = getCode(forget, PHONE);
        type(root, R.id.new_pwd, "newpass9");
        type(root, R.id.confrim_pwd, "newpass8");
        type(root, R.id.identifying_code, code);
        tap(view(forget, R.id.commit_pwd));
        // The mismatch is caught on the phone: the new password and its confirmation differ, so no
        // forgetPwd request is sent.
        assertEquals(forget.getString(R.string.password_note_equal), toast());
        assertEquals(0, requests("forgetPwd"));

        type(root, R.id.confrim_pwd, "newpass9");
        tap(view(forget, R.id.commit_pwd));
        assertTrue(waitFor(() -> forget.getString(R.string.find_pwd_success).equals(toast())));
        // The success toast comes first and the screen closes later, so the looper clock is moved
        // on 2 s.
        idleFor(2000);
        assertTrue(forget.isFinishing());
        assertEquals("newpass9", Backend.member(PHONE).getString("password"));

        // The login screen is still open under the closed reset screen, so the new password is
        // typed there.
        passwordLogin(login, PHONE, "newpass9");
        backTo(main, login);
        assertLoggedIn(PHONE);
        assertEquals("newpass9", UserDao.get(main).getPassword());
    }

    @Test
    public void alarmRenewsTokenAndFallsBackToStoredPassword() {
        loggedIn(PHONE, PASSWORD);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Round 0 only renews the token. Round 1 revokes it, so the app logs in again with the
        // stored password. Round 2 also changes the password on the backend, so the app signs out.
        // Each successful round schedules the next alarm.
        for (int round = 0; round < 3; round++) {
            String before = UserDao.get(app).getToken();
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
            // The next alarm must be due within an hour of INTERVAL from now.
            long ahead = alarm.triggerAtTime - System.currentTimeMillis();
            assertTrue(Math.abs(ahead - RefreshTockenReceiver.INTERVAL) < 3600000L);   // 5 days ahead
            // The count before the alarm fires marks where this round's requests start in the log.
            int requests = Backend.requests().size();
            if (round > 0) Backend.revokeToken(PHONE);                     // expired: log in again with the password
            if (round > 1) Backend.member(PHONE).put("password", "changed1");   // changed elsewhere: signed out
            alarms().fireAlarm(alarm);
            if (round == 2) {
                assertTrue(waitFor(() -> UserDao.get(app) == null));
                assertFalse(BaseApp.isLogin());
                break;
            }
            assertTrue(waitFor(() -> !before.equals(UserDao.get(app).getToken())));
            assertEquals(Backend.member(PHONE).getString("token"), UserDao.get(app).getToken());
            java.util.List<String> all = Backend.requests(), sent = all.subList(requests, all.size());
            assertTrue(sent.toString(), sent.contains("POST /member/publics/login/refreshToken"));
            // The log lines are compared whole, so the refreshToken line does not count as a plain
            // login. The plain login line appears only in round 1.
            assertEquals(round == 1, sent.contains("POST /member/publics/login"));
        }
    }
}
