/*
 * Holds one price list's fields as strings that start empty, and offers two static reads answered
 * by the app's SQLite store: the list of price lists and one list's currency symbol.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class ProductPriceList {
    public String productPriceListID = "";
    public String productPriceListName = "";
    public String description = "";
    public String beginDate = "";
    public String finishDate = "";
    public String isActive = "";
    /**
     * Kept as read; getProductPriceListSymbol looks the symbol up by list ID, not by this code.
     */
    public String currencyTypeCode = "";

    /**
     * Only lists of type normalList are returned.
     */
    public static List<ProductPriceList> getProductPriceLists() {
        return MyApp.getSQLite().getProductPriceLists();
    }

    /**
     * The currency symbol of the list's currency; "1" when the list or its currency is unknown.
     */
    public static String getProductPriceListSymbol(String _productPriceListID) {
        return MyApp.getSQLite().getProductPriceListSymbol(_productPriceListID);
    }
}
