/*
 * Represents one order line, read from SQLite rows and then completed in memory. The static
 * readers fetch lines from MyApp's SQLite store and pass each one through calculateNetPrices, so
 * the net prices match the list prices and discounts. getDiscountFactor is the one place where the
 * five chained discounts are combined; both the net prices and getTotal use it, so a line's total
 * and its shown net price agree. toProductToOrder gives callers a separate line to edit, and
 * getProductTaxRate lets isUseTax override the stored rate.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.Serializable;
import java.util.List;

/**
 * One product line of an order or return invoice. Money values, rates and discounts are held as
 * strings and parsed through getCorrectedDouble when used. The five discounts are percents ("10"
 * removes 10%) applied one after another, and the tax rate is a fraction (0.18).
 */
public class ProductToOrder implements Serializable {
    /**
     * Static, so it is not part of the serialized state of the Serializable Order and
     * ReturnInvoice that hold these lines.
     */
    static CoreLibrary cl = new CoreLibrary();

    public String productCode = "";
    public String productName = "";
    /**
     * Numeric fields start as "0.0" or "0" rather than empty, so a line that was never filled
     * still holds zero values.
     */
    public String productWeight = "0.0";
    public String productHeight = "0.0";
    public String productUnitCode = "-1";
    public String productUnitName = "";
    public String productUnitValue = "1";
    public String productInformation = "";
    public String productTaxRate = "0.0";
    public String productSort = "0";
    public String productStock = "0.0";
    public String productStockType = "normal";
    public String storageCode = "";
    /**
     * Price of one unit of the line (productUnitCode) in the price list's currency.
     */
    public String productPrice = "0.0";
    /**
     * productPrice after the five discounts.
     */
    public String productNetPrice = "0.0";
    /**
     * The list price of one piece; calculateNetPrices applies the same discount factor to it as to
     * productPrice to give productNetPriceOfOne.
     */
    public String productPriceOfOne = "0.0";
    public String productNetPriceOfOne = "0.0";
    public String productDiscount1 = "0.0";
    public String productDiscount2 = "0.0";
    public String productDiscount3 = "0.0";
    public String productDiscount4 = "0.0";
    public String productDiscount5 = "0.0";
    /**
     * Defaults to 1, so a new line's total equals its net price: price 100 with discount 10 gives
     * 90.
     */
    public String productQuantity = "1";
    public String campaignCode = "-1";
    public String priceListSymbol = "";
    /**
     * When false the line carries no tax, whatever productTaxRate says.
     */
    public boolean isUseTax = true;
    public Attachment productPicture = new Attachment();

    /**
     * The share of the price left after the five discounts, each taken off what the previous ones
     * left: 10 and 5 give 0.9 × 0.95 = 0.855.
     */
    private double getDiscountFactor() {
        // Each discount is divided by 100 before it is taken from 1. All zero discounts give a
        // factor of 1.0, and a single discount of 100 makes the whole factor 0, whatever the other
        // four are.
        return (1 - cl.getCorrectedDouble(productDiscount1) / 100)
                * (1 - cl.getCorrectedDouble(productDiscount2) / 100)
                * (1 - cl.getCorrectedDouble(productDiscount3) / 100)
                * (1 - cl.getCorrectedDouble(productDiscount4) / 100)
                * (1 - cl.getCorrectedDouble(productDiscount5) / 100);
    }

    /**
     * Sets productNetPrice and productNetPriceOfOne from the list prices and the discounts.
     * SQLite fills the net prices only for lines without a first discount, so every line read
     * from it passes through here.
     */
    private void calculateNetPrices() {
        // The product is stored back as a string through getCorrectedDoubleString; price 100 with
        // discounts 10 and 5 gives 100 × 0.855 = 85.5.
        productNetPrice = cl.getCorrectedDoubleString(cl.getCorrectedDouble(productPrice) * getDiscountFactor());
        // The per-piece price gets the same factor, so the two net prices keep the same ratio as
        // the two list prices.
        productNetPriceOfOne = cl.getCorrectedDoubleString(cl.getCorrectedDouble(productPriceOfOne) * getDiscountFactor());
    }

