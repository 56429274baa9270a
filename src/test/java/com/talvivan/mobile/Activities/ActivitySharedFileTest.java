/*
 * Drives the shared-files screen end to end against the company server. After a demo login the
 * screen lists the server's shared files. Tapping a file that is not yet on the device asks to
 * download it, and the download fills the local file. A window focus change redraws the rows with
 * their new state, and tapping a present file hands it to a viewer. The row helper reads the text
 * each adapter row draws, so the checks follow what the user sees.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Models.Attachment;
import com.talvivan.mobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class ActivitySharedFileTest extends AppTest {

    /** The text a row of the list shows. */
    private static String row(ActivitySharedFile _screen, int _position) {
        ListView lv = _screen.findViewById(R.id.lvSharedFiles);
        // getView with a null convertView builds a fresh row, so the text reflects the adapter's
        // current data rather than a recycled view; the cast holds only while each row is a plain
        // TextView.
        return ((TextView) lv.getAdapter().getView(_position, null, lv)).getText().toString();
    }

    @Test
    public void missingFileDownloadsFromServerAndIsListedAsPresent() throws Exception {
        loginAsDemo();
        // As the promoter's customer form opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySharedFile.class);
        intent.putExtra("type", "sharedFiles");
        ActivitySharedFile shared = Robolectric.buildActivity(ActivitySharedFile.class, intent).setup().get();

        ListView lv = shared.findViewById(R.id.lvSharedFiles);
        // Both seeded shared files start with no copy on the device.
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(row(shared, 0), row(shared, 0).startsWith("Price list 2025"));
        assertTrue(row(shared, 0).endsWith(shared.getString(R.string.shared_file_not_downloaded)));

        lv.performItemClick(null, 0, 0);
        // The positive button of the confirmation dialog starts the download in the background.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The local path comes from the model, the same place the screen reads it from.
        File file = new File(Attachment.getSharedFiles().get(0).filePath);
        // waitUntil pumps the main looper while the download runs; a missing or empty file has
        // length 0, so the loop ends early only once bytes arrive.
        waitUntil(() -> file.length() > 0);
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("P002;Motor Oil 10W-40 4L;640.00"));

        // The progress dialog closing gives the window its focus back.
        shared.onWindowFocusChanged(true);
        assertTrue(row(shared, 0).endsWith(shared.getString(R.string.shared_file_on_device)));
        // Only the downloaded row changes; the second file stays marked as not downloaded.
        assertTrue(row(shared, 1).endsWith(shared.getString(R.string.shared_file_not_downloaded)));

        // A present file opens in a viewer.
        lv.performItemClick(null, 0, 0);
        // Null if the tap started nothing, which the next check catches.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Through the app's FileProvider, readable by the viewer: a raw file Uri may not leave the app.
        assertEquals(FileProvider.getUriForFile(shared, "com.talvivan.mobile.saha724.fileprovider", file), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
