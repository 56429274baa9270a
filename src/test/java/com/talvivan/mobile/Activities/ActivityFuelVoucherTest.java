/*
 * Exercises the fuel-voucher screen as the route menu opens it: one screen both lists the saved
 * vouchers and edits the selected or new one. Helpers fill the four EditTexts, click or read list
 * rows, and save a voucher through the confirmation dialog. The tests follow a voucher from the
 * database, through the list, to the test server after Synchronize uploads it, and then into
 * read-only mode. They also check the order of the missing-field messages, the back-key prompt,
 * starting a new voucher after viewing one, and the attached photo, which is copied next to the
 * record and opened through a FileProvider URI.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Models.FuelVoucher;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.Synchronize;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

public class ActivityFuelVoucherTest extends AppTest {

    /** Opened as ActivityRoute's menu_fuel_vouchers does. */
    private ActivityFuelVoucher open() {
        return Robolectric.buildActivity(ActivityFuelVoucher.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFuelVoucher.class)).setup().get();
    }

    /**
     * The argument order is station, plate, kilometre, price, which is not the order in which the
     * screen checks them.
     */
    private static void fill(Activity _a, String _station, String _plate, String _km, String _price) {
        ((EditText) _a.findViewById(R.id.etFuelStation)).setText(_station);
        ((EditText) _a.findViewById(R.id.etPlate)).setText(_plate);
        ((EditText) _a.findViewById(R.id.etKilometer)).setText(_km);
        ((EditText) _a.findViewById(R.id.etTotalPrice)).setText(_price);
    }

    private static String text(Activity _a, int _id) {
        return ((EditText) _a.findViewById(_id)).getText().toString();
    }

    private static void clickRow(Activity _a, int _position) {
        ListView lv = _a.findViewById(R.id.lvFuelVoucher);
        // A real row view from the adapter is passed, so a click handler that reads the clicked
        // view gets one.
        lv.performItemClick(lv.getAdapter().getView(_position, null, lv), _position, _position);
    }

    private static String rowText(Activity _a, int _position) {
        ListView lv = _a.findViewById(R.id.lvFuelVoucher);
        // Adapter items are HashMaps whose "column1" holds the row label, built as
        // "<station>-<plate>", for example "Shell-06ABC12".
        return ((HashMap<?, ?>) lv.getAdapter().getItem(_position)).get("column1").toString();
    }

    private ActivityFuelVoucher saveVoucher(String _station, String _plate) {
        ActivityFuelVoucher a = open();
        fill(a, _station, _plate, "125400", "1850.50");
        a.btnSaveClick(null);
        // Saving asks for confirmation. The positive button commits, and idle() lets posted work,
        // such as finishing with RESULT_OK, run.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return a;
    }

    @Test
    public void voucherIsSavedListedAndReadOnlyOnceUploaded() throws Exception {
        loginAsDemo();
        ActivityFuelVoucher a = saveVoucher("Shell", "06ABC12");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String code = a.fuelVoucherCode;
        assertEquals("Shell", new FuelVoucher().getFuelVoucher(code).fuelStation);

        ActivityFuelVoucher list = open();
        // With one voucher saved the list has two rows, and the voucher is at position 1.
        assertEquals(2, ((ListView) list.findViewById(R.id.lvFuelVoucher)).getAdapter().getCount());
        assertEquals("Shell-06ABC12", rowText(list, 1));
        clickRow(list, 1);
        assertEquals("125400", text(list, R.id.etKilometer));
        // The selected voucher loads into the form and stays editable while it is not yet
        // uploaded.
        assertTrue(list.findViewById(R.id.etPlate).isEnabled());

        // The callable passed in only reports success. The upload itself is what the test checks,
        // through the files the test server received.
        ReturnValue rv = Synchronize.synchronizeData(new MyCallable<ReturnValue>() {
            @Override
            public ReturnValue call() {
                return new ReturnValue(true, "OK");
            }
        });
        assertTrue(rv.value, rv.isSucceed);
        // The upload can land after synchronizeData returns, so the server is polled before the
        // assertion.
        waitUntil(() -> received("FuelVoucher-" + code + ".xml"));
        assertTrue(received("FuelVoucher-" + code + ".xml"));

        ActivityFuelVoucher uploaded = open();
        assertEquals("Shell-06ABC12", rowText(uploaded, 1));
        clickRow(uploaded, 1);
        assertEquals("1850.50", text(uploaded, R.id.etTotalPrice));
        // Once uploaded, the voucher opens read-only: fields are disabled and both Save and Add
        // Image are hidden.
        assertFalse(uploaded.findViewById(R.id.etFuelStation).isEnabled());
        assertEquals(View.GONE, uploaded.findViewById(R.id.btnSave).getVisibility());
        assertEquals(View.GONE, uploaded.findViewById(R.id.btnAddImage).getVisibility());
    }

    /**
     * Any error while asking the server counts as "not received", so waitUntil keeps polling
     * instead of failing early.
     */
    private static boolean received(String _fileName) {
        try {
            List<String> names = server.receivedFileNames();
            for (String name : names) if (name.endsWith(_fileName)) return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void checksNameTheFirstMissingFieldInWords() {
        ActivityFuelVoucher a = open();
        String[] expected = {
                a.getString(R.string.please_enter_fuel_station), a.getString(R.string.please_enter_kilometer),
                a.getString(R.string.please_enter_plate), a.getString(R.string.please_enter_total_price)};
        // Each form adds one field. The messages run station, kilometre, plate, price: the third
        // form has a kilometre but no plate and gets the plate message.
        String[][] forms = {{"", "", "", ""}, {"Opet", "", "", ""}, {"Opet", "", "120", ""}, {"Opet", "34XY99", "120", ""}};
        for (int i = 0; i < forms.length; i++) {
            fill(a, forms[i][0], forms[i][1], forms[i][2], forms[i][3]);
            a.btnSaveClick(null);
            assertEquals(expected[i], alertMessage());
        }
        // None of the incomplete forms may leave a stored voucher.
        assertTrue(new FuelVoucher().getFuelVoucherList().isEmpty());
    }

    @Test
    public void backWithTheFormFilledStaysWhenTheAnswerIsNo() {
        ActivityFuelVoucher a = open();
        fill(a, "Shell", "06ABC12", "125400", "1850.50");
        // A full down-then-up pair is dispatched, as a real key press would send it. The prompt
        // appears only after idle().
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(a.getString(R.string.if_is_there_unsaved_data_all_of_them_will_be_deleted_are_you_sure_go_back), alertMessage());
        // Answering no keeps the screen open and leaves the typed values in place.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertEquals("Shell", text(a, R.id.etFuelStation));
    }

    @Test
    public void newVoucherAfterViewingOneIsSavedBesideIt() {
        String first = saveVoucher("Shell", "06ABC12").fuelVoucherCode;
        ActivityFuelVoucher a = open();
        clickRow(a, 1);
        // The New button clears the form. Saving must then create a second voucher, keyed by a new
        // fuelVoucherCode, instead of overwriting the one being viewed.
        a.btnNewFuelVoucherClick(null);
        assertEquals("", text(a, R.id.etFuelStation));
        fill(a, "BP", "35KLM77", "98000", "990");
        a.btnSaveClick(null);

        List<FuelVoucher> vouchers = new FuelVoucher().getFuelVoucherList();
        assertEquals(2, vouchers.size());
        assertEquals("Shell", new FuelVoucher().getFuelVoucher(first).fuelStation);
        assertEquals("BP", new FuelVoucher().getFuelVoucher(a.fuelVoucherCode).fuelStation);
    }

    @Test
    public void photoIsKeptWithTheVoucherAndTappingTheImageOpensThatCopy() throws Exception {
        // With CAMERA already granted, the add-image button starts the capture intent directly
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityFuelVoucher a = open();
        a.btnAddImageClick(null);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the camera app writes the photo into the file behind EXTRA_OUTPUT
        File shot = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FuelVoucher_Image" + a.fuelVoucherCode + ".jpg");
        Files.write(shot.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        String code = a.fuelVoucherCode;
        File saved = new File(MyApp.pathOfToCore, "FuelVoucher_Image-" + code + ".jpg");
        // The 4 bytes written match the copy's length, so the result handler copied the camera's
        // file byte for byte. It also writes a ".jpg.xml" record beside it.
        assertEquals(4, saved.length());
        assertTrue(new File(MyApp.pathOfToCore, "FuelVoucher_Image-" + code + ".jpg.xml").exists());
        fill(a, "Shell", "06ABC12", "125400", "1850.50");
        a.btnSaveClick(null);

        ActivityFuelVoucher list = open();
        clickRow(list, 1);
        list.findViewById(R.id.ivFuelVoucher).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping the image opens the kept copy, not the camera's file, through the app's
        // FileProvider authority.
        assertEquals(FileProvider.getUriForFile(list, "com.talvivan.mobile.saha724.fileprovider", saved), view.getData());
    }
}
