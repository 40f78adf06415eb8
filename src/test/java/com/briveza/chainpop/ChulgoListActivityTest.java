/*
 * Drives the shipment list screen the way a user would and checks what it shows, which alerts it
 * raises and which screens it starts. Each test opens the list with openList for an area, an
 * optional admin flag and an optional date, then uses its widgets and waits on the rows.
 * Apkinfo.mVendor is static and set before each test, and some tests change it partway through so
 * the server sends back a different reply. Picker screens are followed by starting them from the
 * captured intent, and their result intent is fed back to the list with receiveResult.
 */
package com.briveza.chainpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briveza.chainpop.assist.Apkinfo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChulgoListActivityTest extends AppTest {

    @Before
    public void loggedIn() {
        // Requests are sent as vendor 1001 because this static is read at request time; a test
        // that changes it partway through switches every later request to the new vendor.
        Apkinfo.mVendor = "1001";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedDateListsTheAreasShipmentsAndATappedRowUnlocksTheCapture() throws Exception {
        // No date is given, so the list opens with nothing loaded; rows(list, 0) checks that
        // before a date is picked.
        ChulgoListActivity list = openList("01", "강남", "", "");
        rows(list, 0);
        EditText workDate = list.findViewById(R.id.work_date);
        // Only a touch-down on the date field opens the picker, so the test sends a MotionEvent
        // rather than calling performClick.
        workDate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is December and the field then reads
        // 2026-12-15.
        picker.updateDate(2026, 11, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's date callback run on the main looper before the field is read.
        idle();
        assertEquals("2026-12-15", workDate.getText().toString());

        list.findViewById(R.id.btnSearch).performClick();
        RecyclerView rows = rows(list, 2);
        // The row counter wraps the number of rows in parentheses: two rows show "(2)".
        assertEquals("(2)", ((TextView) list.findViewById(R.id.ret_rows)).getText().toString());
        assertEquals("가나상회", text(row(rows, 0), R.id.ret_name));
        // Amounts are shown with a thousands separator, so 87500 appears as "87,500".
        assertEquals("87,500", text(row(rows, 1), R.id.ret_amt));

        Button btnCapture = list.findViewById(R.id.btnCapture);
        // Grey #c1c1c1 marks capture as locked until a row is selected; selecting row 1 turns it
        // #5C5A5A.
        assertEquals(Color.parseColor("#c1c1c1"), btnCapture.getCurrentTextColor());
        row(rows, 1).performClick();
        assertTrue(row(rows, 1).isSelected());
        assertEquals(Color.parseColor("#5C5A5A"), btnCapture.getCurrentTextColor());
    }

    @Test
    public void enterSearchesByNameAndBtnCalClearsTheName() throws Exception {
        ChulgoListActivity list = openList("01", "강남", "", "");
        rows(list, 0);
        ((EditText) list.findViewById(R.id.work_date)).setText("2026-12-15");
        EditText ctName = list.findViewById(R.id.ct_name);
        ctName.setText("다라");
        // Pressing Enter in the name field runs the same search as the button, filtered by the
        // typed name, so only one row comes back.
        ctName.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
        assertEquals("다라마트", text(row(rows(list, 1), 0), R.id.ret_name));

        // btnCal empties the name field and searches again, so both rows of the day come back.
        list.findViewById(R.id.btnCal).performClick();
        rows(list, 2);
        assertEquals("", ctName.getText().toString());
    }

    @Test
    public void noDataLeavesTheListEmptyAndAnotherCodeShowsTheServersMessage() throws Exception {
        ChulgoListActivity list = openList("01", "강남", "", "");
        ((EditText) list.findViewById(R.id.work_date)).setText("2026-12-20");
        list.findViewById(R.id.btnSearch).performClick();
        rows(list, 0);
        assertNull(alertMessage());

        // Vendor 3003 gets a different result code from the server, and the list shows the
        // server's message as it stands. waitFor is needed because the reply arrives on another
        // thread.
        Apkinfo.mVendor = "3003";
        list.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> "등록되지 않은 인증코드입니다.".equals(alertMessage()));
    }

    @Test
    public void userWithoutAreaGetsTheAlertAndNoRequest() throws Exception {
        // With no area there is nothing to search; the hidden spinner shows that no request was
        // started.
        ChulgoListActivity list = openList("", "", "", "");
        list.findViewById(R.id.btnSearch).performClick();
        assertEquals("영업사원을 선택 후 실행하십시오....", alertMessage());
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void closeAsksWhetherToQuit() throws Exception {
        openList("01", "강남", "", "").findViewById(R.id.btnClose).performClick();
        // Compared with the string resource, so the check still holds if the text is translated.
        assertEquals(app.getString(R.string.askQuit), alertMessage());
    }

    @Test
    public void noticesOpenAtStartAndFromTheButton() throws Exception {
        // Set before the list opens, so the list starts NoticeActivity by itself at startup; the
        // button tap later in the test must start it again.
        Apkinfo.mNotice = "2";
        ChulgoListActivity list = openList("01", "강남", "", "");
        NoticeActivity notice = start(NoticeActivity.class, waitForStart(NoticeActivity.class));
        RecyclerView rows = notice.findViewById(R.id.listView_notice);
        // The notices load asynchronously, so the test waits until the adapter holds both rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("명세서 사진은 당일 전송하십시오.", text(row(rows, 1), R.id.ret_notice));
        notice.findViewById(R.id.btnClose).performClick();
        assertTrue(notice.isFinishing());

        list.findViewById(R.id.btnNotice).performClick();
        waitForStart(NoticeActivity.class);
    }

    @Test
    public void adminPicksASalespersonAndTheListSearchesItsArea() throws Exception {
        // An admin with no area cannot search until a salesperson is picked, which btnSearch2 does
        // through SaleActivity.
        ChulgoListActivity list = openList("", "", "admin", "");
        ((EditText) list.findViewById(R.id.work_date)).setText("2026-12-15");
        list.findViewById(R.id.btnSearch2).performClick();
        Intent pick = waitForStart(SaleActivity.class);
        SaleActivity sale = start(SaleActivity.class, pick);
        RecyclerView salespeople = sale.findViewById(R.id.listView_sale);
        waitFor(() -> salespeople.getAdapter().getItemCount() == 3);
        row(salespeople, 1).performClick();
        assertTrue(sale.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sale).getResultCode());

        // Hands the picker's result back as the platform would. The list fills area 02 and its
        // name and then searches at once, because one row appears without another search tap.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(sale).getResultIntent());
        assertEquals("02", ((EditText) list.findViewById(R.id.area_no)).getText().toString());
        assertEquals("서초", ((TextView) list.findViewById(R.id.area_name)).getText().toString());
        assertEquals("가나다식품", text(row(rows(list, 1), 0), R.id.ret_name));
        assertFalse(list.isFinishing());
    }

    @Test
    public void unreachableServerEndsTheSpinnerOfTheListTheNoticesAndTheSalespersonPicker() throws Exception {
        // The server is stopped before any screen opens, so every request below fails and each
        // screen must still hide its spinner.
        server.stop();
        // Passing a date makes the list search as it opens; with the server down it ends empty.
        rows(openList("01", "강남", "", "2026-12-15"), 0);
        for (Class<? extends Activity> popup : Arrays.asList(NoticeActivity.class, SaleActivity.class)) {
            Activity screen = start(popup, new Intent(app, popup));
            // Each popup is started directly and must hide its own spinner once its load fails.
            waitFor(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE);
        }
    }

    @Test
    public void focusingTheAreaClearsTheShownRowsSoAStaleTapIsIgnored() throws Exception {
        // A date is given, so the list loads both rows on open.
        ChulgoListActivity list = openList("01", "강남", "admin", "2026-12-15");
        RecyclerView rows = rows(list, 2);
        View stale = row(rows, 1);
        // Focusing the area field clears the shown rows, but the old row view still exists.
        // Tapping it afterwards must not select anything, so capture stays grey.
        list.findViewById(R.id.area_no).requestFocus();
        idle();
        stale.performClick();
        assertEquals(Color.parseColor("#c1c1c1"), ((Button) list.findViewById(R.id.btnCapture)).getCurrentTextColor());
    }

    @Test
    public void doubleTappedPickerButtonOpensTwoPickersThatEachTakeTheirOwnTap() throws Exception {
        ChulgoListActivity list = openList("", "", "admin", "");
        // Two quick taps start two salesperson pickers, and each one's result must go back for its
        // own request; the later picker is passed first.
        list.findViewById(R.id.btnSearch2).performClick();
        list.findViewById(R.id.btnSearch2).performClick();
        SaleActivity first = start(SaleActivity.class, waitForStart(SaleActivity.class));
        SaleActivity second = start(SaleActivity.class, waitForStart(SaleActivity.class));
        assertEachPickerTakesItsOwnTap(R.id.listView_sale, 3, second, first);
    }
}
