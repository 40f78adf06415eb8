package com.briveza.chainpop;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.briveza.chainpop.assist.Apkinfo;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** Runs the app under Robolectric against a fresh stubs/ server, reached through the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        // what the user allows at the app's permission request
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e81d4b706");
        Apkinfo.mVendor = "";
        Apkinfo.mNotice = "0";
        Apkinfo.mClosed = "";
        Apkinfo.mAdmin = "";
        Apkinfo.mArea = "";
        Apkinfo.mAreaName = "";
        // FileProvider keeps the roots of the first test's data folder; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = new StubServer(Paths.get("stubs/server/data.txt"), Files.createTempDirectory("stub"));
        server.start(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the replies come back, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits until the app starts the given screen, passing over other intents (permission requests). */
    protected Intent waitForStart(Class<? extends Activity> type) throws InterruptedException {
        return waitForIntent(next -> next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()));
    }

    protected Intent waitForIntent(Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (wanted.test(next)) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the shipment list as login does, for a user of the area (empty: none), admin or not. */
    protected ChulgoListActivity openList(String area, String areaName, String admin, String date) {
        Apkinfo.mArea = area;
        Apkinfo.mAreaName = areaName;
        Apkinfo.mAdmin = admin;
        return start(ChulgoListActivity.class, new Intent(app, ChulgoListActivity.class).putExtra("area_no", area)
                .putExtra("area_name", areaName).putExtra("ret_admin", admin).putExtra("jp_date", date));
    }

    /** The screen's list once its request is answered with that many rows. */
    protected static RecyclerView rows(Activity activity, int count) throws InterruptedException {
        RecyclerView rows = activity.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getItemCount() == count && activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        return rows;
    }

    /** The shown row at a position of a list, laid out as on a phone's screen. */
    protected static View row(RecyclerView rows, int position) {
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pickers opened at once by a double tap: a tap in each list, the top one first, closes that picker. */
    protected static void assertEachPickerTakesItsOwnTap(int list, int count, Activity... pickers) throws InterruptedException {
        for (Activity picker : pickers) {
            RecyclerView rows = picker.findViewById(list);
            waitFor(() -> rows.getAdapter().getItemCount() == count);
            row(rows, 0).performClick();
            assertTrue(picker.isFinishing());
        }
    }

    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    protected void saveLogin(String vendor) {
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("vendor_cd", vendor).commit();
    }
}
