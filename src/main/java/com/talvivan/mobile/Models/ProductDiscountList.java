/*
 * Holds one discount list's fields as plain strings that all start empty, including its dates and
 * its active flag.
 */
package com.talvivan.mobile.Models;

/**
 * A discount list as read from tblProductDiscountList.
 */
public class ProductDiscountList {
    public String productDiscountListID = "";
    public String productDiscountListName = "";
    public String productDiscountListDescription = "";
    public String beginDate = "";
    public String finishDate = "";
    public String isActive = "";
    public String listType = "";
}
