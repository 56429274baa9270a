/*
 * Pairs a code and a name; getTypes ignores these fields and returns the list from
 * MyApp.getSQLite().getInvoiceTypes().
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class InvoicedType {

    public String code = "";
    public String name = "";

    public InvoicedType() {

    }

    public List<InvoicedType> getTypes() {
        return MyApp.getSQLite().getInvoiceTypes();
    }

}
