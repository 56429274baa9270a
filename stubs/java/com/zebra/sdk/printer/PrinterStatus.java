// Stand-in for the Zebra Link-OS SDK printer status: the flags MyPrinter reads.
package com.zebra.sdk.printer;

public class PrinterStatus {
    public boolean isReadyToPrint;
    public boolean isHeadOpen;
    public boolean isPaused;
    public boolean isPaperOut;
}
