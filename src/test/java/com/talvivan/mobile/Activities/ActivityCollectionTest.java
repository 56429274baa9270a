/*
 * Tests the collection screen opened for route customer C001: saving writes a
 * Collection-C001-*.xml file, printing sends labels over the printer connection, validation
 * refuses missing or zero values, and the back key asks before leaving. Each test logs in through
 * openCollection, then switches the collection type through chooseType and types into fields with
 * type. Printer tests put the printer address in MyAppCore and enable the Bluetooth adapter, then
 * read what BluetoothConnection recorded for that address.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;
import com.zebra.sdk.comm.BluetoothConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ActivityCollectionTest extends AppTest {
    /**
     * Stored as printerMacAddress and used again as the key for
     * BluetoothConnection.getWrittenData, so both sides must name the same address.
     */
    static final String PrinterMac = "00:11:22:33:44:55";

    /** Logs in and opens the collection screen for a route customer as ActivityRoute does. */
    private ActivityCollection openCollection(String _customerCode) throws Exception {
        loginAsDemo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCollection.class);
        intent.putExtra("customerCode", _customerCode);
        intent.putExtra("isInRoute", true);
        // customerCode and isInRoute are the two extras this screen receives from the route.
        return Robolectric.buildActivity(ActivityCollection.class, intent).setup().get();
    }

    private static void type(ActivityCollection _screen, int _id, String _text) {
        ((EditText) _screen.findViewById(_id)).setText(_text);
    }

    /**
     * Looks the type up by key in lstCollectionTypes rather than by position; when the key is
     * missing nothing changes and no error is raised.
     */
    private static void chooseType(ActivityCollection _screen, String _key) {
        Spinner sp = _screen.findViewById(R.id.spCollectionTypes);
        for (int i = 0; i < _screen.lstCollectionTypes.size(); i++) {
            if (_screen.lstCollectionTypes.get(i).key.equals(_key)) {
                sp.setSelection(i);
                // The listener is called directly with the position as both position and id, so
                // the screen shows the type's fields at once.
                sp.getOnItemSelectedListener().onItemSelected(sp, null, i, i);
            }
        }
    }

    private static String[] savedCollections() {
        String[] files = new File(MyApp.pathOfToCore).list((d, n) -> n.startsWith("Collection-C001-"));
        // File.list returns null for a missing directory, and that case counts as no saved
        // collections.
        return files == null ? new String[0] : files;
    }

    @Test
    public void cashCollectionIsSavedAndPrintedOnTheZebra() throws Exception {
        ActivityCollection screen = openCollection("C001");
        MyAppCore.putString("printerMacAddress", PrinterMac);
        // commit stores the address before the print reads it.
        MyAppCore.commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Clears recorded writes so that only this test's labels are counted.
        BluetoothConnection.clearWrittenData();

        type(screen, R.id.etAmount, "1250.50");
        type(screen, R.id.etReceiptNo, "R-77");
        screen.btnSaveClick(null);

        String[] files = savedCollections();
        assertEquals(1, files.length);
        String xml = new String(Files.readAllBytes(new File(MyApp.pathOfToCore, files[0]).toPath()), "UTF-8");
        // No type was chosen, so CASH is the default, and the amount is stored exactly as typed,
        // 1250.50.
        assertTrue(xml, xml.contains("<collectionType>CASH</collectionType>") && xml.contains("<amount>1250.50</amount>"));

        // Print and return.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idleFor advances the main looper 200 ms, which lets work posted for the print run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        List<String> printed = BluetoothConnection.getWrittenData(PrinterMac);
        // The print makes two separate writes to the printer, and the first is the customer's
        // label.
        assertEquals(2, printed.size());
        String label = printed.get(0);
        // On the label the amount is printed as 1250.5 inside a ZPL ^FD…^FS field, not as the
        // typed 1250.50.
        assertTrue(label, label.contains("^FT200,216^CI28^AZN,20,20^FD1250.5^FS"));
        assertTrue(label, label.contains("^FD" + screen.getString(R.string.copy_for_customer)));
        assertFalse(label, label.contains("^,FT"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void requiredFieldOfTheTypeLeftEmptyIsRefused() throws Exception {
        ActivityCollection screen = openCollection("C001");
        // Bank transfer (BT) shows the account number row and hides the cheque number row.
        chooseType(screen, "BT");
        assertTrue(screen.findViewById(R.id.trAccountNo).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.trChequeNo).getVisibility() == View.GONE);
        type(screen, R.id.etAmount, "100");
        type(screen, R.id.etReceiptNo, "R-1");
        type(screen, R.id.etTermDate, "");
        screen.btnSaveClick(null);
        // The term date is checked before the account number: with both missing, only the term
        // date message is shown.
        assertEquals(screen.getString(R.string.please_check_term_date), alertMessage());

        // The term date comes from the date picker.
        screen.findViewById(R.id.etTermDate).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months start at zero, so 2 means 14 March 2025.
        picker.updateDate(2025, 2, 14);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        Date picked = new GregorianCalendar(2025, 2, 14).getTime();
        // The field shows the date in CoreLibrary's readable format, so the test formats the same
        // Date the same way to compare.
        assertEquals(new CoreLibrary().getReadableDateString(picked), ((EditText) screen.findViewById(R.id.etTermDate)).getText().toString());

        screen.btnSaveClick(null);
        assertEquals(screen.getString(R.string.please_check_account_no), alertMessage());
        assertEquals(0, savedCollections().length);

        type(screen, R.id.etAmount, "0");
        type(screen, R.id.etAccountNo, "TR12");
        screen.btnSaveClick(null);
        // Once the account number is filled, an amount of 0 is refused, and no file has been
        // written after any of these refusals.
        assertEquals(screen.getString(R.string.please_check_amount_value), alertMessage());
        assertEquals(0, savedCollections().length);
    }

    @Test
    public void onlinePaymentReturnsCodeSevenAndSavesNothing() throws Exception {
        ActivityCollection screen = openCollection("C001");
        chooseType(screen, "OnlinePayment");
        assertTrue(screen.isFinishing());
        // Choosing OnlinePayment closes the screen right away with result code 7, without any
        // save.
        assertEquals(7, shadowOf(screen).getResultCode());
        assertEquals(0, savedCollections().length);
    }

    @Test
    public void printingWithNoPrinterSetOpensThePrinterSetting() throws Exception {
        ActivityCollection screen = openCollection("C001");
        // An empty printer address means no printer is set.
        MyAppCore.putString("printerMacAddress", "");
        MyAppCore.commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        type(screen, R.id.etAmount, "10");
        type(screen, R.id.etReceiptNo, "R-2");
        screen.btnSaveClick(null);
        // The neutral button leaves the post-save question without printing, so the print below is
        // started by btnPrintClick.
        latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        screen.btnPrintClick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(screen.getString(R.string.couldnt_connect_to_printer), alertMessage());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Agreeing after the connection failure opens ActivityPrinter while the collection screen
        // stays open.
        assertEquals(ActivityPrinter.class.getName(), next.getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backStaysWhenTheAnswerIsNo() throws Exception {
        ActivityCollection screen = openCollection("C001");
        // Sends both key down and key up, a full back press, before the question appears.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        AlertDialog question = latestAlert();
        assertNotNull(question);
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(screen.isFinishing());
    }
}
