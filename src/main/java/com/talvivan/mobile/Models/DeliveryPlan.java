/*
 * A plain data holder for one delivery plan. All values, including the date and the kilometer
 * figure, are strings that start empty.
 */
package com.talvivan.mobile.Models;

/**
 * A delivery plan as read from tblDeliveryPlan.
 */
public class DeliveryPlan {
    public String planID = "";
    public String deliveryPlanType = "";
    public String planCode = "";
    public String planTitle = "";
    public String description = "";
    public String deliveryDate = "";
    public String expressmanCode = "";
    public String storageCode = "";
    public String kilometer = "";
}
