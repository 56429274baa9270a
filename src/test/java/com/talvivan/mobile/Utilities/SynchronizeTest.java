/*
 * Checks Synchronize.synchronizeData against the test server. A successful run uploads the xml
 * records in toCore and the attachment files they name, renames each record with a T- prefix and
 * moves the zip to the backup folder; a refused run leaves the zip in toCore, where the next run
 * with the right password sends it. Each test starts logged in.
 */
package com.talvivan.mobile.Utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.AppTest;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

public class SynchronizeTest extends AppTest {

    private final AtomicBoolean isSynchronized = new AtomicBoolean(false);
    private final MyCallable<ReturnValue> afterSynchronize = new MyCallable<ReturnValue>() {
        @Override
        public ReturnValue call() {
            isSynchronized.set(true);
            return new ReturnValue("OK");
        }
    };

    @Before
    public void loginFirst() throws Exception {
        loginAsDemo();
    }

    private static String writeRecord(String _fileName) throws Exception {
        // The content carries the file name, so the text the server receives for each record is
        // unique.
        String content = "<case><caseCode>" + _fileName + "</caseCode></case>";
        Files.write(new File(MyApp.pathOfToCore, _fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
        return content;
    }

    private static String[] zipsIn(String _path) {
        return new File(_path).list((dir, name) -> name.endsWith(".zip"));
    }

    @Test
    public void uploadSendsRecordsWithPicturesAndMarksThemSent() throws Exception {
        String record = writeRecord("Case-SY1.xml");
        // This record is paired by name with the file Attachment-SY1 in the attachments folder,
        // which the server must receive byte for byte.
        writeRecord("Attachment-SY1.xml");
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        new File(MyApp.pathOfAttachments).mkdirs();
        Files.write(new File(MyApp.pathOfAttachments, "Attachment-SY1").toPath(), picture);
        assertTrue(Synchronize.isExistUnSynchronizedData());

        Synchronize.synchronizeData(afterSynchronize);
        waitUntil(isSynchronized::get);

        assertTrue("not synchronized: " + alertMessage(), isSynchronized.get());
        assertEquals(record, server.receivedText("Case-SY1.xml"));
        assertArrayEquals(picture, server.receivedFile("Attachment-SY1"));
        // After success the record is kept only under its T- name, no zip is left in toCore and
        // one is in the backup folder, so nothing counts as pending.
        assertTrue(new File(MyApp.pathOfToCore, "T-Case-SY1.xml").exists());
        assertFalse(new File(MyApp.pathOfToCore, "Case-SY1.xml").exists());
        assertEquals(0, zipsIn(MyApp.pathOfToCore).length);
        assertEquals(1, zipsIn(MyApp.pathOfBackup).length);
        assertFalse(Synchronize.isExistUnSynchronizedData());
    }

    @Test
    public void refusedUploadKeepsTheZipForTheNextRun() throws Exception {
        String record = writeRecord("Case-SY2.xml");
        // Kept so it can be restored for the second run.
        String password = MyAppCore.getString("password", "");
        MyAppCore.putString("password", new CoreLibrary().getEncryptedStr("wrong"));
        MyAppCore.commit();

        Synchronize.synchronizeData(afterSynchronize);
        waitUntil(() -> alertMessage() != null);

        assertNotNull(alertMessage());
        assertFalse(isSynchronized.get());
        assertNull(server.receivedText("Case-SY2.xml"));
        // The record is renamed even though the upload was refused, so the next run sends it from
        // the zip that stays in toCore.
        assertTrue(new File(MyApp.pathOfToCore, "T-Case-SY2.xml").exists());
        assertEquals(1, zipsIn(MyApp.pathOfToCore).length);
        assertTrue(Synchronize.isExistUnSynchronizedData());

        MyAppCore.putString("password", password);
        MyAppCore.commit();
        Synchronize.synchronizeData(afterSynchronize);
        waitUntil(isSynchronized::get);

        // The second run delivers the same content and leaves no zip in toCore.
        assertEquals(record, server.receivedText("Case-SY2.xml"));
        assertEquals(0, zipsIn(MyApp.pathOfToCore).length);
    }
}
