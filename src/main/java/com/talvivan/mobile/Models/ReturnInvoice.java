/*
 * Models a return invoice, which holds customer, date, currency symbol and a list of product
 * lines, and stores each invoice as its own XML file under MyApp.pathOfToCore. getReturnInvoice
 * rebuilds a new instance from a file. It prefers the editable "ReturnInvoice-<code>.xml" and
 * otherwise reads "T-ReturnInvoice-<code>.xml" as read-only. getReturnInvoices scans that
 * directory and loads each file that matches a customer. saveReturnInvoice writes the current
 * fields to the editable file, and deleteReturnInvoice removes only that file. Since the file name
 * comes from returnInvoiceCode, generateReturnInvoiceCode must run after customerCode and
 * returnInvoiceDate are set and before saving.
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReturnInvoice implements Serializable {
    /**
     * Set to true only by getReturnInvoice when the invoice came from the T- file; getSubRecord
     * passes it to the title formatting of both list lines.
     */
    public boolean isReadOnly = false;
    public String returnInvoiceCode = "";
    public String returnInvoiceDate = "";
    public String customerCode = "";
    public String customerName = "";
    public String description = "";
    public String documentInvoiceCode = "";
    /**
     * Kept as a string and copied verbatim between the XML element and this field, with no boolean
     * conversion.
     */
    public String isInRoute = "";
    public String storageCode = "";
    public String productPriceListSymbol = "";
    public boolean isCustomer = true;
    public boolean isUseTax = true;
    /**
     * Line order is preserved on save and load, because products are written and read back in
     * document order.
     */
    public List<ProductToOrder> productToOrders = new ArrayList<>();
    CoreLibrary cl = new CoreLibrary();
    FileUtilities fu = new FileUtilities();
    XMLLibrary xl = new XMLLibrary();

    /**
     * Builds the list row: the id is the invoice code, the title joins the localized label with
     * the readable date, and the detail shows the pre-tax total plus the currency symbol.
     */
    public SubRecord getSubRecord() {
        String rowDetail = cl.getFormattedStr(getTotal()) + " " + productPriceListSymbol;

        return new SubRecord(returnInvoiceCode, cl.getTitleString(cl.getStrByID(R.string.return_invoice) + " : " + cl.getReadableTimeString(cl.getDateTime(returnInvoiceDate)), isReadOnly),
                cl.getTitleString(rowDetail, isReadOnly), R.drawable.button_saved_return_invoice);
    }

    /**
     * Derives the code from customer and date, e.g. customer "C1" gives "C1-" followed by the
     * machine-format date string; getReturnInvoices relies on this layout when it filters file
     * names by "-C1-".
     */
    public void generateReturnInvoiceCode() {
        returnInvoiceCode = customerCode + "-" + cl.getDateTimeMachineString(cl.getDateTime(returnInvoiceDate));
    }

    /**
     * Adds up each line's getTotal without tax, using boxed Doubles; an empty product list gives
     * 0.0.
     */
    public Double getTotal() {
        Double total = 0D;
        for (ProductToOrder cstProductToOrder : productToOrders) {
            total += cstProductToOrder.getTotal();
        }
        return total;
    }

    /**
     * Multiplies each line total by one plus that line's tax rate, e.g. a total of 100 at rate
     * 0.18 adds 118. The rate is applied whatever the isUseTax flags hold.
     */
    public Double getTotalWithTax() {
        Double total = 0D;
        for (ProductToOrder cstProductToOrder : productToOrders) {
            Double productTotal = cstProductToOrder.getTotal();
            total += (productTotal * (cstProductToOrder.getProductTaxRate() + 1));
        }
        return total;
    }

    /**
     * Returns a new object and never changes this one. A null, empty or literal "null" code yields
     * a blank invoice whose currency symbol is the app's current one, and no file is read.
     */
    public ReturnInvoice getReturnInvoice(String _returnInvoiceCode) {
        if (_returnInvoiceCode == null || _returnInvoiceCode.isEmpty() || _returnInvoiceCode.equals("null")) {
            ReturnInvoice ri = new ReturnInvoice();
            ri.productPriceListSymbol = MyApp.getSQLite().getCurrentCurrencySymbol();
            return ri;
        }

        ReturnInvoice returnInvoice = new ReturnInvoice();
        String filePath = "";
        // The editable file wins when both exist. Only when it is absent is the T- file used, and
        // the result is then marked read-only.
        if (fu.isExist(MyApp.pathOfToCore + File.separator + "ReturnInvoice-" + _returnInvoiceCode + ".xml")) {
            filePath = MyApp.pathOfToCore + File.separator + "ReturnInvoice-" + _returnInvoiceCode + ".xml";
        } else {
            filePath = MyApp.pathOfToCore + File.separator + "T-ReturnInvoice-" + _returnInvoiceCode + ".xml";
            returnInvoice.isReadOnly = true;
        }
        Document doc = xl.getDomElement(filePath);
        Element root = doc.getDocumentElement();

        returnInvoice.returnInvoiceCode = xl.getValue(root, "returnInvoiceCode");
        returnInvoice.returnInvoiceDate = xl.getValue(root, "returnInvoiceDate");
        returnInvoice.customerCode = xl.getValue(root, "customerCode");
        returnInvoice.customerName = xl.getValue(root, "customerName");
        returnInvoice.description = xl.getValue(root, "description");
        returnInvoice.documentInvoiceCode = xl.getValue(root, "documentInvoiceCode");
        returnInvoice.isInRoute = xl.getValue(root, "isInRoute");
        returnInvoice.productPriceListSymbol = xl.getValue(root, "productPriceListSymbol");
        returnInvoice.isCustomer = cl.getBool(xl.getValue(root, "isCustomer"));
        returnInvoice.isUseTax = cl.getBool(xl.getValue(root, "isUseTax"));
        // Walks the products children by first child and next sibling, casting each to Element, so
        // the products element must hold only element children: any text node between them, such
        // as whitespace, would make the cast throw.
        Element productsElements = xl.getFirstElementByTagName(root, "products");
        Element productElement = (Element) productsElements.getFirstChild();
        while (productElement != null) {
            ProductToOrder productToOrder = new ProductToOrder();
            productToOrder.productCode = xl.getValue(productElement, "productCode");
            productToOrder.productName = xl.getValue(productElement, "productName");
            // Numeric values pass through getCorrectedDoubleString and stay strings on
            // ProductToOrder. The defaultProduct* elements written by saveReturnInvoice are not
            // read back here.
            productToOrder.productPrice = cl.getCorrectedDoubleString(xl.getValue(productElement, "productPrice"));
            productToOrder.productNetPrice = cl.getCorrectedDoubleString(xl.getValue(productElement, "productNetPrice"));
            productToOrder.productDiscount1 = cl.getCorrectedDoubleString(xl.getValue(productElement, "productDiscount1"));
            productToOrder.productDiscount2 = cl.getCorrectedDoubleString(xl.getValue(productElement, "productDiscount2"));
            productToOrder.productDiscount3 = cl.getCorrectedDoubleString(xl.getValue(productElement, "productDiscount3"));
            productToOrder.productDiscount4 = cl.getCorrectedDoubleString(xl.getValue(productElement, "productDiscount4"));
            productToOrder.productDiscount5 = cl.getCorrectedDoubleString(xl.getValue(productElement, "productDiscount5"));
            productToOrder.productUnitName = xl.getValue(productElement, "productUnitName");
            productToOrder.productStock = cl.getCorrectedDoubleString(xl.getValue(productElement, "productStock"));
            productToOrder.productQuantity = cl.getCorrectedDoubleString(xl.getValue(productElement, "productQuantity"));
            productToOrder.campaignCode = xl.getValue(productElement, "campaignCode");
            productToOrder.productPriceOfOne = cl.getCorrectedDoubleString(xl.getValue(productElement, "productPriceOfOne"));
            productToOrder.productNetPriceOfOne = cl.getCorrectedDoubleString(xl.getValue(productElement, "productNetPriceOfOne"));
            productToOrder.productUnitValue = cl.getCorrectedDoubleString(xl.getValue(productElement, "productUnitValue"));
            productToOrder.productUnitCode = xl.getValue(productElement, "productUnitCode");
            productToOrder.productTaxRate = cl.getCorrectedDoubleString(xl.getValue(productElement, "productTaxRate"));
            productToOrder.productStockType = xl.getValue(productElement, "productStockType");
            // Each line's own isUseTax comes from its product element, and that element is written
            // from the invoice-level flag on save.
            productToOrder.isUseTax = cl.getBool(xl.getValue(productElement, "isUseTax"));
            productToOrder.storageCode = xl.getValue(productElement, "storageCode");
            returnInvoice.productToOrders.add(productToOrder);
            productElement = (Element) productElement.getNextSibling();
        }

        return returnInvoice;
    }

    /**
     * Returns the invoices in whatever order File.list gives. A missing or unreadable directory
     * makes list return null, and the result is then an empty list.
     */
    public List<ReturnInvoice> getReturnInvoices(String _customerCode) {
        List<ReturnInvoice> returnInvoices = new ArrayList<>();
        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {
                // Matching on "-" + customer code + "-" relies on the file name layout from
                // generateReturnInvoiceCode. For customer C1, "ReturnInvoice-C1-<timestamp>.xml"
                // contains "-C1-".
                // A T- copy whose editable file also exists names the same invoice and is skipped.
                if ((filename.startsWith("ReturnInvoice-") || filename.startsWith("T-ReturnInvoice-")) && filename.contains(".xml") && filename.contains("-" + _customerCode + "-")
                        && !(filename.startsWith("T-") && new File(dir, filename.substring(2)).exists())) {
                    // The T- prefix must be stripped first, e.g. "T-ReturnInvoice-C1-X.xml"
                    // becomes "C1-X". Removing "ReturnInvoice-" first would leave "T-C1-X", and
                    // the loaded code would not match either file.
                    String riCode = filename.replace("T-ReturnInvoice-", "").replace("ReturnInvoice-", "").replace(".xml", "");
                    returnInvoices.add(getReturnInvoice(riCode));
                }
            }
        }

        return returnInvoices;
    }

    /**
     * Always writes the editable name "ReturnInvoice-<code>", including for an invoice loaded
     * read-only from a T- file. It reports success as "Completed" and any exception as a failed
     * ReturnValue carrying the stack trace.
     */
    public ReturnValue saveReturnInvoice() {
        try {
            Document doc = xl.createDocument();
            Element rootElement = xl.createElement(doc, doc, "returnInvoice");

            // The invoice code is stored both as a root attribute and as a child element, and
            // getReturnInvoice reads only the element.
            xl.createAttribute(doc, rootElement, "returnInvoiceCode", returnInvoiceCode);
            xl.createElement(doc, rootElement, "returnInvoiceCode", returnInvoiceCode);
            xl.createElement(doc, rootElement, "customerCode", customerCode);
            xl.createElement(doc, rootElement, "customerName", customerName);
            xl.createElement(doc, rootElement, "returnInvoiceDate", returnInvoiceDate);
            xl.createElement(doc, rootElement, "description", description);
            xl.createElement(doc, rootElement, "documentInvoiceCode", documentInvoiceCode);
            xl.createElement(doc, rootElement, "isInRoute", isInRoute);
            xl.createElement(doc, rootElement, "productPriceListSymbol", productPriceListSymbol);
            xl.createElement(doc, rootElement, "isCustomer", cl.getStr(isCustomer));
            xl.createElement(doc, rootElement, "isUseTax", cl.getStr(isUseTax));
            Element productsElement = xl.createElement(doc, rootElement, "products");
            for(ProductToOrder cstProductToOrder : productToOrders) {
                // Default prices are the original line's prices divided by this line's unit value,
                // e.g. an original price of 120 with unit value 12 gives "10.0". The division is
                // on doubles, so a unit value of 0 gives "Infinity" or "NaN" rather than an
                // exception.
                ProductToOrder orgProductToOrder = cstProductToOrder.toProductToOrder();
                String defaultProductPrice = String.valueOf(cl.getCorrectedDouble(orgProductToOrder.productPrice) / cl.getCorrectedDouble(cstProductToOrder.productUnitValue));
                String defaultProductNetPrice = String.valueOf(cl.getCorrectedDouble(orgProductToOrder.productNetPrice) / cl.getCorrectedDouble(cstProductToOrder.productUnitValue));
                // Default discounts are copied unchanged from the original line, since discounts
                // do not depend on the unit.
                String defaultProductDiscount1 = orgProductToOrder.productDiscount1;
                String defaultProductDiscount2 = orgProductToOrder.productDiscount2;
                String defaultProductDiscount3 = orgProductToOrder.productDiscount3;
                String defaultProductDiscount4 = orgProductToOrder.productDiscount4;
                String defaultProductDiscount5 = orgProductToOrder.productDiscount5;

                Element productElement = xl.createElement(doc, productsElement, "product");
                xl.createAttribute(doc, productElement, "productCode", cstProductToOrder.productCode);
                xl.createElement(doc, productElement, "productCode", cstProductToOrder.productCode);
                xl.createElement(doc, productElement, "productName", cstProductToOrder.productName);
                xl.createElement(doc, productElement, "defaultProductPrice", defaultProductPrice);
                xl.createElement(doc, productElement, "defaultProductNetPrice", defaultProductNetPrice);
                xl.createElement(doc, productElement, "productPrice", cstProductToOrder.productPrice);
                xl.createElement(doc, productElement, "productNetPrice", cstProductToOrder.productNetPrice);
                xl.createElement(doc, productElement, "productDiscount1", cstProductToOrder.productDiscount1);
                xl.createElement(doc, productElement, "productDiscount2", cstProductToOrder.productDiscount2);
                xl.createElement(doc, productElement, "productDiscount3", cstProductToOrder.productDiscount3);
                xl.createElement(doc, productElement, "productDiscount4", cstProductToOrder.productDiscount4);
                xl.createElement(doc, productElement, "productDiscount5", cstProductToOrder.productDiscount5);
                xl.createElement(doc, productElement, "defaultProductDiscount1", defaultProductDiscount1);
                xl.createElement(doc, productElement, "defaultProductDiscount2", defaultProductDiscount2);
                xl.createElement(doc, productElement, "defaultProductDiscount3", defaultProductDiscount3);
                xl.createElement(doc, productElement, "defaultProductDiscount4", defaultProductDiscount4);
                xl.createElement(doc, productElement, "defaultProductDiscount5", defaultProductDiscount5);
                xl.createElement(doc, productElement, "productUnitName", cstProductToOrder.productUnitName);
                xl.createElement(doc, productElement, "productStock", cstProductToOrder.productStock);
                xl.createElement(doc, productElement, "productQuantity", cstProductToOrder.productQuantity);
                xl.createElement(doc, productElement, "campaignCode", cstProductToOrder.campaignCode);
                xl.createElement(doc, productElement, "productPriceOfOne", cstProductToOrder.productPriceOfOne);
                xl.createElement(doc, productElement, "productNetPriceOfOne", cstProductToOrder.productNetPriceOfOne);
                xl.createElement(doc, productElement, "productUnitValue", cstProductToOrder.productUnitValue);
                xl.createElement(doc, productElement, "productUnitCode", cstProductToOrder.productUnitCode);
                xl.createElement(doc, productElement, "productTaxRate", cstProductToOrder.productTaxRate);
                xl.createElement(doc, productElement, "productStockType", cstProductToOrder.productStockType);
                // Writes the invoice-wide isUseTax, not the line's own flag, so on reload every
                // line takes the invoice's value.
                xl.createElement(doc, productElement, "isUseTax", cl.getStr(isUseTax));
                xl.createElement(doc, productElement, "storageCode", cstProductToOrder.storageCode);
            }
            xl.saveDocument(doc, MyApp.pathOfToCore, "ReturnInvoice-" + returnInvoiceCode, true);

            return new ReturnValue("Completed");
        } catch (Exception ex) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }
    }

    /**
     * Removes only the editable file. If a T- copy of the same code exists, getReturnInvoices will
     * still list the invoice, now as read-only.
     */
    public ReturnValue deleteReturnInvoice() {
        try {
            String pathOfReturnInvoiceFile = MyApp.pathOfToCore + File.separator + "ReturnInvoice-" + returnInvoiceCode + ".xml";
            // This local FileUtilities shadows the field of the same name. Any exception from the
            // delete becomes a failed ReturnValue instead of propagating.
            FileUtilities fu = new FileUtilities();
            fu.delete(pathOfReturnInvoiceFile);
            return new ReturnValue(cl.getStrByID(R.string.return_invoice_deleted));
        } catch (Exception ex) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }
    }


    /**
     * Builds one label-printer command string laid out on a grid of 26-dot rows below a 60-dot top
     * margin, then sends two copies to MyPrinter.
     */
    public ReturnValue printNow() {
        final String priceSymbol = productPriceListSymbol;
        Integer topMargin = 60;
        Integer paperWidth = 575;
        Integer paperHeight = 500;
        Integer rowHeight = 26;

        // The label grows by one row per product plus two extra rows, e.g. three products give 500
        // + 26 × 5 = 630.
        paperHeight = 500 + rowHeight * (productToOrders.size() + 2);

        // Opens with two short format blocks that set printer options and register a font as Z.
        // Every text field later selects that font with ^AZN, after ^CI28 switches text encoding.
        StringBuilder content = new StringBuilder("^XA^LRN^CI0^XZ\n^XA^CWZ,E:TT0003M_.FNT^FS^XZ\n^XA");
        // Draws the outer frame across the full paper width and the computed height, starting at
        // the top margin.
        content.append("^FO," + topMargin + "^GB" + paperWidth + "," + (paperHeight) + ",1^FS");

        // Header rows sit at topMargin + rowHeight × n for n from 1 to 9, with the label at x = 10
        // and the value at x = 200, e.g. n = 1 gives y = 86.
        content.append("^FT10," + (topMargin + rowHeight) + "^CI28^AZN,20,20" + "^FD" + cl.getStrByID(R.string.return_invoice_code) + "^FS");
        content.append("^FT200," + (topMargin + rowHeight) + "^CI28^AZN,20,20" + "^FD" + returnInvoiceCode + "^FS");

        content.append("^FT10," + (topMargin + rowHeight * 2) + "^CI28^AZN,20,20" + "^FD" + cl.getStrByID(R.string.sales_executive) + "^FS");
        content.append("^FT200," + (topMargin + rowHeight * 2) + "^CI28^AZN,20,20" + "^FD" + MyApp.getString("userLongName", "") + "^FS");

        content.append("^FT10," + (topMargin + rowHeight * 3) + "^CI28^AZN,20,20" + "^FD" + cl.getStrByID(R.string.customer) + "^FS");
        content.append("^FT200," + (topMargin + rowHeight * 3) + "^CI28^AZN,20,20" + "^FD" + customerName + "^FS");

        content.append("^FT10," + (topMargin + rowHeight * 4) + "^CI28^AZN,20,20" + "^FD" + cl.getStrByID(R.string.return_invoice_date) + "^FS");
        content.append("^FT200," + (topMargin + rowHeight * 4) + "^CI28^AZN,20,20" + "^FD" + returnInvoiceDate + "^FS");

        content.append("^FT10," + (topMargin + rowHeight * 5) + "^CI28^AZN,20,20" + "^FD" + cl.getStrByID(R.string.total) + "^FS");
        content.append("^FT200," + (topMargin + rowHeight * 5) + "^CI28^AZN,20,20" + "^FD" + cl.getFormattedStr(getTotal()) + " " + priceSymbol + "^FS");

        content.append("^FT10," + (topMargin + rowHeight * 6) + "^CI28^AZN,20,20" + "^FD" + cl.getStrByID(R.string.total_tax) + "^FS");
        // This row shows getTotalWithTax, whose per-line tax rates are applied no matter what the
        // isUseTax flags say.
        content.append("^FT200," + (topMargin + rowHeight * 6) + "^CI28^AZN,20,20" + "^FD" + cl.getFormattedStr(getTotalWithTax()) + " " + priceSymbol + "^FS");

        content.append("^FT10," + (topMargin + rowHeight * 7) + "^CI28^AZN,20,20" + "^FD" + cl.getStrByID(R.string.description) + "^FS");
        // The description is printed on a row of its own, below its label and with no length
        // limit, so very long text is not wrapped within this grid.
        content.append("^FT10," + (topMargin + rowHeight * 8) + "^CI28^AZN,20,20" + "^FD" + description + "^FS");

        content.append("^FT10," + (topMargin + rowHeight * 9) + "^CI28^AZN,20,20" + "^FD" + cl.getStrByID(R.string.products) + "^FS");

        // The table box is offset 55 dots lower than row 10 and spans one header row plus one row
        // per product, inset 5 dots on each side.
        content.append("^FT5," + (topMargin + 55 + rowHeight * 10) + "^GB" + (paperWidth - 10) + "," + (rowHeight * (productToOrders.size() + 1)) + ",1^FS");
        content.append("^FT15," + (topMargin + rowHeight * 10) + "^CI28^AZN,20,20" + "^FD" + cl.getStrByID(R.string.quantity_title) + "^FS");
        content.append("^FT130," + (topMargin + rowHeight * 10) + "^CI28^AZN,20,20" + "^FD" + cl.getStrByID(R.string.total_title) + "^FS");
        content.append("^FT280," + (topMargin + rowHeight * 10) + "^CI28^AZN,20,20" + "^FD" + cl.getStrByID(R.string.product_name_title) + "^FS");

        int i = 0;
        for (ProductToOrder cstProductToOrder : productToOrders) {
            // Product rows start at grid row 11, e.g. the first product prints at y = 60 + 26 × 11
            // = 346, under the column headers on row 10.
            content.append("^FT15," + (topMargin + rowHeight * (i + 11)) + "^CI28^AZN,20,20" + "^FD" + cstProductToOrder.productQuantity + " " + cstProductToOrder.productUnitName + "^FS");
            content.append("^FT130," + (topMargin + rowHeight * (i + 11)) + "^CI28^AZN,20,20" + "^FD" + cl.getFormattedStr(cstProductToOrder.getTotal()) + " " + priceSymbol + "^FS");
            content.append("^FT280," + (topMargin + rowHeight * (i + 11)) + "^CI28^AZN,20,20" + "^FD" + cstProductToOrder.productName + "^FS");
            i++;
        }

        // Both copies share the same body. Only content1 gets the "copy for customer" line, placed
        // 30 dots below paperHeight.
        String content1 = content.toString();
        String content2 = content.toString();
        content1 += "^FT10," + (paperHeight + 30) + "^CI28^AZN,20,20^FD" + cl.getStrByID(R.string.copy_for_customer) + "^FS";

        // Each copy ends with a print-quantity command for one label and the end-of-format marker;
        // MyPrinter receives both copies together with the paper size.
        content1 += "PQ1^XZ";
        content2 += "PQ1^XZ";

        return MyPrinter.printNow(content1, content2, paperWidth, paperHeight, 1);
    }
}
