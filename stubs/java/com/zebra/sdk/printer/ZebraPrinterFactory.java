// Stand-in for the Zebra Link-OS SDK printer factory: a printer on an open connection is ready while that connection stays open.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {

    private ZebraPrinterFactory() {
    }

    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException {
        if (connection == null || !connection.isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        return new Printer(connection);
    }

    public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter printer) {
        return (printer instanceof Printer) ? (Printer) printer : null;
    }

    private static class Printer implements ZebraPrinterLinkOs {
        private final Connection connection;

        Printer(Connection connection) {
            this.connection = connection;
        }

        @Override
        public PrinterStatus getCurrentStatus() throws ConnectionException {
            if (!connection.isConnected()) {
                throw new ConnectionException("The connection is not open");
            }
            PrinterStatus status = new PrinterStatus();
            // Always ready to print, with no open head, pause or paper out, while a real printer
            // reports its actual state.
            status.isReadyToPrint = true;
            return status;
        }
    }
}
