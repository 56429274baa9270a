/*
 * Models a sales invoice held in the local SQLite store and records its delivery as an XML file
 * under MyApp.pathOfToCore named SalesInvoiceDelivery-<customerCode>-<salesInvoiceCode>. The
 * status checks look for that name, with or without a T- prefix: a plain file counts as saved and
 * a T- file as synchronized. printNow reads the delivery data back from that file, so the file
 * must exist before an invoice is printed. The printout is ZPL label text, sent to MyPrinter as
 * two copies, one marked for the customer.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyPrinter;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SalesInvoice implements Serializable {
    public String salesInvoiceID = "";
    public String salesInvoiceCode = "";
    public String invoiceCode = "";
    public String customerCode = "";
    public String totalPrice = "";
    public String totalPriceWithTax = "";
    public String invoiceDescription = "";//خود فاکتر
    public String invoiceDate = "";
    public String deliveryDate = "";//زمان تحویل فاکتر
    public String receiver = "";// تحویل گیرنده
    public String deliveryDescription = "";

    CoreLibrary coreLibrary = new CoreLibrary();
    XMLLibrary xmlLibrary = new XMLLibrary();
    FileUtilities fileUtilities = new FileUtilities();

    /**
     * Loads every invoice from SQLite and scans the whole list instead of querying by code. When
     * nothing matches, the caller gets a fresh instance whose fields are all empty strings, not
     * null.
     */
    public static SalesInvoice getSalesInvoice(String _salesInvoiceCode) {

        SalesInvoice retSalesInvoice = new SalesInvoice();

        List<SalesInvoice> salesInvoices = getSalesInvoices();
        for (SalesInvoice cstSalesInvoice : salesInvoices) {

            // The loop has no break, so if several invoices share the code, the last one in list
            // order is returned.
            if (cstSalesInvoice.salesInvoiceCode.equals(_salesInvoiceCode)) {
                retSalesInvoice = cstSalesInvoice;
            }
        }
        return retSalesInvoice;
    }//get sales invoice by sales invoice code

    /**
     * Stores only the identifying codes and the delivery fields; prices, invoiceDescription and
     * invoiceDate are not written. Any exception is caught and returned as a failed ReturnValue
     * with a BUG: prefix and the stack trace.
     */
    public ReturnValue saveSalesInvoiceDelivery() {
        ReturnValue retVal;
        try {
            Document doc = xmlLibrary.createDocument();
            Element rootElement = xmlLibrary.createElement(doc, doc, "salesInvoiceDelivery");
            xmlLibrary.createAttribute(doc, rootElement, "salesInvoiceCode", this.salesInvoiceCode);
            xmlLibrary.createElement(doc, rootElement, "salesInvoiceID", this.salesInvoiceID);
            xmlLibrary.createElement(doc, rootElement, "salesInvoiceCode", this.salesInvoiceCode);// آی دی فاکتور
            xmlLibrary.createElement(doc, rootElement, "invoiceCode", this.invoiceCode);// آی دی فاکتور به نمایش دیده می شود کوتاه
            xmlLibrary.createElement(doc, rootElement, "customerCode", this.customerCode);
            xmlLibrary.createElement(doc, rootElement, "receiver", this.receiver);
            xmlLibrary.createElement(doc, rootElement, "deliveryDescription", this.deliveryDescription);
            xmlLibrary.createElement(doc, rootElement, "deliveryDate", this.deliveryDate);
            // The other lookups build this same name, so a change to the pattern here must also be
            // made in isSavedBefore, checkSaveStatusBySalesInvoiceCode,
            // getDeliveredSalesInvoiceBySalesInvoiceCode and isDeliveredAllInvoiceByCustomerCode.
            xmlLibrary.saveDocument(doc, MyApp.pathOfToCore, "SalesInvoiceDelivery-" + this.customerCode + "-" + this.salesInvoiceCode, true);
            retVal = new ReturnValue("Completed");

        } catch (Exception e) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }

        return retVal;

    }//save sales invoice delivery to xml

    public static List<SalesInvoice> getSalesInvoicesByCustomerCode(String _customerCode) {
        return MyApp.getSQLite().getSalesInvoicesByCustomerCode(_customerCode);
    } // get all sales invoice by customer code

    public static List<SalesInvoice> getSalesInvoices() {
        return MyApp.getSQLite().getSalesInvoices();
    } //get all sales invoice list from sqlite

    public static List<SalesInvoiceDetail> getAllSalesInvoiceProducts() {
        return MyApp.getSQLite().getAllSalesInvoicesProducts();
    } // get products of all sales invoices from sqlite

    /**
     * Compares only counts: the number of delivery files for the customer against the number of
     * that customer's invoices in SQLite. It does not match files to particular invoice codes.
     */
    public Boolean isDeliveredAllInvoiceByCustomerCode(final String _customerCode) {
        File root = new File(MyApp.pathOfToCore + File.separator);
        final String foundedCustomerString = "SalesInvoiceDelivery-" + _customerCode + "-";
        File[] foundFiles = root.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                // The trailing dash keeps customer 1 from matching the files of customer 12. Names
                // with the T- prefix do not start with this string, so they are not counted.
                return filename.startsWith(foundedCustomerString);
            }
        });
        int customerSalesInvoiceCount = getSalesInvoicesByCustomerCode(_customerCode).size();
        // Three invoices and three matching files give true, and three invoices with two files
        // give false. A customer with no invoices and no files gives true.
        return (customerSalesInvoiceCount == foundFiles.length);

    }//check is all invoices is delivered or not?

    /**
     * True when either the plain (saved) or the T- (synchronized) delivery file exists for this
     * customer and invoice code.
     */
    public Boolean isSavedBefore() {
        FileUtilities fileUtilities = new FileUtilities();
        String fileName = "SalesInvoiceDelivery-" + this.customerCode + "-" + this.salesInvoiceCode;
        return fileUtilities.isExist(MyApp.pathOfToCore + File.separator + fileName + ".xml")
                || fileUtilities.isExist(MyApp.pathOfToCore + File.separator + "T-" + fileName + ".xml");
    }

    public String checkSaveStatusBySalesInvoiceCode() {
        FileUtilities fileUtilities = new FileUtilities();
        String savedFileName = "SalesInvoiceDelivery-" + this.customerCode + "-" + this.salesInvoiceCode;
        Boolean isSaved = fileUtilities.isExist(MyApp.pathOfToCore + File.separator + savedFileName + ".xml");
        Boolean isSynchronized = fileUtilities.isExist(MyApp.pathOfToCore + File.separator + "T-" + savedFileName + ".xml");

        // The plain file is checked first, so when both files exist the result is saved.
        if (isSaved) return "saved";
        else if (isSynchronized) return "synchronized";
        else return "notSaved";
    }

    /**
     * Reads the delivery XML back into a new SalesInvoice. Only the seven fields written by
     * saveSalesInvoiceDelivery are filled; the rest stay empty strings.
     */
    public SalesInvoice getDeliveredSalesInvoiceBySalesInvoiceCode() {
        SalesInvoice deliveredSalesInvoice = new SalesInvoice();

        String savedFileName = "SalesInvoiceDelivery-" + this.customerCode + "-" + this.salesInvoiceCode;
        Boolean isSaved = fileUtilities.isExist(MyApp.pathOfToCore + File.separator + savedFileName + ".xml");
        // Prefers the plain file; otherwise the T- path is used.
        String filePath = isSaved ? MyApp.pathOfToCore + File.separator + savedFileName + ".xml" : MyApp.pathOfToCore + File.separator + "T-" + savedFileName + ".xml";

        Document doc = xmlLibrary.getDomElement(filePath);
        Element root = doc.getDocumentElement();
        deliveredSalesInvoice.salesInvoiceCode = xmlLibrary.getValue(root, "salesInvoiceCode");
        deliveredSalesInvoice.salesInvoiceID = xmlLibrary.getValue(root, "salesInvoiceID");
        deliveredSalesInvoice.invoiceCode = xmlLibrary.getValue(root, "invoiceCode");
        deliveredSalesInvoice.customerCode = xmlLibrary.getValue(root, "customerCode");
        deliveredSalesInvoice.receiver = xmlLibrary.getValue(root, "receiver");
        deliveredSalesInvoice.deliveryDescription = xmlLibrary.getValue(root, "deliveryDescription");
        deliveredSalesInvoice.deliveryDate = xmlLibrary.getValue(root, "deliveryDate");

        return deliveredSalesInvoice;
    }//get saved (delivered) sales invoice by sales invoice code

    /**
     * Builds the delivery label. Invoice code, delivery date, receiver and description come from
     * the saved delivery file, the deliverer from the userLongName setting, the customer name from
     * Customer, and the product rows from SalesInvoiceDetail.
     */
    public ReturnValue printNow() {

        Customer customer = new Customer();
        Customer selectedCustomer = customer.getCustomer(this.customerCode, false);

        List<SalesInvoiceDetail> productList = SalesInvoiceDetail.getSalesInvoicesDetailsBySalesInvoiceID(this.salesInvoiceCode);
        SalesInvoice selectedInvoice = this.getDeliveredSalesInvoiceBySalesInvoiceCode();
        Integer topMargin = 60;
        Integer paperWidth = 575;
        Integer paperHeight = 500;
        Integer rowHeight = 26;
        // The frame grows with the product count plus two rows. With 3 products the height is 500
        // + 5 * 26 = 630.
        paperHeight = paperHeight + (productList.size() + 2) * rowHeight;

        StringBuilder content;
        content = new StringBuilder();
        // The first two ^XA...^XZ formats are sent ahead of the label itself. The label opens with
        // the final ^XA and is closed by ^XZ at the end.
        content.append("^XA^LRN^CI0^XZ\n" + "^XA^CWZ,E:TT0003M_.FNT^FS^XZ\n" + "^XA");
        content.append("^FO,").append(topMargin).append("^GB").append(paperWidth).append(",").append(paperHeight).append(",1^FS");

        // Each header row puts a localized label at x = 10 and its value at x = 200, at y =
        // topMargin + k * rowHeight. For k = 1 that is 60 + 26 = 86.
        content.append("^FT10,").append(topMargin + rowHeight).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.invoice_code)).append("^FS");
        content.append("^FT200,").append(topMargin + rowHeight).append("^CI28^AZN,20,20").append("^FD").append(selectedInvoice.invoiceCode).append("^FS");

        content.append("^FT10,").append(topMargin + (rowHeight * 2)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.delivever)).append("^FS");
        content.append("^FT200,").append(topMargin + (rowHeight * 2)).append("^CI28^AZN,20,20").append("^FD").append(MyApp.getString("userLongName", "")).append("^FS");

        content.append("^FT10,").append(topMargin + (rowHeight * 3)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.customer)).append("^FS");
        content.append("^FT200,").append(topMargin + (rowHeight * 3)).append("^CI28^AZN,20,20").append("^FD").append(selectedCustomer.customerName).append("^FS");

        content.append("^FT10,").append(topMargin + (rowHeight * 4)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.delivery_date)).append("^FS");
        content.append("^FT200,").append(topMargin + (rowHeight * 4)).append("^CI28^AZN,20,20").append("^FD").append(selectedInvoice.deliveryDate).append("^FS");

        content.append("^FT10,").append(topMargin + (rowHeight * 5)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.receiver)).append("^FS");
        content.append("^FT200,").append(topMargin + (rowHeight * 5)).append("^CI28^AZN,20,20").append("^FD").append(selectedInvoice.receiver).append("^FS");

        // The description label and its text take rows 6 and 7, both at x = 10, and row 8 holds
        // the products title.
        content.append("^FT10,").append(topMargin + (rowHeight * 6)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.description)).append("^FS");
        content.append("^FT10,").append(topMargin + (rowHeight * 7)).append("^CI28^AZN,20,20").append("^FD").append(selectedInvoice.deliveryDescription).append("^FS");

        content.append("^FT10,").append(topMargin + (rowHeight * 8)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.products)).append("^FS");

        // Draws the box around the products table at y = 60 + 55 + 260 = 375. It is 565 wide and
        // as tall as the products plus one row.
        content.append("^FT5,").append(topMargin + 55 + (rowHeight * 10)).append("^GB").append((paperWidth - 10)).append(",").append((productList.size() + 1) * rowHeight).append(",1^FS");


        // The column headers sit on row 9 (y = 294): quantity at x = 15, code at 130 and name at
        // 280.
        content.append("^FT15,").append(topMargin + (rowHeight * 9)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.quantity_title)).append("^FS");
        content.append("^FT130,").append(topMargin + (rowHeight * 9)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.product_code_title)).append("^FS");
        content.append("^FT280,").append(topMargin + (rowHeight * 9)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.product_name_title)).append("^FS");


        int i = 0;
        for (SalesInvoiceDetail cstInvoiceDetail : productList) {

            String invoiceProductName = cstInvoiceDetail.productName;
            // Names are cut to their first 20 characters.
            if (invoiceProductName.length() > 20)
                invoiceProductName = invoiceProductName.substring(0, 20);
            // Product i goes on row i + 10, so the first product is at y = 320 and the third at
            // 372. Quantity and unit name share the first column, separated by a space.
            content.append("^FT15,").append(topMargin + (rowHeight * (i + 10))).append("^CI28^AZN,20,20").append("^FD").append(cstInvoiceDetail.productQuantity).append(" ").append(cstInvoiceDetail.productUnitName).append("^FS");
            content.append("^FT130,").append(topMargin + (rowHeight * (i + 10))).append("^CI28^AZN,20,20").append("^FD").append(cstInvoiceDetail.productCode).append("^FS");
            content.append("^FT280,").append(topMargin + (rowHeight * (i + 10))).append("^CI28^AZN,20,20").append("^FD").append(invoiceProductName).append("^FS");
            i++;

        }


        // Both copies share the same body; only the first gets the customer-copy line.
        String content1 = content.toString();
        String content2 = content.toString();

        // Placed 30 dots below the frame height, for example at 660 when paperHeight is 630.
        content1 += "^FT10," + (paperHeight + 30) + "^CI28^AZN,20,20^FD" + coreLibrary.getStrByID(R.string.copy_for_customer) + "^FS";
        content1 += "PQ1^XZ";
        content2 += "PQ1^XZ";

        return MyPrinter.printNow(content1, content2, paperWidth, paperHeight, 1);

    }

    /**
     * Prints in list order and stops at the first failure, returning that failure's ReturnValue;
     * invoices before it have already been sent. An empty list returns success with OK.
     */
    public static ReturnValue printAllNow(List<SalesInvoice> _salesInvoices) {
        for (SalesInvoice si : _salesInvoices) {
            ReturnValue rt = si.printNow();
            if (!rt.isSucceed)
                return rt;
        }
        return new ReturnValue(true, "OK");
    }


}
