// Stand-in for the Zebra Link-OS SDK Bluetooth connection: opens through the platform BluetoothAdapter and keeps what is written per printer MAC.
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothConnection implements Connection {

    // Everything written to each printer, one entry per write, keyed by MAC address.
    private static final Map<String, List<byte[]>> writtenData = new HashMap<>();

    private final String macAddress;
    private boolean connected = false;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMACAddress() {
        return macAddress;
    }

    @Override
    public synchronized void open() throws ConnectionException {
        if (connected) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new ConnectionException("Bluetooth is not available on this device");
        }
        try {
            adapter.getRemoteDevice(macAddress);
        } catch (IllegalArgumentException e) {
            throw new ConnectionException("Invalid Bluetooth address: " + macAddress, e);
        }
        // Marks the connection open without reaching the printer, so an absent or switched-off
        // printer or a disabled adapter still opens here. The real SDK connects a socket and
        // throws ConnectionException when it cannot.
        connected = true;
    }

    @Override
    public synchronized void close() throws ConnectionException {
        connected = false;
    }

    @Override
    public synchronized boolean isConnected() {
        return connected;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        synchronized (writtenData) {
            List<byte[]> list = writtenData.get(macAddress);
            if (list == null) {
                list = new ArrayList<>();
                writtenData.put(macAddress, list);
            }
            list.add(data.clone());
        }
    }

    /** For tests: the writes sent to the printer with this MAC address, decoded as UTF-8, oldest first. */
    public static List<String> getWrittenData(String macAddress) {
        List<String> result = new ArrayList<>();
        synchronized (writtenData) {
            List<byte[]> list = writtenData.get(macAddress);
            if (list != null) {
                for (byte[] data : list) {
                    result.add(new String(data, StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    /** For tests: forgets everything written to any printer. */
    public static void clearWrittenData() {
        synchronized (writtenData) {
            writtenData.clear();
        }
    }
}
