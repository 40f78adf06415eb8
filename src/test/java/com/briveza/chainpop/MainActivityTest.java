/*
 * Covers the statement photo flow. A row is selected on the shipment list, capture opens
 * MainActivity, the camera writes a JPEG to the uri MainActivity supplies, and save uploads it and
 * goes back to the list. The vendor and user ids are set in static Apkinfo fields before each
 * test. Other tests cover deleting the photo, sending after closing time, resending a slip already
 * sent and an upload that fails.
 */
package com.briveza.chainpop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.briveza.chainpop.assist.Apkinfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {
    private byte[] jpeg;

    @Before
    public void loggedIn() throws Exception {
        // Encodes a real 32x24 JPEG in memory, so the bytes the server stores can be compared with
        // exactly what was written.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        jpeg = photo.toByteArray();
        Apkinfo.mVendor = "1001";
        // A user id is set as well as the vendor, because saving a photo sends both.
        Apkinfo.mUserID = "7001";
    }

    /** The list of 2026-12-15 in area 01: C001 (sent) and C002, with one row selected. */
    private ChulgoListActivity listWithSelected(int position) throws InterruptedException {
        // The date makes the list load on open, so the row can be tapped straight away.
        ChulgoListActivity list = openList("01", "강남", "", "2026-12-15");
        row(rows(list, 2), position).performClick();
        return list;
    }

    /** Plays the camera app: writes the JPEG to the uri it was given and returns RESULT_OK. */
    private void takePicture(MainActivity main) throws Exception {
        main.findViewById(R.id.btnCapture).performClick();
        // Capture must start the camera for a result, not as a plain start.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // MainActivity chooses where the photo goes and passes that uri in EXTRA_OUTPUT.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(jpeg);
        }
        // The result carries no data, as with a camera given EXTRA_OUTPUT; MainActivity must read
        // the photo from its own uri.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void photographedStatementIsStoredByTheServerAndTheSlipShowsSent() throws Exception {
        ChulgoListActivity list = listWithSelected(1);
        list.findViewById(R.id.btnCapture).performClick();
        MainActivity main = start(MainActivity.class, waitForStart(MainActivity.class));
        assertEquals("다라마트", ((TextView) main.findViewById(R.id.textname)).getText().toString());
        // Save stays disabled until a photo exists.
        assertFalse(main.findViewById(R.id.btnSave).isEnabled());

        takePicture(main);
        assertTrue(main.findViewById(R.id.btnSave).isEnabled());
        main.findViewById(R.id.btnSave).performClick();

        Intent back = waitForStart(ChulgoListActivity.class);
        // The list is restarted with the same date, so it reopens on the day the photo was taken.
        assertEquals("2026-12-15", back.getStringExtra("jp_date"));
        // server.picture locates the stored file by vendor and slip key.
        assertArrayEquals(jpeg, Files.readAllBytes(server.picture("1001", "20261215-0002")));
        // The reopened list must show the slip in row 1 as sent.
        TextView sent = row(rows(start(ChulgoListActivity.class, back), 2), 1).findViewById(R.id.ret_send);
        assertEquals("전송완료", sent.getText().toString());
    }

    @Test
    public void deleteDropsThePhotoAndLocksSaveAgain() throws Exception {
        listWithSelected(1).findViewById(R.id.btnCapture).performClick();
        MainActivity main = start(MainActivity.class, waitForStart(MainActivity.class));
        takePicture(main);
        main.findViewById(R.id.btnDelete).performClick();
        assertFalse(main.findViewById(R.id.btnSave).isEnabled());
        assertFalse(main.findViewById(R.id.btnDelete).isEnabled());
        // Delete also removes statement.jpg from the files directory, not only the preview.
        assertFalse(new File(main.getFilesDir(), "statement.jpg").exists());
    }

    @Test
    public void closedSendingRefusesTheCapture() throws Exception {
        // With this static set to closed, capture shows the alert and starts no screen.
        Apkinfo.mClosed = "closed";
        listWithSelected(1).findViewById(R.id.btnCapture).performClick();
        assertEquals("사진전송이 마감되었습니다.", alertMessage());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void sentSlipAsksBeforeSendingAgain() throws Exception {
        // Row 0 is already sent, so capture asks for confirmation first; accepting continues with
        // that slip's code, C001.
        listWithSelected(0).findViewById(R.id.btnCapture).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("전송완료된 전표입니다."));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("C001", waitForStart(MainActivity.class).getStringExtra("ct_code"));
    }

    @Test
    public void unreachableServerSaysSoAndKeepsThePhoto() throws Exception {
        listWithSelected(1).findViewById(R.id.btnCapture).performClick();
        MainActivity main = start(MainActivity.class, waitForStart(MainActivity.class));
        takePicture(main);
        // The server stops only after the photo is taken, so only the upload fails. Save stays
        // enabled and the screen stays open so the user can send again.
        server.stop();
        main.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "서버에 연결할 수 없습니다. 잠시 후 다시 전송하십시오.".equals(alertMessage()));
        assertTrue(main.findViewById(R.id.btnSave).isEnabled());
        assertFalse(main.isFinishing());
    }
}
