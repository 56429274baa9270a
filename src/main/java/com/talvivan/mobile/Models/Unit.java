package com.talvivan.mobile.Models;

/**
 * A product unit as read from tblProductUnit.
 */
public class Unit {
    public String unitCode = "";
    public String unitName = "";
    public String unitSymbol = "";
}
