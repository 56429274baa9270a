// Stand-in for the Zebra Link-OS SDK Link-OS printer interface.
package com.zebra.sdk.printer;

public interface ZebraPrinterLinkOs extends ZebraPrinter {
}
