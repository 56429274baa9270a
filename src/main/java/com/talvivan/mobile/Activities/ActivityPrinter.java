/*
 * Lets the user pick a paired Bluetooth device as the printer. populatePrinters refills the
 * spinner, and it runs again whenever a permission request, the Bluetooth screen or the pairing
 * screen returns. savePrinter stores the chosen address, and the sample print saves first, then
 * checks and prints through MyPrinter.
 */
package com.talvivan.mobile.Activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyPrinter;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Printer setting: one of the paired Bluetooth devices is chosen and its MAC address is stored in
 * the "printerMacAddress" setting that MyPrinter connects to. A sample label can be printed on it.
 */
public class ActivityPrinter extends MyActivity {
    /**
     * Request codes for the Bluetooth screen, the pairing screen and the permission request; a
     * return from any of them runs populatePrinters again.
     */
    public static final int RequestCodeBluetooth = 400001;
    public static final int RequestCodePairDevices = 400002;
    public static final int RequestCodeBluetoothPermission = 400003;

    /**
     * Replaced with a new list on every populate, so items are never added to an old list.
     */
    List<MyData> lstPrinters = new ArrayList<MyData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_printer);
            populatePrinters();
            generateHeaderTexts();
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void generateHeaderTexts() {
        MyUI.setText(R.id.header, R.id.tvTitle, res.getString(R.string.printer_setting_title));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the Bluetooth settings, where the adapter may have been switched on or
        // a device paired.
        if (requestCode == RequestCodeBluetooth || requestCode == RequestCodePairDevices) {
            populatePrinters();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result repopulates; the request holds a single permission.
        if (requestCode == RequestCodeBluetoothPermission && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            populatePrinters();
        }
    }

    /**
     * Fills the spinner with the paired devices (key = MAC address) and selects the stored one.
     * With Bluetooth off the settings are offered; with no paired device, pairing is offered.
     */
    public void populatePrinters() {
        try {
            lstPrinters = new ArrayList<MyData>();
            // The spinner is emptied first, so when the permission or Bluetooth check stops below,
            // no device from an earlier run stays selectable.
            MyUI.setAdapter(R.id.spPrinter, lstPrinters);

            // From Android 12 on, reading the paired devices needs the runtime permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, RequestCodeBluetoothPermission);
                // populatePrinters runs again from onRequestPermissionsResult once the permission
                // is granted; a refusal leaves the spinner empty.
                return;
            }

            ReturnValue rvBluetooth = MyDialogs.checkBluetooth(RequestCodeBluetooth, true, false);
            if (!rvBluetooth.isSucceed) {
                // A failed check may have started the Bluetooth screen with RequestCodeBluetooth,
                // and its return repopulates through onActivityResult.
                return;
            }

            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                // The key is the MAC address that MyPrinter later connects to; the address is also
                // shown, so two devices with the same name can be told apart.
                lstPrinters.add(new MyData(device.getAddress(), cl.getStr(device.getName()) + " (" + device.getAddress() + ")"));
            }
            // Set again so the spinner shows the items added to the list after the first
            // setAdapter.
            MyUI.setAdapter(R.id.spPrinter, lstPrinters);
            // The stored printer is preselected by key, which is the MAC address that savePrinter
            // saved.
            MyUI.setSelection(R.id.spPrinter, lstPrinters, MyAppCore.getString("printerMacAddress", ""));

            if (lstPrinters.isEmpty()) {
                // Offered only when no device is paired at all; the return from the pairing screen
                // refreshes the list.
                MyDialogs.askToPairBluetoothDevices(res.getString(R.string.printer_no_paired_device), RequestCodePairDevices);
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * Stores the chosen device as the printer. Returns false, after telling the user, when none is
     * chosen.
     */
    protected boolean savePrinter() {
        String macAddress = MyUI.getSelectedItemKey(R.id.spPrinter);
        if (macAddress.equals("-1")) {
            MyDialogs.showAlert(res.getString(R.string.printer_please_select));
            return false;
        }
        // Stored right away, so the sample print uses this address even if the user then leaves
        // without pressing save.
        MyAppCore.putString("printerMacAddress", macAddress);
        MyAppCore.commit();
        return true;
    }

    public void btnSaveClick(View view) {
        try {
            if (savePrinter()) {
                MyDialogs.showToast(R.string.printer_saved);
                me.finishThisActivity();
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    /**
     * The chosen device is stored first, because MyPrinter connects to the stored address. The
     * print runs 100 ms later so that the "printing" toast shows before the connection blocks.
     */
    public void btnPrintSampleClick(View view) {
        try {
            if (!savePrinter()) return;
            MyDialogs.showToast(R.string.printing);
            // A Handler made here posts to this thread's looper, so the print also runs on the UI
            // thread, only later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // checkPrinter connects and reads the status that printNow relies on.
                        ReturnValue rvCheck = MyPrinter.checkPrinter();
                        if (!rvCheck.isSucceed) {
                            // Connection failures were already shown by MyPrinter.
                            if (!rvCheck.value.startsWith("NOT OK:")) MyDialogs.showAlert(rvCheck.value);
                            return;
                        }
                        ReturnValue rvPrint = MyPrinter.printSample();
                        if (rvPrint.isSucceed) {
                            MyDialogs.showToast(R.string.printed);
                        } else {
                            MyDialogs.showAlert(rvPrint.value);
                        }
                    } catch (Exception e) {
                        MyDialogs.showAlert(e);
                    }
                }
            }, 100);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }
}
