/*
 * A plain data holder for one delivery address. Each field starts as "" rather than null, and city
 * and state are kept both as names and as IDs.
 */
package com.talvivan.mobile.Models;

/**
 * One delivery address of a customer, as read from tblCustomerDeliveryAddress.
 */
public class CustomerDeliveryAddress {
    public String customerCode = "";
    public String customerDeliveryAddressID = "";
    public String addressName = "";
    public String deliveryAddressName = "";
    public String deliveryCity = "";
    public String deliveryState = "";
    public String deliveryCityID = "";
    public String deliveryStateID = "";
    public String deliveryAddress = "";
}
