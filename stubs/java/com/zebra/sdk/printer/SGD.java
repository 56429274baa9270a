// Stand-in for the Zebra Link-OS SDK Set-Get-Do commands: settings are kept per printer (the connection's MAC address).
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.util.HashMap;
import java.util.Map;

public class SGD {

    private static final Map<Object, Map<String, String>> settings = new HashMap<>();

    private SGD() {
    }

    public static void SET(String setting, String value, Connection connection) throws ConnectionException {
        synchronized (settings) {
            // Only recorded in memory, and no bytes go through the connection's write, while the
            // real SGD.SET sends a command to the printer.
            getSettings(connection).put(setting, value);
        }
    }

    /** Returns the stored value, or "" for a setting never set (as a printer answers an unknown one). */
    public static String GET(String setting, Connection connection) throws ConnectionException {
        synchronized (settings) {
            String value = getSettings(connection).get(setting);
            return value == null ? "" : value;
        }
    }

    private static Map<String, String> getSettings(Connection connection) throws ConnectionException {
        if (connection == null || !connection.isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        Object key = (connection instanceof BluetoothConnection) ? ((BluetoothConnection) connection).getMACAddress() : connection;
        Map<String, String> map = settings.get(key);
        if (map == null) {
            map = new HashMap<>();
            settings.put(key, map);
        }
        return map;
    }
}
