/*
 * Manages one shared Bluetooth link to a Zebra label printer and sends ZPL label text to it.
 * Callers are expected to run checkPrinter first: it checks Bluetooth, opens or reuses the
 * connection through connect, and caches the printer and its status in static fields. printNow
 * then relies on those cached fields, adds a footer to each label, sets the label length and
 * writes the copies, and closes the connection when it finishes. Because the connection is closed
 * after every print, the next checkPrinter opens it again and rebuilds the printer object.
 */
package com.jalvibex.core.UICore;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.Activities.ActivityPrinter;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

public class MyPrinter {

	/**
	 * Shared by every caller: set by connect and checkPrinter, and read by printNow.
	 */
	private static ZebraPrinter printer;
	private static Connection connection;
	private static PrinterStatus printerStatus;

	/**
	 * Returns true only when a printer object exists on an open connection. Every failure path
	 * shows a dialog and returns false, and the connection-error dialogs offer to open the printer
	 * settings screen.
	 */
	private static Boolean connect() {
		try {
			CoreLibrary cl = new CoreLibrary();

			// The connection is rebuilt when none exists or the saved printer address no longer
			// matches it, so changing the printer in settings takes effect on the next check. The old
			// connection is closed first.
			if (connection == null || (connection != null && !((BluetoothConnection)connection).getMACAddress().equals(MyAppCore.getString("printerMacAddress", "")))) {
				// Closes the previous link before a new one replaces it. On the first call
				// connection is null, so nothing is closed.
				disconnect();
				connection = new BluetoothConnection(MyAppCore.getString("printerMacAddress", ""));
			}

			try {
				if (!connection.isConnected()) {
					MyLog.addToLogForDebug("Printer - Connecting");
					connection.open();
				}
				else if (printer != null) {
					// The link is already open and a printer was built earlier, so the setup below
					// is skipped.
					MyLog.addToLogForDebug("Printer - Already connected and ready");
					return true;
				}
			} catch (ConnectionException e1) {
				MyDialogs.showAlert(null, R.string.couldnt_connect_to_printer, cl.getStrByID(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent myIntentPrinterSetting = new Intent(MyApp.getContext(), ActivityPrinter.class);
							MyApp.getContext().startActivity(myIntentPrinterSetting);
						}
						catch (Exception e) {
							MyDialogs.showAlert(e);
						}
					}
				});
				return false;
			}

