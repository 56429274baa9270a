/*
 * Holds one invoice line's identifiers, product, unit and quantity as strings that start empty,
 * and reads all lines of one invoice from the app's SQLite store through a static method.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

/**
 * One product line of a sales invoice.
 */
public class SalesInvoiceDetail {
    /**
     * Identifies this line itself; salesInvoiceCode links it to its invoice.
     */
    public String salesInvoiceDetailID = "";
    public String salesInvoiceCode = "";
    public String productCode = "";
    public String productName = "";
    public String productUnitCode = "";
    public String productUnitName = "";
    public String productQuantity = "";

    /**
     * The argument is the invoice's salesInvoiceCode, despite the method name.
     */
    public static List<SalesInvoiceDetail> getSalesInvoicesDetailsBySalesInvoiceID(String _salesInvoiceCode) {
        return MyApp.getSQLite().getSalesInvoicesDetailsBySalesInvoiceID(_salesInvoiceCode);
    }
}