    /**
     * The line amount before the order discount and tax: the discounted unit price times the
     * quantity. It is worked out from productPrice and the discounts, so it does not depend on the
     * stored net price being up to date. Price 100, discount 10 and quantity 3 give 270.
     */
    public Double getTotal() {
        // The quantity is also parsed as a double, so a fractional quantity scales the total in
        // proportion: price 100, no discount and quantity 2.5 give 250.
        return cl.getCorrectedDouble(productPrice) * getDiscountFactor() * cl.getCorrectedDouble(productQuantity);
    }

    /**
     * The fraction callers multiply by as (rate + 1); 0 for a line without tax.
     */
    public double getProductTaxRate() {
        // Checked first, so an untaxed line returns 0 without productTaxRate being read.
        if (!isUseTax)
            return 0;
        // A rate of 0.18 gives callers a factor of 1.18, which turns a total of 270 into 318.6.
        return cl.getCorrectedDouble(productTaxRate);
    }

    /**
     * A copy of this line whose net prices are recomputed from its list prices and discounts.
     * Changing the copy leaves this line untouched; the picture is shared.
     */
    public ProductToOrder toProductToOrder() {
        // The two net prices are never copied; the recalculation at the end derives them from the
        // copied list prices and discounts, so a stale net price on this line does not carry over.
        ProductToOrder copy = new ProductToOrder();
        copy.productCode = productCode;
        copy.productName = productName;
        copy.productWeight = productWeight;
        copy.productHeight = productHeight;
        copy.productUnitCode = productUnitCode;
        copy.productUnitName = productUnitName;
        copy.productUnitValue = productUnitValue;
        copy.productInformation = productInformation;
        copy.productTaxRate = productTaxRate;
        copy.productSort = productSort;
        copy.productStock = productStock;
        copy.productStockType = productStockType;
        copy.storageCode = storageCode;
        copy.productPrice = productPrice;
        copy.productPriceOfOne = productPriceOfOne;
        copy.productDiscount1 = productDiscount1;
        copy.productDiscount2 = productDiscount2;
        copy.productDiscount3 = productDiscount3;
        copy.productDiscount4 = productDiscount4;
        copy.productDiscount5 = productDiscount5;
        copy.productQuantity = productQuantity;
        copy.campaignCode = campaignCode;
        copy.priceListSymbol = priceListSymbol;
        copy.isUseTax = isUseTax;
        copy.productPicture = productPicture;
        // Must run after the prices and discounts above are copied, because it reads them.
        copy.calculateNetPrices();
        return copy;
    }

    /**
     * The product priced from the price list (or the customer's special price in the list's
     * currency) and discounted from the discount list (or the customer's special discounts). The
     * product must be in both lists; otherwise an empty line comes back.
     */
    public static ProductToOrder getProductToOrder(String _productCode, String _productPriceListID, String _productDiscountListID, String _customerCode) {
        ProductToOrder productToOrder = MyApp.getSQLite().getProductToOrder(_productCode, _productPriceListID, _productDiscountListID, _customerCode);
        // Runs on every line returned, so callers always see net prices that match productPrice
        // and the five discounts.
        productToOrder.calculateNetPrices();
        return productToOrder;
    }

    /**
     * All products of the price list, discounted by the newest discount list.
     */
    public static List<ProductToOrder> getProductsToOrder(String _productPriceListID) {
        List<ProductToOrder> productsToOrder = MyApp.getSQLite().getProductsToOrder(_productPriceListID);
        // Lines are updated in place, so the list returned is the same list SQLite handed back.
        for (ProductToOrder productToOrder : productsToOrder)
            productToOrder.calculateNetPrices();
        return productsToOrder;
    }
}