			if (connection.isConnected()) {
				try {
					// Runs after every fresh open, so the printer object always belongs to the
					// current connection.
					printer = ZebraPrinterFactory.getInstance(connection);

					MyLog.addToLogForDebug("Printer - Setting Printer Language");
					SGD.SET("device.languages", "zpl", connection);

					return true;
				}
				catch (Exception e1) {
					// Clearing printer and closing the link lets the next call start over.
					printer = null;
					disconnect();
					MyDialogs.showAlert(cl.getStrByID(R.string.unknown_printer_language));
				}
			}
			else {
				MyDialogs.showAlert(null, R.string.couldnt_connect_to_printer, cl.getStrByID(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent myIntentPrinterSetting = new Intent(MyApp.getContext(), ActivityPrinter.class);
							MyApp.getContext().startActivity(myIntentPrinterSetting);
						}
						catch (Exception e) {
							MyDialogs.showAlert(e);
						}
					}
				});
			}
		}
		catch (Exception e) {
			MyDialogs.showAlert(e);
		}

		return false;
	}

	/**
	 * The connection object is kept after closing, so connect can reopen it when the address is
	 * unchanged.
	 */
	private static void disconnect() {
		try {
			MyLog.addToLogForDebug("Printer - Disconnecting");

			if (connection != null) {
				connection.close();
			}

			MyLog.addToLogForDebug("Printer - Disconnected");
		} catch (ConnectionException e){
			MyLog.addToLogForDebug("CPrinter - OMM Error! Disconnected");
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	public static ReturnValue checkPrinter() {
		try {
			if (MyDialogs.checkBluetooth(1, true, false).isSucceed) {
				CoreLibrary cl = new CoreLibrary();

				if (connect() && printer != null) {
					try {
						// Prefers the Link-OS status. If creating that printer throws, the plain
						// status is read instead.
						ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);
						printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();
					}
					catch (Exception e) {
						printerStatus = printer.getCurrentStatus();
					}

					// The checks run in order, so when several faults hold at once, head open is
					// reported first. A status that is none of these four falls through to the
					// generic "NOT OK:" result.
					if (printerStatus.isReadyToPrint) {
						return new ReturnValue(true, "OK");
					}
					else if (printerStatus.isHeadOpen) {
						return new ReturnValue(false, cl.getStrByID(R.string.printer_head_open));
					}
					else if (printerStatus.isPaused) {
						return new ReturnValue(false, cl.getStrByID(R.string.printer_is_paused));
					}
					else if (printerStatus.isPaperOut) {
						return new ReturnValue(false, cl.getStrByID(R.string.printer_media_out));
					}
				}
			}
		}
		catch (Exception e){
			MyDialogs.showAlert(e);
			return new ReturnValue(false, "NOT OK:");
		}

		return new ReturnValue(false, "NOT OK:");
	}

	public static ReturnValue printNow(String _printContent, Integer _labelWidth, Integer _labelHeight, Integer _copyCount) {
		return printNow(_printContent, null, _labelWidth, _labelHeight, _copyCount);
	}

	@SuppressWarnings("deprecation")
	public static ReturnValue printNow(String _printContent, String _printContent2, Integer _labelWidth, Integer _labelHeight, Integer _copyCount) {
		CoreLibrary cl = new CoreLibrary();

		try {
			// Uses the status cached by the last checkPrinter rather than reading it again. With
			// no earlier successful check, this returns the unknown-problem message.
			if (printer != null && printerStatus != null) {
				if (printerStatus.isReadyToPrint) {

					// Append a footer line with the app name and the current date/time
					String s = _printContent.replace( "PQ1^XZ", "^FT10,"+(_labelHeight+50)+"^CI28^AZN,18,18^FDSaha 7/24^FS^FT390,"+(_labelHeight+50)+"^CI28^AZN,18,18^FD"+cl.getCurrentDateTimeReadableString()+"^FSPQ1^XZ");
					if (_printContent2 != null) { _printContent2 = _printContent2.replace("PQ1^XZ", "^FT10,"+(_labelHeight+50)+"^CI28^AZN,18,18^FDSaha 7/24^FS^FT390,"+(_labelHeight+50)+"^CI28^AZN,18,18^FD"+cl.getCurrentDateTimeReadableString()+"^FSPQ1^XZ");}

					SGD.SET("device.languages", "zpl", connection);
					SGD.SET("ezpl.media_type", "continuous", connection);
					// Sets the length to the height plus 60, which leaves room for the footer. For
					// a height of 280, the length is 340 and the footer sits at 330.
					SGD.SET("zpl.label_length", cl.getStr(_labelHeight+60), connection);

					// Each copy sends the first label, then the second label if there is one. A
					// count of 0 sends nothing but still returns OK.
					for(int i = 0; i < _copyCount; i++) {
						connection.write(s.getBytes("UTF-8"));
						if (_printContent2 != null) {
							connection.write(_printContent2.getBytes("UTF-8"));
						}
					}

					MyLog.addToLogForDebug("Sending Data");

					return new ReturnValue(true, "OK");
				}
			}
		}
		catch (Exception e){
			return new ReturnValue(e);
		}
		finally {
			// Runs on success and on failure alike, so the connection is closed after every print
			// attempt.
			disconnect();
		}

		return new ReturnValue(false, cl.getStrByID(R.string.there_is_unknown_problem_with_your_printer));
	}

	public static ReturnValue printSample() {
		// The first two blocks are separate labels sent ahead of the sample. The second assigns
		// font Z, which the ^AZ line below uses.
		String s = "^XA^LRN^CI0^XZ\n"
				+ "^XA^CWZ,E:TT0003M_.FNT^FS^XZ\n"
				+ "^XA";

		s += "^FO,60^GB570,200,2^FS";

		s += "^FT20,100^CI28^A0N,30,40^FD_1234567890.abcd\u00F6\u00E7\u015Fi\u011F\u00FC^FS";
		s += "^FT20,130^CI28^AEN,20,20^FD_1234567890.abcd\u00F6\u00E7\u015Fi\u011F\u00FC^FS";
		s += "^FT20,160^CI28^ABN,12,12^FD_1234567890.abcd\u00F6\u00E7\u015Fi\u011F\u00FC^FS";
		s += "^FT20,190^CI28^AFN,12,12^FD_1234567890.abcd\u00F6\u00E7\u015Fi\u011F\u00FC^FS";
		s += "^FT20,220^CI28^AZN,30,30^FD_1234567890.abcd\u00F6\u00E7\u015Fi\u011F\u00FC^FS";
		s += "PQ1^XZ";

		// The height of 280 covers the box, which starts at y 60 and is 200 tall. The footer then
		// lands at 330.
		return printNow(s, 570, 280, 1);
	}

}
