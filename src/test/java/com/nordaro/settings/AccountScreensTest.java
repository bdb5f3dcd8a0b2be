/*
 * Drives the account screens under Robolectric against one AccountServer, which is started once
 * and shared by every test in the class. The address returned by start(0) goes into the
 * "nordaro.api" system property. Each test fills in fields and clicks buttons on the real screens,
 * then waits for background requests and their main-thread results. It finishes by checking
 * toasts, finishing screens, started intents and SoftKeyboardApplication.currentUser. The server
 * also stands in for the phone: lastCode returns the SMS code it issued, or null if none.
 */
package com.nordaro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.nordaro.net.NetEngine;
import com.nordaro.softkeyboard.R;
import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.AppException;
import com.nordaro.utils.BaseNoENC;
import com.nordaro.utils.URLs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Because the server is shared, each test uses its own phone numbers so its users don't
     * collide with those of other tests.
     */
    private static AccountServer server;
    /**
     * Records every activity a test opens so that tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new AccountServer();
            System.setProperty("nordaro.api", server.start(0));
        }
        // currentUser is static, so clearing it makes every test start logged out.
        SoftKeyboardApplication.currentUser = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void logInWithPhoneAndPassword() {
        String uid = server.addUser("13800000001", "abc123");
        // "wrong12" has a valid format, so it passes the screen's checks and is refused by the
        // server.
        Activity login = logIn("13800000001", "wrong12");
        // The refusal comes back asynchronously, so the test waits for a toast instead of
        // asserting straight after the click.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.landfail_2), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login = logIn("13800000001", "abc123");
        waitFor(login::isFinishing);
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(uid, SoftKeyboardApplication.currentUser.uid);
        assertEquals("13800000001", SoftKeyboardApplication.currentUser.mobile);
    }

    @Test
    public void logInChecksItsFieldsBeforeSending() {
        // Each case is refused before any request is sent: an empty phone, an empty password and a
        // two-character password. The toast is therefore there right after the click.
        Activity login = logIn("", "abc123");
        assertEquals(login.getString(R.string.username_isnull), ShadowToast.getTextOfLatestToast());
        login = logIn("13800000002", "");
        assertEquals(login.getString(R.string.password_isnull), ShadowToast.getTextOfLatestToast());
        login = logIn("13800000002", "ab");
        assertEquals(login.getString(R.string.pwd_wrong_format), ShadowToast.getTextOfLatestToast());
        // None of the three attempts opened any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        Activity register = open(RegisterActivity.class, null);
        fill(register, R.id.mobile_reg, "13800000003");
        click(register, R.id.get_code);
        // The wait ends only when the server has issued a code and the get-code button is
        // disabled, so the test also requires that the button is disabled.
        waitFor(() -> server.lastCode("13800000003") != null && !register.findViewById(R.id.get_code).isEnabled());
        assertEquals(register.getString(R.string.qingchakanduanxindeyanzhengma), ShadowToast.getTextOfLatestToast());
        // The test types the code the server generated, so no fixed code is needed.
        fill(register, R.id.code, server.lastCode("13800000003"));
        fill(register, R.id.psw_first_reg, "abc123");
        fill(register, R.id.second_psw_reg, "abc123");
        click(register, R.id.btn_register);
        waitFor(register::isFinishing);
        assertEquals(register.getString(R.string.reg_success), ShadowToast.getTextOfLatestToast());

        // Logging in with the new account shows that registration stored the password.
        Activity login = logIn("13800000003", "abc123");
        waitFor(login::isFinishing);
        assertEquals("13800000003", SoftKeyboardApplication.currentUser.mobile);
    }

    @Test
    public void registerRefusesAWrongCodeAndARegisteredPhone() {
        Activity register = open(RegisterActivity.class, null);
        fill(register, R.id.mobile_reg, "13800000004");
        click(register, R.id.get_code);
        waitFor(() -> server.lastCode("13800000004") != null);
        // Picks a code that is sure to differ from the one sent: "111111" if "000000" was sent,
        // otherwise "000000".
        fill(register, R.id.code, server.lastCode("13800000004").equals("000000") ? "111111" : "000000");
        fill(register, R.id.psw_first_reg, "abc123");
        // Mismatched passwords are refused on the screen itself, so the toast is checked without
        // waiting.
        fill(register, R.id.second_psw_reg, "abc124");
        click(register, R.id.btn_register);
        assertEquals(register.getString(R.string.pw1_eqauls_pwd2), ShadowToast.getTextOfLatestToast());
        fill(register, R.id.second_psw_reg, "abc123");
        click(register, R.id.btn_register);
        waitFor(() -> register.getString(R.string.yanzhengmabudui).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        // A phone added directly on the server counts as registered. Asking for a code shows
        // thisiszhuceend, and the server issues no code.
        server.addUser("13800000005", "abc123");
        fill(register, R.id.mobile_reg, "13800000005");
        click(register, R.id.get_code);
        waitFor(() -> register.getString(R.string.thisiszhuceend).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.lastCode("13800000005"));

        click(register, R.id.tv_fuwuxieyi);
        // Robolectric records the agreement intent instead of starting it, and the test reads it
        // back.
        Intent agreement = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, agreement.getAction());
        assertEquals(URLs.URL_FUWUXIEYI, agreement.getDataString());
    }

    @Test
    public void forgotPasswordVerifiesThePhoneThenANewPasswordLogsIn() {
        String uid = server.addUser("13800000006", "abc123");
        Activity verify = open(VerifyMobileActivity.class, null);
        fill(verify, R.id.mobile_verify, "13800000006");
        click(verify, R.id.get_code);
        // code_sent is the text FwNavAsyn returns after both of its requests succeed.
        waitFor(() -> verify.getString(R.string.code_sent).equals(ShadowToast.getTextOfLatestToast()));
        fill(verify, R.id.code, server.lastCode("13800000006"));
        click(verify, R.id.btn_verify_mobile);
        waitFor(verify::isFinishing);
        // The verify screen hands the looked-up uid to ModifyPswActivity as the "uid" extra, and
        // that same intent opens the next screen.
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(ModifyPswActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getStringExtra("uid"));

        Activity modify = open(ModifyPswActivity.class, next);
        fill(modify, R.id.psw_first, "xyz789");
        // The mismatch is caught on the screen, so the toast is checked right after the click.
        fill(modify, R.id.psw_second, "xyz780");
        click(modify, R.id.btn_modify_psw);
        assertEquals(modify.getString(R.string.pw1_eqauls_pwd2), ShadowToast.getTextOfLatestToast());
        fill(modify, R.id.psw_second, "xyz789");
        click(modify, R.id.btn_modify_psw);
        waitFor(modify::isFinishing);
        assertEquals(modify.getString(R.string.modify_pw_success), ShadowToast.getTextOfLatestToast());

        // Logging in with the new password proves it replaced the old one and kept the same uid.
        Activity login = logIn("13800000006", "xyz789");
        waitFor(login::isFinishing);
        assertEquals(uid, SoftKeyboardApplication.currentUser.uid);
    }

    @Test
    public void forgotPasswordRefusesAnUnknownPhoneAWrongCodeAndTheOldPassword() {
        Activity verify = open(VerifyMobileActivity.class, null);
        fill(verify, R.id.mobile_verify, "13800000007");
        click(verify, R.id.get_code);
        // phone_not_registered is the text FwNavAsyn returns when the first lookup does not answer
        // code "1".
        waitFor(() -> verify.getString(R.string.phone_not_registered).equals(ShadowToast.getTextOfLatestToast()));
        // With no uid obtained yet, the verify button shows notget_userinfo at once, without any
        // request.
        click(verify, R.id.btn_verify_mobile);
        assertEquals(verify.getString(R.string.notget_userinfo), ShadowToast.getTextOfLatestToast());

        String uid = server.addUser("13800000007", "abc123");
        click(verify, R.id.get_code);
        waitFor(() -> verify.getString(R.string.code_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Uses the same trick as the registration test to pick a code that cannot match the one
        // sent.
        fill(verify, R.id.code, server.lastCode("13800000007").equals("000000") ? "111111" : "000000");
        click(verify, R.id.btn_verify_mobile);
        waitFor(() -> verify.getString(R.string.yanzhengmabudui).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());

        // Opens the password screen directly with uid and mobile extras, skipping verification.
        Activity modify = open(ModifyPswActivity.class,
                new Intent().putExtra("uid", uid).putExtra("mobile", "13800000007"));
        // Reusing the current password "abc123" is refused in the server's answer, so the test
        // waits for new_and_old_cannot_same.
        fill(modify, R.id.psw_first, "abc123");
        fill(modify, R.id.psw_second, "abc123");
        click(modify, R.id.btn_modify_psw);
        waitFor(() -> modify.getString(R.string.new_and_old_cannot_same).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
    }

    @Test
    public void qqLogInRegistersFirstThenUsesTheStoredAuthorization() {
        // The QQ account with id "42" makes the first login register the username "qq42". The
        // second login must then return the same uid.
        Platform.setAccount(QQ.class, new PlatformDb("42", "QQ user", "icon.png", "m"));
        Activity login = open(LoginActivity.class, null);
        click(login, R.id.qq_login);
        waitFor(login::isFinishing);
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("qq42", SoftKeyboardApplication.currentUser.username);
        String uid = SoftKeyboardApplication.currentUser.uid;

        SoftKeyboardApplication.currentUser = null;
        Activity again = open(LoginActivity.class, null);
        // The authorization stored by the first login is still valid, so the second login takes
        // the stored-authorization path.
        assertTrue(new QQ().isAuthValid());
        click(again, R.id.qq_login);
        waitFor(again::isFinishing);
        assertEquals(uid, SoftKeyboardApplication.currentUser.uid);
    }

    @Test
    public void translatorLogsInWithWeChat() {
        // The server knows "wx7" as a translator. The WeChat account with id "7" must log in as
        // that user, with utype "1".
        server.addTranslator("wx7");
        Platform.setAccount(Wechat.class, new PlatformDb("7", "WeChat user", "icon.png", "m"));
        Activity login = open(LoginActivity.class, null);
        click(login, R.id.weChat_login);
        waitFor(login::isFinishing);
        assertEquals("1", SoftKeyboardApplication.currentUser.utype);
    }

    @Test
    public void requestsReportTheirOwnErrors() throws Exception {
        SoftKeyboardApplication app = (SoftKeyboardApplication) RuntimeEnvironment.getApplication();
        // A string that is not a URL fails as "network error" with both http_get and _post.
        assertFailure("network error", () -> NetEngine.http_get(app, "not a url"));
        assertFailure("network error", () -> NetEngine._post(app, "not a url", null, null));
        // Port 0 lets the system choose a free port. Closing the socket straight away leaves a
        // port with nothing listening, which must fail as "network not connected".
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        assertFailure("network not connected",
                () -> NetEngine._post(app, "http://127.0.0.1:" + closed.getLocalPort() + "/", null, null));
    }

    @Test
    public void requestsEncodeWhatTheySendAndResponsesKeepTheirCode() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("q", "a b&c=中");
        // Spaces become %20, not +, & and = are escaped, and 中 becomes its three UTF-8 bytes.
        assertEquals("http://h/a?q=a%20b%26c%3D%E4%B8%AD", NetEngine._MakeURL("http://h/a", params));

        // An empty file with a non-ASCII name. Its part header must name the file in UTF-8.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "译文.txt");
        new FileOutputStream(file).close();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        new NetEngine.CustomFilePart("f", file).send(sent);
        String header = sent.toString("UTF-8");
        assertTrue(header.contains("name=\"f\"; filename=\"译文.txt\""));
        // Equal first and last indexes mean that filename= appears exactly once.
        assertEquals(header.indexOf("filename="), header.lastIndexOf("filename="));

        // baseParse1 keeps the server's code "-18" as the response code.
        assertEquals("-18", BaseNoENC.baseParse1("{\"code\":\"-18\"}").getRESPONSE_CODE());
    }

    @Test
    public void socialLogInWithoutNetworkStartsNothing() {
        Activity login = open(LoginActivity.class, null);
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(ConnectivityManager.class);
        // Removing the active network makes the Sina button show neterror straight away.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(login, R.id.sina_login);
        assertEquals(login.getString(R.string.neterror), ShadowToast.getTextOfLatestToast());
        // Running the main looper lets any posted work finish, so the null user shows that no
        // login started later.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SoftKeyboardApplication.currentUser);
        assertFalse(login.isFinishing());
    }

    /**
     * Lets assertFailure take lambdas that throw checked exceptions, which BooleanSupplier and
     * Runnable cannot.
     */
    private interface Request {
        void send() throws Exception;
    }

    /**
     * Passes only when the request throws an AppException with exactly this message. Any other
     * exception propagates and fails the test, and a request that throws nothing fails with "no
     * failure".
     */
    private static void assertFailure(String message, Request request) throws Exception {
        try {
            request.send();
            fail("no failure");
        } catch (AppException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * Opens a fresh login screen each time. The toast is reset before the click, so any toast seen
     * afterwards came from this attempt.
     */
    private Activity logIn(String phone, String password) {
        Activity login = open(LoginActivity.class, null);
        fill(login, R.id.username_login, phone);
        fill(login, R.id.psw_login, password);
        ShadowToast.reset();
        click(login, R.id.btn_login);
        return login;
    }

    private Activity open(Class<? extends Activity> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Running the main looper after the click lets work posted on that thread finish, so
        // synchronous checks can be asserted at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the requests run on their threads and their results reach the main thread. */
    private static void waitFor(BooleanSupplier done) {
        // Polls every 20 ms for up to 20 seconds. On timeout, the failure message includes the
        // latest toast text.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test as an AssertionError rather than passing
                // silently.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
