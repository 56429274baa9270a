/*
 * Saves fuel vouchers as one XML file each in MyApp.pathOfToCore, with the file name built from
 * fuelVoucherCode, and loads them back by file-name prefix. generateFuelVoucherCode derives the
 * code from insertDate, so insertDate must be set before it is called and before saveFuelVoucher
 * is called. getFuelVoucherList pulls the code out of each voucher file name and reloads that
 * voucher through getFuelVoucher.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FuelVoucher implements Serializable {

    public String fuelVoucherCode = "";
    public String userID = "";
    public String fuelStation = "";
    public String kilometer = "";
    public String fuelPrice = "";
    public String plate = "";
    public String description = "";
    public String insertDate = "";

    CoreLibrary cl = new CoreLibrary();
    XMLLibrary xl = new XMLLibrary();

    /**
     * The code is the machine-format timestamp of insertDate, so two vouchers with the same
     * insertDate get the same code and file name.
     */
    public void generateFuelVoucherCode() {
        fuelVoucherCode = cl.getDateTimeMachineString(cl.getDateTime(insertDate));
    }

    /**
     * Matches by prefix: code "12" also matches "FuelVoucher-123.xml". The last match in listing
     * order is used. With no match, a voucher with all fields empty is returned.
     */
    public FuelVoucher getFuelVoucher(String _fuelVoucherCode) {
        FuelVoucher fuVo = new FuelVoucher();
        String filePath = "";
        File dir = new File(MyApp.pathOfToCore);
        FilenameFilter filterXml = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // && binds tighter than ||, so the ".xml" test applies only to the "FuelVoucher-"
                // branch. "T-FuelVoucher-" names match on the prefix alone.
                return name.endsWith(".xml") && name.startsWith("FuelVoucher-" + _fuelVoucherCode) || name.startsWith("T-FuelVoucher-" + _fuelVoucherCode);
            }
        };
        String[] listOfXmlFiles = dir.list(filterXml);
        if (listOfXmlFiles != null) {
            for (String listOfXmlFile : listOfXmlFiles) {
                filePath = listOfXmlFile;
            }
        }
        if (!filePath.isEmpty()) {
            String realFilePath = MyApp.pathOfToCore + File.separator + filePath;
            Document doc = xl.getDomElement(realFilePath);
            Element root = doc.getDocumentElement();
            fuVo.fuelVoucherCode = xl.getValue(root, "fuelVoucherCode");
            fuVo.userID = xl.getValue(root, "userID");
            fuVo.fuelStation = xl.getValue(root, "fuelStation");
            fuVo.kilometer = xl.getValue(root, "kilometer");
            fuVo.fuelPrice = xl.getValue(root, "fuelPrice");
            fuVo.plate = xl.getValue(root, "plate");
            fuVo.description = xl.getValue(root, "description");
            fuVo.insertDate = xl.getValue(root, "insertDate");
        }
        return fuVo;
    }

    /**
     * fuelVoucherCode forms the file name, so it must be set first, for example by
     * generateFuelVoucherCode. Every field is written from this instance.
     */
    public ReturnValue saveFuelVoucher() {
        ReturnValue retVal;
        try {
            Document doc = xl.createDocument();
            Element rootElement = xl.createElement(doc, doc, "fuelVoucher");
            xl.createAttribute(doc, rootElement, "fuelVoucherCode", this.fuelVoucherCode);
            xl.createElement(doc, rootElement, "fuelVoucherCode", this.fuelVoucherCode);
            xl.createElement(doc, rootElement, "userID", this.userID);
            xl.createElement(doc, rootElement, "fuelStation", this.fuelStation);
            xl.createElement(doc, rootElement, "kilometer", this.kilometer);
            xl.createElement(doc, rootElement, "fuelPrice", this.fuelPrice);
            xl.createElement(doc, rootElement, "plate", this.plate);
            xl.createElement(doc, rootElement, "description", this.description);
            xl.createElement(doc, rootElement, "insertDate", this.insertDate);
            xl.saveDocument(doc, MyApp.pathOfToCore, "FuelVoucher-" + this.fuelVoucherCode, true);
            retVal = new ReturnValue("Completed");
        } catch (Exception e) {
            // The failure text holds only the exception's toString, not a stack trace.
            retVal = new ReturnValue(false, "BUG:" + e);
        }
        return retVal;
    }

    public List<FuelVoucher> getFuelVoucherList() {
        List<FuelVoucher> fuelVoucher = new ArrayList<>();
        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {
                if ((filename.startsWith("FuelVoucher-") || filename.startsWith("T-FuelVoucher-")) && filename.contains(".xml")) {
                    // "T-FuelVoucher-" is stripped first; the other order would leave "T-" behind.
                    // For example, "T-FuelVoucher-X.xml" becomes "X".
                    String voucherCode = filename.replace("T-FuelVoucher-", "").replace("FuelVoucher-", "").replace(".xml", "");
                    // Reloads through the prefix lookup, so the voucher added is the last file
                    // whose name starts with that code.
                    FuelVoucher fVoc = getFuelVoucher(voucherCode);
                    fuelVoucher.add(fVoc);
                }
            }
        }
        return fuelVoucher;
    }

}
