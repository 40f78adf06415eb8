/*
 * Follows the update path: a saved login for vendor 2002 makes LoginActivity start DownloadAPK
 * with the newer version. The test then checks that a finished download is passed to the package
 * installer and that a failed one is reported and leaves no file behind. openFromLogin is shared
 * by both tests.
 */
package com.briveza.chainpop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.briveza.chainpop.login.LoginActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

public class DownloadAPKTest extends AppTest {

    /** Vendor 2002's current version on the server is 1.9, newer than the app's 1.8. */
    private DownloadAPK openFromLogin() throws InterruptedException {
        // Saving the login first lets LoginActivity check the version for vendor 2002 as soon as
        // it starts.
        saveLogin("2002");
        start(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Login must start DownloadAPK rather than the list, and the new version travels in the
        // new_version extra.
        Intent next = waitForStart(DownloadAPK.class);
        assertEquals("1.9", next.getStringExtra("new_version"));
        return start(DownloadAPK.class, next);
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        DownloadAPK download = openFromLogin();
        // Picks the installer intent out of everything the screen started, matched by its
        // ACTION_VIEW action.
        Intent install = waitForIntent(next -> Intent.ACTION_VIEW.equals(next.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Without the read grant the installer could not open the content uri the file is shared
        // through.
        assertNotEquals(0, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            // The installed file must match the served APK byte for byte, read back through the
            // same uri the installer gets.
            assertArrayEquals(Files.readAllBytes(server.files().resolve("apk/picsave.apk")), in.readAllBytes());
        }
        assertTrue(download.isFinishing());
    }

    @Test
    public void failedDownloadSaysSoAndLeavesNothingForTheInstaller() throws Exception {
        // Removing the served file makes the download fail on the server's side.
        Files.delete(server.files().resolve("apk/picsave.apk"));
        DownloadAPK download = openFromLogin();
        TextView message = download.findViewById(R.id.textMessage);
        waitFor(() -> message.getText().toString().contains("실패"));
        // No partial APK may stay in the app's files directory.
        assertFalse(new File(app.getFilesDir(), "picsave.apk").exists());
        // Drains every started activity, and none of them may be an install request.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
        // The screen stays open so the failure message can be read.
        assertFalse(download.isFinishing());
    }
}
