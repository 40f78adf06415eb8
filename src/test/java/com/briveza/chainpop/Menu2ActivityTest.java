/*
 * Tests the customer ledger screen. It is opened with the extras the shipment list sends, searched
 * over a date range with btnCal, and its rows are checked for text and for the background colour
 * of each row kind. A customer search sends the typed name to CustActivity, and the chosen
 * customer comes back as a result that reloads the ledger. Other tests cover the empty name alert,
 * a server that cannot be reached, focus clearing rows and two quick searches.
 */
package com.briveza.chainpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briveza.chainpop.assist.Apkinfo;

import org.junit.Before;
import org.junit.Test;

public class Menu2ActivityTest extends AppTest {

    @Before
    public void loggedIn() {
        Apkinfo.mVendor = "1001";
    }

    /** The ledger screen as the list opens it for a customer, once its first load is done. */
    private Menu2Activity open(Intent intent) throws InterruptedException {
        Menu2Activity menu = start(Menu2Activity.class, intent);
        // Waiting for the spinner to go means the load started at opening has finished before the
        // test sets its own date range.
        waitFor(() -> menu.findViewById(R.id.loading).getVisibility() == View.GONE);
        ((EditText) menu.findViewById(R.id.work_date1)).setText("2026-12-01");
        ((EditText) menu.findViewById(R.id.work_date2)).setText("2026-12-31");
        return menu;
    }

    private Menu2Activity openLedger(String code, String name) throws InterruptedException {
        // The extras are the ones the shipment list sends: customer code and name, admin flag,
        // area code and area name.
        return open(new Intent(app, Menu2Activity.class).putExtra("ct_code", code).putExtra("ct_name", name)
                .putExtra("ret_admin", "admin").putExtra("ret_area", "01").putExtra("ret_areaname", "강남"));
    }

    private static int background(View row) {
        // The row's background must be a plain ColorDrawable, or the cast throws.
        return ((ColorDrawable) row.findViewById(R.id.rowItem).getBackground()).getColor();
    }

    @Test
    public void selectedCustomerOpensItsLedgerAndCloseGoesBack() throws Exception {
        ChulgoListActivity list = openList("01", "강남", "admin", "2026-12-15");
        // Selecting row 0 first is what gives the ledger a customer; btnMenu then passes C001.
        row(rows(list, 2), 0).performClick();
        list.findViewById(R.id.btnMenu).performClick();
        Intent toLedger = waitForStart(Menu2Activity.class);
        assertEquals("C001", toLedger.getStringExtra("ct_code"));

        Menu2Activity menu = open(toLedger);
        menu.findViewById(R.id.btnCal).performClick();
        // Five rows come back: a carried-over opening row, three movement rows and a final row
        // whose balance is 200,000.
        RecyclerView rows = rows(menu, 5);
        assertTrue(((TextView) menu.findViewById(R.id.textTitle)).getText().toString().contains("가나상회"));
        assertEquals("전기이월", ((TextView) row(rows, 0).findViewById(R.id.order_date)).getText().toString());
        assertEquals("200,000", ((TextView) row(rows, 4).findViewById(R.id.tot_jan)).getText().toString());
        // The opening row, the ordinary rows and the final row each have their own background
        // colour.
        assertEquals(Color.parseColor("#E5E9EC"), background(row(rows, 0)));
        assertEquals(Color.parseColor("#FFFFFF"), background(row(rows, 2)));
        assertEquals(Color.parseColor("#C9E0F1"), background(row(rows, 4)));

        menu.findViewById(R.id.btnClose).performClick();
        // Close starts the list again with an empty jp_date and finishes the ledger.
        assertEquals("", waitForStart(ChulgoListActivity.class).getStringExtra("jp_date"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void customerSearchReturnsTheChosenCustomerAndLoadsItsLedger() throws Exception {
        Menu2Activity menu = openLedger("C002", "다라마트");
        EditText ctName = menu.findViewById(R.id.ct_name);
        ctName.setText("가나");
        // Enter in the name field opens the customer search with the typed text instead of loading
        // the ledger.
        ctName.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
        Intent search = waitForStart(CustActivity.class);
        assertEquals("가나", search.getStringExtra("ct_name"));

        CustActivity cust = start(CustActivity.class, search);
        RecyclerView customers = cust.findViewById(R.id.listView_cust);
        waitFor(() -> customers.getAdapter().getItemCount() == 2);
        assertEquals("서울 서초구 방배동", ((TextView) row(customers, 1).findViewById(R.id.ret_basho)).getText().toString());
        row(customers, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cust).getResultCode());

        // The chosen customer's result fills ct_code with C001 and reloads the ledger, so five
        // rows appear.
        shadowOf(menu).receiveResult(search, Activity.RESULT_OK, shadowOf(cust).getResultIntent());
        assertEquals("C001", ((TextView) menu.findViewById(R.id.ct_code)).getText().toString());
        rows(menu, 5);
    }

    @Test
    public void emptyCustomerNameShowsTheAlertAndOpensNoSearch() throws Exception {
        Menu2Activity menu = openLedger("C002", "다라마트");
        ((EditText) menu.findViewById(R.id.ct_name)).setText("");
        menu.findViewById(R.id.btnSearch).performClick();
        assertEquals("거래처명을 입력 후 실행하십시오....", alertMessage());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreachableServerEndsTheSpinnerOfTheLedgerAndTheCustomerSearch() throws Exception {
        server.stop();
        openLedger("C001", "가나상회");
        // CustActivity is started directly with a name, and its failed load must still hide the
        // spinner.
        CustActivity cust = start(CustActivity.class, new Intent(app, CustActivity.class).putExtra("ct_name", "가나"));
        waitFor(() -> cust.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void focusingADateClearsTheShownRows() throws Exception {
        Menu2Activity menu = openLedger("C001", "가나상회");
        menu.findViewById(R.id.btnCal).performClick();
        RecyclerView rows = rows(menu, 5);
        row(rows, 4);
        // Focusing a date field clears the rows; the RecyclerView is then measured and laid out so
        // its child count reflects the empty adapter.
        menu.findViewById(R.id.work_date2).requestFocus();
        idle();
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void doubleSearchOpensTwoCustomerListsThatEachTakeTheirOwnTap() throws Exception {
        Menu2Activity menu = openLedger("C002", "다라마트");
        ((EditText) menu.findViewById(R.id.ct_name)).setText("가나");
        // Two quick taps open two customer lists, and each one's result must go back for its own
        // request; the later list is passed first.
        menu.findViewById(R.id.btnSearch).performClick();
        menu.findViewById(R.id.btnSearch).performClick();
        CustActivity first = start(CustActivity.class, waitForStart(CustActivity.class));
        CustActivity second = start(CustActivity.class, waitForStart(CustActivity.class));
        assertEachPickerTakesItsOwnTap(R.id.listView_cust, 2, second, first);
    }
}
