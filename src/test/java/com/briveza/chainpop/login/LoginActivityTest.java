/*
 * Covers login and the screens started around it. open can save a vendor and waits for its name to
 * come back in the version reply, and type fills the three fields and taps login. The tests check
 * the alerts for missing input, a failed login, the keyboard mode toggle, a notification tap
 * forwarded to PushAlarmActivity and the no-network retry through AppStart. A final test checks
 * that an uncaught exception on another thread ends the process after each screen has been opened.
 */
package com.briveza.chainpop.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briveza.chainpop.AppStart;
import com.briveza.chainpop.AppTest;
import com.briveza.chainpop.ChulgoListActivity;
import com.briveza.chainpop.CustActivity;
import com.briveza.chainpop.Menu2Activity;
import com.briveza.chainpop.NoticeActivity;
import com.briveza.chainpop.PushAlarmActivity;
import com.briveza.chainpop.R;
import com.briveza.chainpop.SaleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class LoginActivityTest extends AppTest {

    private LoginActivity open(String savedVendor) throws InterruptedException {
        // A saved vendor makes the screen ask the server at once, so the test waits until the
        // bracketed code in txtVendor has been replaced with the reply.
        if (savedVendor != null) saveLogin(savedVendor);
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        if (savedVendor != null) {
            TextView txtVendor = login.findViewById(R.id.txtVendor);
            waitFor(() -> !txtVendor.getText().toString().contains("[" + savedVendor + "]"));
        }
        return login;
    }

    private static void type(LoginActivity login, String vendor, String id, String password) {
        ((EditText) login.findViewById(R.id.vendor_code)).setText(vendor);
        ((EditText) login.findViewById(R.id.username)).setText(id);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void savedVendorShowsItsNameFromTheVersionReply() throws Exception {
        LoginActivity login = open("1001");
        assertTrue(((TextView) login.findViewById(R.id.txtVendor)).getText().toString().contains("[한빛유통]"));
    }

    @Test
    public void withoutSavedVendorItAsksForTheCode() throws Exception {
        LoginActivity login = open(null);
        // With no saved vendor the screen alerts and shows the vendor code field for typing.
        assertEquals("인증코드를 입력 후 실행하십시오....", alertMessage());
        assertEquals(View.VISIBLE, login.findViewById(R.id.vendor_code).getVisibility());
    }

    @Test
    public void loginWithTypedCodeOpensTheShipmentListForTheUsersArea() throws Exception {
        LoginActivity login = open(null);
        type(login, "1001", "7001", "1234");
        Intent next = waitForStart(ChulgoListActivity.class);
        assertEquals("01", next.getStringExtra("area_no"));
        assertEquals("강남", next.getStringExtra("area_name"));
        // A successful login saves the typed vendor code under vendor_cd in the login preferences.
        assertEquals("1001", app.getSharedPreferences("login", Context.MODE_PRIVATE).getString("vendor_cd", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndClearsBothFields() throws Exception {
        LoginActivity login = open("1001");
        type(login, "1001", "7001", "4321");
        waitFor(() -> "아이디 또는 비밀번호가 맞지 않습니다.".equals(alertMessage()));
        // After a rejected login both the id and the password fields are emptied.
        assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void emptyPasswordShowsTheAlertAndSendsNothing() throws Exception {
        LoginActivity login = open("1001");
        type(login, "1001", "7001", "");
        assertEquals("비밀번호를 입력 후 실행하십시오....", alertMessage());
        // The alert comes before any request, which the hidden spinner confirms.
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void keyboardButtonSwitchesBetweenDigitsAndLetters() throws Exception {
        LoginActivity login = open("1001");
        Button btnKeyboard = login.findViewById(R.id.btnKeyboard);
        EditText username = login.findViewById(R.id.username);
        btnKeyboard.performClick();
        // Each tap toggles the id field between password text and password digits, and the button
        // then shows the other mode's label: "123" while letters are active, "abc" while digits
        // are.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, username.getInputType());
        assertEquals("123", btnKeyboard.getText().toString());
        btnKeyboard.performClick();
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, username.getInputType());
        assertEquals("abc", btnKeyboard.getText().toString());
    }

    @Test
    public void notificationTapOpensThePushAlarmWithItsTitleAndBody() throws Exception {
        saveLogin("1001");
        // A launch intent carrying title and body extras makes login go straight to
        // PushAlarmActivity with them.
        Intent tap = new Intent(app, LoginActivity.class).putExtra("title", "배송 변경").putExtra("body", "C002 배송은 내일입니다.");
        start(LoginActivity.class, tap);
        PushAlarmActivity alarm = start(PushAlarmActivity.class, waitForStart(PushAlarmActivity.class));
        assertEquals("배송 변경", ((TextView) alarm.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("C002 배송은 내일입니다.", ((TextView) alarm.findViewById(R.id.textMessage)).getText().toString());
        alarm.findViewById(R.id.btnClose).performClick();
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void withoutNetworkAppStartOpensAndRetriesIntoLogin() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        saveLogin("1001");
        start(LoginActivity.class, new Intent(app, LoginActivity.class));
        // With no active network, login starts AppStart instead of going on.
        AppStart appStart = start(AppStart.class, waitForStart(AppStart.class));

        // While still offline the retry button only alerts and keeps AppStart open.
        appStart.findViewById(R.id.button).performClick();
        assertEquals("네트워크 연결을 확인하십시오....", alertMessage());
        assertFalse(appStart.isFinishing());

        // Once the network is back, the same button starts login and finishes AppStart.
        shadowOf(cm).setActiveNetworkInfo(network);
        appStart.findViewById(R.id.button).performClick();
        waitForStart(LoginActivity.class);
        assertTrue(appStart.isFinishing());
    }

    /** An exception that no code catches, on a thread of the app's, ends the process as the platform does. */
    private static void assertCrashEndsTheProcess() throws InterruptedException {
        // Runs the exception on its own thread and joins it, so the handler has run before the
        // check.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("uncaught");
        });
        worker.start();
        worker.join();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clearing the recorded kill lets the next call detect a new one.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void uncaughtExceptionEndsTheProcessOnEveryScreen() throws Exception {
        // Each screen is opened in turn, and after each one an uncaught exception must still end
        // the process.
        open("1001");
        assertCrashEndsTheProcess();
        openList("01", "강남", "", "");
        assertCrashEndsTheProcess();
        start(Menu2Activity.class, new Intent(app, Menu2Activity.class).putExtra("ct_code", "").putExtra("ct_name", "")
                .putExtra("ret_admin", "").putExtra("ret_area", "01").putExtra("ret_areaname", "강남"));
        assertCrashEndsTheProcess();
        start(NoticeActivity.class, new Intent(app, NoticeActivity.class));
        assertCrashEndsTheProcess();
        start(SaleActivity.class, new Intent(app, SaleActivity.class));
        assertCrashEndsTheProcess();
        start(CustActivity.class, new Intent(app, CustActivity.class).putExtra("ct_name", "가나"));
        assertCrashEndsTheProcess();
        // PushAlarmActivity is started here with a message extra, whereas the notification tap
        // passes body.
        start(PushAlarmActivity.class, new Intent(app, PushAlarmActivity.class).putExtra("title", "공지").putExtra("message", "내용"));
        assertCrashEndsTheProcess();
    }
}
