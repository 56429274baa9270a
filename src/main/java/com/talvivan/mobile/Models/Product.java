/*
 * Holds one product row as strings that start empty, plus a static lookup by code that delegates
 * to the app's SQLite store.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

/**
 * A product as read from tblProduct, with its unit name, picture and, for queries joining a
 * storage, that storage's stock.
 */
public class Product {
    public String productCode = "";
    public String productName = "";
    public String productWeight = "";
    public String productHeight = "";
    public String productUnitCode = "";
    public String productUnitName = "";
    public String productInformation = "";
    public String productTaxRate = "";
    public String productSort = "";
    public String storageCode = "";
    public String storageName = "";
    public String productStock = "";
    /**
     * Starts as "normal" rather than empty, unlike the other fields.
     */
    public String productStockType = "normal";
    /**
     * Never null on a new object, so its fields can be read without a null check.
     */
    public Attachment productPicture = new Attachment();

    /**
     * Returns an empty Product when the code is unknown.
     */
    public static Product getProduct(String _productCode) {
        return MyApp.getSQLite().getProduct(_productCode);
    }
}
