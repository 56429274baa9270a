/*
 * Holds one promoter task as plain strings that all start empty, the two flags included.
 */
package com.talvivan.mobile.Models;

/**
 * A promoter task as read from tblPromoterTask.
 */
public class PromoterTasks {
    public String taskID = "";
    public String taskTitle = "";
    public String taskDetail = "";
    public String customerCode = "";
    public String isNewCustomer = "";
    public String isThisTask = "";
}
